/*
 * Connects notification features to the game. Local notification requests are forwarded unchanged
 * to the app-wide plugin held on RoborangersApp. The name of the notification that launched the
 * app is stored by saveStartupNotificationName and handed over once through the device event queue
 * when the game requests it. A local broadcast receiver is created up front and unregistered in
 * onDestroy.
 */
package com.wellaro.notifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.wellaro.deviceevents.DeviceEvent;
import com.wellaro.deviceevents.EventStartupNotificationName;
import com.wellaro.piratearena.RoborangersActivity;
import com.wellaro.piratearena.RoborangersApp;

import java.util.List;

public class Notifications {
    private final RoborangersActivity mActivity;
    private final List<DeviceEvent> mDeviceEventQueue;
    /**
     * Holds at most one pending name; null means nothing to report.
     */
    private String startupNotificationName;

    // Our handler for received Intents
    // must be referenced to unregister the callback
    private BroadcastReceiver receiver;
    private LocalBroadcastManager broadcastManager;

    public Notifications(RoborangersActivity activity, final List<DeviceEvent> deviceEventQueue) {
        mActivity = activity;
        mDeviceEventQueue = deviceEventQueue;
        startupNotificationName = null;
        // onReceive is empty, so broadcasts delivered here have no effect.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
            }
        };

        broadcastManager = LocalBroadcastManager.getInstance(activity);

    }
    public void onDestroy() {
        broadcastManager.unregisterReceiver(receiver);
    }

    public void subscribeForPush() {

    }
    public void turnOffPush() {

    }

    public void scheduleLocalNotification(String jsonData) {
        // The JSON string is passed through as is; the plugin does the parsing.
        RoborangersApp.localNotificationsPlugin.Add(jsonData);
    }

    public void removeScheduledLocalNotification(String notifName) {
        RoborangersApp.localNotificationsPlugin.Remove(notifName);
    }

    public void clearScheduledLocalNotifications() {
        RoborangersApp.localNotificationsPlugin.Clear();
    }

    public void requestStartupNotificationName() {
        // Queues the name once and then clears it, so a second request without a new save adds no
        // event.
        if (startupNotificationName != null) {
            mDeviceEventQueue.add(new EventStartupNotificationName(startupNotificationName));
            startupNotificationName = null;
        }
    }

    public void saveStartupNotificationName(String notifName) {
        // Overwrites any name that has not yet been requested.
        startupNotificationName = notifName;
    }
}
