/*
 * Wraps an SDK interstitial so that its listener events reach the callback held by
 * BaseInterstitialAd. The constructor creates the ad for the placement and binds the listener
 * once. loadAd, showAd and isAdLoaded then delegate to the SDK, which also decides readiness.
 * onError and onAdLoaded share the finished flag, so only one load outcome is forwarded, and
 * nothing in this class clears the flag. Click and impression events are forwarded as well.
 */
package com.cydelor.ad.interstitial;

import android.content.Context;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.cydelor.ad.util.AdLog;

public class FacebookInterstitialAd extends BaseInterstitialAd {

    InterstitialAd interstitialAd;
    /**
     * Set by the first onError or onAdLoaded that finds a callback, and while it is true both
     * handlers return early.
     */
    boolean finished = false;

    public FacebookInterstitialAd(Context context, String placementId) {
        super(context, placementId);
        interstitialAd = new InterstitialAd(context, placementId);
        bindAdListener();
    }

    /**
     * Called once from the constructor. Each handler checks callback when the event arrives, so a
     * callback set after construction still receives events.
     */
    private void bindAdListener() {
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                if (callback == null) {
                    AdLog.log("InterstitialAdsFaceBook", "mAdListener == null");
                    return;
                }
                callback.onShown();
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                if (callback == null) {
                    AdLog.log("InterstitialAdsFaceBook", "mAdListener == null");
                    return;
                }
                callback.onDismissed();
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // An error that arrives after a load was already reported is dropped; for example,
                // a load followed by an error gives only onLoaded.
                if (finished) {
                    return;
                }
                // With no callback, finished stays false, so a later outcome can still be reported
                // once a callback exists.
                if (callback == null) {
                    AdLog.log("InterstitialAdsFaceBook", "mAdListener == null");
                    return;
                }
                finished = true;
                callback.onError(adError.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                if (finished) {
                    return;
                }
                if (callback == null) {
                    AdLog.log("InterstitialAdsFaceBook", "mAdListener == null");
                    return;
                }
                finished = true;
                callback.onLoaded();
            }

            @Override
            public void onAdClicked(Ad ad) {
                if (callback == null) {
                    AdLog.log("InterstitialAdsFaceBook", "mAdListener == null");
                    return;
                }
                callback.onClick();
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                if (callback == null) {
                    AdLog.log("InterstitialAdsFaceBook", "mAdListener == null");
                    return;
                }
                callback.onImpression();
            }
        });
    }

    @Override
    public void loadAd() {
        if (interstitialAd == null) {
            AdLog.log("InterstitialAdsFaceBook", "mInterstitialAd == null");
            return;
        }
        // The outcome arrives later in onAdLoaded or onError.
        interstitialAd.loadAd();
    }

    @Override
    public void destroyAd() {
        if (interstitialAd == null) {
            AdLog.log("InterstitialAdsFaceBook", "mInterstitialAd == null");
            return;
        }
        // interstitialAd is not set to null here, so the null checks in the other methods still
        // pass after destroy.
        interstitialAd.destroy();
    }

    @Override
    public boolean showAd() {
        if (interstitialAd == null) {
            AdLog.log("InterstitialAdsFaceBook", "mInterstitialAd == null");
            return false;
        }
        // Readiness is asked of the SDK instead of being tracked in this class.
        if (!interstitialAd.isAdLoaded()) {
            AdLog.log("InterstitialAdsFaceBook", "mInterstitialAd is not ready,wait for a" +
                    " moment");
            return false;
        }
        // The result of show is returned as it is.
        return interstitialAd.show();
    }

    @Override
    public boolean isAdLoaded() {
        if (interstitialAd == null) {
            AdLog.log("InterstitialAdsFaceBook", "mInterstitialAd == null");
            return false;
        }
        return interstitialAd.isAdLoaded();
    }
}
