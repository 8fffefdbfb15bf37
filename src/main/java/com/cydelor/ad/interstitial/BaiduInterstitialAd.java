package com.cydelor.ad.interstitial;

import android.content.Context;

import com.duapps.ad.InterstitialAd;
import com.cydelor.ad.util.DebugLog;

/**
 * Wraps the Baidu interstitial. The advertise key must parse as an int.
 */
public class BaiduInterstitialAd extends BaseInterstitialAd {

    private boolean loaded;
    /**
     * Set by whichever of the two outcome callbacks runs first, so only one load result reaches
     * the listener.
     */
    boolean errorReported = false;
    InterstitialAd interstitialAd;

    public BaiduInterstitialAd(Context context, String advertiseKey) {
        super(context, advertiseKey);
        int ad_id = 0;
        // If the key is not numeric, interstitialAd stays null and no callback is registered. load
        // and destroy then only log, and show and isReady return false.
        try {
            ad_id = Integer.parseInt(this.advertiseKey);
        } catch (NumberFormatException e) {
            if (null != listener) listener.onError("AdvertiseKey is wrong.");
            return;
        }
        interstitialAd = new InterstitialAd(context, ad_id, InterstitialAd.Type.SCREEN);
        registerListener();
    }

    private void registerListener() {
        interstitialAd.a(new com.duapps.ad.h() {

            @Override
            public void a(int e) {
                if (errorReported) {
                    return;
                }
                errorReported = true;

                if (listener == null) {
                    DebugLog.logDebug("InterstitialAdsBaidu", "mAdListener == null");
                    return;
                }
                listener.onError("error code" + e);

            }

            @Override
            public void a() {

                if (errorReported) {
                    return;
                }
                loaded = true;
                errorReported = true;

                if (listener == null) {
                    DebugLog.logDebug("InterstitialAdsBaidu", "mAdListener == null");
                    return;
                }
                listener.onLoaded();

            }

            // b, c and d are forwarded as dismissed, impression and click respectively.
            @Override
            public void b() {
                if (listener == null) {
                    DebugLog.logDebug("InterstitialAdsBaidu", "mAdListener == null");
                    return;
                }
                listener.onDismissed();

            }

            @Override
            public void c() {
                if (listener == null) {
                    DebugLog.logDebug("InterstitialAdsBaidu", "mAdListener == null");
                    return;
                }
                listener.onImpression();

            }

            @Override
            public void d() {
                if (listener == null) {
                    DebugLog.logDebug("InterstitialAdsBaidu", "mAdListener == null");
                    return;
                }
                listener.onClick();

            }

        });
    }

    @Override
    public void load() {
        DebugLog.logDebug("InterstitialAdsBaidu", "loadAd");

        if (null == interstitialAd) {
            DebugLog.logDebug("InterstitialAdsBaidu", "mInterstitialAd == null");
            return;
        }
        interstitialAd.a();

    }

    @Override
    public void destroy() {
        if (null == interstitialAd) {
            DebugLog.logDebug("InterstitialAdsBaidu", "mInterstitialAd == null");
            return;
        }

        interstitialAd.a((com.duapps.ad.h) null);
        interstitialAd.c();
    }

    @Override
    public boolean show() {
        DebugLog.logDebug("InterstitialAdsBaidu", "showAd");

        if (null == interstitialAd) {
            DebugLog.logDebug("InterstitialAdsBaidu", "mInterstitialAd == null");
            return false;
        }

        // loaded is set only by the success callback and is never cleared.
        if (loaded) {
            interstitialAd.b();
            return true;
        } else {
            DebugLog.logDebug("InterstitialAdsBaidu", "mInterstitialAd is not ready,wait for a moment");
            return false;
        }

    }

    @Override
    public boolean isReady() {
        if (null == interstitialAd) {
            DebugLog.logDebug("InterstitialAdsBaidu", "mInterstitialAd == null");
            return false;
        }

        return loaded;
    }

}
