/*
 * Checks the service plugins from the engine's side: app events, notifications, messaging, video
 * recording, ads and the offer crate. Each test starts a GameHost and fetches a plugin by name. It
 * then checks what reaches the SDK log tags, the alarm and notification shadows, the started
 * activities, or the engine events that a frame returns. Logs gathers the message text under one
 * tag. The offer-crate tests set ClaimServer's static status and answer before each pause and
 * resume. They then poll until the matching log line or claim appears, since claims complete off
 * the test thread.
 */
package com.wellaro.piratearena;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import com.wellaro.adjust.AdjustEvents;
import com.wellaro.ads.Ads;
import com.wellaro.facebook.FacebookEvents;
import com.wellaro.messaging.Messaging;
import com.wellaro.notifications.Notifications;
import com.wellaro.recordVideo.RecordVideo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The outside services that the engine reaches through the plugins: app events, notifications,
 * messaging, video recording, ads and the offer crate.
 */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest {
	/**
	 * Keeps only each log item's message, in logged order, so a whole list can be compared with
	 * assertEquals.
	 */
	private static List<String> logs(String tag) {
		List<String> messages = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			messages.add(item.msg);
		}
		return messages;
	}

	@Test
	public void facebookAppEventsAreLoggedThroughTheSdk() {
		new GameHost().start();
		FacebookEvents facebook = GameHost.ref("FacebookEvents");
		facebook.registrationCompleted("email");
		facebook.tutorialCompleted();
		facebook.levelAchieved(12);
		facebook.joinClan(true);
		facebook.purchaseInitiated("gems", "p1", "USD", 1.5f);
		facebook.purchase("gems", "p1", "EUR", 2.5f);
		facebook.purchaseCancelled("gems", "p1", "USD", 1.5f);
		facebook.recordEvent("battle", "{\"won\":true,\"turns\":3}");
		// Malformed JSON parameters are expected to log nothing, which is why nine calls produce
		// eight expected lines.
		facebook.recordEvent("broken", "{oops");
		// In the expected lines the parameter keys appear in sorted order (turns before won). The
		// initiated-checkout line has an amount but no currency, while the purchase line has both.
		assertEquals(java.util.Arrays.asList(
				"fb_mobile_complete_registration {fb_registration_method=email}",
				"fb_mobile_tutorial_completion {}",
				"fb_mobile_level_achieved {fb_level=12}",
				"joinClan {firstTime=true}",
				"fb_mobile_initiated_checkout 1.5 {fb_content_id=p1, fb_content_type=gems, fb_currency=USD}",
				"fb_mobile_purchase 2.5 EUR {fb_content_id=p1, fb_content_type=gems, fb_currency=EUR}",
				"purchaseCancelled 1.5 {purchaseCurrency=USD, purchaseId=p1, purchaseType=gems}",
				"battle {turns=3, won=true}"), logs("AppEventsLogger"));
	}

	@Test
	public void adjustEventsAreTrackedThroughTheSdk() {
		new GameHost().start();
		AdjustEvents adjust = GameHost.ref("AdjustEvents");
		adjust.recordEvent("tok1");
		// 499 is expected as revenue 4.99; the regex allows extra trailing digits left by the
		// floating-point conversion.
		adjust.recordRevenueEvent("tok2", 499, "USD");
		assertEquals("trackEvent tok1", logs("Adjust").get(0));
		assertTrue(logs("Adjust").get(1).matches("trackEvent tok2 revenue 4\\.9\\d* USD"));
	}

	@Test
	public void localNotificationsAreScheduledPostedAndTheirNameReachesTheGameOnce() throws Exception {
		GameHost host = new GameHost().start();
		Notifications notifications = GameHost.ref("Notifications");
		ShadowAlarmManager alarms = shadowOf((AlarmManager) host.activity.getSystemService(Context.ALARM_SERVICE));
		notifications.scheduleLocalNotification("{\"name\":\"energy\",\"text\":\"Energy is full\",\"delay\":3600}");
		notifications.scheduleLocalNotification("{\"name\":\"chest\",\"text\":\"Chest is open\",\"delay\":60}");
		// A notification without text or delay is not scheduled, so only two alarms exist, not
		// three.
		notifications.scheduleLocalNotification("{\"name\":\"broken\"}");
		assertEquals(2, alarms.getScheduledAlarms().size());
		// Removing by name cancels only the alarm for "energy", leaving the "chest" alarm.
		notifications.removeScheduledLocalNotification("energy");
		assertEquals(1, alarms.getScheduledAlarms().size());
		ShadowAlarmManager.ScheduledAlarm chest = alarms.getScheduledAlarms().get(0);
		// The delay is in seconds: 60 is expected to trigger 60000 ms from now, with 5 s of slack
		// for test timing.
		assertTrue(Math.abs(chest.triggerAtTime - System.currentTimeMillis() - 60000) < 5000);

		// Firing the alarm posts a notification tagged with its name "chest" and id 0, with its
		// text as content.
		alarms.fireAlarm(chest);
		ShadowLooper.idleMainLooper();
		NotificationManager manager = (NotificationManager) host.activity.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification posted = shadowOf(manager).getNotification("chest", 0);
		assertEquals("Chest is open", shadowOf(posted).getContentText());

		// The notification's content intent is sent to the activity as a new intent, as a tap
		// would deliver it.
		Intent tap = shadowOf(posted.contentIntent).getSavedIntent();
		// This frame drains earlier events, so the next frame holds only the startup-name answer.
		host.frame();
		host.controller.newIntent(tap);
		notifications.requestStartupNotificationName();
		assertTrue(host.frame().contains("(startupNotificationName, {\"notificationName\":\"chest\""));
		// The startup name is reported once; a second request gives an empty frame.
		notifications.requestStartupNotificationName();
		assertEquals("", host.frame());

		notifications.scheduleLocalNotification("{\"name\":\"energy\",\"text\":\"Energy is full\",\"delay\":3600}");
		notifications.clearScheduledLocalNotifications();
		assertEquals(0, alarms.getScheduledAlarms().size());
	}

	@Test
	public void messagingConnectsSubscribesDeliversAndDisconnects() {
		GameHost host = new GameHost().start();
		Messaging messaging = GameHost.ref("Messaging");
		// Drains startup events before the messaging calls, so the checks below see only their
		// output.
		host.frame();
		// A message sent before any connection is expected never to reach the game.
		messaging.sendMessage("lost", "clan");
		// A null auth token makes connect report a messagingError instead of connecting.
		messaging.setPidAndAuthToken("p1", null);
		messaging.connect();
		assertTrue(host.frame().contains("(messagingError, {\"error\":\"Cluster URL, application key and authentication token are required"));
		messaging.setPidAndAuthToken("p1", "secret");
		messaging.connect();
		messaging.subscribeToChannel("clan");
		// While subscribed, this message is expected back as messagingMessageReceived from sender
		// p1.
		messaging.sendMessage("hello", "clan");
		messaging.unsubscribeFromChannel("clan");
		// Sent after unsubscribing, so it must not arrive.
		messaging.sendMessage("unheard", "clan");
		messaging.disconnect();
		String frame = host.frame();
		// All five events must arrive in this exact order within one frame, each on its own line.
		assertTrue(frame, frame.contains("(messagingConnected, {\"name\":\"messagingConnected\"})\n"
				+ "[engine] enqueueDeviceEventNative(messagingSubscribed, {\"channel\":\"clan\",\"name\":\"messagingSubscribed\"})\n"
				+ "[engine] enqueueDeviceEventNative(messagingMessageReceived, {\"sender\":\"p1\",\"channel\":\"clan\",\"message\":\"hello\",\"name\":\"messagingMessageReceived\"})\n"
				+ "[engine] enqueueDeviceEventNative(messagingUnsubscribed, {\"channel\":\"clan\",\"name\":\"messagingUnsubscribed\"})\n"
				+ "[engine] enqueueDeviceEventNative(messagingDisconnected, {\"name\":\"messagingDisconnected\"})"));
		assertFalse(frame.contains("lost") || frame.contains("unheard"));
	}

	@Test
	public void videoRecordingOpensTheOverlayAndReportsItsStates() {
		GameHost host = new GameHost().start();
		RecordVideo video = GameHost.ref("RecordVideo");
		assertTrue(video.canRecordVideo());
		video.initiateRecordingExperience();
		// Opening the overlay starts an activity for result with request code 777.
		assertEquals(777, shadowOf(host.activity).getNextStartedActivityForResult().requestCode);
		host.frame();
		// From these four state codes, the expected output holds three events, in this order:
		// captureStarted, captureStopped and overlayClosed.
		video.onCaptureOverlayStateChanged(2);
		video.onCaptureOverlayStateChanged(1);
		video.onCaptureOverlayStateChanged(3);
		video.onCaptureOverlayStateChanged(4);
		assertTrue(host.frame().contains("(recordVideoCaptureStarted, {\"name\":\"recordVideoCaptureStarted\"})\n[engine] "
				+ "enqueueDeviceEventNative(recordVideoCaptureStopped, {\"name\":\"recordVideoCaptureStopped\"})\n[engine] "
				+ "enqueueDeviceEventNative(recordVideoOverlayClosed, {\"name\":\"recordVideoOverlayClosed\"})"));
	}

	@Test
	public void aRewardedVideoStartsAndIsWatched() {
		GameHost host = new GameHost().start();
		Ads ads = GameHost.ref("Ads");
		// ready returns 1 before any video is shown.
		assertEquals(1, ads.ready());
		host.frame();
		ads.showVideoAd();
		// The ad callbacks run on the main looper, so it is idled before the frame is read.
		ShadowLooper.idleMainLooper();
		assertTrue(host.frame().contains("(adStarted, {\"name\":\"adStarted\"})\n[engine] enqueueDeviceEventNative(adWatched, {\"name\":\"adWatched\"})"));
	}

	@Test
	public void anEligibleOfferCrateCampaignReachesTheGameOnResume() throws Exception {
		GameHost host = new GameHost();
		// The answer is set before start because the launch itself sends the first claim.
		ClaimServer.answer = "{\"campaignId\":\"c1\",\"userId\":\"u1\",\"eligibility\":\"ELIGIBLE\"}";
		// A second resume comes before the first claim has started; each claim keeps its own state.
		CountDownLatch busy = new CountDownLatch(1);
		// AsyncTask.execute runs on the serial executor, so this task holds it until busy counts
		// down, and anything queued there after it waits.
		AsyncTask.execute(() -> {
			try {
				busy.await();
			} catch (InterruptedException e) {
			}
		});
		// The view intent's path "/t/abc" becomes the link sent in the claim.
		host.start(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.lootpick.com/t/abc")));
		host.controller.pause().resume();
		busy.countDown();
		assertTrue(host.frameUntil("(offerCrate, ").contains("(offerCrate, {\"uri\":\"c1\",\"name\":\"offerCrate\"})"));
		// The start and the extra resume each send one claim: the first is marked as a first
		// install, the second is not.
		GameHost.await(() -> ClaimServer.claims.size() == 2);
		assertTrue(ClaimServer.claims.get(0), ClaimServer.claims.get(0).startsWith("{\"appId\":\"mayhem\",\"link\":\"/t/abc\",\"isFirstInstall\":true,"));
		assertTrue(ClaimServer.claims.get(1).contains("\"isFirstInstall\":false,"));
	}

	@Test
	public void offerCrateAnswersAreCheckedAndErrorsLogged() throws Exception {
		GameHost host = new GameHost().start();
		// Each case gives the server status, the response body, and the log line expected under
		// the OfferCrate or Vertigo tag.
		String[][] cases = {
				{"200", "{\"campaignId\":\"c2\",\"userId\":\"u1\",\"eligibility\":\"ALREADY_CLAIMED\"}", "Success: campaign ID: `c2`; eligibility: `ALREADY_CLAIMED`."},
				{"200", "{\"campaignId\":\"c3\",\"userId\":\"u1\",\"eligibility\":\"NOT_QUALIFIED\"}", "Success: campaign ID: `c3`; eligibility: `NOT_QUALIFIED`."},
				{"200", "{\"campaignId\":\"c4\",\"userId\":\"u1\",\"eligibility\":\"maybe\"}", "OfferCrate Error: Service Down: Bad Response: Bad eligibility: `maybe`."},
				{"200", "{\"campaignId\":\"c5\",\"userId\":\"\",\"eligibility\":\"ELIGIBLE\"}", "OfferCrate Error: Service Down: Bad response: Campaign ID and user ID can only be empty together."},
				{"200", "{\"campaignId\":\"c6\",\"eligibility\":\"ELIGIBLE\"}", "OfferCrate Error: Service Down: Bad response: Missing user ID."},
				{"500", "down", "OfferCrate Error: Service Down: Bad server response code: `500`. Error: `down`."},
		};
		for (String[] answer : cases) {
			// Clearing the logs makes sure the wait below matches only this case's line.
			ShadowLog.reset();
			ClaimServer.status = Integer.parseInt(answer[0]);
			ClaimServer.answer = answer[1];
			// Each pause and resume sends a new claim with the current answer.
			host.controller.pause().resume();
			// Either tag may carry the expected line, so both are polled.
			GameHost.await(() -> logs("OfferCrate").contains(answer[2]) || logs("Vertigo").contains(answer[2]));
		}
		// Of these answers, only ALREADY_CLAIMED campaign c2 is expected to reach the game as
		// offerCrate; NOT_QUALIFIED c3 and bad-eligibility c4 are not.
		String frames = host.frameUntil("(offerCrate, ");
		assertTrue(frames.contains("{\"uri\":\"c2\""));
		assertFalse(frames.contains("\"c3\"") || frames.contains("\"c4\""));

		ClaimServer.status = 200;
		// Empty campaign and user IDs together pass the check that rejected case c5. With this
		// link they are expected to log campaign-not-found.
		ClaimServer.answer = "{\"campaignId\":\"\",\"userId\":\"\",\"eligibility\":\"NOT_QUALIFIED\"}";
		// The new intent's path "/t/zzz" is the token named in the expected error.
		host.activity.setIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://lootpick.com/t/zzz")));
		host.controller.pause().resume();
		GameHost.await(() -> logs("Vertigo").contains("OfferCrate Error: ERROR: Campaign ID not found for token: `/t/zzz`."));
	}
}
