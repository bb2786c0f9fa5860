/*
 * Turns the asynchronous install referrer connection into a blocking lookup. findReferrer starts
 * the connection, then waits on this object's monitor until a callback sets referrer, ends the
 * connection and returns the value. Both callbacks synchronize on the same object. Each one sets
 * referrer to the service's value or to an empty string on failure, then notifies. Once a value is
 * set, later callbacks return at once.
 */
package com.wellaro.offercrate;

import android.content.Context;
import android.os.RemoteException;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;

class OfferCrateReferrerClient implements InstallReferrerStateListener {

    private final InstallReferrerClient referrerClient;
    private String referrer;

    OfferCrateReferrerClient(Context context) {
        referrerClient = InstallReferrerClient.newBuilder(context).build();
    }

    String findReferrer() {
        referrerClient.startConnection(this);
        synchronized (this) {
            // An interrupt is only logged and the wait resumes, so the method returns only after a
            // callback has set referrer.
            while (referrer == null) {
                try {
                    wait();
                } catch (InterruptedException e) {
                    OfferCrate.warn("Referrer: Wait interrupted.");
                }
            }
            referrerClient.endConnection();
            return referrer;
        }
    }

    /* Callbacks are ignored once a referrer has been set.
     */
    @Override
    public synchronized void onInstallReferrerSetupFinished(int responseCode) {

        if (referrer != null) {
            return;
        }
        
        // Response codes not listed here fall through with referrer still null and are turned into
        // an empty string below.
        switch (responseCode) {
            case InstallReferrerClient.InstallReferrerResponse.OK:
                try {
                    referrer = referrerClient.getInstallReferrer().getInstallReferrer();
                } catch (RemoteException e) {
                    OfferCrate.warn("Referrer: Remote exception thrown.", e);
                }
                break;
            case InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
                OfferCrate.warn("Referrer: Feature not supported.");
                break;
            case InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE:
                OfferCrate.warn("Referrer: Service unavailable.");
                break;
        }

        // An empty string means no referrer but still ends the wait; leaving null would keep
        // findReferrer blocked.
        if (referrer == null) {
            referrer = "";
        }
        notify();
    }

    @Override
    public synchronized void onInstallReferrerServiceDisconnected() {

        if (referrer != null) {
            return;
        }

        OfferCrate.warn("Referrer: Service disconnected.");
        // A disconnect before any result also ends the wait, with an empty referrer.
        referrer = "";
        notify();
    }
    
}
