/*
 * Connects the game to Play Games video recording. Once the API client has connected, it asks for
 * the capture capabilities and registers for overlay state changes, and both are delivered back to
 * this object. The cached capabilities decide canRecordVideo, which stays false until a successful
 * result arrives. Overlay states become events appended to the list given at construction, and
 * initiateRecordingExperience opens the capture overlay from the activity.
 */
package com.wellaro.recordVideo;

import android.content.Intent;
import android.support.annotation.NonNull;

import com.wellaro.deviceevents.DeviceEvent;
import com.wellaro.deviceevents.EventRecordVideoCaptureStarted;
import com.wellaro.deviceevents.EventRecordVideoCaptureStopped;
import com.wellaro.deviceevents.EventRecordVideoOverlayClosed;
import com.wellaro.piratearena.RoborangersActivity;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.video.VideoCapabilities;
import com.google.android.gms.games.video.Videos;

import java.util.List;

/**
 * Class for controlling interfacing with Play Services for recording and sharing video.
 * Overlay state changes are pushed as device events into the game's event queue.
 */
public class RecordVideo implements ResultCallback<Videos.CaptureCapabilitiesResult>,
                                    Videos.CaptureOverlayStateListener {

    private final RoborangersActivity activity;
    private GoogleApiClient apiClient;
    private final List<DeviceEvent> deviceEventQueue;

    /**
     * Set by onGoogleApiClientConnected; its result is delivered to onResult.
     */
    private PendingResult<Videos.CaptureCapabilitiesResult> capabilitiesPendingResult;
    /**
     * Null until a successful capabilities result arrives, and still null after a failed query, so
     * canRecordVideo reports false in both cases.
     */
    private VideoCapabilities capabilities;

    public RecordVideo(RoborangersActivity activity,
                       GoogleApiClient apiClient,
                       List<DeviceEvent> deviceEventQueue) {
        this.apiClient = apiClient;
        this.activity = activity;
        this.deviceEventQueue = deviceEventQueue;
    }

    /**
     * Call only after apiClient has connected, because both Games.Videos calls take the client;
     * calling it again issues a new query and calls the listener registration again.
     */
    public void onGoogleApiClientConnected() {
        // Query the video capture capabilities and listen for overlay state changes.
        this.capabilitiesPendingResult = Games.Videos.getCaptureCapabilities(apiClient);
        this.capabilitiesPendingResult.setResultCallback(this);

        Games.Videos.registerCaptureOverlayStateChangedListener(apiClient, this);
    }

    @Override
    public void onResult(@NonNull Videos.CaptureCapabilitiesResult captureCapabilitiesResult) {
        Status status = captureCapabilitiesResult.getStatus();
        // On a failed status the previous value is kept, so an earlier success stays in effect.
        if (status.isSuccess()) {
            this.capabilities = captureCapabilitiesResult.getCapabilities();
        }
    }

    @Override
    public void onCaptureOverlayStateChanged(int overlayState) {
        // Final but assigned in every switch branch, so the compiler checks that each path sets
        // it; states with no case give null.
        final DeviceEvent event;
        // 2: capture started, 3: capture stopped, 4: overlay dismissed
        switch (overlayState) {
            case 4:
                event = new EventRecordVideoOverlayClosed();
                break;

            case 2:
                event = new EventRecordVideoCaptureStarted();
                break;

            case 3:
                event = new EventRecordVideoCaptureStopped();
                break;

            default:
                event = null;
                break;
        }
        if (event != null) {
            // For example, overlayState 2 appends one EventRecordVideoCaptureStarted, while 1 or 5
            // append nothing.
            deviceEventQueue.add(event);
        }
    }

    /**
     * True only when cached capabilities exist and support both mode 0 and quality 0; before
     * onResult succeeds this returns false.
     */
    public boolean canRecordVideo() {
        // Capture mode 0 is file capture, quality level 0 is SD.
        return (capabilities != null)
                && capabilities.supportsCaptureMode(0)
                && capabilities.supportsQualityLevel(0);
    }

    /**
     * The fixed request code returns the overlay's result through the activity's onActivityResult;
     * apiClient must be connected.
     */
    public void initiateRecordingExperience() {
        Intent overlayIntent = Games.Videos.getCaptureOverlayIntent(apiClient);
        activity.startActivityForResult(overlayIntent, 777);
    }
}
