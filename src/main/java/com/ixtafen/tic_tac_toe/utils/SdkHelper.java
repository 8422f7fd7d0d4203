package com.ixtafen.tic_tac_toe.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import com.ew.sdk.SDKAgent;
import com.ixtafen.tic_tac_toe.AppConfig;
import com.umeng.analytics.MobclickAgent;

/**
 * Fills AppConfig at start-up and connects the app to the ad and analytics SDKs.
 */
public class SdkHelper {

    private static final String TAG = "SdkHelper";
    /** Standard banner height in dp. */
    private static final int BANNER_HEIGHT_DP = 50;

    /**
     * Sets versionName, storeLink, adRemoved and adHeight, then starts the ad SDK. javaPackage is
     * only logged, next to the application id it may differ from.
     */
    public static void init(Application app, String javaPackage) {
        String appId = app.getPackageName();
        try {
            AppConfig.versionName = app.getPackageManager().getPackageInfo(appId, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.w(TAG, "no package info for " + appId, e);
        }
        AppConfig.storeLink = "market://details?id=" + appId;
        AppConfig.adRemoved = PreferenceUtils.getBoolean(app, "noAD", false);
        AppConfig.adHeight = BANNER_HEIGHT_DP * app.getResources().getDisplayMetrics().density;
        SDKAgent.init(app);
        Log.i(TAG, "init " + appId + " (java package " + javaPackage + ") version " + AppConfig.versionName);
    }

    /**
     * Starts the analytics session of a resumed activity.
     */
    public static void onActivityResume(Activity activity) {
        MobclickAgent.onResume(activity);
    }

    /**
     * Reads the five ad switches from the ad SDK's online parameters into AppConfig. Call it off
     * the main thread. A switch is on only for "true" or "1"; a missing one stays off. The
     * context is not needed by the SDK stand-in, which has no parameters.
     */
    public static void syncAdConfig(Context context) {
        AppConfig.adsDisabled = readSwitch("ads_disabled");
        AppConfig.mainAdsBlocked = readSwitch("main_ads_blocked");
        AppConfig.bannerBlocked = readSwitch("banner_blocked");
        AppConfig.interstitialBlocked = readSwitch("interstitial_blocked");
        AppConfig.exitConfirmAllowed = readSwitch("exit_confirm_allowed");
    }

    private static boolean readSwitch(String key) {
        String value = SDKAgent.getOnlineParam(key);
        return value != null && ("1".equals(value.trim()) || "true".equalsIgnoreCase(value.trim()));
    }
}
