/*
 * Static entry point that passes activity lifecycle events and ad requests on to four shared
 * helpers: a slot registry, a reference tracker, a percentage-based selector and an event tracker.
 * Each lifecycle hook calls those helpers in a fixed order. showAd and preloadAd both take their
 * handler from AdPercentageSelector.selectAd. canShowAd and canShowInterstitial instead go through
 * reportOpportunity, which records an analytics event.
 */
package com.mivorio.dev297912.app285378;

import android.app.Activity;

public final class AdHelper {
    /**
     * AdSlotRegistry's methods are all static, so this instance only serves as the target the
     * calls are written against.
     */
    private static AdSlotRegistry adRegistry = new AdSlotRegistry();
    private static ReferenceCleaner adStateTracker = new ReferenceCleaner();
    private static AdPercentageSelector adSelector = new AdPercentageSelector();
    private static AdEventTracker adEventTracker = new AdEventTracker();

    static boolean isEnabled() {
        return true;
    }

    static void onActivityResumed(Activity activity) {
        String message = "onActivityResumed: " + activity;
        adStateTracker.releaseThird();
        adRegistry.onActivityResumed();
        adSelector.onActivityResumed();
        adEventTracker.onActivityResumed();
    }

    /**
     * Both resetCutOffs calls run before the opportunity report. reportOpportunity returns null on
     * every path, so the result is false.
     */
    public static boolean canShowAd() {
        adRegistry.resetCutOffs();
        TouchDirection direction = TouchDirection.NONE;
        adRegistry.resetCutOffs();
        return reportOpportunity() != null;
    }

    static void onBackPressed(Activity activity) {
        String message = "onBackPressed: " + activity;
        adSelector.onBackPressed();
        adEventTracker.onBackPressed();
    }

    /**
     * Same check as canShowAd without the cut-off reset, so it also yields false.
     */
    public static boolean canShowInterstitial() {
        return reportOpportunity() != null;
    }

    static void onPauseAds() {
        adSelector.onPause();
        adEventTracker.onPause();
        adRegistry.prepareSlots();
        adStateTracker.noOp();
    }

    /**
     * selectAd marks the handler selected before show is called. The handler's own boolean is
     * passed back unchanged, and false comes from here only when the selection is null.
     */
    public static boolean showAd(Activity activity) {
        AdHandler slot = adSelector.selectAd();
        if (slot != null) {
            return slot.show(activity);
        }
        return false;
    }

    static void onStopAds() {
        adSelector.onStop();
        adEventTracker.onStop();
    }

    /**
     * Only the reference tracker and the registry are told of the destroy; the selector and event
     * tracker get no call from this hook.
     */
    static void onDestroyAds() {
        adStateTracker.releaseFirst();
        adRegistry.onDestroy();
    }

    static void onStartAds() {
        adStateTracker.releaseSecond();
        adRegistry.onStart();
        adSelector.onStart();
        adEventTracker.onStart();
    }

    static void onCreateAds() {
        adStateTracker.releaseFourth();
        adRegistry.onCreate();
        adSelector.onCreate();
        adEventTracker.onCreate();
    }

    /**
     * Asks for the same handler showAd would use and starts its load; a null selection is skipped.
     */
    public static void preloadAd() {
        AdHandler slot = adSelector.selectAd();
        if (slot != null) {
            slot.load();
        }
    }

    /**
     * Records a "Banner Ad Opportunity" event with the package name and "None" as arguments, then
     * returns null.
     */
    private static PlayerAdapter reportOpportunity() {
        String className = "com.mivorio.dev297912.app285378";
        AnalyticsTracker.getInstance().trackEvent("Banner Ad Opportunity", className, "None", null);
        return null;
    }
}
