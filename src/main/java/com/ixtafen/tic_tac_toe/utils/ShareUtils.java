package com.ixtafen.tic_tac_toe.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

/**
 * Opens store pages.
 */
public class ShareUtils {

    private static final String TAG = "ShareUtils";

    /**
     * Opens link in a new task, since context may be the Application. When no store app takes a
     * market:// link, the same page opens on the Play web site.
     */
    public static void rateApp(Context context, String link) {
        Uri uri = Uri.parse(link);
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (ActivityNotFoundException e) {
            String appId = "market".equals(uri.getScheme()) ? uri.getQueryParameter("id") : null;
            if (appId == null) {
                Log.w(TAG, "nothing opens " + link, e);
                return;
            }
            try {
                context.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=" + appId))
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            } catch (ActivityNotFoundException e2) {
                Log.w(TAG, "nothing opens the store page of " + appId, e2);
            }
        }
    }
}
