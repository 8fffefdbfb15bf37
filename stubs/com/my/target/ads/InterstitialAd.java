package com.my.target.ads;

import android.content.Context;

import adstubs.StandIn;

/** Stand-in for myTarget's InterstitialAd: show opens a plain full-screen view. */
public class InterstitialAd {
    private final int slotId;
    private final Context context;
    private InterstitialAdListener listener;
    private boolean loaded;

    public InterstitialAd(int slotId, Context context) {
        this.slotId = slotId;
        this.context = context;
    }

    public void setListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void load() {
        StandIn.later(() -> {
            if (listener == null) return;
            // Here any positive slot id fills without a request; myTarget fetches the ad from its
            // server and reports onNoAd when none is served.
            loaded = slotId > 0;
            if (loaded) listener.onLoad(this);
            else listener.onNoAd("No ad", this);
        });
    }

    public void show() {
        if (!loaded) return;
        StandIn.show(context, StandIn.title("myTarget", slotId), () -> {
            if (listener != null) listener.onDisplay(this);
        }, () -> {
            if (listener != null) listener.onClick(this);
        }, () -> {
            if (listener != null) listener.onDismiss(this);
        });
    }

    public void destroy() {
        listener = null;
        loaded = false;
    }

    public interface InterstitialAdListener {
        void onLoad(InterstitialAd ad);

        void onNoAd(String reason, InterstitialAd ad);

        void onClick(InterstitialAd ad);

        void onDismiss(InterstitialAd ad);

        void onVideoCompleted(InterstitialAd ad);

        void onDisplay(InterstitialAd ad);
    }
}
