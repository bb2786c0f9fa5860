/*
 * Drives the Accounts plugin through a started GameHost and checks the events that reach the
 * engine on the next frame. The first test walks through the Play Games player id, a Facebook
 * login answered through an activity result, and a Twitch login in TwitchLoginWebView that ends
 * either by redirect or by Back. The second covers Facebook errors and cancels. The third builds
 * Accounts directly on a private event list to check when the player id event is sent around
 * connection failures and their resolution.
 */
package com.wellaro.piratearena;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.google.android.gms.common.ConnectionResult;
import com.wellaro.accounts.Accounts;
import com.wellaro.deviceevents.DeviceEvent;
import com.wellaro.playmayhem.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Sign-in with Play Games, Facebook and Twitch.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {
	/**
	 * Joins the args of every queued event and then clears the list, so each call sees only events
	 * added since the previous call; an empty list gives "".
	 */
	private static String args(List<DeviceEvent> events) {
		StringBuilder all = new StringBuilder();
		for (DeviceEvent event : events) {
			all.append(event.getArgs());
		}
		events.clear();
		return all.toString();
	}

	@Test
	public void signsInWithPlayGamesFacebookAndTwitch() throws Exception {
		GameHost host = new GameHost().start();
		Accounts accounts = GameHost.ref("Accounts");
		// This first frame drains what start queued, so later frames hold only what the calls
		// below add.
		host.frame();
		accounts.requestNativeStorePlayerId();
		// (?s) lets "." cross the newlines in the frame output; the id must be "g" followed by
		// word characters.
		assertTrue(host.frame().matches("(?s).*\\(storePlayerId, \\{\"playerId\":\"g\\w+\".*"));

		accounts.loginWithFacebook();
		ShadowActivity.IntentForResult facebook = shadowOf(host.activity).getNextStartedActivityForResult();
		assertEquals("com.facebook.LOGIN", facebook.intent.getAction());
		shadowOf(host.activity).receiveResult(facebook.intent, Activity.RESULT_OK,
				new Intent().putExtra("access_token", "tok").putExtra("profile", "{\"id\":\"42\",\"email\":\"a@b.c\",\"name\":\"Ann\"}"));
		// Runs work posted while the result was handled before the frame reads the events.
		ShadowLooper.idleMainLooper();
		assertTrue(host.frame().contains("(facebookLoginResult, {\"id\":\"42\",\"email\":\"a@b.c\",\"token\":\"tok\""));

		accounts.loginWithTwitch("s1");
		Intent twitch = shadowOf(host.activity).getNextStartedActivityForResult().intent;
		TwitchLoginWebView login = Robolectric.buildActivity(TwitchLoginWebView.class, twitch).setup().get();
		WebView web = login.findViewById(R.id.webView1);
		String url = shadowOf(web).getLastLoadedUrl();
		// The login URL must carry the client id and the redirect uri and end with the state that
		// was passed to loginWithTwitch.
		assertTrue(url, url.contains("client_id=local-twitch-client&redirect_uri=http://localhost/twitch&") && url.endsWith("&state=s1"));
		// A URL other than the redirect is loaded in the web view itself.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://api.twitch.tv/kraken/login");
		assertEquals("https://api.twitch.tv/kraken/login", shadowOf(web).getLastLoadedUrl());
		// The redirect carrying the code and state finishes the login activity; its result is then
		// handed to the host activity as the system would.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://localhost/twitch?code=abc&state=s1");
		assertTrue(login.isFinishing());
		shadowOf(host.activity).receiveResult(twitch, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
		assertTrue(host.frame().contains("(twitchLoginResult, {\"code\":\"abc\",\"name\":\"twitchLoginResult\"})"));

		accounts.loginWithTwitch("s2");
		twitch = shadowOf(host.activity).getNextStartedActivityForResult().intent;
		login = Robolectric.buildActivity(TwitchLoginWebView.class, twitch).setup().get();
		login.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		shadowOf(host.activity).receiveResult(twitch, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
		assertTrue(host.frame().contains("(twitchLoginCancel, {\"name\":\"twitchLoginCancel\"})"));
	}

	@Test
	public void facebookErrorsAndCancelsAreReported() {
		GameHost host = new GameHost().start();
		Accounts accounts = GameHost.ref("Accounts");
		host.frame();
		accounts.loginWithFacebook();
		Intent facebook = shadowOf(host.activity).getNextStartedActivityForResult().intent;
		shadowOf(host.activity).receiveResult(facebook, Activity.RESULT_CANCELED, new Intent().putExtra("error", "offline"));
		assertTrue(host.frame().contains("(facebookLoginError, {\"error\":\"offline\""));
		// RESULT_CANCELED with no result intent at all is reported as a cancel rather than an
		// error.
		shadowOf(host.activity).receiveResult(facebook, Activity.RESULT_CANCELED, null);
		assertTrue(host.frame().contains("(facebookLoginCancel, "));
		// A profile without an email is a cancel.
		shadowOf(host.activity).receiveResult(facebook, Activity.RESULT_OK, new Intent().putExtra("access_token", "tok").putExtra("profile", "{\"id\":\"42\"}"));
		ShadowLooper.idleMainLooper();
		assertTrue(host.frame().contains("(facebookLoginCancel, "));
	}

	@Test
	public void thePlayerIdIsSentByWhicheverComesSecondAndIsEmptyWhenSignInFails() {
		GameHost host = new GameHost().start();
		List<DeviceEvent> events = new ArrayList<>();
		Accounts accounts = new Accounts(host.activity, events);
		accounts.requestNativeStorePlayerId();
		// Before onStart there is no connection, so the request queues nothing; the id is sent
		// once both the request and the connection exist, whichever comes second.
		assertEquals("", args(events));
		accounts.onStart();
		ShadowLooper.idleMainLooper();
		assertTrue(args(events).matches("\\{\"playerId\":\"g\\w+\".*"));

		Accounts failing = new Accounts(host.activity, events);
		PendingIntent resolution = PendingIntent.getActivity(host.activity, 0, new Intent("resolve"), PendingIntent.FLAG_IMMUTABLE);
		failing.onConnectionFailed(new ConnectionResult(4, resolution));
		// A failure with a resolution starts it for result under request code 10; while that one
		// is pending, a second failure starts nothing.
		assertEquals(10, shadowOf(host.activity).getNextStartedActivityForResult().requestCode);
		failing.onConnectionFailed(new ConnectionResult(4, resolution));
		assertEquals(null, shadowOf(host.activity).getNextStartedActivityForResult());
		failing.requestNativeStorePlayerId();
		// During the pending resolution the request still waits; when the activity result for code
		// 10 ends the resolution, an empty player id is sent.
		assertEquals("", args(events));
		failing.onActivityResult(10, Activity.RESULT_CANCELED, null);
		assertTrue(args(events).startsWith("{\"playerId\":\"\""));
		// Once that resolution has ended, a later failure starts a new one.
		failing.onConnectionFailed(new ConnectionResult(4, resolution));
		assertEquals(10, shadowOf(host.activity).getNextStartedActivityForResult().requestCode);

		Accounts unresolvable = new Accounts(host.activity, events);
		// A failure without a resolution counts as a failed sign-in at once, so a later request
		// answers with an empty id.
		unresolvable.onConnectionFailed(new ConnectionResult(9, null));
		ShadowLooper.idleMainLooper();
		unresolvable.requestNativeStorePlayerId();
		assertTrue(args(events).startsWith("{\"playerId\":\"\""));
	}
}
