/*
 * Keeps static references to eleven ad slots of mixed types, along with a percentage and a cut-off
 * for each slot. AdHelper drives it: canShowAd calls resetCutOffs, and the create, start, resume,
 * pause and destroy hooks each call the matching method here. The lifecycle methods walk the slots
 * in declaration order, null-checking each one. A dirty flag decides whether a reset actually
 * restores the cut-offs.
 */
package com.mivorio.dev297912.app285378;

public final class AdSlotRegistry {
    /**
     * Each slot starts null; the lifecycle methods check them in this declaration order.
     */
    private static BannerAdSlot bannerSlot = null;
    private static LocalPlayerAdapter interstitialSlot = null;
    private static RemotePlayerAdapter nativeSlot = null;
    private static PageCache videoSlot = null;
    private static SlotHolder splashSlot = null;
    private static NativeAdSlot offerSlot = null;
    private static SettingsStore promoSlot = null;
    private static HostBridge rewardSlot = null;
    private static AppPage mediaSlot = null;
    private static InterstitialAdSlot interstitialAdSlot = null;
    private static RewardedAdSlot rewardedAdSlot = null;
    /**
     * Gates resetCutOffs: the cut-offs are restored only while this is true, and every call clears
     * it.
     */
    private static boolean dirty = false;
    private static final boolean isDebug = false;
    private static final boolean isTest = false;
    /**
     * One percentage per slot, each starting at -1.
     */
    private static int bannerPercentage = -1;
    private static int interstitialPercentage = -1;
    private static int nativePercentage = -1;
    private static int videoPercentage = -1;
    private static int splashPercentage = -1;
    private static int offerPercentage = -1;
    private static int promoPercentage = -1;
    private static int rewardPercentage = -1;
    private static int mediaPercentage = -1;
    private static int interstitialAdPercentage = -1;
    private static int rewardedAdPercentage = -1;
    /**
     * Cut-offs pair one-to-one with the slots above; resetCutOffs puts them back to -1.
     */
    private static int bannerCutOff = -1;
    private static int interstitialCutOff = -1;
    private static int nativeCutOff = -1;
    private static int videoCutOff = -1;
    private static int splashCutOff = -1;
    private static int offerCutOff = -1;
    private static int promoCutOff = -1;
    private static int rewardCutOff = -1;
    private static int mediaCutOff = -1;
    private static int interstitialAdCutOff = -1;
    private static int rewardedAdCutOff = -1;
    /**
     * Cleared together with the cut-offs in resetCutOffs.
     */
    private static boolean pending = false;
    // At least 7; the debug flag can only lower the other operand.
    private static final int logLevel = Math.max(isDebug ? 1 : 0, 7);

    /**
     * AdHelper.canShowAd calls this twice in a row. The second call finds dirty already false and
     * changes nothing, so a reset happens at most once per check.
     */
    static void resetCutOffs() {
        if (dirty) {
            pending = false;
            bannerCutOff = -1;
            interstitialCutOff = -1;
            nativeCutOff = -1;
            videoCutOff = -1;
            splashCutOff = -1;
            offerCutOff = -1;
            promoCutOff = -1;
            rewardCutOff = -1;
            mediaCutOff = -1;
            interstitialAdCutOff = -1;
            rewardedAdCutOff = -1;
        }
        // Cleared outside the if, so the flag is false after any call, whether or not a reset ran.
        dirty = false;
    }

    // Each slot is only read here; nothing is done with it.
    static void onDestroy() {
        if (bannerSlot != null) {
            BannerAdSlot bannerAdSlot = bannerSlot;
        }
        if (interstitialSlot != null) {
            LocalPlayerAdapter localPlayerAdapter = interstitialSlot;
        }
        if (nativeSlot != null) {
            RemotePlayerAdapter remotePlayerAdapter = nativeSlot;
        }
        if (videoSlot != null) {
            PageCache pageCache = videoSlot;
        }
        if (splashSlot != null) {
            SlotHolder slotHolder = splashSlot;
        }
        if (offerSlot != null) {
            NativeAdSlot nativeAdSlot = offerSlot;
        }
        if (promoSlot != null) {
            SettingsStore settingsStore = promoSlot;
        }
        if (rewardSlot != null) {
            HostBridge hostBridge = rewardSlot;
        }
        if (mediaSlot != null) {
            AppPage appPage = mediaSlot;
        }
        if (interstitialAdSlot != null) {
            InterstitialAdSlot currentInterstitial = interstitialAdSlot;
        }
        if (rewardedAdSlot != null) {
            RewardedAdSlot currentRewarded = rewardedAdSlot;
        }
    }

