package com.mopub.nativeads;

/** Stand-in for MoPub's MoPubStaticNativeAdRenderer. */
public class MoPubStaticNativeAdRenderer extends MoPubAdRenderer {
    public MoPubStaticNativeAdRenderer(ViewBinder viewBinder) {
        super(viewBinder);
    }
}
