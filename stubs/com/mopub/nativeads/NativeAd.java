package com.mopub.nativeads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import adstubs.StandIn;

/** Stand-in for MoPub's NativeAd: a prepared view reports the impression, a click on it the click. */
public class NativeAd {
    private final BaseNativeAd baseNativeAd;
    private final MoPubAdRenderer renderer;
    private MoPubNativeEventListener listener;

    NativeAd(BaseNativeAd baseNativeAd, MoPubAdRenderer renderer) {
        this.baseNativeAd = baseNativeAd;
        this.renderer = renderer;
        baseNativeAd.owner = this;
    }

    public BaseNativeAd getBaseNativeAd() {
        return baseNativeAd;
    }

    public void setMoPubNativeEventListener(MoPubNativeEventListener listener) {
        this.listener = listener;
    }

    View createAdView(Context context, ViewGroup parent) {
        View view = renderer.createAdView(context, parent);
        view.setOnClickListener(this::click);
        // Here the impression fires shortly after the view is built, visible or not; MoPub records
        // it only once the view has stayed visible on screen long enough.
        StandIn.later(() -> impression(view));
        return view;
    }

    void impression(View view) {
        if (listener != null) listener.onImpression(view);
    }

    void click(View view) {
        if (listener != null) listener.onClick(view);
    }

    public interface MoPubNativeEventListener {
        void onImpression(View view);

        void onClick(View view);
    }
}
