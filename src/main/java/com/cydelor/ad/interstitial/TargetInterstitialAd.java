/*
 * Adapts an SDK interstitial keyed by an integer slot to BaseInterstitialAd. The constructor
 * parses placementId, creates the ad and binds a listener. The listener logs each event with the
 * placement and forwards load, failure, click, dismiss and display to callback. Readiness is kept
 * in ready: onLoad sets it, and showAd, destroyAd and onNoAd with a callback present clear it.
 * loadAd reports a wrong key when parsing failed.
 */
package com.cydelor.ad.interstitial;

import android.content.Context;

import com.my.target.ads.InterstitialAd;
import com.cydelor.ad.util.AdLog;

public class TargetInterstitialAd extends BaseInterstitialAd {

    private InterstitialAd interstitialAd;
    /**
     * Set on each onLoad and cleared by onNoAd, showAd or destroyAd, so isAdLoaded is false once
     * the ad was shown.
     */
    private boolean ready;

    public TargetInterstitialAd(Context context, String placementId) {
        super(context, placementId);
        // -1 is only a starting value; the parse replaces it, or the constructor returns.
        int advertiseKey = -1;
        try {
            // For example, "6481" gives slot 6481. If parsing fails, the constructor returns with
            // interstitialAd null, so loadAd reports the wrong key and the rest return false.
            advertiseKey = Integer.parseInt(this.placementId);
        } catch (NumberFormatException e) {
            return;
        }

        interstitialAd = new InterstitialAd(advertiseKey, context);
        bindAdListener();
    }

    private void bindAdListener() {
        interstitialAd.setListener(new InterstitialAd.InterstitialAdListener() {

            @Override
            public void onLoad(InterstitialAd ad) {
                AdLog.log("interstitial target load success ,placementId : %s", placementId);

                // Set before the callback check, so an ad loaded with no listener can still be
                // shown.
                ready = true;
                if (callback == null) {
                    AdLog.log("InterstitialAdsTarget", "mAdListener == null");
                    return;
                }
                callback.onLoaded();
            }

            @Override
            public void onNoAd(String reason, InterstitialAd ad) {
                AdLog.log("interstitial target load fail : %s ,placementId : %s",
                        reason,
                        placementId);

                // When callback is null the method returns before ready is cleared, so ready keeps
                // its earlier value.
                if (callback == null) {
                    AdLog.log("InterstitialAdsTarget", "mAdListener == null");
                    return;
                }
                ready = false;
                // The reason is only logged, and callback gets a fixed message.
                callback.onError("Interstitial Ad fail to load");
            }

            @Override
            public void onClick(InterstitialAd ad) {
                AdLog.log("interstitial target clicked ,placementId : %s", placementId);

                if (callback == null) {
                    AdLog.log("InterstitialAdsTarget", "mAdListener == null");
                    return;
                }
                callback.onClick();
            }

            @Override
            public void onDismiss(InterstitialAd ad) {
                AdLog.log(" interstitial target dismiss  ,placementId : %s", placementId);

                if (callback == null) {
                    AdLog.log("InterstitialAdsTarget", "mAdListener == null");
                    return;
                }
                callback.onDismissed();
            }

            @Override
            public void onVideoCompleted(InterstitialAd ad) {
                // Only logged, and nothing is forwarded.
                AdLog.log(" interstitial target onVideoCompleted  ,placementId : %s", placementId);

            }

            @Override
            public void onDisplay(InterstitialAd ad) {
                AdLog.log(" interstitial target display  ,placementId : %s", placementId);
                if (callback == null) {
                    AdLog.log("InterstitialAdsTarget", "mAdListener == null");
                    return;
                }
                callback.onShown();
            }
        });
    }

    @Override
    public void loadAd() {
        if (interstitialAd == null) {
            AdLog.log("InterstitialAdsTarget", "mInterstitialAd == null");
            // Without a parsed slot there is no SDK object, so the error goes straight to the
            // callback instead of waiting for onNoAd.
            if (callback != null) callback.onError("AdvertiseKey is wrong");
            return;
        }
        interstitialAd.load();
    }

    @Override
    public void destroyAd() {
        if (interstitialAd == null) {
            return;
        }
        ready = false;
        // interstitialAd is kept, so later calls pass the null check, and showAd then relies on
        // ready, which is now false.
        interstitialAd.destroy();
    }

    @Override
    public boolean showAd() {
        if (interstitialAd == null) {
            AdLog.log("InterstitialAdsTarget", "mInterstitialAd == null");
            return false;
        }
        if (!ready) {
            AdLog.log("InterstitialAdsTarget", "mInterstitialAd is not ready,wait for a" +
                    " moment");
            return false;
        }
        // Returns true once show is called, and onDisplay reports the display later.
        interstitialAd.show();
        ready = false;
        return true;
    }

    @Override
    public boolean isAdLoaded() {
        if (interstitialAd == null) {
            AdLog.log("InterstitialAdsTarget", "mInterstitialAd == null");
            return false;
        }
        return ready;
    }
}
