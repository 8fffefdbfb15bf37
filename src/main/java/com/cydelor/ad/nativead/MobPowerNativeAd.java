/*
 * Adapts a MobPower ad request to BaseNativeAd. loadAd() creates a loader for the placement,
 * registers a callback and starts the request. The first ad of a non-empty result is stored and
 * filled is set before onLoaded; an empty result goes to onError as NO_FILL. The text getters and
 * createMediaView read the stored ad, while bindViews and destroy go through the loader.
 */
package com.cydelor.ad.nativead;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.cydelor.ad.AdLoadError;
import com.cydelor.ad.AdPlaceholders;
import com.cydelor.ad.util.DebugLog;
import com.cydelor.ad.util.ImageLoader;
import com.cydelor.common.utils.CollectionUtils;

import java.util.List;

/**
 * NativeAd of MobPower
 */
public class MobPowerNativeAd extends BaseNativeAd {
    /**
     * Holds the first ad from the most recent non-empty result; it stays null until then, and
     * every getter checks for that.
     */
    private com.mobpower.a.a.a nativeAd = null;
    private com.mobpower.b.b.b loader = null;
    /**
     * Set on an onAdLoaded that brings at least one ad; an empty list is reported as no fill.
     */
    private boolean filled = false;

    public MobPowerNativeAd(Context context, String placementId) {
        super(context, placementId);
    }

    @Override
    public void loadAd() {
        DebugLog.logDebug("NativeAdMobPower loadAd PlacementId: %s", placementId);

        // Each call creates a new loader that replaces any earlier one.
        loader = new com.mobpower.b.b.b(context, placementId, 1);
        loader.a(2);
        loader.a(new com.mobpower.a.a.c() {

            @Override
            public void installedCallback() {
            }

            @Override
            public void onLoadError(com.mobpower.a.a.b error) {
                // error.a() and error.b() fill the same two AdLoadError arguments that the other
                // adapters pass as code and message.
                listener.onError(new AdLoadError(error.a(), error.b()));
            }

            @Override
            public void onAdLoaded(List<com.mobpower.a.a.a> ads) {
                // Only index 0 is used; a null or empty list is reported as NO_FILL and leaves
                // filled unchanged.
                if (ads != null && ads.size() > 0) {
                    nativeAd = ads.get(0);
                } else {
                    listener.onError(AdLoadError.NO_FILL);
                    return;
                }
                filled = true;
                listener.onLoaded(MobPowerNativeAd.this);
            }

            @Override
            public void onAdClickStart(com.mobpower.a.a.a ad) {
            }

            @Override
            public void onAdClickEnd(com.mobpower.a.a.a ad) {
            }

            @Override
            public void onAdClicked(com.mobpower.a.a.a ad) {
                listener.onClicked(MobPowerNativeAd.this);
            }

            @Override
            public void onAdfilled() {
            }
        });
        loader.a();
    }

    @Override
    public void destroy() {
        if (loader != null) {
            loader.b();
        }
        if (loader != null) {
            loader.c();
        }
    }

    @Override
    public boolean isAdLoaded() {
        // Needs both a loader and a non-empty result.
        return loader != null && filled;
    }

    @Override
    public void bindViews(NativeAdViewHolder viewHolder) {
        if (loader == null) return;
        // Needs a holder with at least one click view; its root and click views are handed to the
        // loader together with the stored ad.
        if (viewHolder == null || CollectionUtils.isEmpty(viewHolder.clickViews)) return;

        loader.a(nativeAd, viewHolder.rootView, viewHolder.clickViews);
    }

    @Override
    public String getIconUrl() {
        if (nativeAd == null) return null;

        return nativeAd.g();
    }

    @Override
    public String getTitle() {
        if (nativeAd == null) return null;

        return nativeAd.c();
    }

    @Override
    public String getCallToAction() {
        if (nativeAd == null) return null;

        // A null or empty value falls back to the literal "Install".
        return TextUtils.isEmpty(nativeAd.i()) ? "Install" : nativeAd.i();
    }

    @Override
    public String getDescription() {
        if (nativeAd == null) return null;

        return nativeAd.d();
    }

    @Override
    public View createMediaView() {
        if (nativeAd == null) return null;

        // Builds a stretched ImageView that shows the placeholder until ImageLoader fills it from
        // nativeAd.f().
        ImageView img = new ImageView(context);
        img.setScaleType(ImageView.ScaleType.FIT_XY);
        AdPlaceholders.setPlaceholderImage(img);
        ImageLoader.load(img, nativeAd.f());
        return img;
    }

    /**
     * This network supplies no ad-choice view.
     */
    @Override
    public View createAdView() {
        return null;
    }
}
