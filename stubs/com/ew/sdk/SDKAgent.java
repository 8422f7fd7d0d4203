/*
 * Plain stand-in for the outside ad SDK's entry point. It loads and shows no ads and talks to no
 * server: calls are logged, hasInterstitial answers false, there are no online parameters, and
 * showExit asks a plain yes/no question before the app leaves.
 */
package com.ew.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.util.Log;

/**
 * Static facade of the ad SDK: lifecycle hooks, interstitials, the banner and the exit dialog.
 */
public final class SDKAgent {

    private static final String TAG = "SDKAgent";

    private SDKAgent() {
    }

    public static void init(Application application) {
        Log.i(TAG, "init " + application.getPackageName());
    }

    /**
     * Online parameter pushed by the ad service; the stand-in has none, so always null.
     */
    public static String getOnlineParam(String key) {
        return null;
    }

    public static void onCreate(Activity activity) {
        Log.i(TAG, "onCreate " + activity.getClass().getSimpleName());
    }

    public static void onResume(Activity activity) {
        Log.i(TAG, "onResume " + activity.getClass().getSimpleName());
    }

    public static void onPause(Activity activity) {
        Log.i(TAG, "onPause " + activity.getClass().getSimpleName());
    }

    public static void onDestroy(Activity activity) {
        Log.i(TAG, "onDestroy " + activity.getClass().getSimpleName());
    }

    public static void setPolicyResult(boolean accepted) {
        Log.i(TAG, "setPolicyResult " + accepted);
    }

    /**
     * The listener is not kept: with no ads there is nothing to report to it.
     */
    public static void setAdListener(AdListener listener) {
        Log.i(TAG, "setAdListener " + listener);
    }

    public static boolean hasInterstitial(String placement) {
        return false;
    }

    public static void showInterstitial(String placement) {
        Log.i(TAG, "showInterstitial " + placement + ": no ad");
    }

    public static void showBanner(Activity activity) {
        Log.i(TAG, "showBanner: no ad");
    }

    public static void hideBanner(Activity activity) {
        Log.i(TAG, "hideBanner");
    }

    /**
     * Asks "Exit?" in a plain dialog: yes reports onExit, no or back reports onNo.
     */
    public static void showExit(Activity activity, final ExitListener listener) {
        new AlertDialog.Builder(activity)
                .setMessage("Exit?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onExit();
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onNo();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        listener.onNo();
                    }
                })
                .show();
    }

    public static void exit(Activity activity) {
        activity.finish();
    }
}
