package com.mivorio.dev297912.app285378;

import android.app.Activity;

/**
 * Called last in every screen's onCreate. Analytics, ads and the action bar are set up by the
 * screen's own calls, so nothing app-wide is left to do here.
 */
final class AppInitializer {
    static void initialize(Activity activity) {
    }
}
