package com.mivorio.dev297912.app285378;

import android.app.Activity;
import android.content.Context;

/**
 * The screens' analytics calls, passed on to AnalyticsTracker, which sends nothing while its own
 * flag is off. After setEnabled(false), when the user opts out, nothing is passed on.
 */
final class Analytics {
    private static boolean enabled = true;

    static void init(Context context) {
        AnalyticsTracker.getInstance().init(context);
    }

    static void trackActivityStart(Activity activity, String screenName) {
        if (enabled) {
            AnalyticsTracker.getInstance().trackScreen(screenName);
        }
    }

    /** AnalyticsTracker keeps no session, so there is nothing to close. */
    static void trackActivityStop(Activity activity) {
    }

    static void trackEvent(String category, String action, String label) {
        if (enabled) {
            AnalyticsTracker.getInstance().trackEvent(category, action, label, null);
        }
    }

    static void setEnabled(Context context, boolean enabled) {
        Analytics.enabled = enabled;
    }
}
