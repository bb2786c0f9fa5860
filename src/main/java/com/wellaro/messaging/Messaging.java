/*
 * Bridges a realtime messaging client to the shared device event queue. The constructor loads the
 * client factory, creates a client aimed at the cluster URL from resources, and installs
 * callbacks. Each callback turns a connect, disconnect, reconnect, subscribe, unsubscribe, message
 * or exception into a DeviceEvent added to the queue, and setup failures are queued as error
 * events too. Callers set the player ID and token before connect, which sends them, and send,
 * subscribe and unsubscribe act only while connected.
 */
package com.wellaro.messaging;

import android.util.Log;

import com.wellaro.deviceevents.DeviceEvent;
import com.wellaro.deviceevents.EventMessagingConnected;
import com.wellaro.deviceevents.EventMessagingDisconnected;
import com.wellaro.deviceevents.EventMessagingError;
import com.wellaro.deviceevents.EventMessagingMessageReceived;
import com.wellaro.deviceevents.EventMessagingReconnected;
import com.wellaro.deviceevents.EventMessagingReconnecting;
import com.wellaro.deviceevents.EventMessagingSubscribed;
import com.wellaro.deviceevents.EventMessagingUnsubscribed;
import com.wellaro.piratearena.RoborangersActivity;
import com.wellaro.playmayhem.R;

import ibt.ortc.api.Ortc;
import ibt.ortc.extensibility.OnConnected;
import ibt.ortc.extensibility.OnDisconnected;
import ibt.ortc.extensibility.OnException;
import ibt.ortc.extensibility.OnMessage;
import ibt.ortc.extensibility.OnReconnected;
import ibt.ortc.extensibility.OnReconnecting;
import ibt.ortc.extensibility.OnSubscribed;
import ibt.ortc.extensibility.OnUnsubscribed;
import ibt.ortc.extensibility.OrtcClient;
import ibt.ortc.extensibility.OrtcFactory;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.List;

public class Messaging {
    private final RoborangersActivity activity;
    private final List<DeviceEvent> deviceEventQueue;
    /**
     * Stays false when loading the factory throws; setPidAndAuthToken and disconnect check it.
     */
    private boolean hasLoaded = false;
    private String pid;
    private String authToken;
    private OrtcClient ortcClient;
    private OnMessage messageHandler;

    public Messaging(RoborangersActivity activity, final List<DeviceEvent> deviceEventQueue) {
        this.activity = activity;
        this.deviceEventQueue = deviceEventQueue;
        Ortc ortc = new Ortc();
        try {
            // If this or any later setup step throws, the catch below queues an error event, and
            // whichever of ortcClient and messageHandler were not yet assigned stay null.
            OrtcFactory ortcFactory = ortc.loadOrtcFactory("IbtRealtimeSJ");

            hasLoaded = true; // If loadOrtcFactory doesn't throw then we can assume the lib was successfully loaded

            // One handler is shared by every subscribeToChannel call. Each message becomes an
            // event carrying the sender's connection metadata (the pid set in connect), the
            // channel and the text.
            messageHandler = new OnMessage() {
                @Override
                public void run(OrtcClient sender, String channel, String message) {
                    deviceEventQueue.add(
                            new EventMessagingMessageReceived(sender.getConnectionMetadata(), channel, message));
                }
            };


            ortcClient = ortcFactory.createClient();
            ortcClient.setClusterUrl(activity.getString(R.string.rf_url));


            ortcClient.onConnected = new OnConnected() {
                @Override
                public void run(OrtcClient ortcClient) {
                    deviceEventQueue.add(new EventMessagingConnected());
                }
            };

            // Runtime client exceptions are logged with their full stack and queued the same way
            // as a failed setup.
            ortcClient.onException = new OnException() {
                @Override
                public void run(OrtcClient ortcClient, Exception e) {
                    String stack = getStackTraceAsString(e);
                    Log.e("Vertigo", "Realtime exception: " + e.toString() + ". Stack: " + stack);
                    deviceEventQueue.add(new EventMessagingError(e));
                }
            };

            ortcClient.onDisconnected = new OnDisconnected() {
                @Override
                public void run(OrtcClient ortcClient) {
                    deviceEventQueue.add(new EventMessagingDisconnected());
                }
            };

            ortcClient.onReconnected = new OnReconnected() {
                @Override
                public void run(OrtcClient ortcClient) {
                    deviceEventQueue.add(new EventMessagingReconnected());
                }
            };

            ortcClient.onReconnecting = new OnReconnecting() {
                @Override
                public void run(OrtcClient ortcClient) {
                    deviceEventQueue.add(new EventMessagingReconnecting());
                }
            };

            ortcClient.onSubscribed = new OnSubscribed() {
                @Override
                public void run(OrtcClient ortcClient, String channel) {
                    deviceEventQueue.add(new EventMessagingSubscribed(channel));
                }
            };

            ortcClient.onUnsubscribed = new OnUnsubscribed() {
                @Override
                public void run(OrtcClient ortcClient, String channel) {
                    deviceEventQueue.add(new EventMessagingUnsubscribed(channel));
                }
            };
        } catch(Exception e) {
            String stack = getStackTraceAsString(e);
            Log.e("Vertigo", "Realtime Error: " + e.toString() + ". Stack: " + stack);
            deviceEventQueue.add(new EventMessagingError(e));
        }
    }

    /**
     * Prints the trace into a StringWriter so the whole stack fits into a single log message.
     */
    private String getStackTraceAsString(Exception e) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        e.printStackTrace(pw);
        return sw.toString();
    }

    public void onStart() {
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    // Call this method to pass in the PID and token of the current player
    public void setPidAndAuthToken(String pid, String authToken) {
        // When the library failed to load, the values are dropped and pid and authToken stay null.
        if (hasLoaded) {
            this.pid = pid;
            this.authToken = authToken;
        }
    }

    public void sendMessage(String message, String channel) {
        // Messages sent while disconnected are dropped, not buffered.
        if (ortcClient.getIsConnected()) {
            ortcClient.send(channel, message);
        }
    }

    // This method is used to subscribe to a channel
    public void subscribeToChannel(String channel) {
        if (ortcClient.getIsConnected()) {
            // The request only starts the subscription; confirmation arrives later through
            // onSubscribed as an EventMessagingSubscribed.
            ortcClient.subscribe(channel, true, messageHandler);
        }
    }

    // This method is used to unsubscribe from a channel
    public void unsubscribeFromChannel(String channel) {
        if (ortcClient.getIsConnected()) {
            ortcClient.unsubscribe(channel);
        }
    }

    public void connect() {
        // Does nothing if already connected. The pid becomes connection metadata, echoed back in
        // each received message event, so setPidAndAuthToken must come first or null is sent for
        // both values.
        if (!ortcClient.getIsConnected()) {
            ortcClient.setConnectionMetadata(pid);
            ortcClient.connect(activity.getString(R.string.rf_key_production), authToken);
        }        
    }

    public void disconnect() {
        // Does nothing when setup failed or no connection is open; completion is reported through
        // onDisconnected.
        if (hasLoaded && ortcClient != null && ortcClient.getIsConnected()) {
            ortcClient.disconnect();
        }
    }
}
