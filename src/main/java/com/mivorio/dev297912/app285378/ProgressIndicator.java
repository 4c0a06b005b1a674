package com.mivorio.dev297912.app285378;

import android.os.Handler;
import android.os.Looper;

/**
 * Blinks the elapsed time while playback is paused: after startBlinking, the screen's toggle
 * runnable runs every half second until stopBlinking. The screen makes the view visible again
 * itself.
 */
final class ProgressIndicator implements Runnable {
    private static final long BLINK_INTERVAL_MILLIS = 500L;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable toggle;

    ProgressIndicator(Runnable toggle) {
        this.toggle = toggle;
    }

    void startBlinking() {
        handler.removeCallbacks(this);
        handler.postDelayed(this, BLINK_INTERVAL_MILLIS);
    }

    void stopBlinking() {
        handler.removeCallbacks(this);
    }

    @Override
    public void run() {
        toggle.run();
        handler.postDelayed(this, BLINK_INTERVAL_MILLIS);
    }
}
