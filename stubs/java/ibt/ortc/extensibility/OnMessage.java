/*
 * Replacement for the ORTC realtime messaging client: the callback OrtcClient fires.
 */
package ibt.ortc.extensibility;

public interface OnMessage {
    void run(OrtcClient sender, String channel, String message);
}
