/*
 * Reads and writes typed values in one private preferences file named config, which every caller
 * of getPrefs shares.
 */
package com.ixtafen.tic_tac_toe.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * All of the app's settings and progress live in one private preferences file.
 */
public class PreferenceUtils {

    private static final String FILE_NAME = "config";

    public static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return getPrefs(context).getBoolean(key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        // apply changes the in-memory values at once and writes them to disk in the background, so
        // a read right after a put sees the new value.
        getPrefs(context).edit().putBoolean(key, value).apply();
    }

    public static int getInt(Context context, String key, int defValue) {
        return getPrefs(context).getInt(key, defValue);
    }

    public static void putInt(Context context, String key, int value) {
        getPrefs(context).edit().putInt(key, value).apply();
    }
}
