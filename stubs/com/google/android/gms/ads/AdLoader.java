package com.google.android.gms.ads;

import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;

import adstubs.StandIn;

/**
 * Stand-in for Google Mobile Ads' AdLoader: fills after a short delay unless the ad unit id is
 * empty, with a content ad and an app-install ad in turn (when both are asked for).
 */
public class AdLoader {
    private static int turn;
    private final Builder builder;

    private AdLoader(Builder builder) {
        this.builder = builder;
    }

    public void loadAd(AdRequest request) {
        StandIn.later(() -> {
            Builder b = builder;
            if (StandIn.noKey(b.adUnitId)) {
                if (b.listener != null) b.listener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
            } else if (b.content != null && (b.install == null || turn++ % 2 == 0)) {
                b.content.onContentAdLoaded(new NativeContentAd(b.adUnitId, b.listener));
            } else if (b.install != null) {
                b.install.onAppInstallAdLoaded(new NativeAppInstallAd(b.adUnitId, b.listener));
            }
        });
    }

    public static class Builder {
        private final String adUnitId;
        private NativeContentAd.OnContentAdLoadedListener content;
        private NativeAppInstallAd.OnAppInstallAdLoadedListener install;
        private AdListener listener;

        public Builder(android.content.Context context, String adUnitId) {
            this.adUnitId = adUnitId;
        }

        public Builder forContentAd(NativeContentAd.OnContentAdLoadedListener l) {
            content = l;
            return this;
        }

        public Builder forAppInstallAd(NativeAppInstallAd.OnAppInstallAdLoadedListener l) {
            install = l;
            return this;
        }

        public Builder withAdListener(AdListener l) {
            listener = l;
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }
}
