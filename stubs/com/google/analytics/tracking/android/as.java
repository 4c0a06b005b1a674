// Stand-in for Google Analytics for Android (v2) app opt-out callback, under the obfuscated name
// AnalyticsTracker and TrackerOptOutListener use. The SDK is not served.
package com.google.analytics.tracking.android;

public interface as {
    void a(boolean optOut);
}
