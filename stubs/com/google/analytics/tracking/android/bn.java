// Stand-in for Google Analytics for Android (v2) Tracker, under the obfuscated name AnalyticsTracker
// uses. The SDK is not served; this keeps only the called members and sends nothing.
package com.google.analytics.tracking.android;

public class bn {
    /** Anonymize IP. */
    public void a(boolean anonymizeIp) {
    }

    /** App version. */
    public void b(String appVersion) {
    }

    /** Send a screen view. */
    public void c(String screenName) {
    }

    /** Send an event. */
    public void a(String category, String action, String label, Long value) {
    }
}
