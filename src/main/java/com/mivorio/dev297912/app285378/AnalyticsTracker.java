/*
 * Wraps a Google Analytics tracking library behind one shared object reached through getInstance.
 * init must run first: it builds the tracker pair from the application context. Every tracking,
 * listener and dry-run call does nothing while those fields are null or the static flag is false.
 * The first init that creates a default tracker also attaches an opt-out listener and puts a new
 * default uncaught-exception handler in front of the one already installed.
 */
package com.mivorio.dev297912.app285378;

import android.content.Context;

final public class AnalyticsTracker {
    Context context;

    private com.google.analytics.tracking.android.ap tracker;
    private com.google.analytics.tracking.android.bn defaultTracker;

    private static boolean instance = false;

    // analytics tracking only runs while the shared instance flag is true.
    private AnalyticsTracker() {

    }

    AnalyticsTracker(byte unused) {
        this();
    }

    public static AnalyticsTracker getInstance() {
        return AnalyticsTrackerHolder.instance;
    }

    public void init(final Context context) {
        // Read before the context is stored below, so the listener and handler are set up only by
        // a call that starts with no stored context and ends with a default tracker.
        boolean init = this.context == null;
        if (context != null && instance) {
            this.context = context.getApplicationContext();
            tracker = com.google.analytics.tracking.android.ap.a(context);

            defaultTracker = tracker.a("UA-XXXXXXXX-X");
            defaultTracker.a(true);

            defaultTracker.b("4.0.9");
        }
        if (init && defaultTracker != null) {
            setOptOutListener(new TrackerOptOutListener(this));

            com.google.analytics.tracking.android.v.a().a(300);
            // The new handler is given the previous default handler, so that handler stays in the
            // chain instead of being dropped.
            com.google.analytics.tracking.android.s handler = new com.google.analytics.tracking.android.s(
                    defaultTracker, com.google.analytics.tracking.android.v.a(),
                    Thread.getDefaultUncaughtExceptionHandler(), this.context);
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
    }

    public void trackDefaultEvent() {
        trackEvent("", "", "", 0L);
    }

    public void trackScreen(String name) {
        if (defaultTracker != null && instance) {
            defaultTracker.c(name);
        }
    }

    // signature settings details:
    //
    // category
    // action
    // label (the package name when null)
    // value
    public void trackEvent(String category, String action, String label, Long value) {
        if (defaultTracker != null && instance) {
            // A null label becomes the package name; an empty label, as sent by trackDefaultEvent,
            // is passed on unchanged.
            if (label == null) {
                label = "com.mivorio.dev297912.app285378";
            }

            defaultTracker.a(category, action, label, value);
        }
    }

    public void setOptOutListener(com.google.analytics.tracking.android.as listener) {
        if (tracker != null) {
            tracker.a(listener);
        }
    }

    public void setDryRun(boolean dryRun) {
        if (tracker != null) {
            tracker.b(dryRun);
        }
    }
}
