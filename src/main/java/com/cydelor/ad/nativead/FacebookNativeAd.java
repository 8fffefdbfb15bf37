/*
 * Adapts the Facebook Audience Network NativeAd to BaseNativeAd. loadAd creates the ad for the
 * placement id and registers a listener that passes errors, loads, clicks and logged impressions
 * to the shared listener. destroy unregisters the views and destroys the ad. Once the ad is
 * loaded, bindViews registers the holder's root, media, icon and click views with the SDK. The
 * getters and view factories return null until isAdLoaded is true. createMediaView supplies the
 * MediaView that bindViews later expects as the first child of the main image container, and
 * createAdView builds the AdChoices badge.
 */
package com.cydelor.ad.nativead;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;
import com.cydelor.ad.AdLoadError;
import com.cydelor.ad.util.DebugLog;
import com.cydelor.ad.util.DensityUtils;
import com.cydelor.common.utils.CollectionUtils;

/**
 * {@linkplain BaseNativeAd} implementation for Facebook.
 */
public class FacebookNativeAd extends BaseNativeAd {

	/**
	 * Replaced on every loadAd and cleared by destroy.
	 */
	private NativeAd nativeAd;
	
	/**
	 * Constructs an instance of {@linkplain FacebookNativeAd}.
	 * 
	 * @param context the context from which the ad is requested
	 * @param placementId the place id used to load ad
	 */
	public FacebookNativeAd(Context context, String placementId) {
		super(context, placementId);
	}

	@Override
	public void loadAd() {
		DebugLog.logDebug("NativeAdFacebook loadAd PlacementId: %s", placementId);
		nativeAd = new NativeAd(context, placementId);
		nativeAd.setAdListener(new NativeAdListener() {
			
			@Override
			public void onError(Ad ad, AdError error) {
				// The SDK's error code and message are copied into AdLoadError unchanged.
				listener.onError(new AdLoadError(error.getErrorCode(), error.getErrorMessage()));
			}
			
			@Override
			public void onAdLoaded(Ad ad) {
				listener.onLoaded(FacebookNativeAd.this);
			}
			
			@Override
			public void onAdClicked(Ad ad) {
				listener.onClicked(FacebookNativeAd.this);
			}

            @Override
            public void onLoggingImpression(Ad ad) {
                if (listener != null) {
                    // A logged impression is what reports this ad as shown.
                    listener.onShown(FacebookNativeAd.this);
                }
            }

            @Override
            public void onMediaDownloaded(Ad ad) {
                
            }
        });
		// The request starts only after the listener is set, so no callback is missed.
		nativeAd.loadAd();
	}

	@Override
	public void destroy() {
		if(nativeAd != null){
			// The views are unregistered before the ad is destroyed, so the SDK stops handling
			// clicks on them.
			nativeAd.unregisterView();
			nativeAd.destroy();
			nativeAd = null;
		}
	}

	@Override
	public boolean isAdLoaded() {
		return nativeAd != null && nativeAd.isAdLoaded();
	}

	@Override
	public void bindViews(final NativeAdViewHolder holder) {
		if(nativeAd == null || !nativeAd.isAdLoaded() || holder == null || CollectionUtils.isEmpty(holder.clickViews)){
			return;
		}
		try{
			// Both lookups use ids from the holder; the container's first child is cast to
			// MediaView, so the container must hold the view from createMediaView at index 0.
			ImageView iconView = holder.rootView.findViewById(holder.iconId);
			FrameLayout container = holder.rootView.findViewById(holder.mainImageId);
			MediaView mediaView = (MediaView) container.getChildAt(0);
			nativeAd.registerViewForInteraction(holder.rootView, mediaView, iconView, holder.clickViews);
		}catch (NullPointerException e){
			// views missing from the layout end up here
			e.printStackTrace();
		}
		View.OnClickListener clickListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clicks on the other click views are replayed on the first one.
				holder.clickViews.get(0).callOnClick();
			}
		};
		// Index 0 is skipped because it is the target of the forwarding.
		for(int i = 1; i < holder.clickViews.size(); i++){
	            // the media view gets no forwarding listener
	            if (holder.clickViews.get(i).getId() == holder.mainImageId) {

	            	holder.clickViews.get(i).setOnClickListener(null);
	            } else {
	            	holder.clickViews.get(i).setOnClickListener(clickListener);
	            }
		}
	}
	
	@Override
    public String getIconUrl() {
        if (nativeAd == null || !nativeAd.isAdLoaded()) return null;
        // Once loaded, the icon URL is always empty; the icon reaches the screen only through the
        // iconView passed to registerViewForInteraction.
        return "";
    }
    
    @Override
    public String getTitle() {
        if (nativeAd == null || !nativeAd.isAdLoaded()) return null;
        // The advertiser name serves as the title.
        return nativeAd.getAdvertiserName();
    }

    @Override
    public String getCallToAction() {
        if (nativeAd == null || !nativeAd.isAdLoaded()) return null;
        return nativeAd.getAdCallToAction();
    }

    @Override
    public String getDescription() {
        if (nativeAd == null || !nativeAd.isAdLoaded()) return null;
        return nativeAd.getAdBodyText();
    }

	@Override
	public View createMediaView() {
		if (nativeAd == null || !nativeAd.isAdLoaded())
			return null;
		// Each call returns a new MediaView; bindViews finds it as the first child of the main
		// image container.
		return new MediaView(context);
	}

	@Override
	public View createAdView() {
		if (nativeAd == null || !nativeAd.isAdLoaded())
			return null;
		AdChoicesView view = new AdChoicesView(context, nativeAd, true);
		// The badge's layout params are set from 15 (height) and 20 (width) passed through
		// DensityUtils.dpToPx, and the loop below sets the text size of any direct TextView child
		// to 8.
		view.getLayoutParams().height = DensityUtils.dpToPx(context, 15);
		view.getLayoutParams().width = DensityUtils.dpToPx(context, 20);
		for (int i = 0; i < view.getChildCount(); i++) {
			if (view.getChildAt(i) instanceof TextView) {
				((TextView) view.getChildAt(i)).setTextSize(8);
			}
		}
		return view;
	}
}
