/*
 * Native ad that never fills. loadAd reports NO_FILL at once, the ad never reads as loaded,
 * bindViews and destroy do nothing, and every asset getter and view factory returns null.
 */
package com.cydelor.ad.nativead;

import android.content.Context;
import android.view.View;

import com.cydelor.ad.AdLoadError;
import com.cydelor.ad.server.AdItem.AdInfo;

/**
 * In-house native ad ("Ufoto DCM", channel 13). This build carries no in-house creative, so a
 * load answers NO_FILL and the waterfall goes on to the next channel.
 */
public class InfoNativeAdA extends BaseNativeAd {

    public InfoNativeAdA(Context context, AdInfo adInfo) {
        super(context, adInfo);
    }

    @Override
    public void loadAd() {
        // The error is reported before loadAd returns, so the listener must be set first; with no
        // listener the call does nothing and the caller never hears back.
        if (listener != null) listener.onError(AdLoadError.NO_FILL);
    }

    @Override
    public void bindViews(NativeAdViewHolder holder) {
    }

    @Override
    public void destroy() {
    }

    @Override
    public boolean isAdLoaded() {
        return false;
    }

    @Override
    public String getIconUrl() {
        return null;
    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public String getCallToAction() {
        return null;
    }

    @Override
    public String getDescription() {
        return null;
    }

    @Override
    public View createMediaView() {
        return null;
    }

    @Override
    public View createAdView() {
        return null;
    }
}
