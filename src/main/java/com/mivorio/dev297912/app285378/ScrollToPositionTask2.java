package com.mivorio.dev297912.app285378;

import android.widget.ScrollView;

/**
 * Scrolls scroll view to given position
 */
final class ScrollToPositionTask2 implements Runnable {
    /**
     * Outer activity reference
     */
    final Radio39314 activity;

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
    ScrollToPositionTask2(Radio39314 activity, ScrollView scrollView) {
        this.activity = activity;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        // trackInfoScrollY is read when this runs, not when built, so the latest stored offset is
        // used. x is always 0.
        scrollView.scrollTo(0, activity.trackInfoScrollY);
    }
}
