/*
 * Adapts an SDK video ad controller to the BaseInterstitialAd contract. The constructor builds the
 * controller with an anonymous callback that turns SDK events into calls on callback. loadAd
 * configures and starts the controller, and showAd displays only after a true render report has
 * set ready. The ready flag and the client reference are the shared state; destroyAd clears both,
 * after which the object no longer loads or shows.
 */
package com.cydelor.ad.interstitial;

import android.content.Context;

import com.elvivia.tva.sdk.VideoAdController;
import com.cydelor.common.utils.LogUtils;

public class ElviviaInterstitialAd extends BaseInterstitialAd {

    /**
     * Written only by the render-status callback and destroyAd, and read through isAdLoaded.
     */
    boolean ready = false;
    VideoAdController client;

    public ElviviaInterstitialAd(Context context, String placementId) {
        super(context, placementId);
        // Built once per instance, and loadAd reuses it for every request.
        client = new VideoAdController(context.getApplicationContext(), new VideoAdController.AdCallback() {
            @Override
            public void onStatusForPlacement(Boolean rendered, String placement) {
                LogUtils.log("InterstitialAdsElvivia", "onRenderedAds :" + rendered);
                // ready copies the flag from this callback, so a false report also clears
                // readiness. Only true is forwarded as loaded.
                ready = rendered;
                if (rendered && callback != null) {
                    callback.onLoaded();
                }
            }

            @Override
            public void onDisplayState(Boolean displayState) {
                // onShown is forwarded for any displayState value, including false.
                LogUtils.log("InterstitialAdsElvivia", "onDisplayAds :" + displayState);
                if (callback != null) {
                    callback.onShown();
                }
            }

            @Override
            public void onDismissed() {
                LogUtils.log("InterstitialAdsElvivia", "onDismissed");
                if (callback != null) {
                    callback.onDismissed();
                }
            }

            @Override
            public void onStatus(Boolean status) {
                // Only logged, and no callback event follows.
                LogUtils.log("InterstitialAdsElvivia", "onRenderingAds");
            }

            @Override
            public void onMessage(String msg) {
                // Any message from the SDK here is passed on as an error, and ready is left
                // unchanged.
                LogUtils.log("InterstitialAdsElvivia", "onFailure :" + msg);
                if (callback != null) {
                    callback.onError(msg);
                }
            }

            @Override
            public void onMessageForPlacement(String msg, String placement) {
                // Only logged, and nothing is forwarded.
                LogUtils.log("InterstitialAdsElvivia", "onSuccess " + msg + "  " + placement);
            }
        });
    }

    @Override
    public void loadAd() {
        if (client == null) return;
        // Placement, dynamic placement, package name and enabling are set again before startAds on
        // each load. The load result arrives later through onStatusForPlacement.
        client.setPlacementId(placementId);
        client.setDynamicPlacement(true);
        client.setPackageName(context.getPackageName());
        client.setAdsEnabled(true);
        client.startAds();
    }

    @Override
    public void destroyAd() {
        if (client == null) return;
        client.destroy();
        ready = false;
        // Dropping client makes isAdLoaded, and therefore showAd, return false after destroy, and
        // a later loadAd or destroyAd do nothing.
        client = null;
    }

    @Override
    public boolean showAd() {
        // Checks client and ready together, so showAd never reaches client.displayAds() before a true
        // load report.
        if (!isAdLoaded()) {
            return false;
        }
        client.displayAds();
        return true;
    }

    @Override
    public boolean isAdLoaded() {
        if (client == null) {
            return false;
        }
        return ready;
    }
}
