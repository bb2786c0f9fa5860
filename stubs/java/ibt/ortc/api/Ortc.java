/*
 * Replacement for the ORTC realtime messaging client: loads the factory of the named plug-in. The
 * only plug-in here is "IbtRealtimeSJ", the in-process one.
 */
package ibt.ortc.api;

import ibt.ortc.extensibility.OrtcFactory;

public class Ortc {
    public OrtcFactory loadOrtcFactory(String ortcType) throws ClassNotFoundException {
        if (!"IbtRealtimeSJ".equals(ortcType)) {
            throw new ClassNotFoundException("No ORTC plug-in named " + ortcType);
        }
        return new OrtcFactory();
    }
}
