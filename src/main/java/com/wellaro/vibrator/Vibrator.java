/*
 * Wraps the platform vibration service so an Activity holder can trigger one fixed-length buzz per
 * call.
 */
package com.wellaro.vibrator;

import android.app.Activity;
import android.content.Context;

public class Vibrator {
    /**
     * Milliseconds, the unit the platform's vibrate(long) call takes.
     */
    private static final int VIBRATION_LENGTH = 300;

    private final Activity ctx;

    public Vibrator(Activity ctx) {
        this.ctx = ctx;
    }

    public void vibrate() {
        android.os.Vibrator vibrator = (android.os.Vibrator) ctx.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(VIBRATION_LENGTH);
    }
}
