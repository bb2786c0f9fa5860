/*
 * Drives the in-app billing service (API version 3, item type inapp) for the game layer. It
 * reports every outcome by appending events to a shared eventQueue, mostly EventNamedCallback
 * entries that carry the caller's callback name. Each argument object carries an error string such
 * as "service", "failed" or "cancel", or null on success. The constructor binds to the service,
 * and mServiceLock guards every use of mService. purchase only launches the buy flow; its result
 * comes back when the hosting activity forwards onActivityResult, which checks the developer
 * payload and the signature. consume and getSKUDetails call the service on a new thread, while
 * getPurchases calls it on the caller's thread.
 */
package com.wellaro.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;
import com.wellaro.billing.util.Security;
import com.wellaro.billing.util.SkuDetails;
import com.wellaro.deviceevents.DeviceEvent;
import com.wellaro.deviceevents.EventNamedCallback;
import com.wellaro.deviceevents.EventPurchaseServiceConnected;
import com.wellaro.deviceevents.callbacks.ConsumeCallbackArguments;
import com.wellaro.deviceevents.callbacks.GetPurchasesCallbackArguments;
import com.wellaro.deviceevents.callbacks.GetSkuDetailsCallbackArguments;
import com.wellaro.deviceevents.callbacks.PurchaseCallbackArguments;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class Billing {
	
	/**
	 * Request code given to startIntentSenderForResult; onActivityResult ignores any result whose
	 * request code differs.
	 */
	private static final int BUY_REQUEST_CODE = 12345;
	
	/**
	 * The hosting activity, used to bind and unbind the service, to launch the buy flow and to
	 * supply the package name for every service call.
	 */
	Activity ctx = null;

	/**
	 * Null until onServiceConnected and null again after onServiceDisconnected. Every read and
	 * write happens inside synchronized(mServiceLock), and each request reports "service" instead
	 * of calling the service while it is null.
	 */
	IInAppBillingService mService	= null;
	ServiceConnection mServiceConn = null;
	Object mServiceLock = new Object();
	
	/**
	 * Random 50-character developer payload for the latest getBuyIntent. onActivityResult requires
	 * the returned purchase to echo it and clears it only on success; a new purchase call
	 * overwrites it.
	 */
	private String payload;
	/**
	 * onActivityResult gets no callback name of its own, so it uses this one. purchase sets it and
	 * consume also overwrites it, so whichever of the two ran last decides where the purchase
	 * result goes.
	 */
	private String purchaseCallback;
	
	/**
	 * Output queue supplied by the caller. Events are added from the caller's thread, from the
	 * connection callbacks and from worker threads, and nothing in this class removes them.
	 */
	private List<DeviceEvent> eventQueue;
	
	/**
	 * Binding starts at once, and the connection state arrives later as an
	 * EventPurchaseServiceConnected event.
	 */
	public Billing(Activity activity, List<DeviceEvent> eventQueue) {
		ctx = activity;
		this.eventQueue = eventQueue;
		init();
	}
	
	private void init(){
		// The callbacks swap mService under the lock and then queue a connected or disconnected
		// event; a request already running sees null at its next check.
		mServiceConn = new ServiceConnection(){
			@Override
			public void onServiceDisconnected (ComponentName name){
				synchronized(mServiceLock){
					mService = null;
				}
				Log.d("Vertigo", "[Billing] Service disconnected");
				eventQueue.add(new EventPurchaseServiceConnected(false));
			}

			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				synchronized(mServiceLock){
					mService = IInAppBillingService.Stub.asInterface(service);
				}
				Log.d("Vertigo", "[Billing] Service connected");
				eventQueue.add(new EventPurchaseServiceConnected(true));
			}
		};
		// If no single billing service resolves, nothing is bound, mService stays null, and every
		// request reports "service".
		Intent iapIntent = getExplicitIapIntent();
		if (iapIntent != null) {
			ctx.bindService(iapIntent, mServiceConn, Context.BIND_AUTO_CREATE);
		} else {
			Log.e("Vertigo", "[Billing] UNABLE TO CREATE IAP INTENT!");
		}
	}
	
	/**
	 * Unbinds only while mService is non-null, that is, while a connection is live.
	 */
	public void onDestroy(){
		synchronized(mServiceLock){
			if (mService != null && mServiceConn != null) {
				ctx.unbindService(mServiceConn);
			}
		}
	}
	
	/**
	 * Queues the current connection state on demand, true when mService is set and false
	 * otherwise.
	 */
	public void checkIsConnected(){	
		synchronized(mServiceLock){
			if(mService == null){
				eventQueue.add(new EventPurchaseServiceConnected(false));
			}
			else{
				eventQueue.add(new EventPurchaseServiceConnected(true));
			}
		}
	}
	
	/**
	 * Launches the buy flow, and on success queues nothing here because the outcome arrives later
	 * through onActivityResult. An unbound service queues "service" and returns early. Every other
	 * failure before launch, thrown exceptions included, queues "failed", except that a null sku
	 * gets no callback at all.
	 */
	public void purchase(String sku, String callback){
		
		Boolean success = false;
		this.purchaseCallback = callback;
		
		try {
			Log.v("Vertigo", "[Billing] Purchasing: " + sku);
			Bundle buyIntentBundle = null;
			synchronized(mServiceLock){
				if(mService == null){
					eventQueue.add(new EventNamedCallback( callback, new PurchaseCallbackArguments("service")));
					return;
				}
				// A fresh payload is made for each attempt, before getBuyIntent, so
				// onActivityResult can compare it with the developerPayload in the returned
				// purchase data.
				payload = csRandomAlphaNumericString(50);
				buyIntentBundle = mService.getBuyIntent(3, ctx.getPackageName(), sku, "inapp", payload);
			}
			
			int responseCode = buyIntentBundle.getInt("RESPONSE_CODE");
			
			// RESPONSE_CODE 0 means the service produced a buy intent; any other code is logged
			// and ends in the "failed" callback below.
			if (buyIntentBundle != null && responseCode == 0) {
				// BUY_INTENT holds the PendingIntent that opens the purchase screen.
				PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
				if(pendingIntent == null){
					Log.v("Vertigo", "[Billing] WARNING: Unable to create intent bundle for sku: " + sku.toString());
				}
				else{
					// The three zeros are the flagsMask, flagsValues and extraFlags arguments, and
					// the result returns to onActivityResult under BUY_REQUEST_CODE.
					ctx.startIntentSenderForResult(pendingIntent.getIntentSender(), BUY_REQUEST_CODE, new Intent(),
							Integer.valueOf(0), Integer.valueOf(0), Integer.valueOf(0));
					success = true;
				}
			} else {
				Log.v("Vertigo", "[Billing] WARNING: Unable to create intent bundle for sku: " + sku.toString() + ", responseCode:" + responseCode);
			}
		} catch (Exception e) { 
			Log.v("Vertigo", "[Billing] WARNING: Failure in purchase: " + e.toString());
			e.printStackTrace();
		}
		
		if(!success && sku != null){
			eventQueue.add(new EventNamedCallback( callback, new PurchaseCallbackArguments("failed")));
		}
	}
	
	/**
	 * Consumes a purchase token on a new thread and returns at once. ConsumeCallbackArguments
	 * carries the token with a null error for response 0, "cancel" for any other code, "failed" on
	 * an exception and "service" when unbound. The null check is repeated inside the thread
	 * because the service can disconnect before the thread runs.
	 */
	public void consume(String token, String callback){
		final String finalToken = token;
		final String finalcallback = callback;
		
		try{
			this.purchaseCallback = callback;
			synchronized(mServiceLock){
				if(mService == null){
					eventQueue.add(new EventNamedCallback( finalcallback, new ConsumeCallbackArguments("service", finalToken)));							
					return;
				}
			}
			
			Log.d("Vertigo", "[Billing] Consuming: " + finalToken);
			Thread t = new Thread() {
				@Override
				public void run() {
					try {
						Log.d("Vertigo", "[Billing] Consuming from thread:" + finalToken);
						int response = 0;
						synchronized(mServiceLock){
							if(mService == null){
								eventQueue.add(new EventNamedCallback( finalcallback, new ConsumeCallbackArguments("service", finalToken)));							
								return;
							}
							// consumePurchase runs while holding mServiceLock, so other billing
							// calls and the connection callbacks wait until it returns.
							response = mService.consumePurchase(3, ctx.getPackageName(), finalToken);
						}
						
						if (response != 0) {
							Log.d("Vertigo", "[Billing] Consume failed: " + finalToken + " for reason: " + response);
							eventQueue.add(new EventNamedCallback( finalcallback, new ConsumeCallbackArguments("cancel", finalToken)));
						}
						else{
							Log.d("Vertigo", "[Billing] Consume succeeded: " + finalToken);
							eventQueue.add(new EventNamedCallback( finalcallback, new ConsumeCallbackArguments(null, finalToken)));
						}
					} catch (Exception e) {
						Log.d("Vertigo", "[Billing] WARNING: Failure in consume: " + e.toString());
						e.printStackTrace();
						eventQueue.add(new EventNamedCallback( finalcallback, new ConsumeCallbackArguments("failed", finalToken)));
					}
				}
			};
			t.start();
		}
		catch (Exception e) {
			Log.d("Vertigo", "[Billing] WARNING: Failure in consume: " + e.toString());
			e.printStackTrace();
			eventQueue.add(new EventNamedCallback( finalcallback, new ConsumeCallbackArguments("failed", finalToken)));
		}
	}
	
	/**
	 * Runs synchronously on the caller's thread, unlike consume and getSKUDetails, and queries
	 * owned inapp items with a null continuation token.
	 */
	public void getPurchases(String callback){
		ArrayList<String> skus = new ArrayList<String>();
		ArrayList<String> tokens = new ArrayList<String>();
		String finalcallback = callback;
		
		try {
			Log.d("Vertigo", "[Billing] Getting prior purchases");
			
			Bundle ownedItems = null;
			synchronized(mServiceLock){
				if(mService == null){
					eventQueue.add(new EventNamedCallback( finalcallback, new GetPurchasesCallbackArguments("service", null, null)));
					return;
				}				
				ownedItems = mService.getPurchases(3, ctx.getPackageName(), "inapp", null);
			}
			
			
			// A missing RESPONSE_CODE defaults to 1, so it counts as a failure, not a success.
			int response = ownedItems.getInt("RESPONSE_CODE", 1);
			if(response != 0){
				Log.d("Vertigo", "[Billing] WARNING: Failure to create owned items bundle:" + response);
				eventQueue.add(new EventNamedCallback( finalcallback, new GetPurchasesCallbackArguments("failed", null, null)));			
			}
			else{
				ArrayList<String> ownedSkus = ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
				ArrayList<String> purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
				String sku = "";
				String purchaseData = "";

				// The item list and the data list are parallel by index. For example, two owned
				// items give skus [a, b] and tokens [ta, tb] in that order. A data entry without
				// purchaseToken makes getString throw, and the catch then fails the whole call.
				for(int i = 0; i < ownedSkus.size(); i++){
					sku = ownedSkus.get(i);
					purchaseData = purchaseDataList.get(i);
					JSONObject json = new JSONObject(purchaseData);
					String token = json.getString("purchaseToken");

					if(sku != null && token != null){
						skus.add(sku);
						tokens.add(token);
					}
				}
				

				Log.d("Vertigo", "SKUS: " + skus.toString());
				Log.d("Vertigo", "Tokens: " + tokens.toString());
				
				// On success the error is null and the two lists have equal length, one entry per
				// owned item.
				eventQueue.add(new EventNamedCallback( finalcallback, new GetPurchasesCallbackArguments(null, skus, tokens)));
			}
			
		} catch (Exception e) {
			Log.e("Vertigo", "[Billing] WARNING: Failure in getPurchases:" + e.toString());
			e.printStackTrace();
			eventQueue.add(new EventNamedCallback( finalcallback, new GetPurchasesCallbackArguments("failed", null, null)));
		}
	}
	
	/**
	 * skus is split on commas without trimming, so "gems_10,gems_50" queries two ids and "a, b"
	 * queries "a" and " b". The lookup runs on a new thread and adds one display-price entry per
	 * returned product.
	 */
	public void getSKUDetails(String skus, String callback){
		ArrayList<String> skuList = new ArrayList<String> (Arrays.asList(skus.split(",")));
		final String finalcallback = callback;
		final ArrayList<String> finalSkus = skuList;
		
		Thread t = new Thread(new Runnable() {
            public void run() {
              try {
            	Log.d("Vertigo", "[Billing] Getting sku details");
            	Bundle skuDetails = null;

            	synchronized(mServiceLock){
            		if(mService == null){
            			eventQueue.add(new EventNamedCallback( finalcallback, new GetSkuDetailsCallbackArguments("service")));
            			return;
            		}
        			Bundle querySkus = new Bundle();
        			querySkus.putStringArrayList("ITEM_ID_LIST", finalSkus);
        			skuDetails = mService.getSkuDetails(3, ctx.getPackageName(), "inapp", querySkus);
            	}


                // As in getPurchases, a missing RESPONSE_CODE defaults to 1 and is treated as
                // failure.
                int response = skuDetails.getInt("RESPONSE_CODE", 1);
                if(response != 0){
                	Log.e("Vertigo", "[Billing] Error: Failure to getSkuDetails():" + response);
            		eventQueue.add(new EventNamedCallback( finalcallback, new GetSkuDetailsCallbackArguments("failed")));
                }
                else if (skuDetails.containsKey("DETAILS_LIST")) {
                	ArrayList<String> responseList = skuDetails.getStringArrayList("DETAILS_LIST");
                	GetSkuDetailsCallbackArguments args = new GetSkuDetailsCallbackArguments(null);

                	for (String thisResponse : responseList) {
                		// Any exception while reading an entry goes to the catch below and fails
                		// the whole request, not just that entry.
                		SkuDetails d = new SkuDetails("inapp", thisResponse );
                		args.addDisplayPriceEntry(d.getSku(), d.getPrice());
                	}
                	eventQueue.add(new EventNamedCallback( finalcallback, args));
                }
                else{
                	eventQueue.add(new EventNamedCallback( finalcallback, new GetSkuDetailsCallbackArguments("failed")));
                }
              }
              catch (Exception e) { 
    			Log.e("Vertigo", "[Billing] WARNING: Failure in getSkuDetails:" + e.toString());
    			e.printStackTrace();
    			eventQueue.add(new EventNamedCallback( finalcallback, new GetSkuDetailsCallbackArguments("failed")));
    		  }
            }
        });
		t.start(); 
	}
	
	/**
	 * Maps the numeric RESPONSE_CODE extra to the string sent back to the game; for example, 1
	 * becomes "cancel" and 7 becomes "already owned". A missing key reads as 0 and becomes "ok".
	 * Null extras, any exception or a code outside 0 to 8 give "unknown error".
	 */
	private String getResponseCode(Intent data){
		String responseString = "unknown error";
		
		try{
			Bundle extras = data.getExtras();
			int response = extras.getInt("RESPONSE_CODE");
			Log.d("Vertigo", "[Billing] Got response code: " + response);
			
			switch(response){
				case 0:
				responseString = "ok";
				break;
				
				case 1:
				responseString = "cancel";
				break;
				
				case 2:
				responseString = "service";
				break;
				
				case 3:
				responseString = "billing unavailable";
				break;
				
				case 4:
				responseString = "item unavailable";
				break;
				
				case 5:
				responseString = "invalid arguments provided to API";
				break;
				
				case 6:
				responseString = "fatal error in API";
				break;
				
				case 7:
				responseString = "already owned";
				break;
				
				case 8:
				responseString = "item not owned";
				break;
				
				
				default:
				responseString = "unknown error";
			}
		}
		catch(Exception e){
			responseString = "unknown error";
		}
		
		return responseString;
	}
	
	/**
	 * Resolves the billing bind action, limited to the com.android.vending package, into an
	 * explicit component intent, because bindService needs an explicit intent. It returns null
	 * unless exactly one service matches.
	 */
	private Intent getExplicitIapIntent() {
		PackageManager pm = ctx.getPackageManager();
		Intent implicitIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		implicitIntent.setPackage("com.android.vending");
		List<ResolveInfo> resolveInfos = pm.queryIntentServices(implicitIntent, 0);
		Intent iapIntent = null;
		if ((resolveInfos != null) && (resolveInfos.size() == 1)) {
			ResolveInfo serviceInfo = resolveInfos.get(0);
			String packageName = serviceInfo.serviceInfo.packageName;
			String className = serviceInfo.serviceInfo.name;
			ComponentName component = new ComponentName(packageName, className);
			iapIntent = new Intent();
			iapIntent.setComponent(component);
		}
		return iapIntent;
	}
	
	/**
	 * Payload characters are picked from this array by random index.
	 */
	private static char[] VALID_CHARACTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456879".toCharArray(); 

	/**
	 * Fills numChars slots by random index into VALID_CHARACTERS, reseeding a plain Random from
	 * SecureRandom at i = 0, 10, 20 and so on. A 50-character payload therefore uses five reseeds.
	 * numChars of 0 returns an empty string, and a negative value throws
	 * NegativeArraySizeException.
	 */
	public static String csRandomAlphaNumericString(int numChars){
	        SecureRandom srand = new SecureRandom();
	        Random rand = new Random();
	        char[] buff = new char[numChars];

	        for(int i=0; i<numChars; ++i) {
	            // reseed rand once you've used up all available entropy bits
	            if((i%10) == 0) {
	                rand.setSeed(srand.nextLong()); // 64 bits of random!
	            }
	            buff[i] = VALID_CHARACTERS[rand.nextInt(VALID_CHARACTERS.length)];
	        }
	        return new String(buff);
	    }
	
	/**
	 * The hosting activity must forward its results here. Only BUY_REQUEST_CODE results with
	 * non-null data are handled; anything else is ignored without a callback.
	 */
	public void onActivityResult(Integer request, Integer resultCode, Intent data){
		if(request == BUY_REQUEST_CODE && data != null){
			try {
				String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
				String responseCode = getResponseCode(data);
				
				// With no purchase data, the mapped response code becomes the error, for example
				// "cancel" for code 1.
				if(purchaseData == null){
					Log.d("Vertigo", "[Billing] WARNING: Ignored null purchase data with result code: " + resultCode + " and response code: " + responseCode);
					eventQueue.add(new EventNamedCallback( purchaseCallback, new PurchaseCallbackArguments(responseCode)));
				}
				else{
					JSONObject jo = new JSONObject(purchaseData);
					String sku = jo.getString("productId");
					String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
					String developerPayload = jo.getString("developerPayload");
					boolean authenticationFailed = false;
					
					// Both checks always run. If either fails, the callback gets "verification"
					// and payload stays set.
					if(payload == null || !payload.equals(developerPayload)){
						Log.w("Vertigo", "[Billing] WARNING: Developer payloads do not match: " + (payload == null ? "NULL" : payload) + " and got: " + developerPayload);
						authenticationFailed = true;
					}
					
					// verifyPurchase receives the raw purchase JSON, the signature extra and
					// pubKey.
					if(!Security.verifyPurchase(pubKey, purchaseData, signature)){
						Log.w("Vertigo", "[Billing] WARNING: Payment verification failed");
						authenticationFailed = true;
					}
					
					if(authenticationFailed){
						eventQueue.add(new EventNamedCallback( purchaseCallback, new PurchaseCallbackArguments("verification")));
					}
					else{
						// Once cleared, a repeat of the same result fails the payload check,
						// because payload is null.
						payload = null;
						if(sku == null){
							Log.e("Vertigo", "[Billing] WARNING: Malformed purchase json");
						}
						else{
							// On RESULT_OK the caller receives the raw purchase JSON and its
							// signature; other result codes pass on the mapped response code as
							// the error.
							switch(resultCode){
								case Activity.RESULT_OK:
								// throws if the purchase carries no token
								jo.getString("purchaseToken");
								Log.v("Vertigo", "[Billing] Successfully purchased SKU: " + sku);
								eventQueue.add(new EventNamedCallback( purchaseCallback, new PurchaseCallbackArguments(null, purchaseData, signature)));
								break;
								
								case Activity.RESULT_CANCELED:
								Log.v("Vertigo", "[Billing] Purchase canceled for SKU: " + sku + "with result code:" + resultCode + "and response code:" + responseCode);
								eventQueue.add(new EventNamedCallback( purchaseCallback, new PurchaseCallbackArguments(responseCode)));
								break;
								
								default:
								Log.e("Vertigo", "[Billing] WARNING: Unexpected result code for SKU: " + sku + "with result code: " + resultCode + " and response code: " + responseCode);
								eventQueue.add(new EventNamedCallback( purchaseCallback, new PurchaseCallbackArguments(responseCode)));
								break;
							}
						}
					}
				}
			}
			catch (JSONException e) {
				// Parse failures, including a missing productId, developerPayload or
				// purchaseToken, become a "failed" callback.
				Log.e("Vertigo", "[Billing] WARNING: Failed to parse purchase data:" + e.toString());
				e.printStackTrace();
				eventQueue.add(new EventNamedCallback( purchaseCallback, new PurchaseCallbackArguments("failed")));
			}
		}
	}
	    
	/**
	 * Reads RESPONSE_CODE whatever its boxed type. A missing value counts as 0, an Integer is used
	 * as is, a Long is narrowed to int, and any other type throws a RuntimeException naming its
	 * class.
	 */
	int getResponseCodeFromBundle(Bundle b) {
	   Object o = b.get("RESPONSE_CODE");
	    	if (o == null) {
	    		return 0;
	    	} else if (o instanceof Integer) {
	    		return ((Integer)o).intValue();
	    	} else if (o instanceof Long) {
	    		return (int)((Long)o).longValue();
	    	} else {
	    		Log.e("Vertigo", "Unexpected type for bundle response code.");
	    		Log.e("Vertigo", o.getClass().getName());
	    		throw new RuntimeException("Unexpected type for bundle response code: " +
	    					o.getClass().getName());
	    		}
	    	}
	    
    
    /**
     * Public key string passed to Security.verifyPurchase for every purchase signature check.
     */
    private static String pubKey = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAjCR1UViBQWw9HHNxe3IXrXH4CY+YCmYR35pbuGz2ACQCvaKsKfNyAdFXjKJxtBcDUuwlNO3+IZGP+Jzz9d47U+LVBM9yhUuQF5YqmJusF8jcPTrGow6UFtamxBytH69qeh40vTDF/vKj4IXhAXeYUown3B6egqVLp05teQnVdoTnMQtH1V96ylSlk0TXprvWpcmuWXRiVOrbEqkR9mE4bKWc5YXUnPehrLIZxLG4pTGleiDzoIhU12ZteKwlcJayPYdG+m2Kn9cQzqoaSSaAl4a6u7IFpmIaRShVUI+UatKRucYxqCH5fdMLceQI6qDi7yuP1H0hcsUIVbKrnDeCBwIDAQAB";
	
}
