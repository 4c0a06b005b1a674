package com.mivorio.dev297912.app285378;

import android.widget.ScrollView;

/**
 * Scrolls scroll view to given position
 */
final class PlayerScrollToPositionTask implements Runnable {
    /**
     * Outer activity reference
     */
    final Radio39315 activity;

    /**
     * Scroll view
     */
    final ScrollView scrollView;

    /**
     * Create new task
     * 
     * @param activity Outer activity reference
     * @param scrollView Scroll view
     */
    PlayerScrollToPositionTask(Radio39315 activity, ScrollView scrollView) {
        this.activity = activity;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        // trackInfoScrollY is read when this runs, so the latest stored offset applies. x is
        // always 0.
        scrollView.scrollTo(0, activity.trackInfoScrollY);
    }
}
