/*
 * Wraps an Adjust id in an "adjustSessionSucceeded" deltaDNA event, and every getEvent call reuses
 * the same parameter object.
 */
package com.wellaro.analytics;

import com.deltadna.android.sdk.Event;
import com.deltadna.android.sdk.Params;

public class MayhemSessionSucceeded {
	private Params params;
	
	public MayhemSessionSucceeded(String adjustId) {
		params = new Params();
		params.put("adjustId", adjustId);
	}
	
	public Event getEvent() {
		return new Event("adjustSessionSucceeded", params);
	}
}
