/*
 * Wraps an InMobiNative ad behind BaseNativeAd. loadAd parses the placement id as a long, resets
 * the filled flag and builds the ad with a listener. That listener sets filled on success and
 * passes success, failure and click to the shared listener; the other callbacks do nothing.
 * isAdLoaded needs both the ad object and filled, while the getters and createMediaView check only
 * that the object exists. createMediaView asks the SDK for a primary view sized to the width set
 * through setWidth or, when none was set, to the screen width.
 */
package com.cydelor.ad.nativead;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiNative;
import com.cydelor.ad.AdLoadError;
import com.cydelor.ad.util.DebugLog;
import com.cydelor.common.utils.ScreenUtils;

public class InMobiNativeAd extends BaseNativeAd{

	/**
	 * Package-private; replaced on each loadAd and cleared by destroy.
	 */
	InMobiNative nativeAd ;
	/**
	 * True only after this ad's onAdLoadSucceeded; read by isAdLoaded.
	 */
	private boolean filled = false;

	public InMobiNativeAd(Context context,String placementId){
		super(context,placementId);
	}

	@Override
	public void loadAd() {
		DebugLog.logDebug("nativeAd inMobi loadAd PlacementId: %s", placementId);
		// A placement id that does not parse stops loading; a listener gets INVALID_PLACEMENT_ID.
		Long placementLong = 0l;

		try {
			// A value such as "1234567890123" fits a long and is accepted, while a non-numeric
			// string throws.
			placementLong = Long.parseLong(placementId);
		} catch (NumberFormatException e) {
			if (listener != null) {
				listener.onError(AdLoadError.INVALID_PLACEMENT_ID);
			}
			return;
		}

		// The new ad holds nothing until its own load succeeds.
		filled = false;

		nativeAd = new InMobiNative(context, placementLong, new InMobiNative.NativeAdListener() {

			@Override
			public void onAdLoadSucceeded(@NonNull InMobiNative inMobiNative) {
				DebugLog.logDebug("nativeAd inMobi load success,placementId : %s",placementId);
				filled = true;
				if(listener != null) {
					listener.onLoaded(InMobiNativeAd.this);
				}
			}

			@Override
			public void onAdLoadFailed(@NonNull InMobiNative inMobiNative, @NonNull InMobiAdRequestStatus inMobiAdRequestStatus) {
				// The SDK's status message is only logged; listeners receive the generic
				// LOAD_FAILED.
				DebugLog.logDebug("nativeAd inMobi placementId : %s load fail : %s ",placementId,inMobiAdRequestStatus.getMessage());
				if(listener != null){
					listener.onError(AdLoadError.LOAD_FAILED);
				}
			}

			@Override
			public void onAdFullScreenDisplayed(InMobiNative inMobiNative) {
			}

			@Override
			public void onAdFullScreenDismissed(InMobiNative inMobiNative) {
			}

			@Override
			public void onUserWillLeaveApplication(InMobiNative inMobiNative) {
			}

			@Override
			public void onAdFullScreenWillDisplay(InMobiNative inMobiNative) {
			}

			@Override
			public void onAdImpressed(@NonNull InMobiNative inMobiNative) {
			}

			@Override
			public void onAdClicked(@NonNull InMobiNative inMobiNative) {
				DebugLog.logDebug("nativeAd inMobi clicked ,placementId : %s",placementId);
				if(listener != null) {
					listener.onClicked(InMobiNativeAd.this);
				}
			}

			@Override
			public void onMediaPlaybackComplete(@NonNull InMobiNative inMobiNative) {
			}

			@Override
			public void onAdStatusChanged(@NonNull InMobiNative inMobiNative) {
			}
		});
		// load is called after the listener has been given to the constructor, so every result
		// reaches it.
		nativeAd.load();
	}

	@Override
	public void destroy() {
		if(nativeAd != null){
			// Dropping the reference makes isAdLoaded false and every getter return null.
			nativeAd = null;
		}
	}

	@Override
	public boolean isAdLoaded() {
		return nativeAd != null && filled;
	}

	@Override
	public void bindViews(final NativeAdViewHolder holder) {
		if(nativeAd == null || holder == null || holder.clickViews.size() == 0){
			return;
		}
		// clicks on the views after the first one open the landing page
		View.OnClickListener clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// One SDK call both reports the click to InMobi and opens the landing page.
				nativeAd.reportAdClickAndOpenLandingPage();
			}
		};
		// Starting at 1 leaves any listener on the first click view in place.
		for(int i = 1; i < holder.clickViews.size(); i++){
			holder.clickViews.get(i).setOnClickListener(clickListener);
		}
	}

	@Override
	public String getIconUrl() {
		if (nativeAd == null) {
			return null;
		}

		return nativeAd.getAdIconUrl();
	}

	@Override
	public String getTitle() {
		if (nativeAd == null) {
			return null;
		}

		return nativeAd.getAdTitle();
	}

	@Override
	public String getCallToAction() {
		if (nativeAd == null) {
			return null;
		}

		return nativeAd.getAdCtaText();
	}

	@Override
	public String getDescription() {
		if (nativeAd == null) {
			return null;
		}

		return nativeAd.getAdDescription();
	}

	@Override
	public View createMediaView() {
		if (nativeAd == null) {
			return null;
		}
		ImageView primaryView = new ImageView(context);
		FrameLayout view = new FrameLayout(context);
		// The frame fills its parent and is handed to the SDK as the parent for the primary view.
		view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		// A positive width from setWidth wins; with width 0, ScreenUtils' screen width is used, so
		// a screen width of 1080 is passed on as 1080.
		if (width > 0) {
			return nativeAd.getPrimaryViewOfWidth(context, primaryView, view, width);
		} else {
			DebugLog.logDebug("the Screen Width is %d",ScreenUtils.getScreenWidth(context));
			return nativeAd.getPrimaryViewOfWidth(context, primaryView, view,
					ScreenUtils.getScreenWidth(context));
		}
	}

	@Override
	public View createAdView() {
		// Returns null in every case, so this channel supplies no separate ad view.
		if (nativeAd == null) {
			return null;
		}
		return null;
	}
}
