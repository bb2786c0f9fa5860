/*
 * Forwards analytics to the deltaDNA SDK singleton. recordEvent turns a JSON string into event
 * parameters, and recordTransaction builds a PURCHASE transaction for one unit of an item together
 * with its real-money amount.
 */
package com.wellaro.analytics;

import android.content.Context;
import android.util.Log;

import com.deltadna.android.sdk.DDNA;
import com.deltadna.android.sdk.Event;
import com.deltadna.android.sdk.Params;
import com.deltadna.android.sdk.Product;
import com.deltadna.android.sdk.Transaction;

import org.json.JSONException;
import org.json.JSONObject;

public class Analytics {
	
	private Context context;
	
	public Analytics (Context context) {
		this.context = context;
	}
	
	/**
	 * Malformed JSON is only logged, and the event is dropped, so callers get no signal that it
	 * failed.
	 */
	void recordEvent(String name, String json) {
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(json);
		} catch (JSONException e) {
			Log.d("Vertigo", "[Analytics] Recording Event: invalid JSON - " + json);
			return;
		}
		DDNA.instance().recordEvent(new Event(name, new Params(jsonObject)));
	}
	
	/**
	 * The product name is used both as the transaction name and as the item name, while the item
	 * id is the literal "sku" with quantity 1.
	 */
	void recordTransaction(String name, String currencyCode, int cents) {
		DDNA.instance().recordEvent(
				new Transaction(
						name, "PURCHASE", // transaction name, transaction type
						// product bought
						new Product<>().addItem(name, "sku", 1), // (name, product id, quantity) 
						// amount spent
						new Product<>().setRealCurrency(currencyCode, cents))); // (currency string, cents)
	}
}
