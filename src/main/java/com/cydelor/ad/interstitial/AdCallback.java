/*
 * Interstitial life events; errors arrive as text rather than as an AdLoadError.
 */
package com.cydelor.ad.interstitial;

/**
 * Events of an interstitial.
 */
public interface AdCallback {
    void onLoaded();

    void onError(String error);

    void onShown();

    void onClick();

    void onDismissed();

    void onImpression();
}
