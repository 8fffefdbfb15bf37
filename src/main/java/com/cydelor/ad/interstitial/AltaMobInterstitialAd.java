/*
 * Adapts the wrapped SDK's interstitial to BaseInterstitialAd: SDK events pass through one
 * listener to the base class's callback, and the loaded flag gates showAd. The expected order is
 * loadAd, then onLoaded, then showAd. destroyAd releases the SDK object, after which loadAd and
 * destroyAd do nothing and showAd and isAdLoaded return false.
 */
package com.cydelor.ad.interstitial;

import android.content.Context;

import com.mobi.sdk.AD;
import com.mobi.sdk.ADError;
import com.mobi.sdk.InterstitialAd;
import com.mobi.sdk.InterstitialAdListener;
import com.cydelor.ad.util.DebugLog;

/**
 * Wraps the AltaMob interstitial. Readiness is tracked by the local loaded flag, which is set by
 * onLoaded and cleared by onError and a show.
 */
public class AltaMobInterstitialAd extends BaseInterstitialAd {

    private InterstitialAd interstitialAd;
    private boolean loaded;

    public AltaMobInterstitialAd(Context context, String advertiseKey) {
        super(context, advertiseKey);
        // The SDK object is built and its listener attached here, so a load started right after
        // construction already has its events handled.
        interstitialAd = new InterstitialAd(context, advertiseKey);

        registerListener();
    }

    private void registerListener() {

        // Each callback is logged and dropped when no callback is set. A load that finishes before
        // setListener is therefore visible only through isReady.
        interstitialAd.setInterstitialAdListener(new InterstitialAdListener() {

            @Override
            public void onLoaded(AD ad, String placementId) {
                loaded = true;
                if (callback == null) {
                    DebugLog.logDebug("InterstitialAdsAltaMob", "mAdListener == null");
                    return;
                }
                callback.onLoaded();
            }

            @Override
            public void onError(ADError adError, String placementId) {
                // A failed load clears readiness, including readiness left from an earlier success
                // that was never shown.
                loaded = false;
                if (callback == null) {
                    DebugLog.logDebug("InterstitialAdsAltaMob", "mAdListener == null");
                    return;
                }

                // When adError is null the message ends in the text "null".
                callback.onError("Interstitial Ad fail to load msg=" + (null != adError ? adError.getMessage() : null));

            }

            @Override
            public void onClick() {
                if (callback == null) {
                    DebugLog.logDebug("InterstitialAdsAltaMob", "mAdListener == null");
                    return;
                }
                callback.onClick();
            }

            @Override
            public void onShowed() {
                if (callback == null) {
                    DebugLog.logDebug("InterstitialAdsAltaMob", "mAdListener == null");
                    return;
                }
                callback.onShown();
            }

            @Override
            public void onDismissed() {
                if (callback == null) {
                    DebugLog.logDebug("InterstitialAdsAltaMob", "mAdListener == null");
                    return;
                }
                callback.onDismissed();
            }

        });
    }

    @Override
    public void loadAd() {
        // Returns without telling the callback, so a caller waiting for onLoaded or onError after
        // destroyAd gets neither.
        if (null == interstitialAd) {
            DebugLog.logDebug("InterstitialAdsAltaMob", "mInterstitialAd == null");
            return;
        }

        interstitialAd.loadAd();
    }

    @Override
    public void destroyAd() {
        if (null == interstitialAd) {
            return;
        }

        interstitialAd.destroy();
        // Nulling the field makes later calls stop at their null checks; loaded is left as it was
        // but is no longer read.
        interstitialAd = null;
    }

    @Override
    public boolean showAd() {
        if (null == interstitialAd) {
            DebugLog.logDebug("InterstitialAdsAltaMob", "mInterstitialAd == null");
            return false;
        }

        // The shown ad is used up, so loaded is cleared.
        if (loaded) {
            interstitialAd.show();
            loaded = false;
            return true;
        } else {
            DebugLog.logDebug("InterstitialAdsAltaMob", "mInterstitialAd is not ready,wait for a moment");
            return false;
        }

    }

    @Override
    public boolean isAdLoaded() {
        if (null == interstitialAd) {
            DebugLog.logDebug("InterstitialAdsAltaMob", "mInterstitialAd == null");
            return false;
        }

        return loaded;
    }
}
