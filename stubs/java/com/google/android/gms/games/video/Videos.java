/*
 * Stand-in for Google Play Games' video recording API (device service, not rebuilt). The device
 * stand-in records to file (capture mode 0) in SD quality (level 0). The capture overlay is an
 * intent for the Play Games app, which reports its states to the registered listener; this host
 * has no such app.
 */
package com.google.android.gms.games.video;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public class Videos {
    public interface CaptureCapabilitiesResult {
        Status getStatus();

        VideoCapabilities getCapabilities();
    }

    public interface CaptureOverlayStateListener {
        void onCaptureOverlayStateChanged(int overlayState);
    }

    public static final String ACTION_CAPTURE_OVERLAY = "com.google.android.gms.games.VIDEO_CAPTURE_OVERLAY";

    public PendingResult<CaptureCapabilitiesResult> getCaptureCapabilities(final GoogleApiClient apiClient) {
        return new PendingResult<CaptureCapabilitiesResult>(new CaptureCapabilitiesResult() {
            @Override
            public Status getStatus() {
                return new Status(apiClient.isConnected() ? 0 : 4);
            }

            @Override
            public VideoCapabilities getCapabilities() {
                return new VideoCapabilities(new boolean[] {true}, new boolean[] {true});
            }
        });
    }

    public void registerCaptureOverlayStateChangedListener(GoogleApiClient apiClient, CaptureOverlayStateListener listener) {
    }

    public Intent getCaptureOverlayIntent(GoogleApiClient apiClient) {
        return new Intent(ACTION_CAPTURE_OVERLAY);
    }
}
