/*
 * Replacement for the ORTC realtime messaging client. The messaging server is this process: the
 * clients that are connected with the same application key share their channels, and a message
 * sent to a channel reaches each client subscribed to it. Every outcome is reported through the
 * callbacks, on the calling thread; misuse is reported through onException.
 */
package ibt.ortc.extensibility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Unlike the networked ORTC client, nothing is contacted here: the cluster URL and authentication
 * token are only checked for null, the connection metadata is never sent, and callbacks run
 * synchronously on the calling thread.
 */
public class OrtcClient {
    /** Application key, then channel, then the subscribed clients and their handlers. */
    private static final Map<String, Map<String, Map<OrtcClient, OnMessage>>> SERVER =
            new HashMap<String, Map<String, Map<OrtcClient, OnMessage>>>();

    public OnConnected onConnected;
    public OnDisconnected onDisconnected;
    public OnException onException;
    public OnReconnected onReconnected;
    /**
     * Nothing in this class ever fires onReconnecting or onReconnected.
     */
    public OnReconnecting onReconnecting;
    public OnSubscribed onSubscribed;
    public OnUnsubscribed onUnsubscribed;

    private String clusterUrl;
    private String connectionMetadata;
    private String applicationKey;

    OrtcClient() {
    }

    public void setClusterUrl(String clusterUrl) {
        this.clusterUrl = clusterUrl;
    }

    public String getConnectionMetadata() {
        return connectionMetadata;
    }

    public void setConnectionMetadata(String connectionMetadata) {
        this.connectionMetadata = connectionMetadata;
    }

    public boolean getIsConnected() {
        return applicationKey != null;
    }

    public void connect(String applicationKey, String authenticationToken) {
        if (clusterUrl == null || applicationKey == null || authenticationToken == null) {
            raise("Cluster URL, application key and authentication token are required to connect");
            return;
        }
        this.applicationKey = applicationKey;
        synchronized (SERVER) {
            if (!SERVER.containsKey(applicationKey)) {
                SERVER.put(applicationKey, new HashMap<String, Map<OrtcClient, OnMessage>>());
            }
        }
        if (onConnected != null) {
            onConnected.run(this);
        }
    }

    /**
     * The subscribeOnReconnect flag is ignored here because no reconnect ever happens.
     */
    public void subscribe(String channel, boolean subscribeOnReconnect, OnMessage onMessage) {
        synchronized (SERVER) {
            Map<String, Map<OrtcClient, OnMessage>> channels = SERVER.get(applicationKey);
            if (!channels.containsKey(channel)) {
                channels.put(channel, new HashMap<OrtcClient, OnMessage>());
            }
            if (channels.get(channel).containsKey(this)) {
                raise("Already subscribed to the channel " + channel);
                return;
            }
            channels.get(channel).put(this, onMessage);
        }
        if (onSubscribed != null) {
            onSubscribed.run(this, channel);
        }
    }

    public void send(String channel, String message) {
        List<Map.Entry<OrtcClient, OnMessage>> receivers;
        synchronized (SERVER) {
            Map<OrtcClient, OnMessage> subscribers = SERVER.get(applicationKey).get(channel);
            receivers = subscribers == null ? new ArrayList<Map.Entry<OrtcClient, OnMessage>>()
                    : new ArrayList<Map.Entry<OrtcClient, OnMessage>>(subscribers.entrySet());
        }
        for (Map.Entry<OrtcClient, OnMessage> receiver : receivers) {
            receiver.getValue().run(receiver.getKey(), channel, message);
        }
    }

    public void unsubscribe(String channel) {
        synchronized (SERVER) {
            Map<OrtcClient, OnMessage> subscribers = SERVER.get(applicationKey).get(channel);
            if (subscribers == null || subscribers.remove(this) == null) {
                raise("Not subscribed to the channel " + channel);
                return;
            }
        }
        if (onUnsubscribed != null) {
            onUnsubscribed.run(this, channel);
        }
    }

    public void disconnect() {
        synchronized (SERVER) {
            for (Map<OrtcClient, OnMessage> subscribers : SERVER.get(applicationKey).values()) {
                subscribers.remove(this);
            }
        }
        applicationKey = null;
        if (onDisconnected != null) {
            onDisconnected.run(this);
        }
    }

    private void raise(String message) {
        if (onException != null) {
            onException.run(this, new IllegalStateException(message));
        }
    }
}
