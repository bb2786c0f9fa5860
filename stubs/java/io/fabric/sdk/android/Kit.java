/*
 * Stand-in for the Fabric crash-reporting SDK (not rebuilt): a kit that Fabric.with starts.
 */
package io.fabric.sdk.android;

public abstract class Kit {
}
