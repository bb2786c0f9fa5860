/*
 * Drives the launched activity through Robolectric's start, pause, stop and destroy, and checks
 * what the engine records as text, with each call on its own line prefixed "[engine]". The tests
 * cover several points: plugin references handed over before init, lifecycle calls in order, and
 * splash display. They also check that back-button and named-callback events wait for the next
 * frame, and that screen metrics and surface changes reach the engine.
 */
package com.wellaro.piratearena;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.SurfaceHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start command: the activity as the launcher makes it, through its whole lifecycle.
 */
@RunWith(RobolectricTestRunner.class)
public class StartGameTest {
	@Test
	public void startsWithEveryPluginHandedToTheEngineAndRunsTheLifecycle() {
		GameHost host = new GameHost().start();
		String started = host.engineOutput();
		// Splitting on the pattern and subtracting one counts its occurrences: 19 reference calls
		// for classes in the plugin package.
		assertEquals(19, started.split("ReferenceNative\\(com\\.wellaro\\.").length - 1);
		assertTrue(started.contains("initNative(assets, "));
		// The Ads reference must reach the engine before initNative runs.
		assertTrue(started.indexOf("setAdsReferenceNative") < started.indexOf("initNative"));
		assertTrue(started.indexOf("onStart()") < started.indexOf("onResume()"));
		Dialog splash = ShadowDialog.getShownDialogs().get(0);
		assertTrue(splash.isShowing());

		NotificationManager notifications = (NotificationManager) host.activity.getSystemService(Context.NOTIFICATION_SERVICE);
		// A notification posted before destroy must be gone once the next instance starts.
		notifications.notify(1, new Notification.Builder(host.activity, "local").setSmallIcon(android.R.drawable.ic_popup_reminder).build());
		host.controller.pause().stop().destroy();
		// %n gives the platform line separator, matching how the engine output lines end.
		assertTrue(host.engineOutput().endsWith(String.format("[engine] onPause()%n[engine] onStop()%n[engine] onDestroy()%n")));

		GameHost again = new GameHost().start();
		assertEquals(0, shadowOf(notifications).size());
		assertTrue(again.engineOutput().contains("onResume()"));
	}

	@Test
	public void backButtonReachesTheEngineOnTheNextFrameAndTheActivityStays() {
		GameHost host = new GameHost().start();
		host.activity.onBackPressed();
		String frame = host.frame();
		// The back press only shows up in the next frame, followed by runHandleDeviceEventsNative.
		assertTrue(frame, frame.contains("enqueueDeviceEventNative(backbutton, {\"name\":\"backbutton\"})\n[engine] runHandleDeviceEventsNative()"));
		// The activity must not finish on back; the engine decides what happens.
		assertFalse(host.activity.isFinishing());
	}

	@Test
	public void namedCallbacksAreQueuedUntilTheNextFrameAndSentOnce() {
		GameHost host = new GameHost().start();
		host.frame();
		host.view().queueNamedCallbackEvent("onReady");
		assertTrue(host.frame().contains("enqueueDeviceEventNative(callback, {\"functionName\":\"onReady\",\"name\":\"callback\"})"));
		// The callback is sent only once; a second frame gives empty output.
		assertEquals("", host.frame());
	}

	@Test
	public void screenMetricsAndTheLandscapeSurfaceReachTheEngine() {
		GameHost host = new GameHost().start();
		MainSurfaceView view = host.view();
		assertEquals(host.activity.getResources().getDisplayMetrics().widthPixels, view.getScreenWidth());
		assertEquals(host.activity.getResources().getDisplayMetrics().heightPixels, view.getScreenHeight());
		assertEquals(host.activity.getResources().getDisplayMetrics().xdpi, view.getScreenDPIX(), 0.01f);
		assertEquals(host.activity.getResources().getDisplayMetrics().ydpi, view.getScreenDPIY(), 0.01f);

		SurfaceHolder holder = view.getHolder();
		host.engine.reset();
		// A portrait 480x800 change is not passed on; only the landscape 800x480 change below
		// reaches renderingSurfaceChangedNative.
		host.activity.surfaceChanged(holder, 0, 480, 800);
		assertFalse(host.engineOutput(), host.engineOutput().contains("renderingSurfaceChangedNative"));
		host.activity.surfaceChanged(holder, 0, 800, 480);
		assertTrue(host.engineOutput().contains("renderingSurfaceChangedNative("));
		host.engine.reset();
		// Destroying the surface passes null to renderingSurfaceChangedNative.
		host.activity.surfaceDestroyed(holder);
		assertTrue(host.engineOutput().contains("renderingSurfaceChangedNative(null)"));
	}
}
