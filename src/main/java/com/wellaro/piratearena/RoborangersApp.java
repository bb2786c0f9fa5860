package com.wellaro.piratearena;

import android.app.Application;

/**
 * The application object. It owns the local notifications plugin, which outlives each activity.
 */
public class RoborangersApp extends Application {

	public static LocalNotifications localNotificationsPlugin;

	@Override
	public void onCreate() {
		super.onCreate();
		localNotificationsPlugin = new LocalNotifications(this);
	}
}
