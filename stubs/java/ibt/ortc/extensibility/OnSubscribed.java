/*
 * Replacement for the ORTC realtime messaging client: the callback OrtcClient fires.
 */
package ibt.ortc.extensibility;

public interface OnSubscribed {
    void run(OrtcClient sender, String channel);
}
