/*
 * Shows rewarded video ads through Unity Ads and reports ad starts and completed views by
 * appending events to a queue supplied by the caller. The constructor initialises the SDK with
 * this object as its listener, so the SDK's callbacks arrive here.
 */
package com.wellaro.ads;

import android.util.Log;

import com.wellaro.deviceevents.DeviceEvent;
import com.wellaro.deviceevents.EventAdStarted;
import com.wellaro.deviceevents.EventAdWatched;
import com.wellaro.piratearena.RoborangersActivity;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

import java.util.List;

public class Ads implements IUnityAdsListener {
    private final RoborangersActivity activity;
    private List<DeviceEvent> deviceEventQueue;

    private static final String AD_PLACEMENT  = "rewardedVideo";
    public Ads(RoborangersActivity activity, List<DeviceEvent> deviceEventQueue) {
        this.activity = activity;
        this.deviceEventQueue = deviceEventQueue;

        UnityAds.initialize(activity, "YOUR_UNITY_GAME_ID", this);
    }

    public void showVideoAd(){
        // The ad is shown only when the placement is ready; otherwise the request is dropped with
        // a log entry and no event is queued.
        if(UnityAds.isReady(AD_PLACEMENT)) {
            UnityAds.show(activity, AD_PLACEMENT);
        }
        else{
            Log.e("Vertigo", "Unity ad not ready");
        }
    }

    /**
     * Reports readiness as 1 or 0 rather than as a boolean.
     */
    public int ready(){
        return UnityAds.isReady(AD_PLACEMENT) ? 1 : 0;
    }

    @Override
    public void onUnityAdsReady(String placementId) {
    }

    @Override
    public void onUnityAdsStart(String placementId) {
        deviceEventQueue.add(new EventAdStarted());
    }

    @Override
    public void onUnityAdsFinish(String placementId, UnityAds.FinishState finishState) {
        // Only a completed view earns EventAdWatched; skipped or errored finishes queue nothing.
        if(finishState == UnityAds.FinishState.COMPLETED){
            // This event is added from the UI thread, whereas the start event is added directly on
            // the callback's thread.
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    deviceEventQueue.add(new EventAdWatched());
                }
            });
        }
    }

    @Override
    public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String message) {
        Log.e("Vertigo", "Unity ads error: " + message);
    }

}
