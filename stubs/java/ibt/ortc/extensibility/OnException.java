/*
 * Replacement for the ORTC realtime messaging client: the callback OrtcClient fires.
 */
package ibt.ortc.extensibility;

public interface OnException {
    void run(OrtcClient sender, Exception error);
}
