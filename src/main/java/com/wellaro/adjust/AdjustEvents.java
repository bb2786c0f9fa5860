/*
 * Forwards analytics events to the Adjust SDK by token, optionally attaching revenue.
 */
package com.wellaro.adjust;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;

public class AdjustEvents {
    // Usual game events
    public void recordEvent(String eventToken) {
        AdjustEvent event = new AdjustEvent(eventToken);
        Adjust.trackEvent(event);
    }

    /**
     * Dividing by 100.0f gives fractional units, e.g. 199 cents becomes 1.99 in currencyCode.
     */
    public void recordRevenueEvent(String eventToken, int revenueCents ,String currencyCode) {
        AdjustEvent event = new AdjustEvent(eventToken);
        // revenue is given in cents
        event.setRevenue(revenueCents / 100.0f, currencyCode);
        Adjust.trackEvent(event);
    }
}
