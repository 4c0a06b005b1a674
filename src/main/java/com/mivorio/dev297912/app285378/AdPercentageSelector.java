/*
 * Picks an ad handler with a random draw from 0 to 99 that is compared against a cut-off, where
 * AdMob's cut-off is 0 plus its percentage. selectAd forces that percentage to 100, so the cut-off
 * becomes 100 and every draw falls below it. All state is static; AdHelper calls selectAd from
 * showAd and preloadAd and forwards its lifecycle hooks here.
 */
package com.mivorio.dev297912.app285378;

import java.util.Random;

public final class AdPercentageSelector {
    /**
     * Set back to 100 by every selectAd call, whatever value it holds beforehand.
     */
    private static int adMobPercentage = -1;
    /**
     * Created lazily on the first selection and reused afterwards, so every later pick returns the
     * same instance.
     */
    private static AdMobHandler adMobSlot = null;
    private static int amazonPercentage = -1;
    private static int appBrainCutOff = -1;
    private static int appBrainPercentage = -1;
    private static int appLovinHubOff = -1;
    private static int appLovinPercentage = -1;
    private static int startAppCutOff = -1;
    private static int startAppPercentage = -1;
    private static int millennialMediaCutOff = -1;
    private static int millennialMediaPercentage = -1;
    private static int mobileCoreCutOff = -1;
    private static int mobileCorePercentage = -1;
    /**
     * Holds -1 until selectAd runs; at -1 the test nRandomValue < adMobCutOff could not pass,
     * because draws are 0 or more.
     */
    private static int adMobCutOff = -1;
    /**
     * Nothing in this class sets it to true, so selectAd recomputes adMobCutOff on every call.
     */
    private static boolean initialized = false;
    private static int samsungAdHubOff = -1;
    private static int samsungAdHubPercentage = -1;
    private static int tapgageCutOff = -1;
    private static int tapgagePercentage = -1;
    private static int mobPartnerCutOff = -1;
    private static int mobPartnerPercentage = -1;
    private static int amazonOff = -1;
    private static BannerAdHandler bannerHandler = null;
    private static InterstitialAdHandler interstitialHandler = null;

    public static AdHandler selectAd() {
        AdHandler adSlot = null;
        // Draw in the range 0 to 99 inclusive.
        int nRandomValue = new Random().nextInt(100);
        if (0 + adMobPercentage != 100) {
            adMobPercentage = 100;
        }
        if (!initialized) {
            // Example: a share of 100 gives a cut-off of 0 + 100 = 100, so every draw from 0 to 99
            // passes the test below; a share of 30 would let only draws 0 to 29 pass.
            adMobCutOff = 0 + adMobPercentage;
            int cutOff = adMobPercentage;
            // Debug messages; built but never logged.
            String tapgageLine = "initAdPercentages mTapgagePercentage: " + tapgagePercentage;
            String mobPartnerLine = "initAdPercentages mMobPartnerPercentage: " + mobPartnerPercentage;
            String appBrainLine = "initAdPercentages mAppBrainPercentage: " + appBrainPercentage;
            String adMobLine = "initAdPercentages mAdMobPercentage: " + adMobPercentage;
            String amazonLine = "initAdPercentages mAmazonPercentage: " + amazonPercentage;
            String samsungLine = "initAdPercentages mSamsungAdHubPercentage: " + samsungAdHubPercentage;
            String appLovinLine = "initAdPercentages mAppLovinPercentage: " + appLovinPercentage;
            String startAppLine = "initAdPercentages mStartAppPercentage: " + startAppPercentage;
            String millennialLine = "initAdPercentages mMillennialMediaPercentage: " + millennialMediaPercentage;
            String mobileCoreLine = "initAdPercentages mMobileCorePercentage: " + mobileCorePercentage;
            String tapgageCutOffLine = "initAdPercentages mTapgageCutOff: " + tapgageCutOff;
            String mobPartnerCutOffLine = "initAdPercentages mMobPartnerCutOff: " + mobPartnerCutOff;
            String appBrainCutOffLine = "initAdPercentages mAppBrainCutOff: " + appBrainCutOff;
            String adMobCutOffLine = "initAdPercentages mAdMobCutOff: " + adMobCutOff;
            String amazonOffLine = "initAdPercentages mAmazonOff: " + amazonOff;
            String samsungOffLine = "initAdPercentages mSamsungAdHubOff: " + samsungAdHubOff;
            String appLovinOffLine = "initAdPercentages mAppLovinHubOff: " + appLovinHubOff;
            String startAppCutOffLine = "initAdPercentages mStartAppCutOff: " + startAppCutOff;
            String millennialCutOffLine = "initAdPercentages mMillennialMediaCutOff: " + millennialMediaCutOff;
            String mobileCoreCutOffLine = "initAdPercentages mMobileCoreCutOff: " + mobileCoreCutOff;
        }
        String randomLine = "nRandomValue - " + nRandomValue;
        String samsungCutOffLine = "mSamsungAdHubCutOff - " + samsungAdHubOff;
        // A draw of 99 is below 100 and picks AdMob. There is no other branch, so a draw at or
        // above the cut-off would return null.
        if (nRandomValue < adMobCutOff) {
            if (adMobSlot == null) {
                adMobSlot = new AdMobHandler("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
            }
            adSlot = adMobSlot;
        }
        // Flags the chosen handler so callers receive it already marked selected; a null result is
        // returned unflagged.
        if (adSlot != null) {
            adSlot.selected = true;
        }
        return adSlot;
    }

    static void onPause() {
    }

    static void onStop() {
        if (interstitialHandler != null) {
            InterstitialAdHandler handler = interstitialHandler;
        }
    }

    static void onStart() {
        if (bannerHandler != null) {
            BannerAdHandler handler = bannerHandler;
        }
    }

    static void onActivityResumed() {
    }

    static void onCreate() {
    }

    static void onBackPressed() {
        if (interstitialHandler != null) {
            InterstitialAdHandler handler = interstitialHandler;
        }
        if (bannerHandler != null) {
            BannerAdHandler handler = bannerHandler;
        }
    }
}
