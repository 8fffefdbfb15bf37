package com.intowow.sdk;

import android.content.Context;

import adstubs.StandIn;

/** Stand-in for Intowow's InterstitialAd: show opens a plain full-screen view. */
public class InterstitialAd implements Ad {
    private final Context context;
    private String placement;
    private InterstitialAdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(RequestInfo info) {
        placement = info.placement;
        StandIn.later(() -> {
            if (listener == null) return;
            loaded = !StandIn.noKey(placement);
            if (loaded) listener.onAdLoaded(this);
            else listener.onError(this, new AdError(1001, "No fill"));
        });
    }

    public void show() {
        if (!loaded) return;
        loaded = false;
        StandIn.show(context, StandIn.title("Intowow", placement), () -> {
            if (listener == null) return;
            listener.onInterstitialDisplayed(this);
            listener.onAdImpression(this);
        }, () -> {
            if (listener != null) listener.onAdClicked(this);
        }, () -> {
            if (listener != null) listener.onInterstitialDismissed(this);
        });
    }

    public void destroy() {
        listener = null;
    }

    public interface InterstitialAdListener extends AdListener {
        void onInterstitialDisplayed(Ad ad);

        void onInterstitialDismissed(Ad ad);
    }
}
