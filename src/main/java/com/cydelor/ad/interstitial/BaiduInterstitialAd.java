/*
 * Adapts another SDK's interstitial to BaseInterstitialAd, using placementId parsed as an int. One
 * anonymous listener turns the SDK's outcome and lifecycle events into onLoaded, onError,
 * onDismissed, onImpression and onClick on the base class's callback. The loaded and
 * resultReported flags let loadAd, showAd and isAdLoaded agree on the current state, and each
 * loadAd resets resultReported so the next outcome is reported.
 */
package com.cydelor.ad.interstitial;

import android.content.Context;

import com.duapps.ad.InterstitialAd;
import com.cydelor.ad.util.DebugLog;

public class BaiduInterstitialAd extends BaseInterstitialAd {

    private boolean loaded;
    /**
     * Set by whichever of the two outcome callbacks runs first, so only one result of each load
     * reaches the callback. loadAd clears it.
     */
    boolean resultReported = false;
    InterstitialAd interstitialAd;

    public BaiduInterstitialAd(Context context, String advertiseKey) {
        super(context, advertiseKey);
        int adId = 0;
        // If the key is not numeric, interstitialAd stays null. loadAd then reports the wrong key,
        // and showAd and isAdLoaded return false.
        try {
            // Keys with letters or beyond int range, such as "12a" or "3000000000", throw here and
            // leave interstitialAd null.
            adId = Integer.parseInt(this.placementId);
        } catch (NumberFormatException e) {
            return;
        }
        interstitialAd = new InterstitialAd(context, adId, InterstitialAd.Type.SCREEN);
        registerListener();
    }

    private void registerListener() {
        // Only the a(int) and a() overrides read or change the flags; the other three forward to
        // the callback whatever resultReported holds.
        interstitialAd.a(new com.duapps.ad.h() {

            @Override
            public void a(int errorCode) {
                if (resultReported) {
                    return;
                }
                resultReported = true;
                loaded = false;

                if (callback == null) {
                    DebugLog.logDebug("InterstitialAdsBaidu", "mAdListener == null");
                    return;
                }
                // The code is appended with no space, so code 3 gives "error code3".
                callback.onError("error code" + errorCode);

            }

            @Override
            public void a() {

                if (resultReported) {
                    return;
                }
                loaded = true;
                resultReported = true;

                if (callback == null) {
                    DebugLog.logDebug("InterstitialAdsBaidu", "mAdListener == null");
                    return;
                }
                callback.onLoaded();

            }

            @Override
            public void b() {
                if (callback == null) {
                    DebugLog.logDebug("InterstitialAdsBaidu", "mAdListener == null");
                    return;
                }
                callback.onDismissed();

            }

            @Override
            public void c() {
                if (callback == null) {
                    DebugLog.logDebug("InterstitialAdsBaidu", "mAdListener == null");
                    return;
                }
                callback.onImpression();

            }

            @Override
            public void d() {
                if (callback == null) {
                    DebugLog.logDebug("InterstitialAdsBaidu", "mAdListener == null");
                    return;
                }
                callback.onClick();

            }

        });
    }

    @Override
    public void loadAd() {
        DebugLog.logDebug("InterstitialAdsBaidu", "loadAd");

        if (null == interstitialAd) {
            DebugLog.logDebug("InterstitialAdsBaidu", "mInterstitialAd == null");
            // interstitialAd is assigned only in the constructor, so a null here can only mean the
            // key failed to parse, which is why the callback is told.
            if (null != callback) callback.onError("AdvertiseKey is wrong.");
            return;
        }
        resultReported = false;
        interstitialAd.a();

    }

    @Override
    public void destroyAd() {
        if (null == interstitialAd) {
            DebugLog.logDebug("InterstitialAdsBaidu", "mInterstitialAd == null");
            return;
        }

        // The field is kept, so the null checks in loadAd, showAd and isAdLoaded still pass
        // afterwards; clearing loaded makes showAd and isAdLoaded return false until another
        // success.
        interstitialAd.a(null);
        interstitialAd.c();
        loaded = false;
    }

    @Override
    public boolean showAd() {
        DebugLog.logDebug("InterstitialAdsBaidu", "showAd");

        if (null == interstitialAd) {
            DebugLog.logDebug("InterstitialAdsBaidu", "mInterstitialAd == null");
            return false;
        }

        // loaded is set by the success callback and cleared by a failed load, a show and destroyAd.
        if (loaded) {
            interstitialAd.b();
            loaded = false;
            return true;
        } else {
            DebugLog.logDebug("InterstitialAdsBaidu", "mInterstitialAd is not ready,wait for a moment");
            return false;
        }

    }

    @Override
    public boolean isAdLoaded() {
        if (null == interstitialAd) {
            DebugLog.logDebug("InterstitialAdsBaidu", "mInterstitialAd == null");
            return false;
        }

        return loaded;
    }

}
