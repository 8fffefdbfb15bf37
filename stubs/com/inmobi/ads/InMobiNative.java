package com.inmobi.ads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import adstubs.StandIn;

/**
 * Stand-in for InMobi's InMobiNative: fills after a short delay unless the placement id is not
 * positive; the primary view reports the impression, a click on it (or a reported click) the click.
 */
public class InMobiNative {
    private final long placementId;
    private final NativeAdListener listener;

    public InMobiNative(Context context, long placementId, NativeAdListener listener) {
        this.placementId = placementId;
        this.listener = listener;
    }

    public void load() {
        StandIn.later(() -> {
            // Unlike InMobi, which asks its servers, this stub fills any positive placement id and
            // fails every other, with no network request.
            if (placementId <= 0) {
                listener.onAdLoadFailed(this, new InMobiAdRequestStatus("Invalid placement id"));
            } else {
                listener.onAdLoadSucceeded(this);
            }
        });
    }

    public String getAdTitle() {
        return StandIn.title("InMobi", placementId);
    }

    public String getAdDescription() {
        return StandIn.body("InMobi", placementId);
    }

    public String getAdCtaText() {
        return StandIn.CTA;
    }

    public String getAdIconUrl() {
        return StandIn.IMAGE_URL;
    }

    public View getPrimaryViewOfWidth(Context context, View convertView, ViewGroup parent, int width) {
        ImageView image = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(context);
        image.setImageDrawable(StandIn.image());
        image.setOnClickListener(v -> reportAdClickAndOpenLandingPage());
        parent.removeAllViews();
        parent.addView(image, new ViewGroup.LayoutParams(width, width * 9 / 16));
        StandIn.later(() -> listener.onAdImpressed(this));
        return parent;
    }

    public void reportAdClickAndOpenLandingPage() {
        listener.onAdClicked(this);
    }

    public interface NativeAdListener {
        void onAdLoadSucceeded(InMobiNative ad);

        void onAdLoadFailed(InMobiNative ad, InMobiAdRequestStatus status);

        void onAdFullScreenDisplayed(InMobiNative ad);

        void onAdFullScreenDismissed(InMobiNative ad);

        void onUserWillLeaveApplication(InMobiNative ad);

        void onAdFullScreenWillDisplay(InMobiNative ad);

        void onAdImpressed(InMobiNative ad);

        void onAdClicked(InMobiNative ad);

        void onMediaPlaybackComplete(InMobiNative ad);

        void onAdStatusChanged(InMobiNative ad);
    }
}
