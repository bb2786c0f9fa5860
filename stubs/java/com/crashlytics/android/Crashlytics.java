/*
 * Stand-in for the Crashlytics SDK (not rebuilt): a kit handed to Fabric.with.
 */
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}
