/*
 * Lazily created singleton that is registered with the ad SDK as its ad listener. It keeps a
 * static showing flag: set when an ad is shown, and cleared when no ad is found or an ad closes.
 */
package com.ixtafen.tic_tac_toe.ad;

import com.ew.sdk.AdListener;
import com.ew.sdk.ads.model.AdBase;

public class AdStateTracker extends AdListener {

    /**
     * Static, so it can be read without the instance; only the show, no-found and closed callbacks
     * write it.
     */
    public static boolean showing;

    private static AdStateTracker instance;

    /**
     * Builds the instance on the first call and returns that same object on every later call.
     */
    public static AdStateTracker getInstance() {
        if (instance == null) {
            instance = new AdStateTracker();
        }
        return instance;
    }

    private AdStateTracker() {

    }

    @Override
    public void onAdLoadSucceeded(AdBase adBase) {

    }

    public static boolean isAdShowing() {
        return false;
    }

    @Override
    public void onAdShow(AdBase adBase) {
        super.onAdShow(adBase);
        showing = true;
    }

    @Override
    public void onAdNoFound(AdBase adBase) {
        showing = false;
    }

    @Override
    public void onAdError(AdBase adBase, String info, Exception exception) {

    }

    @Override
    public void onAdClosed(AdBase adBase) {
        super.onAdClosed(adBase);
        showing = false;
    }
}
