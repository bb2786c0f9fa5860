/*
 * Forwards game analytics to the Facebook App Events logger. Each public method builds a fresh
 * Bundle of parameters and logs exactly one event through the shared logger, except recordEvent,
 * which logs nothing when its JSON input cannot be read. Standard events use the SDK's predefined
 * names and parameter keys. Custom events such as joinClan and purchaseCancelled use plain string
 * names and keys.
 */
package com.wellaro.facebook;

import android.os.Bundle;
import android.util.Log;

import com.wellaro.deviceevents.DeviceEvent;
import com.wellaro.piratearena.RoborangersActivity;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookEvents {
	private final RoborangersActivity mActivity;
	private final List<DeviceEvent> mDeviceEventQueue;
	private final AppEventsLogger logger;
	
	public FacebookEvents(RoborangersActivity activity, List<DeviceEvent> deviceEventQueue) {
		mActivity = activity;
		mDeviceEventQueue = deviceEventQueue;
        // The logger is bound to the application context rather than the activity itself.
        logger = AppEventsLogger.newLogger(activity.getApplicationContext());
	}
	
	public void registrationCompleted(String registrationMethod){
		Bundle params = new Bundle();
	    params.putString("fb_registration_method", registrationMethod);
	    logger.logEvent(AppEventsConstants.EVENT_NAME_COMPLETED_REGISTRATION, params);
	}
	
	public void tutorialCompleted(){
		Bundle params = new Bundle();
	    logger.logEvent(AppEventsConstants.EVENT_NAME_TUTORIAL_COMPLETION, params);
	}
	
	public void levelAchieved(int level){
		Bundle params = new Bundle();
		// Level numbers are sent as text, so level 7 is logged as the string "7".
		params.putString(AppEventsConstants.EVENT_PARAM_LEVEL, Integer.toString(level));
	    logger.logEvent(AppEventsConstants.EVENT_NAME_ACHIEVED_LEVEL, params);
	}
	
	public void joinClan(boolean firstTime){
		Bundle params = new Bundle();
	    params.putBoolean("firstTime", firstTime);
	    logger.logEvent("joinClan", params);
	}
	
	public void purchaseInitiated(String type, String purchaseId, String currency, float value) {
        Bundle params = new Bundle();
        params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, purchaseId);
        params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, type);
        params.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, currency);
        // The value is logged as the event's value to sum, alongside the descriptive parameters.
        logger.logEvent(AppEventsConstants.EVENT_NAME_INITIATED_CHECKOUT, value, params);
    }
	
	public void purchase(String type, String purchaseId, String currency, float value) {
        Bundle params = new Bundle();
        params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, purchaseId);
        params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, type);
        params.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, currency);
        // Currency.getInstance throws IllegalArgumentException unless currency is a known ISO 4217
        // code such as "USD", so the purchase is then not logged.
        logger.logPurchase(BigDecimal.valueOf(value), Currency.getInstance(currency), params);
    }
	
	public void purchaseCancelled(String type, String purchaseId, String currency, float value) {
        Bundle params = new Bundle();
        params.putString("purchaseType", type);
        params.putString("purchaseId", purchaseId);
        params.putString("purchaseCurrency", currency);
        // Unlike purchaseInitiated, this uses custom key names, so these parameters are not tied
        // to the SDK's standard content fields.
        logger.logEvent("purchaseCancelled", value, params);
    }
	
	/**
	 * Flattens a JSON object into string parameters: {"a":1,"b":{"c":2}} becomes a="1" and
	 * b="{\"c\":2}", since nested values are kept as their JSON text.
	 */
	public void recordEvent(String event, String jsonString) {
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(jsonString);
		} catch (JSONException e) {
			Log.d("Vertigo", "[Analytics] Recording Event: invalid JSON - " + jsonString);
			return;
		}

        Bundle params = new Bundle();
        @SuppressWarnings("unchecked")
		Iterator<String> iter = jsonObject.keys();
        while (iter.hasNext()) {
            String key = iter.next();
            String value;
            try {
                value = jsonObject.get(key).toString();
            } catch (JSONException e) {
            	Log.d("Vertigo", "[Analytics] Bad json value @ " + key);
            	// A single unreadable value drops the whole event, so nothing is logged for it.
            	return;
            }
            params.putString(key, value);
        }
        logger.logEvent(event, params);
	}
}
