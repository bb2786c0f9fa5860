/*
 * Parses one entry of the store's detail JSON into its product id and display price; both keys are
 * required, so a missing key makes the constructor throw JSONException.
 */
package com.wellaro.billing.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One entry of the store's DETAILS_LIST answer.
 */
public class SkuDetails {
	private final String sku;
	private final String price;

	public SkuDetails(String itemType, String jsonResponse) throws JSONException {
		JSONObject json = new JSONObject(jsonResponse);
		this.sku = json.getString("productId");
		this.price = json.getString("price");
	}

	public String getSku() {
		return sku;
	}

	public String getPrice() {
		return price;
	}
}
