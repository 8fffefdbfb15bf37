/*
 * Adapts the Google Mobile Ads interstitial to BaseInterstitialAd. Each Google listener event is
 * forwarded to the AdCallback set through setListener, and a null callback drops it. The callback
 * field is read when the event fires, so a callback set after construction still gets events.
 * After destroyAd the wrapped ad is gone, so loads do nothing and showAd returns false.
 */
package com.cydelor.ad.interstitial;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Wraps the Google (AdMob) interstitial; placementId is the ad unit id.
 */
public class AdmobInterstitialAd extends BaseInterstitialAd {
    private InterstitialAd interstitialAd;

    public AdmobInterstitialAd(Context context, String placementId) {
        super(context, placementId);
        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(placementId);
        // Load errors become text that carries the Google error code, e.g. "Admob interstitial
        // error code 3".
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                if (callback != null) callback.onLoaded();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                if (callback != null) callback.onError("Admob interstitial error code " + errorCode);
            }

            @Override
            public void onAdOpened() {
                if (callback != null) callback.onShown();
            }

            @Override
            public void onAdClosed() {
                if (callback != null) callback.onDismissed();
            }

            @Override
            public void onAdClicked() {
                if (callback != null) callback.onClick();
            }

            @Override
            public void onAdImpression() {
                if (callback != null) callback.onImpression();
            }
        });
    }

    @Override
    public void loadAd() {
        // Every load sends a fresh default request; the result arrives through the listener set in
        // the constructor.
        if (interstitialAd != null) interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    @Override
    public void destroyAd() {
        // Only drops the reference; this instance cannot load again, so a new one is needed.
        interstitialAd = null;
    }

    @Override
    public boolean showAd() {
        // Returns true only when show was called; it returns false when nothing is loaded or the
        // ad was destroyed.
        if (!isAdLoaded()) return false;
        interstitialAd.show();
        return true;
    }

    @Override
    public boolean isAdLoaded() {
        return interstitialAd != null && interstitialAd.isLoaded();
    }
}
