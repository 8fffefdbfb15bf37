package com.google.android.gms.ads.formats;

import com.google.android.gms.ads.AdListener;

/** Stand-in for Google Mobile Ads' NativeContentAd. */
public class NativeContentAd extends NativeAd {
    public NativeContentAd(String adUnitId, AdListener listener) {
        super(adUnitId, listener);
    }

    /**
     * This never returns null. In Google's NativeContentAd the logo is optional, so it can be
     * null.
     */
    public Image getLogo() {
        return new Image();
    }

    public interface OnContentAdLoadedListener {
        void onContentAdLoaded(NativeContentAd ad);
    }
}