    /**
     * Same null-check walk as onDestroy over the same eleven fields. AdHelper.onStartAds runs it
     * after the reference tracker's releaseSecond and before the selector and event tracker start.
     */
    static void onStart() {
        if (bannerSlot != null) {
            BannerAdSlot bannerAdSlot = bannerSlot;
        }
        if (interstitialSlot != null) {
            LocalPlayerAdapter localPlayerAdapter = interstitialSlot;
        }
        if (nativeSlot != null) {
            RemotePlayerAdapter remotePlayerAdapter = nativeSlot;
        }
        if (videoSlot != null) {
            PageCache pageCache = videoSlot;
        }
        if (splashSlot != null) {
            SlotHolder slotHolder = splashSlot;
        }
        if (offerSlot != null) {
            NativeAdSlot nativeAdSlot = offerSlot;
        }
        if (promoSlot != null) {
            SettingsStore settingsStore = promoSlot;
        }
        if (rewardSlot != null) {
            HostBridge hostBridge = rewardSlot;
        }
        if (mediaSlot != null) {
            AppPage appPage = mediaSlot;
        }
        if (interstitialAdSlot != null) {
            InterstitialAdSlot currentInterstitial = interstitialAdSlot;
        }
        if (rewardedAdSlot != null) {
            RewardedAdSlot currentRewarded = rewardedAdSlot;
        }
    }

    /**
     * Reached from AdHelper.onActivityResumed after releaseThird; it walks the slots the same way
     * as onStart.
     */
    static void onActivityResumed() {
        if (bannerSlot != null) {
            BannerAdSlot bannerAdSlot = bannerSlot;
        }
        if (interstitialSlot != null) {
            LocalPlayerAdapter localPlayerAdapter = interstitialSlot;
        }
        if (nativeSlot != null) {
            RemotePlayerAdapter remotePlayerAdapter = nativeSlot;
        }
        if (videoSlot != null) {
            PageCache pageCache = videoSlot;
        }
        if (splashSlot != null) {
            SlotHolder slotHolder = splashSlot;
        }
        if (offerSlot != null) {
            NativeAdSlot nativeAdSlot = offerSlot;
        }
        if (promoSlot != null) {
            SettingsStore settingsStore = promoSlot;
        }
        if (rewardSlot != null) {
            HostBridge hostBridge = rewardSlot;
        }
        if (mediaSlot != null) {
            AppPage appPage = mediaSlot;
        }
        if (interstitialAdSlot != null) {
            InterstitialAdSlot currentInterstitial = interstitialAdSlot;
        }
        if (rewardedAdSlot != null) {
            RewardedAdSlot currentRewarded = rewardedAdSlot;
        }
    }

    /**
     * Run from AdHelper.onCreateAds after releaseFourth, before the selector and event tracker are
     * told of the create.
     */
    static void onCreate() {
        if (bannerSlot != null) {
            BannerAdSlot bannerAdSlot = bannerSlot;
        }
        if (interstitialSlot != null) {
            LocalPlayerAdapter localPlayerAdapter = interstitialSlot;
        }
        if (nativeSlot != null) {
            RemotePlayerAdapter remotePlayerAdapter = nativeSlot;
        }
        if (videoSlot != null) {
            PageCache pageCache = videoSlot;
        }
        if (splashSlot != null) {
            SlotHolder slotHolder = splashSlot;
        }
        if (offerSlot != null) {
            NativeAdSlot nativeAdSlot = offerSlot;
        }
        if (promoSlot != null) {
            SettingsStore settingsStore = promoSlot;
        }
        if (rewardSlot != null) {
            HostBridge hostBridge = rewardSlot;
        }
        if (mediaSlot != null) {
            AppPage appPage = mediaSlot;
        }
        if (interstitialAdSlot != null) {
            InterstitialAdSlot currentInterstitial = interstitialAdSlot;
        }
        if (rewardedAdSlot != null) {
            RewardedAdSlot currentRewarded = rewardedAdSlot;
        }
    }

    /**
     * Has no body. AdHelper.onPauseAds calls it after pausing the selector and event tracker, and
     * before adStateTracker.noOp.
     */
    static void prepareSlots() {
    }
}
