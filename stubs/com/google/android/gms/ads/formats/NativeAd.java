package com.google.android.gms.ads.formats;

import android.net.Uri;

import com.google.android.gms.ads.AdListener;

import adstubs.StandIn;

/** Stand-in for Google Mobile Ads' formats.NativeAd: texts name the network and the ad unit. */
public abstract class NativeAd {
    final String adUnitId;
    AdListener listener;
    boolean impressed;

    NativeAd(String adUnitId, AdListener listener) {
        this.adUnitId = adUnitId;
        this.listener = listener;
    }

    public CharSequence getHeadline() {
        return StandIn.title("AdMob", adUnitId);
    }

    public CharSequence getBody() {
        return StandIn.body("AdMob", adUnitId);
    }

    public CharSequence getCallToAction() {
        return StandIn.CTA;
    }

    public void destroy() {
        listener = null;
    }

    /** Stand-in for the ad's image: a plain placeholder. */
    public static class Image {
        public Uri getUri() {
            // Always the same placeholder URL, where Google Mobile Ads gives the served image's
            // URI.
            return Uri.parse(StandIn.IMAGE_URL);
        }
    }
}
