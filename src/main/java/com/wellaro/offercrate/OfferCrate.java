package com.wellaro.offercrate;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.annotation.Nullable;
import android.util.Log;

/**
 * Each onResume queues a claim that replaces the one static context when it starts, and the claims
 * run one after another, so each handler receives its own claim's results.
 */
public class OfferCrate{

    private static final String TAG = "OfferCrate";

    static OfferCrateContext context;

    static final String CLAIM_URL = "https://www.lootpick.com/api/claim";

    public static void onResume(
            final String appId,
            final Context appContext,
            final Intent intent,
            final IOfferCrateResultHandler handler
    ) {

        // Runs off the main thread, because the advertising ID lookup rejects the main thread and
        // the referrer lookup blocks until its callback arrives. AsyncTask runs these tasks one at
        // a time, so each claim keeps its own context until it has ended.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                context = new OfferCrateContext();
                context.appId = appId;
                context.handler = handler;

                // Fail-fast integrator error
                if (!appId.matches("[a-zA-Z0-9\\-_]+")) {
                    integratorFail("App ID is not an identifier");
                    return;
                }

                context.setLink(intent);

                // Returns false only when the package lookup fails, which is already reported.
                if (!context.setFirstInstall(appContext)) {
                    return;
                }

                if (context.setIdForAdvertising(appContext)) {
                    context.setReferrer(appContext);
                    OfferCrateExecutor.claim();
                }
            }
        });
    }

    /**
     * Only called after setResponse returned true, so campaignId, userId and eligibility are
     * non-null.
     */
    static void succeed() {
        OfferClaimResponse r = context.response;
        log("Success: campaign ID: `" + r.campaignId + "`; eligibility: `" + r.eligibility + "`.");
        context.handler.onOfferCrateResult(r.toOfferCrateResult());
    }

    static void log(String msg) {
        Log.i(TAG, msg);
    }

    static void warn(String msg, @Nullable Exception e) {
        Log.w(TAG, msg);
        // Log.getStackTraceString(null) returns an empty string, so calls without an exception log
        // an empty line.
        Log.w(TAG, Log.getStackTraceString(e));
    }

    static void warn(String msg) {
        warn(msg, null);
    }

    static void fail(String msg, @Nullable Exception e) {
        // fail marks service-side problems and integratorFail marks setup mistakes. Both end in
        // onOfferCrateError, with different prefixes.
        msg = "Service Down: " + msg + ".";
        Log.e(TAG, msg);
        Log.e(TAG, Log.getStackTraceString(e));
        context.handler.onOfferCrateError(msg);
    }

    static void fail(String msg) {
        fail(msg, null);
    }

    static void integratorFail(String msg, @Nullable Exception e) {
        msg = "ERROR: " + msg + ".";
        Log.e(TAG, msg);
        Log.e(TAG, Log.getStackTraceString(e));
        context.handler.onOfferCrateError(msg);
    }

    static void integratorFail(String msg) {
        integratorFail(msg, null);
    }

}
