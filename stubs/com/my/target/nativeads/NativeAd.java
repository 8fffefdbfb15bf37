package com.my.target.nativeads;

import android.content.Context;
import android.view.View;

import adstubs.StandIn;

/**
 * Stand-in for myTarget's NativeAd: fills after a short delay unless the slot id is not positive; a
 * click on the registered view reports the click.
 */
public class NativeAd extends com.my.target.core.facades.b {
    private final int slotId;
    private NativeAdListener listener;
    private View view;

    public NativeAd(int slotId, Context context) {
        this.slotId = slotId;
    }

    public void setListener(NativeAdListener listener) {
        this.listener = listener;
    }

    public void load() {
        StandIn.later(() -> {
            if (listener == null) return;
            // Here any positive slot id fills without a request; myTarget fetches the ad from its
            // server.
            if (slotId <= 0) listener.onNoAd("No ad", this);
            else listener.onLoad(this);
        });
    }

    public void registerView(View view) {
        unregisterView();
        this.view = view;
        view.setOnClickListener(v -> {
            if (listener != null) listener.onClick(this);
        });
    }

    public void unregisterView() {
        if (view != null) view.setOnClickListener(null);
        view = null;
    }

    public Banner getBanner() {
        return new Banner();
    }

    /** The ad's texts and images. */
    public class Banner {
        public String getTitle() {
            return StandIn.title("myTarget", slotId);
        }

        public String getDescription() {
            return StandIn.body("myTarget", slotId);
        }

        public String getCtaText() {
            return StandIn.CTA;
        }

        public ImageData getIcon() {
            return new ImageData();
        }

        public ImageData getImage() {
            return new ImageData();
        }
    }

    /** A plain placeholder image. */
    public static class ImageData {
        public String getUrl() {
            return StandIn.IMAGE_URL;
        }
    }

    public interface NativeAdListener {
        void onLoad(com.my.target.core.facades.b ad);

        void onNoAd(String reason, com.my.target.core.facades.b ad);

        void onClick(NativeAd ad);
    }
}
