package com.mopub.nativeads;

import adstubs.StandIn;

/** Stand-in for MoPub's StaticNativeAd: texts name the network and the ad unit. */
public class StaticNativeAd extends BaseNativeAd {
    private final String adUnitId;

    StaticNativeAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getTitle() {
        return StandIn.title("MoPub", adUnitId);
    }

    public String getText() {
        return StandIn.body("MoPub", adUnitId);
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

    /**
     * Both privacy getters are fixed here; MoPub's return what the ad source set.
     */
    public String getPrivacyInformationIconClickThroughUrl() {
        return "about:mopub-privacy";
    }

    public String getPrivacyInformationIconImageUrl() {
        return null;
    }
}
