package com.facebook.ads;

import android.content.Context;

import adstubs.StandIn;

/** Stand-in for Facebook Audience Network's InterstitialAd: show opens a plain full-screen view. */
public class InterstitialAd implements Ad {
    private final Context context;
    private final String placementId;
    private InterstitialAdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context, String placementId) {
        this.context = context;
        this.placementId = placementId;
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        StandIn.later(() -> {
            // With no listener set, the load is dropped and isAdLoaded stays false; the SDK loads
            // without a listener.
            if (listener == null) return;
            if (StandIn.noKey(placementId)) {
                listener.onError(this, new AdError(1001, "No fill"));
            } else {
                loaded = true;
                listener.onAdLoaded(this);
            }
        });
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public boolean show() {
        if (!loaded) return false;
        loaded = false;
        StandIn.show(context, StandIn.title("Facebook", placementId), () -> {
            if (listener == null) return;
            listener.onInterstitialDisplayed(this);
            listener.onLoggingImpression(this);
        }, () -> {
            if (listener != null) listener.onAdClicked(this);
        }, () -> {
            if (listener != null) listener.onInterstitialDismissed(this);
        });
        return true;
    }

    public void destroy() {
        listener = null;
        loaded = false;
    }
}
