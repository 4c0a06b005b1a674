package com.mivorio.dev297912.app285378;

/**
 * Lifecycle hooks AdHelper passes on. No ad network here tracks them, so each does nothing.
 */
final class AdEventTracker {
    static void onActivityResumed() {
    }

    static void onBackPressed() {
    }

    static void onPause() {
    }

    static void onStop() {
    }

    static void onStart() {
    }

    static void onCreate() {
    }
}
