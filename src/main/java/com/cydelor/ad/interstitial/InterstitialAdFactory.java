/*
 * Builds the interstitial wrapper for an ad entry by its channelId, and destroys one. Both methods
 * are static and synchronized, so they share one class lock and never run at once. make returns
 * null when the entry's channel is 0, when the channel is unknown, or when channel 9 is requested
 * on a device below JELLY_BEAN, so callers must check for null.
 */
package com.cydelor.ad.interstitial;

import android.content.Context;
import android.os.Build;

import com.cydelor.ad.server.AdItem;
import com.cydelor.ad.util.DebugLog;

public class InterstitialAdFactory {

    public static synchronized BaseInterstitialAd make(Context context, AdItem.AdInfo adInfo) {

        BaseInterstitialAd interstitialAd;

        switch (adInfo.channelId) {
            case 3:
                // Only channels 3 and 1 get the application context; the others get the context as
                // passed.
                interstitialAd = new AdmobInterstitialAd(context.getApplicationContext(), adInfo.advertiseKey);
                break;
            case 1:
                interstitialAd = new FacebookInterstitialAd(context.getApplicationContext(), adInfo.advertiseKey);
                break;
            case 7:
                interstitialAd = new TargetInterstitialAd(context, adInfo.advertiseKey);
                break;
            case 9:
                // for elvivia interstitial ad ,the minimum sdk version is 16.
                if (Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.JELLY_BEAN) {
                    return null;
                }
                interstitialAd = new ElviviaInterstitialAd(context, adInfo.advertiseKey);
                break;
            case 2:
                interstitialAd = new AltaMobInterstitialAd(context, adInfo.advertiseKey);
                break;
            case 0:
                DebugLog.logDebug("interstitial ad :%s is off ", adInfo.advertiseKey);
                return null;
            case 8:
                interstitialAd = new InMobiInterstitialAd(context, adInfo.advertiseKey);
                break;
            case 11:
                interstitialAd = new BaiduInterstitialAd(context, adInfo.advertiseKey);
                break;
            case 12:
                interstitialAd = new IntowowInterstitialAd(context, adInfo.advertiseKey);
                break;
            default:
                DebugLog.logFormattedError("Unknown Interstitial ad channelId: %d", adInfo.channelId);
                DebugLog.assertTrue(false);
                return null;
        }

        return interstitialAd;
    }

    public static synchronized void destroy(BaseInterstitialAd interstitialAd) {

        // A null wrapper, such as one make returned for an entry that is switched off, is ignored.
        if (null == interstitialAd) return;

        interstitialAd.destroyAd();
    }
}
