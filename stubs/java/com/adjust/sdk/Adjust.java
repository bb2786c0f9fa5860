/*
 * Stand-in for the Adjust SDK (attribution service, not rebuilt): trackEvent logs the event under
 * the tag "Adjust" instead of sending it to Adjust's servers.
 */
package com.adjust.sdk;

import android.util.Log;

public class Adjust {
    public static void trackEvent(AdjustEvent event) {
        Log.i("Adjust", "trackEvent " + event.eventToken
                + (event.revenue == null ? "" : " revenue " + event.revenue + " " + event.currency));
    }
}
