package com.wellaro.offercrate;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.JsonReader;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

/**
 * Per-launch state filled by OfferCrate.onResume and its background task, then serialized by
 * OfferCrateExecutor.
 */
class OfferCrateContext {

    // Data sent with the claim request. (See: `OfferCrateExecutor.buildClaimData`)

    /// The ID of the application making the request.
    String appId;

    /// Whether this is the first launch after a fresh install.
    boolean isFirstInstall;

    /// The link parameter extracted from the intent used to start the app.
    String link = "";

    /// The device's advertising ID, extracted via the Google Play SDK.
    String idfa = "";

    /// Data extracted from the Android Referral Client, if applicable.
    ///
    /// This is only looked up on first install and is empty otherwise.
    String referrer = "";

    // Data received as a response, or a handler if receiving is permitted.

    /// The callback to let the integrator know about the outcome of the request.
    IOfferCrateResultHandler handler;

    /// The parsed response sent by the server, set by `setResponse`.
    OfferClaimResponse response;

    boolean setFirstInstall(Context appContext) {
        try {
            PackageManager pm = appContext.getPackageManager();
            String pkg = appContext.getPackageName();
            PackageInfo pi = pm.getPackageInfo(pkg, 0);
            // True only on the first launch after a fresh install. Install and update times stay
            // equal until the app is updated, and the stored flag blocks later launches.
            if (pi.firstInstallTime == pi.lastUpdateTime) {
                SharedPreferences prefs = appContext.getSharedPreferences(pkg + ".offerCrate", 0);
                if (prefs.getBoolean("first_launch", true)) {
                    // The flag is cleared before the claim is sent, so a failed claim is not sent
                    // as a first install on the next launch.
                    prefs.edit().putBoolean("first_launch", false).apply();
                    isFirstInstall = true;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            OfferCrate.integratorFail("Bad package name: `" + appContext.getPackageName() + "`", e);
            return false;
        }
        return true;
    }

    void setLink(Intent intent) {
        String action = intent.getAction();
        // link stays empty unless the intent is an ACTION_VIEW whose data matches the regex.
        if (action == null) {
            OfferCrate.log("Irrelevant: Intent does not contain an action.");
            return;
        }
        if (!action.equals(Intent.ACTION_VIEW)) {
            OfferCrate.log("Irrelevant: Intent action is not ACTION_VIEW.");
            return;
        }
        String intentString = intent.getDataString();
        if (intentString == null) {
            OfferCrate.log("Irrelevant: Intent does not contain data.");
            return;
        }
        String regex = "^.*lootpick.com(/.+)$";
        if (!intentString.matches(regex)) {
            OfferCrate.log("Irrelevant: Intent data match regex `" + regex + "`.");
            return;
        }
        // Keeps group 1, which starts at the slash after the host. A URI ending in the host
        // followed by "/abc" gives "/abc".
        this.link = intentString.replaceAll(regex, "$1");
    }

    // Retries up to three times with growing delays on connection failures.
    // Only a main-thread call makes the claim abort; other failures leave `idfa` empty.
    boolean setIdForAdvertising(Context appContext) {
        boolean retry;
        int i = 0;
        do {
            retry = false;
            try {
                AdvertisingIdClient.Info idInfo = AdvertisingIdClient.getAdvertisingIdInfo(appContext);
                this.idfa = idInfo.getId();
                return true;
            } catch (IOException e) {
                OfferCrate.warn("Google Play Services connection failed.", e);

                retry = i < 3;
                if (retry) {
                    // For i = 0, 1 and 2 the delays are 2000, 4000 and 10000 ms. That makes at
                    // most four attempts.
                    long delay = Math.round(1000 + Math.pow(3, i) * 1000);
                    OfferCrate.warn("Retrying in " + delay + "...");
                    try {
                        Thread.sleep(delay);
                    } catch (InterruptedException ie) {
                        OfferCrate.warn("Wait interrupted.", e);
                    }
                    OfferCrate.warn("Retrying now.");
                }

            } catch (IllegalStateException e) {
                OfferCrate.fail("Calling `getAdvertisingIdInfo` on main thread.", e);
                return false;

            } catch (GooglePlayServicesNotAvailableException e) {
                // Not retried. The claim continues with an empty idfa.
                OfferCrate.warn("Google Play Services not available.", e);

            } catch (GooglePlayServicesRepairableException e) {
                OfferCrate.warn("Google Play Services not installed, out of date, or disabled.", e);
            }
            i++;
        } while (retry);

        return true;
    }

    void setReferrer(Context appContext) {
        if (!isFirstInstall) {
            OfferCrate.log("Referrer: Not first install.");
            return;
        }
        // findReferrer blocks this thread until the install referrer client answers.
        referrer = new OfferCrateReferrerClient(appContext).findReferrer();
    }

    // Deserialize response
    boolean setResponse(InputStream is) throws IOException {

        // Returns true only for a complete response that names a campaign. Every false path
        // reports to the handler except the case with no campaign and no link, which only logs.
        response = new OfferClaimResponse();

        // 1. Build json reader
        InputStreamReader isr;
        try {
            isr = new InputStreamReader(is, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            OfferCrate.fail("Bad JSON reader encoding", e);
            return false;
        }
        JsonReader r = new JsonReader(isr);

        // 2. Deserialize JSON to a response object
        r.beginObject();
        while (r.hasNext()) {
            String prop = r.nextName();
            switch (prop) {

                // These prop names and types are set by API
                case "campaignId":
                    response.campaignId = r.nextString();
                    break;
                case "userId":
                    response.userId = r.nextString();
                    break;
                case "eligibility":
                    String eligibility = r.nextString();
                    try {
                        // valueOf needs the exact constant name. "ELIGIBLE" maps, "eligible"
                        // fails.
                        response.eligibility = OfferClaimResponse.Eligibility.valueOf(eligibility);
                    } catch (IllegalArgumentException e) {
                        r.close();
                        OfferCrate.fail("Bad Response: Bad eligibility: `" + eligibility + "`");
                        return false;
                    }
                    break;

                default:
                    // Unknown properties are skipped
                    OfferCrate.warn("Unknown response property: `" + prop + "`");
                    r.skipValue();
            }
        }
        r.close();

        // 3. Validate the response

        // 3.1. Missing properties
        if (response.campaignId == null) {
            OfferCrate.fail("Bad response: Missing campaign ID");
            return false;
        }
        if (response.userId == null) {
            OfferCrate.fail("Bad response: Missing user ID");
            return false;
        }
        if (response.eligibility == null) {
            OfferCrate.fail("Bad response: Missing eligibility");
            return false;
        }

        // 3.2. No campaign found
        if (response.campaignId.isEmpty() != response.userId.isEmpty()) {
            OfferCrate.fail("Bad response: Campaign ID and user ID can only be empty together");
            return false;
        }
        if (!link.isEmpty() && response.campaignId.isEmpty()) {
            // With a link present, an empty campaign means the link token is unknown. This is
            // reported as an integrator error.
            OfferCrate.integratorFail("Campaign ID not found for token: `" + link + "`");
            return false;
        }
        if (link.isEmpty() && response.campaignId.isEmpty()) {
            OfferCrate.log("Irrelevant: Server could not find a campaign for this app.");
            return false;
        }

        return true;
    }

}
