package com.mivorio.dev297912.app285378;

import android.view.View;

/**
 * The task that turns the current time view on and off
 *
 */
final class BlinkIndicatorTask implements Runnable {
    /**
     * Outer activity reference
     */
    final Radio39315 activity;

    /**
     * Create new blinking task
     * 
     * @param activity Outer activity reference
     */
    BlinkIndicatorTask(Radio39315 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // Each run flips visibility once and nothing here reposts it. The flag flips only while
        // the view exists.
        if (activity.timeCurrentView != null) {
            if (activity.unusedFlag) {
             // Turn on indicator
                activity.timeCurrentView.setVisibility(View.VISIBLE);
            } else {
             // Turn off indicator
                activity.timeCurrentView.setVisibility(View.INVISIBLE);
            }
            activity.unusedFlag = !activity.unusedFlag;
        }
    }
}
