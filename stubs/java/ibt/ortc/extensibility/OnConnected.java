/*
 * Replacement for the ORTC realtime messaging client: the callback OrtcClient fires.
 */
package ibt.ortc.extensibility;

public interface OnConnected {
    void run(OrtcClient sender);
}
