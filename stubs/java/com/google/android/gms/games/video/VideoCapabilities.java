/*
 * Stand-in for Google Play Games' VideoCapabilities (not rebuilt): the capture modes and quality
 * levels a device supports.
 */
package com.google.android.gms.games.video;

public class VideoCapabilities {
    private final boolean[] captureModes;
    private final boolean[] qualityLevels;

    public VideoCapabilities(boolean[] captureModes, boolean[] qualityLevels) {
        this.captureModes = captureModes;
        this.qualityLevels = qualityLevels;
    }

    public boolean supportsCaptureMode(int captureMode) {
        return captureMode >= 0 && captureMode < captureModes.length && captureModes[captureMode];
    }

    public boolean supportsQualityLevel(int qualityLevel) {
        return qualityLevel >= 0 && qualityLevel < qualityLevels.length && qualityLevels[qualityLevel];
    }
}
