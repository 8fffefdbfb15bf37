/*
 * Wraps a MoPub banner view behind the shared banner interface. load builds a fresh view for the
 * placement and starts its request. The view's callbacks set the loaded flag and pass load,
 * failure, click and expand events to the listener. getView hands out the view for display, and
 * destroy tears it down on the view's message queue.
 */
package com.cydelor.ad.bannerad;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;
import com.cydelor.ad.AdLoadError;

public class MoPubBannerAd extends BannerAdBase {

	private MoPubView adView;
	private boolean loaded = false;

	MoPubBannerAd(Context context, String placementId) {
		super(context, placementId);
	}

	@Override
	public void load() {
		// With no placement id, load returns before resetting loaded or building a view, so
		// isLoaded keeps its previous value and the listener hears nothing.
		if (TextUtils.isEmpty(placementId)) {
			return;
		}
		loaded = false;
		adView = new MoPubView(context, null);
		adView.setAdUnitId(placementId);
		adView.setBannerAdListener(new MoPubView.BannerAdListener() {
			@Override
			public void onBannerLoaded(MoPubView banner) {
				loaded = true;
				listener.onLoaded(MoPubBannerAd.this);
			}

			@Override
			public void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode) {
				// Failures carry code -1, with the SDK error's text as the message.
				listener.onError(new AdLoadError(-1, errorCode.toString()));
			}

			@Override
			public void onBannerClicked(MoPubView banner) {
				listener.onClicked(MoPubBannerAd.this);
			}

			@Override public void onBannerExpanded(MoPubView banner) {
				if (listener != null) {
					listener.onShown(MoPubBannerAd.this);
				}
			}

			@Override public void onBannerCollapsed(MoPubView banner) {
			}
		});
		adView.loadAd();
	}

	@Override
	public void destroy() {
		if (adView != null) {
			// Teardown runs later on the view's message queue, and the fields are cleared inside
			// that task, so isLoaded still reports true until it runs.
			adView.post(new Runnable() {
				@Override
				public void run() {
					if (adView != null) {
						adView.destroy();
					}
					adView = null;
					loaded = false;
				}
			});
		}
	}

	@Override
	public View getView() {
		if (adView != null && adView.getParent() != null) {
			((ViewGroup) adView.getParent()).removeAllViews();
		}
		return adView;
	}

	@Override
	public boolean isLoaded() {
		return loaded;
	}
}
