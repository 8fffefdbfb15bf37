package com.intowow.sdk;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.List;
import java.util.Map;

import adstubs.StandIn;

/**
 * Stand-in for Intowow's NativeAd: fills after a short delay unless the placement is empty;
 * registering views reports the impression, a click on them reports the click.
 */
public class NativeAd implements Ad {
    private String placement;
    private AdListener listener;
    private List<View> views;
    private boolean impressed;

    public NativeAd(Context context) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(RequestInfo info) {
        placement = info.placement;
        StandIn.later(() -> {
            if (listener == null) return;
            if (StandIn.noKey(placement)) listener.onError(this, new AdError(1001, "No fill"));
            else listener.onAdLoaded(this);
        });
    }

    public void registerViewForInteraction(View view, List<View> clickViews) {
        unregisterView();
        views = clickViews;
        StandIn.clicks(views, () -> {
            if (listener != null) listener.onAdClicked(this);
        });
        if (impressed) return;
        impressed = true;
        StandIn.later(() -> {
            if (listener != null) listener.onAdImpression(this);
        });
    }

    public void unregisterView() {
        if (views != null) for (View v : views) v.setOnClickListener(null);
        views = null;
    }

    public void destroy() {
        listener = null;
    }

    public Image getAdIcon() {
        return new Image();
    }

    public String getAdTitle() {
        return StandIn.title("Intowow", placement);
    }

    public String getAdBody() {
        return StandIn.body("Intowow", placement);
    }

    public String getAdCallToAction() {
        return StandIn.CTA;
    }

    /** A plain placeholder image. */
    public static class Image {
        public String getUrl() {
            return StandIn.IMAGE_URL;
        }
    }

    /** The ad's media: a plain placeholder. */
    public static class MediaView extends RelativeLayout {
        public MediaView(Context context, Map<String, Object> options) {
            super(context);
            setBackground(StandIn.image());
        }

        /**
         * This body is empty, so the grey placeholder stays and nothing plays. Intowow's MediaView
         * renders the ad's media here.
         */
        public void setNativeAd(NativeAd ad) {
        }

        public void resize(CEAdSize size) {
            getLayoutParams().width = size.getWidth();
            getLayoutParams().height = size.getHeight();
            requestLayout();
        }

        public void destroy() {
        }
    }
}
