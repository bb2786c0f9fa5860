/*
 * Stand-in for the Fabric crash-reporting SDK (not rebuilt): with() keeps the kits it is given and
 * logs them; no crash reports are sent anywhere.
 */
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

import java.util.Arrays;
import java.util.List;

public class Fabric {
    private static Fabric instance;
    private final List<Kit> kits;

    private Fabric(List<Kit> kits) {
        this.kits = kits;
    }

    public static Fabric with(Context context, Kit... kits) {
        instance = new Fabric(Arrays.asList(kits));
        Log.i("Fabric", "Initialized with " + instance.kits.size() + " kits");
        return instance;
    }
}
