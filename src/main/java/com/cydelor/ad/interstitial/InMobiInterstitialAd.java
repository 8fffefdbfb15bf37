/*
 * Adapts an SDK interstitial keyed by a numeric placement to BaseInterstitialAd. The constructor
 * parses placementId as a long and creates the SDK object with a listener that forwards load,
 * display and dismiss events to callback; the other listener methods are empty. loadAd starts a
 * request, showAd and isAdLoaded ask the SDK's isReady, and destroyAd drops the reference. A null
 * interstitial, from a bad key or after destroyAd, makes loadAd report an error and makes showAd
 * return false.
 */
package com.cydelor.ad.interstitial;

import android.content.Context;

import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiInterstitial;
import com.cydelor.ad.util.AdLog;

import java.util.Map;

public class InMobiInterstitialAd extends BaseInterstitialAd {

    private InMobiInterstitial interstitial;

    public InMobiInterstitialAd(Context context, String placementId) {
        super(context, placementId);
        // Starts at 0 but is used only after a successful parse.
        Long advertiseKey = 0L;
        try {
            // For example, "1234567890" parses to 1234567890L, while "abc" or "12.5" throws.
            advertiseKey = Long.parseLong(placementId);
        } catch (NumberFormatException e) {
            // Returning here leaves interstitial null, so loadAd reports the wrong key to the
            // callback set by then, and showAd and isAdLoaded return false.
            return;
        }
        interstitial = new InMobiInterstitial(context, advertiseKey, new InMobiInterstitial.InterstitialAdListener2() {
            @Override
            public void onAdLoadSucceeded(InMobiInterstitial inMobiInterstitial) {
                // The instance reported by the SDK replaces the field, so show and isReady act on
                // the instance that loaded.
                interstitial = inMobiInterstitial;
                if (callback == null) {
                    AdLog.log("InterstitialAdsInMobi", "mAdListener == null");
                    return;
                }
                callback.onLoaded();
            }

            @Override
            public void onAdLoadFailed(InMobiInterstitial inMobiInterstitial,
                    InMobiAdRequestStatus inMobiAdRequestStatus) {
                if (callback == null) {
                    AdLog.log("InterstitialAdsInMobi", "mAdListener == null");
                    return;
                }
                // The request status is not passed on, so every failure gives the same fixed
                // message.
                callback.onError("Interstitial Ad fail to load");
            }

            // Receipt is not reported, and onLoaded waits for onAdLoadSucceeded.
            @Override
            public void onAdReceived(InMobiInterstitial inMobiInterstitial) {

            }

            @Override
            public void onAdRewardActionCompleted(InMobiInterstitial inMobiInterstitial,
                                                  Map<Object, Object> map) {

            }

            @Override
            public void onAdDisplayed(InMobiInterstitial inMobiInterstitial) {
                if (callback == null) {
                    AdLog.log("InterstitialAdsInMobi", "mAdListener == null");
                    return;
                }
                callback.onShown();
            }

            @Override
            public void onAdDisplayFailed(InMobiInterstitial inMobiInterstitial) {

            }

            @Override
            public void onAdDismissed(InMobiInterstitial inMobiInterstitial) {
                if (callback == null) {
                    AdLog.log("InterstitialAdsInMobi", "mAdListener == null");
                    return;
                }
                callback.onDismissed();
            }

            @Override
            public void onAdInteraction(InMobiInterstitial inMobiInterstitial,
                                        Map<Object, Object> map) {

            }

            @Override
            public void onUserLeftApplication(InMobiInterstitial inMobiInterstitial) {

            }

            @Override
            public void onAdWillDisplay(InMobiInterstitial inMobiInterstitial) {

            }
        });
    }

    @Override
    public void loadAd() {
        if (interstitial == null) {
            AdLog.log("InterstitialAdsInMobi", "mInterstitialAd == null");
            // Unlike the other null checks, this one reports an error. A caller waiting on a load
            // therefore gets an outcome for a bad key, and also after destroyAd.
            if (callback != null) callback.onError("AdvertiseKey is wrong.");
            return;
        }
        interstitial.load();
    }

    @Override
    public void destroyAd() {
        if (interstitial == null) {
            return;
        }
        // No SDK teardown happens here. Clearing the field makes later loads report the key error
        // and makes showAd return false.
        interstitial = null;
    }

    @Override
    public boolean showAd() {
        if (interstitial == null) {
            AdLog.log("InterstitialAdsInMobi", "mInterstitialAd == null");
            return false;
        }
        if (!interstitial.isReady()) {
            AdLog.log("InterstitialAdsInMobi", "mInterstitialAd is not ready,wait for a moment");
            return false;
        }
        // Returns true once show is called, and the display result comes later through
        // onAdDisplayed.
        interstitial.show();
        return true;
    }

    @Override
    public boolean isAdLoaded() {
        if (interstitial == null) {
            AdLog.log("InterstitialAdsInMobi", "mInterstitialAd == null");
            return false;
        }
        return interstitial.isReady();
    }
}
