package com.mopub.nativeads;

/** Stand-in for MoPub's BaseNativeAd. */
public abstract class BaseNativeAd {
    NativeAd owner;

    public void destroy() {
        owner = null;
    }
}
