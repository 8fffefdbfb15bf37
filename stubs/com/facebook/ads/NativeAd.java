package com.facebook.ads;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import java.util.List;

import adstubs.StandIn;

/**
 * Stand-in for Facebook Audience Network's NativeAd: fills after a short delay unless the placement
 * is empty; registering views reports the impression, a click on them reports the click.
 */
public class NativeAd implements Ad {
    private final String placementId;
    private NativeAdListener listener;
    private List<View> views;
    private boolean loaded, impressed;

    public NativeAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(NativeAdListener listener) {
        this.listener = listener;
    }

    /**
     * Unlike Audience Network, which requests the ad over the network, this stub never contacts a
     * server and answers after StandIn.later, with a no-fill error only when StandIn.noKey rejects
     * the placement id.
     */
    public void loadAd() {
        StandIn.later(() -> {
            if (listener == null) return;
            if (StandIn.noKey(placementId)) {
                listener.onError(this, new AdError(1001, "No fill"));
            } else {
                loaded = true;
                listener.onAdLoaded(this);
                listener.onMediaDownloaded(this);
            }
        });
    }

    public void registerViewForInteraction(View view, MediaView mediaView, ImageView iconView, List<View> clickViews) {
        unregisterView();
        views = clickViews;
        StandIn.clicks(views, () -> {
            if (listener != null) listener.onAdClicked(this);
        });
        if (impressed) return;
        impressed = true;
        StandIn.later(() -> {
            if (listener != null) listener.onLoggingImpression(this);
        });
    }

    public void unregisterView() {
        if (views != null) for (View v : views) v.setOnClickListener(null);
        views = null;
    }

    public void destroy() {
        listener = null;
        loaded = false;
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public String getAdvertiserName() {
        return StandIn.title("Facebook", placementId);
    }

    public String getAdCallToAction() {
        return StandIn.CTA;
    }

    public String getAdBodyText() {
        return StandIn.body("Facebook", placementId);
    }
}
