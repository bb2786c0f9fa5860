/*
 * Tests the Billing plugin against three kinds of store binder, and Security against real keys.
 * With the default GameHost binder the tests expect no prices, nothing owned, failed purchases and
 * cancelled consumption. PaidStore answers with one product, one owned item and one token, and its
 * answer field sets every response code. A null binder means no service. Purchase results go
 * through the activity's onActivityResult under request code 12345, and callbacks are read as JSON
 * from the frames the engine receives. The last test signs data with a fresh RSA key pair.
 */
package com.wellaro.piratearena;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import com.android.vending.billing.IInAppBillingService;
import com.wellaro.billing.Billing;
import com.wellaro.billing.util.Security;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Purchases through the store's billing service: the unpaid stand-in, a store that a test makes
 * answer paid, a missing service, and the signature check.
 */
@RunWith(RobolectricTestRunner.class)
public class BillingTest {
	/**
	 * Builds a store-shaped result: response code 0, purchase JSON with the given developer
	 * payload and token t1, and the given signature string.
	 */
	private static Intent purchaseResult(String payload, String signature) {
		return new Intent().putExtra("RESPONSE_CODE", 0)
				.putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"gems\",\"developerPayload\":\"" + payload + "\",\"purchaseToken\":\"t1\"}")
				.putExtra("INAPP_DATA_SIGNATURE", signature);
	}

	/** A store that sells and owns "gems", set up by the test alone. */
	private static class PaidStore extends IInAppBillingService.Stub {
		/**
		 * payload keeps the developer payload that the plugin sent in getBuyIntent, so a test can
		 * echo it back in a result; answer is the response code of getSkuDetails, getPurchases and
		 * consumePurchase, 0 until a test changes it.
		 */
		String payload;
		int answer = 0;

		@Override
		public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skus) {
			Bundle bundle = new Bundle();
			bundle.putInt("RESPONSE_CODE", answer);
			bundle.putStringArrayList("DETAILS_LIST", new ArrayList<>(Arrays.asList("{\"productId\":\"gems\",\"price\":\"$1.99\"}")));
			return bundle;
		}

		@Override
		public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
			payload = developerPayload;
			Bundle bundle = new Bundle();
			// The plugin starting this PendingIntent is what the test sees as an activity started
			// for result.
			bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0, new Intent("buy"), PendingIntent.FLAG_IMMUTABLE));
			return bundle;
		}

		@Override
		public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
			Bundle bundle = new Bundle();
			bundle.putInt("RESPONSE_CODE", answer);
			bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<>(Arrays.asList("gems")));
			bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<>(Arrays.asList("{\"purchaseToken\":\"t1\"}")));
			return bundle;
		}

		@Override
		public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
			return answer;
		}
	}

	@Test
	public void theUnpaidStoreSellsNothingAndAForgedPurchaseFailsVerification() throws Exception {
		GameHost host = new GameHost().start();
		assertTrue(host.frame().contains("(purchaseServiceConnected, {\"connected\":true"));
		Billing billing = GameHost.ref("Billing");
		billing.getSKUDetails("gems,coins", "onSkus");
		// frameUntil keeps producing frames until the text appears, for answers that may take more
		// than one frame.
		host.frameUntil("{\"functionName\":\"onSkus\",\"callbackArguments\":{\"displayPrices\":{}}");
		billing.getPurchases("onOwned");
		assertTrue(host.frame().contains("{\"functionName\":\"onOwned\",\"callbackArguments\":{\"skus\":[],\"tokens\":[]}"));
		billing.purchase("gems", "onBuy");
		assertTrue(host.frame().contains("{\"functionName\":\"onBuy\",\"callbackArguments\":{\"error\":\"failed\"}"));
		billing.consume("t1", "onConsume");
		host.frameUntil("{\"functionName\":\"onConsume\",\"callbackArguments\":{\"error\":\"cancel\",\"token\":\"t1\"}");

		// Even with no purchase started, a result whose signature Security rejects comes back as a
		// verification error.
		host.activity.onActivityResult(12345, Activity.RESULT_OK, purchaseResult("any", "c2lnbmVk"));
		assertTrue(host.frame().contains("{\"functionName\":\"onConsume\",\"callbackArguments\":{\"error\":\"verification\"}"));
	}

	@Test
	public void aPaidStoreIsReadAndAPurchaseWithoutTheStoresSignatureFails() throws Exception {
		PaidStore store = new PaidStore();
		GameHost host = new GameHost(store).start();
		Billing billing = GameHost.ref("Billing");
		billing.getSKUDetails("gems", "onSkus");
		host.frameUntil("\"callbackArguments\":{\"displayPrices\":{\"gems\":\"$1.99\"}}");
		billing.getPurchases("onOwned");
		// The item list and the data list are read in parallel, so "gems" is paired with token t1.
		assertTrue(host.frame().contains("\"callbackArguments\":{\"skus\":[\"gems\"],\"tokens\":[\"t1\"]}"));
		billing.consume("t1", "onConsume");
		host.frameUntil("\"callbackArguments\":{\"token\":\"t1\"}");

		billing.purchase("gems", "onBuy");
		// purchase starts the buy intent under request code 12345 and sends no callback until that
		// result arrives.
		assertTrue(shadowOf(host.activity).getNextStartedActivityForResult().requestCode == 12345);
		assertFalse(host.frame().contains("onBuy"));
		// The payload matches but the signature is not the store's.
		host.activity.onActivityResult(12345, Activity.RESULT_OK, purchaseResult(store.payload, "c2lnbmVk"));
		assertTrue(host.frame().contains("\"callbackArguments\":{\"error\":\"verification\"}"));
		// RESULT_CANCELED with response code 1 maps to error "cancel".
		host.activity.onActivityResult(12345, Activity.RESULT_CANCELED, new Intent().putExtra("RESPONSE_CODE", 1));
		assertTrue(host.frame().contains("\"callbackArguments\":{\"error\":\"cancel\"}"));
		// A result with no response code and no signature maps to "failed" rather than
		// "verification".
		host.activity.onActivityResult(12345, Activity.RESULT_OK, new Intent().putExtra("INAPP_PURCHASE_DATA", "{}"));
		assertTrue(host.frame().contains("\"callbackArguments\":{\"error\":\"failed\"}"));
		// Results under other request codes are ignored.
		host.activity.onActivityResult(1, Activity.RESULT_OK, purchaseResult(store.payload, "c2lnbmVk"));
		assertFalse(host.frame().contains("onBuy"));

		// A nonzero store response code turns both queries into error "failed", with the price map
		// left empty.
		store.answer = 6;
		billing.getSKUDetails("gems", "onSkus");
		host.frameUntil("{\"functionName\":\"onSkus\",\"callbackArguments\":{\"error\":\"failed\",\"displayPrices\":{}}");
		billing.getPurchases("onOwned");
		assertTrue(host.frame().contains("{\"functionName\":\"onOwned\",\"callbackArguments\":{\"error\":\"failed\"}"));
	}

	@Test
	public void withoutTheServiceEveryCallAnswersService() throws Exception {
		// A null binder leaves the service unbound: checkIsConnected reports false, each call
		// answers "service", and consume keeps its token.
		GameHost host = new GameHost(null).start();
		Billing billing = GameHost.ref("Billing");
		host.frame();
		billing.checkIsConnected();
		assertTrue(host.frame().contains("{\"connected\":false"));
		billing.purchase("gems", "onBuy");
		billing.consume("t1", "onConsume");
		billing.getPurchases("onOwned");
		String frame = host.frame();
		assertTrue(frame.contains("\"onBuy\",\"callbackArguments\":{\"error\":\"service\"}"));
		assertTrue(frame.contains("\"onConsume\",\"callbackArguments\":{\"error\":\"service\",\"token\":\"t1\"}"));
		assertTrue(frame.contains("\"onOwned\",\"callbackArguments\":{\"error\":\"service\"}"));
		billing.getSKUDetails("gems", "onSkus");
		host.frameUntil("\"onSkus\",\"callbackArguments\":{\"error\":\"service\",\"displayPrices\":{}}");
	}

	@Test
	public void onlyTheKeysOwnSignatureOfTheExactDataIsAccepted() throws Exception {
		// A fresh key pair signs the same UTF-8 bytes that verifyPurchase checks, with the same
		// SHA1withRSA algorithm.
		KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
		Signature signer = Signature.getInstance("SHA1withRSA");
		signer.initSign(keys.getPrivate());
		signer.update("{\"productId\":\"gems\"}".getBytes("UTF-8"));
		String signature = Base64.encodeToString(signer.sign(), Base64.DEFAULT);
		String key = Base64.encodeToString(keys.getPublic().getEncoded(), Base64.DEFAULT);

		assertTrue(Security.verifyPurchase(key, "{\"productId\":\"gems\"}", signature));
		// Other data, another key, an empty signature or an unparseable key each make verification
		// return false instead of throwing.
		assertFalse(Security.verifyPurchase(key, "{\"productId\":\"gold\"}", signature));
		assertFalse(Security.verifyPurchase(Base64.encodeToString(KeyPairGenerator.getInstance("RSA").generateKeyPair().getPublic().getEncoded(), Base64.DEFAULT), "{\"productId\":\"gems\"}", signature));
		assertFalse(Security.verifyPurchase(key, "{\"productId\":\"gems\"}", ""));
		assertFalse(Security.verifyPurchase("not a key", "{\"productId\":\"gems\"}", signature));
	}
}
