// Stand-in for Google Analytics for Android (v2) GoogleAnalytics, under the obfuscated name
// AnalyticsTracker uses. The SDK is not served; this keeps only the called members and sends nothing.
package com.google.analytics.tracking.android;

import android.content.Context;

public class ap {
    private static ap instance;

    public static ap a(Context context) {
        if (instance == null) {
            instance = new ap();
        }
        return instance;
    }

    /** Tracker for a tracking id. */
    public bn a(String trackingId) {
        return new bn();
    }

    /** App opt-out callback. */
    public void a(as listener) {
    }

    /** Dry run. */
    public void b(boolean dryRun) {
    }
}
