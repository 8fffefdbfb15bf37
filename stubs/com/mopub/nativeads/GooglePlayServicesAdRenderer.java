package com.mopub.nativeads;

/** Stand-in for the renderer of MoPub's AdMob adapter. */
public class GooglePlayServicesAdRenderer extends MoPubAdRenderer {
    public GooglePlayServicesAdRenderer(ViewBinder viewBinder) {
        super(viewBinder);
    }
}
