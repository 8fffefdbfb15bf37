/*
 * Fills a NativeAdViewHolder layout from any BaseNativeAd. The text views and icon are set from
 * the ad's getters, the media and ad-choice slots receive views created by the ad, and finally the
 * ad binds its click views. Any view whose id is 0 or less is skipped. Text updates are posted to
 * the root view's queue, while images and child views are set at once.
 */
package com.cydelor.ad.nativead;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.formats.NativeContentAdView;
import com.cydelor.ad.AdPlaceholders;
import com.cydelor.ad.util.DebugLog;
import com.cydelor.ad.util.ImageLoader;

/**
 * 用于把各个渠道的NativeAd的各项素材渲染到界面上
 */
public class NativeAdRenderer {
    /**
     * The same holder is used for every render call, and its ids and root are read each time.
     */
    private NativeAdViewHolder viewHolder = null;

    public NativeAdRenderer(NativeAdViewHolder viewHolder) {
        this.viewHolder = viewHolder;
    }

    public void render(BaseNativeAd baseAd) {
        DebugLog.logDebug("NativeAdRenderer render");

        // Empty text hides the matching view; see setText.
        setText(viewHolder.rootView, viewHolder.headlineId, baseAd.getTitle());
        setText(viewHolder.rootView, viewHolder.bodyId, baseAd.getDescription());
        setText(viewHolder.rootView, viewHolder.callToActionId, baseAd.getCallToAction());

        setImage(viewHolder.rootView, viewHolder.iconId, baseAd.getIconUrl());

        // createMediaView and createAdView are called only when the layout has a slot for them, so
        // adapters create no views that would go unused.
        if (viewHolder.mainImageId > 0) {
            View mainImage = baseAd.createMediaView();
            setView(viewHolder.rootView, viewHolder.mainImageId, mainImage);
        }
        if (viewHolder.adViewId > 0) {
            setView(viewHolder.rootView, viewHolder.adViewId, baseAd.createAdView());
        }

        // When the root, or else its direct parent, is a NativeContentAdView, that view's last
        // child is hidden for Intowow ads; for other ads it is left as it was.
        if (viewHolder.rootView instanceof NativeContentAdView) {
            ViewGroup parent = (ViewGroup) viewHolder.rootView;
            View logoView = parent.getChildAt(parent.getChildCount() - 1);

            if (baseAd instanceof IntowowNativeAd) {
                logoView.setVisibility(View.GONE);
            }
        } else {
            ViewGroup parent = (ViewGroup) viewHolder.rootView.getParent();
            if (parent != null && parent instanceof NativeContentAdView) {
                View logoView = parent.getChildAt(parent.getChildCount() - 1);

                if (baseAd instanceof IntowowNativeAd) {
                    logoView.setVisibility(View.GONE);
                }
            }
        }
        // Binding comes last, after createAdView, because MopubNativeAd binds onto the view that
        // createAdView has just built.
        baseAd.bindViews(viewHolder);
    }

    private void setText(final View rootView, final int viewId, final String text) {
        if (viewId <= 0) return;

        // The lookup and update run later from the view's message queue, so the TextView is looked
        // up at that time rather than now.
        rootView.post(new Runnable() {
            @Override
            public void run() {
                TextView view = rootView.findViewById(viewId);
                if (TextUtils.isEmpty(text)) {
                    view.setVisibility(View.GONE);
                } else {
                    view.setVisibility(View.VISIBLE);
                    view.setText(text);
                }
            }
        });
    }

    private void setImage(View rootView, int viewId, String url) {
        if (viewId <= 0) return;

        ImageView img = rootView.findViewById(viewId);
        // An empty URL hides the image; otherwise the placeholder icon shows until the loader
        // replaces it.
        if (TextUtils.isEmpty(url)) {
            img.setVisibility(View.GONE);
        } else {
            img.setVisibility(View.VISIBLE);
            AdPlaceholders.setPlaceholderIcon(img);
            ImageLoader.load(img, url);
        }
    }

    private void setView(View rootView, int viewId, View view) {
        if (viewId <= 0 || view == null) return;

        // The slot's existing children are cleared and the view is removed from any old parent, so
        // a second render replaces views instead of stacking them.
        ViewGroup parent = rootView.findViewById(viewId);
        parent.removeAllViews();
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        parent.addView(view);
    }
}
