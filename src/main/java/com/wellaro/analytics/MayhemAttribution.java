/*
 * Copies an Adjust attribution into deltaDNA parameters once, at construction, and getEvent wraps
 * them in an "adjustAttribution" event. The network value fills both acquisitionChannel and
 * adjAttrNetwork.
 */
package com.wellaro.analytics;

import com.adjust.sdk.AdjustAttribution;
import com.deltadna.android.sdk.Event;
import com.deltadna.android.sdk.Params;

public class MayhemAttribution {
	private Params params;
	
	public MayhemAttribution(AdjustAttribution attribution) {
		params = new Params();
		params.put("acquisitionChannel", attribution.network);
		// The activity kind is not read from the attribution; it is always the fixed value
		// UNKNOWN.
		params.put("adjAttrActivityKind", "UNKNOWN");
		params.put("adjAttrAdgroup", attribution.adgroup);
		params.put("adjAttrCampaign", attribution.campaign);
		params.put("adjAttrCreative", attribution.creative);
		params.put("adjAttrNetwork", attribution.network);
		params.put("adjAttrTrackerName", attribution.trackerName);
		params.put("adjAttrTrackerToken", attribution.trackerToken);
	}
	
	public Event getEvent() {
		return new Event("adjustAttribution", params);
	}
}
