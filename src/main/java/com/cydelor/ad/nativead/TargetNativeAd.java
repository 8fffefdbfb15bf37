/*
 * Adapts a myTarget native ad to BaseNativeAd. loadAd() requires a numeric placement id, resets
 * filled, then creates the SDK ad and starts loading; success sets filled and calls onLoaded, and
 * failure reports LOAD_FAILED. The getters read the loaded banner. bindViews registers only the
 * first click view with the SDK and forwards clicks from the others to it.
 */
package com.cydelor.ad.nativead;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.my.target.nativeads.NativeAd;
import com.cydelor.ad.AdLoadError;
import com.cydelor.ad.AdPlaceholders;
import com.cydelor.ad.util.DebugLog;
import com.cydelor.ad.util.ImageLoader;

/**
 * NativeAd of MyTarget
 */
public class TargetNativeAd extends BaseNativeAd {

    /**
     * Package-private; replaced on each load that gets past the id parse, and cleared by
     * destroy().
     */
    NativeAd nativeAd;
    private boolean filled = false;
    public TargetNativeAd(Context context, String placementId) {
        super(context, placementId);
    }

    @Override
    public void loadAd() {
        DebugLog.logDebug("nativeAd target loadAd PlacementId: %s", placementId);

        // The SDK takes an integer slot id, so "12345" parses to 12345. A non-numeric id such as
        // "abc" ends the load with INVALID_PLACEMENT_ID and leaves any previous ad in place.
        int placementIdInt = -1;
        try {
            placementIdInt = Integer.parseInt(placementId);
        } catch (NumberFormatException e) {
            if (listener != null) {
                listener.onError(AdLoadError.INVALID_PLACEMENT_ID);
            }
            return;
        }

        // The new ad holds nothing until its own load succeeds.
        filled = false;
        nativeAd = new NativeAd(placementIdInt, context);
        nativeAd.setListener(new NativeAd.NativeAdListener() {

            @Override
            public void onLoad(com.my.target.core.facades.b ad) {
                // The SDK passes a facade type, which is cast back to NativeAd and routed to the
                // helpers below.
                onLoadSuccess((NativeAd) ad);
            }

            @Override
            public void onNoAd(String reason, com.my.target.core.facades.b ad) {
                onLoadFailure(reason, (NativeAd) ad);
            }

            public void onLoadSuccess(NativeAd ad) {
                DebugLog.logDebug("nativeAd target load success,placementId : %s", placementId);
                filled = true;
                if (listener != null) {
                    listener.onLoaded(TargetNativeAd.this);
                }
            }

            // The failure reason is only logged; listeners get the generic LOAD_FAILED.
            public void onLoadFailure(String reason, NativeAd ad) {
                DebugLog.logDebug("nativeAd target load fail : %s ,placementId : %s", reason, placementId);
                if (listener != null) {
                    listener.onError(AdLoadError.LOAD_FAILED);
                }
            }

            @Override
            public void onClick(NativeAd ad) {
                DebugLog.logDebug("nativeAd target clicked ,placementId : %s", placementId);
                if (listener != null) {
                    listener.onClicked(TargetNativeAd.this);
                }
            }
        });
        nativeAd.load();
    }

    @Override
    public void destroy() {
        // Unregisters the view before dropping the reference; isAdLoaded() then returns false
        // because it needs nativeAd.
        if (nativeAd != null) {
            nativeAd.unregisterView();
            nativeAd = null;
        }
    }

    @Override
    public boolean isAdLoaded() {
        return nativeAd != null && filled;
    }

    @Override
    public void bindViews(final NativeAdViewHolder viewHolder) {
        if (nativeAd == null || viewHolder == null || viewHolder.clickViews.size() == 0) return;

        // Clears any earlier registration so that repeated binds register only the current first
        // view.
        nativeAd.unregisterView();
        nativeAd.registerView(viewHolder.clickViews.get(0));
        //其余点击视图的点击事件转发给已注册的第一个视图
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewHolder.clickViews.get(0).callOnClick();
            }
        };
        // Starts at 1 because index 0 is the registered view, and clicks on it need no forwarding.
        for (int i = 1; i < viewHolder.clickViews.size(); i++) {
            viewHolder.clickViews.get(i).setOnClickListener(clickListener);
        }
    }

    @Override
    public String getIconUrl() {
        if (nativeAd == null) return null;

        // All of the asset getters read from nativeAd.getBanner().
        return nativeAd.getBanner().getIcon().getUrl();
    }

    public String getMainImageUrl() {
        if (nativeAd == null) return null;

        return nativeAd.getBanner().getImage().getUrl();
    }

    @Override
    public String getTitle() {
        if (nativeAd == null) return null;

        return nativeAd.getBanner().getTitle();
    }

    @Override
    public String getCallToAction() {
        if (nativeAd == null) return null;

        return nativeAd.getBanner().getCtaText();
    }

    @Override
    public String getDescription() {
        if (nativeAd == null) return null;

        return nativeAd.getBanner().getDescription();
    }

    @Override
    public View createMediaView() {
        if (nativeAd == null) return null;

        String url = getMainImageUrl();
        // An empty image URL yields no media view.
        if (TextUtils.isEmpty(url)) return null;

        ImageView img = new ImageView(context);
        img.setScaleType(ImageView.ScaleType.FIT_XY);
        AdPlaceholders.setPlaceholderImage(img);
        ImageLoader.load(img, url);
        return img;
    }

    @Override
    public View createAdView() {
        // Returns null in both branches, because this network supplies no ad-choice view.
        if (nativeAd == null) return null;

        return null;
    }
}
