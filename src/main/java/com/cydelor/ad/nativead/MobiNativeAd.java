/*
 * Adapts a Mobi native ad to the shared native ad interface. loadAd requests an ad for the
 * placement and keeps the first returned item, whose fields then back the title, description,
 * icon, cover and call-to-action getters. bindViews registers the holder's root and click views
 * with the request object, and createMediaView builds an image view showing the cover. SDK load,
 * error, click and show callbacks are forwarded to the listener. destroy drops the item and
 * destroys the request object.
 */
package com.cydelor.ad.nativead;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.mobi.sdk.AD;
import com.mobi.sdk.ADError;
import com.mobi.sdk.ADNatived;
import com.mobi.sdk.NativedADListener;
import com.cydelor.ad.AdLoadError;
import com.cydelor.ad.AdPlaceholders;
import com.cydelor.ad.util.DebugLog;
import com.cydelor.ad.util.ImageLoader;

import java.util.List;

public class MobiNativeAd extends BaseNativeAd {
	ADNatived nativeAd;
	AD adData;

	public MobiNativeAd(Context context, String placementId) {
		super(context, placementId);
	}

	@Override
	public void loadAd() {
		nativeAd = new ADNatived(context, placementId, 1);
		nativeAd.loadAd(new NativedADListener() {
			@Override
			public void onLoaded(List<AD> ads, String placementId) {
				// Only the first returned item is kept; holding it is what makes isAdLoaded true.
				adData = ads.get(0);
				if (listener == null) {
					DebugLog.logDebug("NativeAdAltaMob", "mAdListener == null");
					return;
				}
				listener.onLoaded(MobiNativeAd.this);
			}

			@Override
			public void onError(ADError adError, String placementId) {
				if (listener != null) {
					if (adError != null) {
						// A missing SDK error is still reported, with code -1 and a generic
						// message, so a set listener always hears of the failure.
						listener.onError(new AdLoadError(adError.errorCode, adError.error));
					} else {
						listener.onError(new AdLoadError(-1, "native ad load error"));
					}
				} else {
					DebugLog.logDebug("NativeAdAltaMob", "mAdListener == null");
				}
			}

			@Override
			public void onClick(AD ad, String placementId) {
				if (listener == null) {
					DebugLog.logDebug("NativeAdAltaMob", "mAdListener == null");
					return;
				}
				listener.onClicked(MobiNativeAd.this);
			}

			@Override
			public void onShowed(AD ad, String placementId) {
				if (listener == null) {
					DebugLog.logDebug("NativeAdAltaMob", "mAdListener == null");
					return;
				}
				listener.onShown(MobiNativeAd.this);
			}
		});
	}

	@Override
	public void destroy() {
		if (adData != null) {
			adData = null;
		}
		if (nativeAd != null) {
			nativeAd.destroy();
			nativeAd = null;
		}
	}

	@Override
	public boolean isAdLoaded() {
		return adData != null;
	}

	@Override
	public void bindViews(NativeAdViewHolder holder) {
		// With no holder, or an empty click-view list, neither the root view nor the click views
		// are registered.
		if (holder == null || holder.clickViews.size() == 0) {
			return;
		}
		if (adData != null && nativeAd != null) {
			nativeAd.registerViewForInteraction(adData,holder.rootView);
			nativeAd.registerViewForInteraction(adData, holder.clickViews);
		}
	}

	@Override
	public String getIconUrl() {
		if (adData == null) {
			return null;
		}
		return adData.getIcon_url();
	}

	public String getCoverUrl() {
		if (adData == null) {
			return null;
		}
		return adData.getCover_url();
	}

	@Override
	public String getTitle() {
		if (adData == null) {
			return null;
		}
		return adData.getTitle();
	}

	@Override
	public String getCallToAction() {
		if (adData == null) {
			return null;
		}
		return adData.getAdAction();
	}

	@Override
	public String getDescription() {
		if (adData == null) {
			return null;
		}
		// The description may contain HTML markup and is converted to plain text, so "<b>Sale</b>"
		// becomes "Sale".
		return Html.fromHtml(adData.getDesc()).toString();
	}

	@Override
	public View createMediaView() {
		if (adData == null) {
			return null;
		}
		String coverUrl = getCoverUrl();
		if (TextUtils.isEmpty(coverUrl)) {
			return null;
		}
		ImageView imageView = new ImageView(context);
		// The placeholder is set before the cover is requested, so the view shows it until the
		// image arrives. FIT_XY stretches the cover to the view's bounds.
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		AdPlaceholders.setPlaceholderImage(imageView);
		ImageLoader.load(imageView, coverUrl);
		return imageView;
	}

	@Override
	public View createAdView() {
		// Returns null whether or not an ad is loaded; no ready-made ad view is offered.
		if (adData == null) {
			return null;
		}
		return null;
	}
}
