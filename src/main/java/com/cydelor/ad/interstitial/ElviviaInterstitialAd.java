package com.cydelor.ad.interstitial;

import android.content.Context;

import com.elvivia.tva.sdk.c;
import com.cydelor.common.utils.LogUtils;

public class ElviviaInterstitialAd extends BaseInterstitialAd {

    boolean finished = false;
    c client;

    public ElviviaInterstitialAd(Context context, String placementId) {
        super(context, placementId);
        client = new c(context.getApplicationContext(), new c.b() {
            @Override
            public void a(Boolean s, String pl) {
                LogUtils.log("InterstitialAdsElvivia", "onRenderedAds :" + s);
                // finished copies the flag from this callback, so a false report also clears
                // readiness. Only true is forwarded as loaded.
                finished = s;
                if (s && callback != null) {
                    callback.onAdLoaded();
                }
            }

            @Override
            public void b(Boolean displayState) {
                LogUtils.log("InterstitialAdsElvivia", "onDisplayAds :" + displayState);
                if (callback != null) {
                    // Forwarded as displayed whatever displayState holds.
                    callback.onAdDisplayed();
                }
            }

            @Override
            public void a(Boolean status) {
                LogUtils.log("InterstitialAdsElvivia", "onRenderingAds");
            }

            @Override
            public void a(String msg) {
                LogUtils.log("InterstitialAdsElvivia", "onFailure :" + msg);
                if (callback != null) {
                    callback.onAdLoadFailed(msg);
                }
            }

            @Override
            public void a(String msg, String placement) {
                LogUtils.log("InterstitialAdsElvivia", "onSuccess " + msg + "  " + placement);
            }
        });
    }

    @Override
    public void loadAd() {
        client.e(placementId);
        client.a(true);
        client.f(context.getPackageName());
        client.b(true);
        client.b();
    }

    @Override
    public void destroyAd() {
        client.d();
        finished = false;
        // Dropping client makes isAdLoaded, and therefore showAd, return false after destroy.
        client = null;
    }

    @Override
    public boolean showAd() {
        // Checks client and finished together, so showAd never reaches client.c() before a true
        // load report.
        if (!isAdLoaded()) {
            return false;
        }
        client.c();
        return true;
    }

    @Override
    public boolean isAdLoaded() {
        if (client == null) {
            return false;
        }
        return finished;
    }
}
