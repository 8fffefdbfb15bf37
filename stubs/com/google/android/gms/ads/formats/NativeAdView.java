package com.google.android.gms.ads.formats;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import adstubs.StandIn;

/**
 * Stand-in for Google Mobile Ads' NativeAdView: setNativeAd reports the impression, and a click on
 * an asset view reports the click (as the ad opening).
 */
public class NativeAdView extends FrameLayout {
    private final List<View> assets = new ArrayList<>();

    public NativeAdView(Context context) {
        super(context);
    }

    void asset(View view) {
        if (view != null) assets.add(view);
    }

    public void setHeadlineView(View view) {
        asset(view);
    }

    public void setBodyView(View view) {
        asset(view);
    }

    public void setCallToActionView(View view) {
        asset(view);
    }

    public void setImageView(View view) {
        asset(view);
    }

    public void setMediaView(MediaView view) {
        asset(view);
    }

    public void setNativeAd(NativeAd ad) {
        StandIn.clicks(assets, () -> {
            if (ad.listener == null) return;
            ad.listener.onAdClicked();
            ad.listener.onAdOpened();
        });
        // The impression fires once per ad, 200 ms after setNativeAd, whether or not the view is
        // ever on screen. Google's SDK records it only when the ad is displayed.
        if (ad.impressed) return;
        ad.impressed = true;
        StandIn.later(() -> {
            if (ad.listener != null) ad.listener.onAdImpression();
        });
    }
}
