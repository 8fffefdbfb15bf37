/*
 * Loads a Google AdMob native ad that may arrive as either a content ad or an app-install ad, and
 * exposes whichever arrived through BaseNativeAd. loadAd requests both formats with one AdLoader
 * and reports failures, opens and impressions through the shared listener. The caller must call
 * createAdView before bindViews. createAdView builds and stores the wrapper view for the loaded
 * format, and bindViews only fills a wrapper that exists. bindViews maps the holder's headline,
 * body, call-to-action, icon and media views into that wrapper and then attaches the ad. The text
 * and icon getters prefer the content ad and fall back to the install ad.
 */
package com.cydelor.ad.nativead;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAd.Image;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.cydelor.ad.AdLoadError;
import com.cydelor.ad.util.DebugLog;
import com.cydelor.ad.util.DensityUtils;

/**
 * {@linkplain BaseNativeAd} implementation for Google.
 */
public class GoogleNativeAd extends BaseNativeAd {
    /**
     * Set by the matching load callback in loadAd; both being null means nothing has loaded.
     */
    private NativeContentAd contentAd;
    /**
     * Created only by createAdView; bindViews skips a format whose wrapper view is still null.
     */
    private NativeContentAdView contentAdView;
    private NativeAppInstallAd installAd;
    private NativeAppInstallAdView installAdView;

	/**
	 * Constructs an instance of {@linkplain GoogleNativeAd}.
	 * 
	 * @param context the context from which the ad is requested
	 * @param placementId the place id used to load ad
	 */
	public GoogleNativeAd(Context context, String placementId) {
		super(context, placementId);
	}

