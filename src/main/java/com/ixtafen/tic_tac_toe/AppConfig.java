package com.ixtafen.tic_tac_toe;

/**
 * Process-wide settings. MyApplication and SdkHelper fill them before any screen reads them.
 */
public class AppConfig {

    /** Application id, which can differ from the Java package. */
    public static String packageName;
    public static String versionName;
    /** Store page of this app, opened by the rate button. */
    public static String storeLink;
    /** True once the remove-ads purchase is known; saved under the "noAD" preference. */
    public static boolean adRemoved;
    // The five ad switches from the ad SDK's online parameters, all off unless it sets them.
    public static boolean adsDisabled;
    public static boolean mainAdsBlocked;
    public static boolean bannerBlocked;
    public static boolean interstitialBlocked;
    public static boolean exitConfirmAllowed;
    /** When the last interstitial was asked for, in ms since the epoch. */
    public static long lastInterstitialTime;
    /** Banner height in px that AdvView reserves. */
    public static float adHeight;
}
