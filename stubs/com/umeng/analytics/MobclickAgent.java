/*
 * Plain stand-in for the outside analytics SDK (Umeng). The real one cannot load here; this one
 * sends nothing anywhere and only records what it is told in the log.
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

/**
 * Static analytics facade: events and the session's resume and pause.
 */
public final class MobclickAgent {

    private static final String TAG = "MobclickAgent";

    private MobclickAgent() {
    }

    public static void onEvent(Context context, String eventId) {
        Log.i(TAG, "onEvent " + eventId);
    }

    public static void onResume(Context context) {
        Log.i(TAG, "onResume " + context.getClass().getSimpleName());
    }

    public static void onPause(Context context) {
        Log.i(TAG, "onPause " + context.getClass().getSimpleName());
    }
}
