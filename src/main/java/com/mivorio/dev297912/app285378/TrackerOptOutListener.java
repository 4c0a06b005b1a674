/*
 * Implements the library listener type that AnalyticsTracker registers, and sets Analytics enabled
 * to the inverse of the given flag for the tracker's stored context.
 */
package com.mivorio.dev297912.app285378;

final class TrackerOptOutListener implements com.google.analytics.tracking.android.as {
    final AnalyticsTracker tracker;

    TrackerOptOutListener(AnalyticsTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public void a(boolean valid) {
        Analytics.setEnabled(this.tracker.context, !valid);
    }
}
