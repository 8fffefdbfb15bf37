package com.mobi.sdk;

/** Stand-in for AltaMob's InterstitialAdListener. */
public interface InterstitialAdListener {
    void onLoaded(AD ad, String placementId);

    void onError(ADError error, String placementId);

    void onClick();

    void onShowed();

    void onDismissed();
}
