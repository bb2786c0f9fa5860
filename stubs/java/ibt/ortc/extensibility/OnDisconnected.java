/*
 * Replacement for the ORTC realtime messaging client: the callback OrtcClient fires.
 */
package ibt.ortc.extensibility;

public interface OnDisconnected {
    void run(OrtcClient sender);
}
