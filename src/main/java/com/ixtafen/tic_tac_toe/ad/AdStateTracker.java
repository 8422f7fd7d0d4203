package com.ixtafen.tic_tac_toe.ad;

import com.ew.sdk.AdListener;
import com.ew.sdk.ads.model.AdBase;

public class AdStateTracker extends AdListener {

    public static boolean showing;

    private static AdStateTracker instance;

    public static AdStateTracker getInstance() {
        if (instance == null) {
            instance = new AdStateTracker();
        }
        return instance;
    }

    private AdStateTracker() {

    }

    @Override
    public void onAdLoadSucceeded(AdBase a) {

    }

    public static boolean isAdShowing() {
        return false;
    }

    @Override
    public void onAdShow(AdBase a) {
        super.onAdShow(a);
        showing = true;
    }

    @Override
    public void onAdNoFound(AdBase adBase) {
        showing = false;
    }

    @Override
    public void onAdError(AdBase adBase, String s, Exception e) {

    }

    @Override
    public void onAdClosed(AdBase a) {
        super.onAdClosed(a);
        showing = false;
    }
}
