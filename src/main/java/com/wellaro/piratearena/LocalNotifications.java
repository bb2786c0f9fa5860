/*
 * Schedules, cancels and posts local notifications through the alarm manager. Add parses a JSON
 * request and sets a wake-up alarm at now plus the delay; the alarm's broadcast intent carries the
 * notification name as its action. Remove rebuilds an equal intent so the alarm manager matches
 * and cancels that alarm. The scheduled set records names added here so Clear can cancel each one.
 * When an alarm fires, Receiver posts a notification keyed by the name, and a tap on it opens the
 * activity.
 */
package com.wellaro.piratearena;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashSet;
import java.util.Set;

/**
 * Schedules local notifications with the alarm manager. Add takes JSON such as
 * {"name":"energyFull","text":"Your energy is full","delay":3600}, delay in seconds. When an
 * alarm is due, Receiver posts the notification; tapping it opens RoborangersActivity with the
 * extra "name".
 */
public class LocalNotifications {

	private static final String CHANNEL_ID = "local";

	private final Context context;
	/**
	 * Names scheduled by this plugin, so Clear can cancel them.
	 */
	private final Set<String> scheduled = new HashSet<String>();

	public LocalNotifications(Context context) {
		this.context = context;
	}

	public void Add(String jsonData) {
		try {
			JSONObject json = new JSONObject(jsonData);
			String name = json.getString("name");
			Intent intent = alarmIntent(context, name).putExtra("text", json.getString("text"));
			// Delay is in seconds and is multiplied as a long: 3600 gives a due time 3,600,000 ms
			// from now; a missing or non-numeric delay throws JSONException, and nothing is
			// scheduled.
			long due = System.currentTimeMillis() + json.getLong("delay") * 1000;
			// Every name uses request code 0, yet alarms stay apart because intent matching
			// compares the action, which is the name; adding the same name again replaces the
			// earlier alarm and its text.
			alarmManager().set(AlarmManager.RTC_WAKEUP, due, PendingIntent.getBroadcast(context, 0, intent,
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
			scheduled.add(name);
		} catch (JSONException e) {
			Log.e("Vertigo", "[Notifications] Bad notification: " + jsonData);
		}
	}

	public void Remove(String name) {
		alarmManager().cancel(PendingIntent.getBroadcast(context, 0, alarmIntent(context, name),
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		scheduled.remove(name);
	}

	public void Clear() {
		// Loops over a copy because Remove deletes from scheduled, which would otherwise fail the
		// iteration with ConcurrentModificationException.
		for (String name : new HashSet<String>(scheduled)) {
			Remove(name);
		}
	}

	/**
	 * The name is the intent's action, so each name has its own alarm.
	 */
	private static Intent alarmIntent(Context context, String name) {
		return new Intent(context, Receiver.class).setAction(name).putExtra("name", name);
	}

	private AlarmManager alarmManager() {
		return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
	}

	public void onCreate(Activity activity, Bundle savedInstanceState) {
	}

	public void onStart() {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onStop() {
	}

	public void onDestroy() {
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public void onNewIntent(Intent intent) {
	}

	/**
	 * Posts a due notification.
	 */
	public static class Receiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String name = intent.getStringExtra("name");
			NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			Intent open = new Intent(context, RoborangersActivity.class).putExtra("name", name)
					.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			Notification.Builder builder;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
						context.getApplicationInfo().loadLabel(context.getPackageManager()), NotificationManager.IMPORTANCE_DEFAULT));
				builder = new Notification.Builder(context, CHANNEL_ID);
			} else {
				builder = new Notification.Builder(context);
			}
			// The content intent's request code is name.hashCode(), so each name gets its own
			// PendingIntent; with one shared code, FLAG_UPDATE_CURRENT would overwrite the "name"
			// extra of earlier notifications.
			builder.setSmallIcon(android.R.drawable.ic_popup_reminder)
					.setContentTitle(context.getApplicationInfo().loadLabel(context.getPackageManager()))
					.setContentText(intent.getStringExtra("text"))
					.setAutoCancel(true)
					.setContentIntent(PendingIntent.getActivity(context, name.hashCode(), open,
							PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
			// The tag is the name and the id is 0, so a second notification with the same name
			// replaces the first instead of stacking.
			manager.notify(name, 0, builder.build());
		}
	}
}
