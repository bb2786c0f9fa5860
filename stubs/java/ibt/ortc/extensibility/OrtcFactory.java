/*
 * Replacement for the ORTC realtime messaging client: makes clients.
 */
package ibt.ortc.extensibility;

public class OrtcFactory {
    public OrtcClient createClient() {
        return new OrtcClient();
    }
}
