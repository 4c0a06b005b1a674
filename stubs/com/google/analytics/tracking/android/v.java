// Stand-in for Google Analytics for Android (v2) GAServiceManager, under the obfuscated name
// AnalyticsTracker uses. The SDK is not served; this keeps only the called members and dispatches nothing.
package com.google.analytics.tracking.android;

public class v {
    private static v instance;

    public static v a() {
        if (instance == null) {
            instance = new v();
        }
        return instance;
    }

    /** Dispatch period in seconds. */
    public void a(int seconds) {
    }
}
