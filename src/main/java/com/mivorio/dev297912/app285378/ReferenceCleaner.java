/*
 * Keeps eleven private static component references and a set of static integer settings. The four
 * release methods run the same sequence: each checks the eleven references in declaration order
 * and copies any non-null one into a local variable. None of them writes a field or returns a
 * value, and noOp has an empty body.
 */
package com.mivorio.dev297912.app285378;

// Holds the app's static components; the hooks below only read them.
public final class ReferenceCleaner {
    /**
     * Compile-time constant, read by maxColumns below.
     */
    final private static boolean debugEnabled = false;
    final private static boolean releaseEnabled = false;

    private static BannerAdSlot firstHelper;
    private static LocalPlayerAdapter secondHelper;
    private static RemotePlayerAdapter thirdHelper;
    private static AdComponent fourthHelper;
    private static PlayerComponent fifthHelper;
    private static NativeAdSlot sixthHelper;
    private static PageComponent seventhHelper;
    private static ServiceComponent eighthHelper;
    private static AppPage ninthHelper;
    private static InterstitialAdSlot tenthHelper;
    private static RewardedAdSlot eleventhHelper;

    /**
     * Every integer setting starts at -1 except setting1, which starts at 0.
     */
    @SuppressWarnings("CanBeFinal")
    private static int counting = -1;
    private static int platformVersion = -1;
    private static int cacheSize = -1;
    private static int hardLimit = -1;
    private static int setting1 = 0;
    private static int setting2 = -1;
    private static int setting3 = -1;
    private static int setting4 = -1;
    private static int setting5 = -1;
    private static int setting6 = -1;
    private static int setting7 = -1;
    private static int setting8 = -1;
    private static int setting9 = -1;
    private static int setting10 = -1;
    private static int maximum = -1;
    private static int screenWidth = -1;
    private static int screenHeight = -1;
    private static int imageQuality = -1;
    private static int setting14 = -1;
    private static int setting15 = -1;
    private static int setting16 = -1;
    private static int setting17 = -1;
    /**
     * Mutable static, separate from the constant debugEnabled above.
     */
    private static boolean debugEnabledFlag = false;

    /**
     * A null reference is skipped; a non-null one is only bound to a local variable.
     */
    static final void releaseFirst() {
        if (firstHelper != null) {
            BannerAdSlot bannerAdSlot = firstHelper;

        }

        if (secondHelper != null) {
            LocalPlayerAdapter localPlayerAdapter = secondHelper;

        }

        if (thirdHelper != null) {
            RemotePlayerAdapter remotePlayerAdapter = thirdHelper;

        }

        if (fourthHelper != null) {
            AdComponent adComponent = fourthHelper;

        }

        if (fifthHelper != null) {
            PlayerComponent playerComponent = fifthHelper;

        }

        if (sixthHelper != null) {
            NativeAdSlot nativeAdSlot = sixthHelper;

        }

        if (seventhHelper != null) {
            PageComponent pageComponent = seventhHelper;

        }

        if (eighthHelper != null) {
            ServiceComponent serviceComponent = eighthHelper;

        }

        if (ninthHelper != null) {
            AppPage appPage = ninthHelper;

        }

        if (tenthHelper != null) {
            InterstitialAdSlot interstitialAdSlot = tenthHelper;

        }

        if (eleventhHelper != null) {
            RewardedAdSlot rewardedAdSlot = eleventhHelper;

        }

    }

    /**
     * Same sequence as releaseFirst.
     */
    static final void releaseSecond() {
        if (firstHelper != null) {
            BannerAdSlot bannerAdSlot = firstHelper;

        }

        if (secondHelper != null) {
            LocalPlayerAdapter localPlayerAdapter = secondHelper;

        }

        if (thirdHelper != null) {
            RemotePlayerAdapter remotePlayerAdapter = thirdHelper;

        }

        if (fourthHelper != null) {
            AdComponent adComponent = fourthHelper;

        }

        if (fifthHelper != null) {
            PlayerComponent playerComponent = fifthHelper;

        }

        if (sixthHelper != null) {
            NativeAdSlot nativeAdSlot = sixthHelper;

        }

        if (seventhHelper != null) {
            PageComponent pageComponent = seventhHelper;

        }

        if (eighthHelper != null) {
            ServiceComponent serviceComponent = eighthHelper;

        }

        if (ninthHelper != null) {
            AppPage appPage = ninthHelper;

        }

        if (tenthHelper != null) {
            InterstitialAdSlot interstitialAdSlot = tenthHelper;

        }

        if (eleventhHelper != null) {
            RewardedAdSlot rewardedAdSlot = eleventhHelper;

        }

    }

    /**
     * Same sequence as releaseFirst.
     */
    static final void releaseThird() {
        if (firstHelper != null) {
            BannerAdSlot bannerAdSlot = firstHelper;

        }

        if (secondHelper != null) {
            LocalPlayerAdapter localPlayerAdapter = secondHelper;

        }

        if (thirdHelper != null) {
            RemotePlayerAdapter remotePlayerAdapter = thirdHelper;

        }

        if (fourthHelper != null) {
            AdComponent adComponent = fourthHelper;

        }

        if (fifthHelper != null) {
            PlayerComponent playerComponent = fifthHelper;

        }

        if (sixthHelper != null) {
            NativeAdSlot nativeAdSlot = sixthHelper;

        }

        if (seventhHelper != null) {
            PageComponent pageComponent = seventhHelper;

        }

        if (eighthHelper != null) {
            ServiceComponent serviceComponent = eighthHelper;

        }

        if (ninthHelper != null) {
            AppPage appPage = ninthHelper;

        }

        if (tenthHelper != null) {
            InterstitialAdSlot interstitialAdSlot = tenthHelper;

        }

        if (eleventhHelper != null) {
            RewardedAdSlot rewardedAdSlot = eleventhHelper;

        }

    }

    /**
     * Same sequence as releaseFirst.
     */
    static final void releaseFourth() {
        if (firstHelper != null) {
            BannerAdSlot bannerAdSlot = firstHelper;

        }

        if (secondHelper != null) {
            LocalPlayerAdapter localPlayerAdapter = secondHelper;

        }

        if (thirdHelper != null) {
            RemotePlayerAdapter remotePlayerAdapter = thirdHelper;

        }

        if (fourthHelper != null) {
            AdComponent adComponent = fourthHelper;

        }

        if (fifthHelper != null) {
            PlayerComponent playerComponent = fifthHelper;

        }

        if (sixthHelper != null) {
            NativeAdSlot nativeAdSlot = sixthHelper;

        }

        if (seventhHelper != null) {
            PageComponent pageComponent = seventhHelper;

        }

        if (eighthHelper != null) {
            ServiceComponent serviceComponent = eighthHelper;

        }

        if (ninthHelper != null) {
            AppPage appPage = ninthHelper;

        }

        if (tenthHelper != null) {
            InterstitialAdSlot interstitialAdSlot = tenthHelper;

        }

        if (eleventhHelper != null) {
            RewardedAdSlot rewardedAdSlot = eleventhHelper;

        }

    }

    /**
     * With debugEnabled false this is max(0, 7) = 7; with it true it would be max(1, 7), still 7.
     */
    private final static int maxColumns = Math.max(debugEnabled ? 1 : 0, 7);

    /* package private */
    static void noOp() {

    }
}