	@Override
	public void loadAd() {
		DebugLog.logDebug("NativeAdGoogle loadAd PlacementId: %s", placementId);
		AdLoader.Builder builder = new AdLoader.Builder(context, placementId);
		// Both formats are requested. Whichever arrives sets its field and reports loaded, without
		// a null check on listener. The impression comes from the ad listener once shown.
		builder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
			
			@Override
			public void onAppInstallAdLoaded(NativeAppInstallAd ad) {
				DebugLog.logDebug("NativeAdGoogle onAppInstallAdLoaded");
				installAd = ad;
				listener.onLoaded(GoogleNativeAd.this);
			}
		});
		builder.forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
			
			@Override
			public void onContentAdLoaded(NativeContentAd ad) {
				DebugLog.logDebug("NativeAdGoogle onContentAdLoaded");
				contentAd = ad;
				listener.onLoaded(GoogleNativeAd.this);
			}
		});
		builder.withAdListener(new AdListener() {

					@Override
					public void onAdFailedToLoad(int errorCode) {
						super.onAdFailedToLoad(errorCode);
						// This callback gives only a code, so the error carries an empty message.
						listener.onError(new AdLoadError(errorCode, ""));
					}

					@Override
					public void onAdOpened() {
						super.onAdOpened();
						// An opened ad is reported to the listener as a click.
						listener.onClicked(GoogleNativeAd.this);
					}

					@Override
					public void onAdImpression() {
						listener.onShown(GoogleNativeAd.this);
					}
				});
		AdLoader loader = builder.build();
		// Sends a default request with no extra options.
		loader.loadAd(new AdRequest.Builder().build());
	}

	@Override
	public void destroy() {
		if(contentAd != null){
			contentAd.destroy();
		}
		if(installAd != null){
			installAd.destroy();
		}
	}

	@Override
	public boolean isAdLoaded() {
		// Either format having arrived counts as loaded.
		return contentAd != null || installAd != null;
	}

	@Override
	public void bindViews(final NativeAdViewHolder holder) {
		if (contentAd != null && contentAdView != null) {
			// Ids of 0 or below are skipped, leaving that slot of the wrapper unset.
			if (holder.headlineId > 0) {
				contentAdView.setHeadlineView(holder.rootView.findViewById(holder.headlineId));
			}
			if (holder.bodyId > 0) {
				contentAdView.setBodyView(holder.rootView.findViewById(holder.bodyId));
			}
			if (holder.callToActionId > 0) {
				contentAdView.setCallToActionView(holder.rootView.findViewById(holder.callToActionId));
			}
			if (holder.iconId > 0) {
				// Content ads expose a logo, so the holder's icon view is bound as the logo here,
				// while the install branch binds it as the icon.
				contentAdView.setLogoView(holder.rootView.findViewById(holder.iconId));
			}
			if (holder.mainImageId > 0) {
				// The main image container is cast to ViewGroup, and its first child is used only
				// if it is a MediaView, such as the one from createMediaView.
				View child = ((ViewGroup)holder.rootView.findViewById(holder.mainImageId)).getChildAt(0);
				if (child instanceof MediaView) {
					contentAdView.setMediaView((MediaView) child);
				}
			}
			// setNativeAd comes last so the asset views are registered before the ad is attached.
			contentAdView.setNativeAd(contentAd);
		}
		
		if (installAd != null && installAdView != null) {
			if (holder.headlineId > 0) {
				installAdView.setHeadlineView(holder.rootView.findViewById(holder.headlineId));
			}
			if (holder.bodyId > 0) {
				installAdView.setBodyView(holder.rootView.findViewById(holder.bodyId));
			}
			if (holder.callToActionId > 0) {
				installAdView.setCallToActionView(holder.rootView.findViewById(holder.callToActionId));
			}
			if (holder.iconId > 0) {
				installAdView.setIconView(holder.rootView.findViewById(holder.iconId));
			}
			if (holder.mainImageId > 0) {
				View child = ((ViewGroup)holder.rootView.findViewById(holder.mainImageId)).getChildAt(0);
				if (child instanceof MediaView) {
					installAdView.setMediaView((MediaView) child);
				}
			}
			installAdView.setNativeAd(installAd);
		}
	}

	@Override
	public String getIconUrl() {
		Image image = null;
		// The content ad's logo is tried first, then the install ad's icon; with neither image
		// present the result is null.
		if (contentAd != null && contentAd.getLogo() != null) {
			image = contentAd.getLogo();
		} else if (installAd != null && installAd.getIcon() != null) {
			image = installAd.getIcon();
		}
		return image == null ? null : image.getUri().toString();
	}

	@Override
	public String getTitle() {
		CharSequence chars = null;
		// An empty headline counts as missing: a content ad with an empty headline falls through
		// to the install ad's headline, if there is one.
		if (contentAd != null && !TextUtils.isEmpty(contentAd.getHeadline())) {
			chars = contentAd.getHeadline();
		} else if (installAd != null && !TextUtils.isEmpty(installAd.getHeadline())) {
			chars = installAd.getHeadline();
		}
		return chars == null ? null : chars.toString();
	}

	@Override
	public String getCallToAction() {
		CharSequence chars = null;
		if (contentAd != null && !TextUtils.isEmpty(contentAd.getCallToAction())) {
			chars = contentAd.getCallToAction();
		} else if (installAd != null && !TextUtils.isEmpty(installAd.getCallToAction())) {
			chars = installAd.getCallToAction();
		}
		return chars == null ? null : chars.toString();
	}

	@Override
	public String getDescription() {
		CharSequence chars = null;
		if (contentAd != null && !TextUtils.isEmpty(contentAd.getBody())) {
			chars = contentAd.getBody();
		} else if (installAd != null && !TextUtils.isEmpty(installAd.getBody())) {
			chars = installAd.getBody();
		}
		return chars == null ? null : chars.toString();
	}

	@Override
	public View createMediaView() {
		if (contentAd != null || installAd != null) {
			// The same kind of MediaView is returned for either format.
			return new MediaView(context);
		}
		return null;
	}

	@Override
	public View createAdView() {
		// We can only create one ad view at a time.
		if (contentAd != null) {
			contentAdView = new NativeContentAdView(context);
			// The wrapper gets FrameLayout params built from 50 (width) and 15 (height) passed
			// through DensityUtils.dpToPx.
			contentAdView.setLayoutParams(new FrameLayout.LayoutParams(DensityUtils.dpToPx(context, 50), 
					DensityUtils.dpToPx(context, 15)));
			return contentAdView;
		} else if (installAd != null) {
			installAdView = new NativeAppInstallAdView(context);
			installAdView.setLayoutParams(new FrameLayout.LayoutParams(DensityUtils.dpToPx(context, 50), 
					DensityUtils.dpToPx(context, 15)));
			return installAdView;
		}
		return null;
	}

}
