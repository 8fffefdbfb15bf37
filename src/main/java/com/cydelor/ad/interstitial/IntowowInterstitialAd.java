/*
 * Adapts an SDK interstitial that loads with a RequestInfo to BaseInterstitialAd. The constructor
 * builds the ad and a request for the placement with a 10-second timeout, then binds a listener;
 * loadAd resets finished and sends that same request. The listener sets ready and finished, which
 * showAd and isAdLoaded read instead of asking the SDK. It forwards load, display, dismiss, click
 * and impression events, and ignores mute and video events.
 */
package com.cydelor.ad.interstitial;

import android.content.Context;

import com.intowow.sdk.Ad;
import com.intowow.sdk.AdError;
import com.intowow.sdk.InterstitialAd;
import com.intowow.sdk.RequestInfo;
import com.cydelor.ad.util.AdLog;

public class IntowowInterstitialAd extends BaseInterstitialAd {

    InterstitialAd interstitialAd;
    /**
     * Makes the first outcome of each load the only one reported; loadAd clears it.
     */
    boolean finished = false;
    /**
     * Built once and reused by every loadAd call.
     */
    private final RequestInfo requestInfo;
    /**
     * Readiness is tracked here from onAdLoaded rather than asked of the SDK; a failed load, show
     * and destroyAd clear it.
     */
    private boolean ready = false;

    public IntowowInterstitialAd(Context context, String placementId) {
        super(context, placementId);
        interstitialAd = new InterstitialAd(context);
        requestInfo = new RequestInfo();
        requestInfo.setPlacement(placementId);
        // 10000 ms is 10 seconds.
        requestInfo.setTimeout(10000L);
        bindAdListener();
    }

    private void bindAdListener() {
        interstitialAd.setAdListener(new InterstitialAd.InterstitialAdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                // An error after a success of the same load is ignored.
                if (finished) {
                    return;
                }
                // Cleared even when there is no callback, so showAd refuses after a failed load
                // even when nobody is listening.
                ready = false;
                // With no callback, finished stays false, so a later onAdLoaded for the same load
                // can still be taken.
                if (callback == null) {
                    AdLog.log("InterstitialAdsIntowow", "mAdListener == null");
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
                // Unlike in onError, finished and ready are set before the callback check, so the
                // ad can be shown even when nobody was told that it loaded.
                finished = true;
                ready = true;
                if (callback == null) {
                    AdLog.log("InterstitialAdsIntowow", "mAdListener == null");
                    return;
                }
                callback.onLoaded();
            }

            @Override
            public void onInterstitialDisplayed(Ad ad) {
                if (callback == null) {
                    AdLog.log("InterstitialAdsIntowow", "mAdListener == null");
                    return;
                }
                callback.onShown();
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                if (callback == null) {
                    AdLog.log("InterstitialAdsIntowow", "mAdListener == null");
                    return;
                }
                callback.onDismissed();
            }

            @Override
            public void onAdClicked(Ad ad) {
                if (callback == null) {
                    AdLog.log("InterstitialAdsIntowow", "mAdListener == null");
                    return;
                }
                callback.onClick();
            }

            @Override
            public void onAdImpression(Ad ad) {
                if (callback == null) {
                    AdLog.log("InterstitialAdsIntowow", "mAdListener == null");
                    return;
                }
                callback.onImpression();
            }

            @Override
            public void onAdMute(Ad ad) {

            }

            @Override
            public void onAdUnmute(Ad ad) {

            }

            @Override
            public void onVideoStart(Ad ad) {

            }

            @Override
            public void onVideoProgress(Ad ad, int playMs, int durationMs) {

            }

            @Override
            public void onVideoEnd(Ad ad) {

            }
        });
    }

    @Override
    public void loadAd() {
        if (interstitialAd == null) {
            AdLog.log("InterstitialAdsIntowow", "mInterstitialAd == null");
            return;
        }
        // Cleared before the request so that the first outcome of the new load is reported. ready
        // is left as it is, so an earlier unshown ad still counts as loaded until this load fails.
        finished = false;
        interstitialAd.loadAd(requestInfo);
    }

    @Override
    public void destroyAd() {
        if (interstitialAd == null) {
            AdLog.log("InterstitialAdsIntowow", "mInterstitialAd == null");
            return;
        }
        ready = false;
        // ready is cleared first. The field stays set, so later calls still pass the null check.
        interstitialAd.destroy();
    }

    @Override
    public boolean showAd() {
        if (interstitialAd == null) {
            AdLog.log("InterstitialAdsIntowow", "mInterstitialAd == null");
            return false;
        }
        if (!ready) {
            AdLog.log("InterstitialAdsIntowow", "mInterstitialAd is not ready,wait for a" +
                    " moment");
            return false;
        }
        interstitialAd.show();
        // The shown ad is used up. Returns true whenever show was reached.
        ready = false;
        return true;
    }

    @Override
    public boolean isAdLoaded() {
        if (interstitialAd == null) {
            AdLog.log("InterstitialAdsIntowow", "mInterstitialAd == null");
            return false;
        }
        return ready;
    }

}
