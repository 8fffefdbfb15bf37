package com.google.android.gms.ads;

import android.content.Context;

import adstubs.StandIn;

/** Stand-in for Google Mobile Ads' InterstitialAd: show opens a plain full-screen view. */
public class InterstitialAd {
    private final Context context;
    private String adUnitId;
    private AdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        StandIn.later(() -> {
            if (listener == null) return;
            // A missing ad unit id is a failed load here; Google Mobile Ads throws
            // IllegalStateException instead.
            if (StandIn.noKey(adUnitId)) {
                listener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
            } else {
                loaded = true;
                listener.onAdLoaded();
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded) return;
        loaded = false;
        StandIn.show(context, StandIn.title("AdMob", adUnitId), () -> {
            if (listener == null) return;
            listener.onAdOpened();
            listener.onAdImpression();
        }, () -> {
            if (listener != null) listener.onAdClicked();
        }, () -> {
            if (listener != null) listener.onAdClosed();
        });
    }
}
