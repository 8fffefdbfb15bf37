/*
 * Base for channel interstitials: a context, a placement id and an AdCallback shared with
 * subclasses, which implement load, show, destroy and the loaded check.
 */
package com.cydelor.ad.interstitial;

import android.content.Context;

/**
 * One channel's interstitial. failed is set by InterstitialAdLoader once this ad answered with an
 * error, or when a load of its sync group skips it.
 */
public abstract class BaseInterstitialAd {
    protected Context context;
    protected String placementId;
    protected AdCallback callback;
    /**
     * Package-private, so only classes in this package change it; it starts false for each new ad.
     */
    boolean failed = false;

    public BaseInterstitialAd(Context context, String placementId) {
        this.context = context;
        this.placementId = placementId;
    }

    public void setListener(AdCallback callback) {
        this.callback = callback;
    }

    public abstract void loadAd();

    public abstract void destroyAd();

    public abstract boolean showAd();

    public abstract boolean isAdLoaded();
}
