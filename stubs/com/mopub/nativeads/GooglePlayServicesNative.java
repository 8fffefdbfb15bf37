package com.mopub.nativeads;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;

import adstubs.StandIn;

/** Stand-in for the native part of MoPub's AdMob adapter. */
public class GooglePlayServicesNative {

    /** An AdMob content or app-install ad served through MoPub; its events go to MoPub's listener. */
    public static class GooglePlayServicesNativeAd extends BaseNativeAd {
        private final String adUnitId;
        private final boolean content;
        private final com.google.android.gms.ads.formats.NativeAd ad;
        private final AdListener events = new AdListener() {
            @Override
            public void onAdImpression() {
                if (owner != null) owner.impression(null);
            }

            @Override
            public void onAdClicked() {
                if (owner != null) owner.click(null);
            }
        };

        GooglePlayServicesNativeAd(String adUnitId, boolean content) {
            this.adUnitId = adUnitId;
            this.content = content;
            ad = content ? new NativeContentAd(adUnitId, events) : new NativeAppInstallAd(adUnitId, events);
        }

        public boolean isNativeContentAd() {
            return content;
        }

        public boolean isNativeAppInstallAd() {
            return !content;
        }

        public NativeContentAd getContentAd() {
            return content ? (NativeContentAd) ad : null;
        }

        public NativeAppInstallAd getAppInstallAd() {
            return content ? null : (NativeAppInstallAd) ad;
        }

        public String getTitle() {
            return StandIn.title("AdMob via MoPub", adUnitId);
        }

        public String getText() {
            return StandIn.body("AdMob via MoPub", adUnitId);
        }

        public String getCallToAction() {
            return StandIn.CTA;
        }

        public String getIconImageUrl() {
            return StandIn.IMAGE_URL;
        }

        public String getMainImageUrl() {
            return StandIn.IMAGE_URL;
        }
    }
}
