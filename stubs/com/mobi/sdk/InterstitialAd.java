package com.mobi.sdk;

import android.content.Context;

import adstubs.StandIn;

/** Stand-in for AltaMob's InterstitialAd: show opens a plain full-screen view. */
public class InterstitialAd {
    private final Context context;
    private final String placementId;
    private InterstitialAdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context, String placementId) {
        this.context = context;
        this.placementId = placementId;
    }

    public void setInterstitialAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        StandIn.later(() -> {
            if (listener == null) return;
            loaded = !StandIn.noKey(placementId);
            if (loaded) listener.onLoaded(new AD(placementId), placementId);
            else listener.onError(new ADError(-1, "placement id is empty"), placementId);
        });
    }

    public void show() {
        if (!loaded) return;
        loaded = false;
        StandIn.show(context, StandIn.title("AltaMob", placementId), () -> {
            if (listener != null) listener.onShowed();
        }, () -> {
            if (listener != null) listener.onClick();
        }, () -> {
            if (listener != null) listener.onDismissed();
        });
    }

    public void destroy() {
        listener = null;
    }
}
