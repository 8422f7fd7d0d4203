/*
 * Plain stand-in for the outside ad SDK's ad listener. The stand-in SDK never loads an ad, so
 * it never calls these; the class only gives the app's listeners their shape.
 */
package com.ew.sdk;

import com.ew.sdk.ads.model.AdBase;

/**
 * Receives ad events. onAdShow and onAdClosed have empty bodies so subclasses may call super.
 */
public abstract class AdListener {

    public abstract void onAdLoadSucceeded(AdBase ad);

    public abstract void onAdError(AdBase ad, String info, Exception exception);

    public abstract void onAdNoFound(AdBase ad);

    public void onAdShow(AdBase ad) {
    }

    public void onAdClosed(AdBase ad) {
    }
}
