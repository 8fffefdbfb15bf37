/*
 * Wraps a MobPower banner view behind the shared banner interface. load creates a view for the
 * placement, installs a listener whose callbacks set the loaded flag and forward events, then
 * calls the view's a(). getView returns the view for display, and destroy calls b() on the view's
 * message queue before clearing the fields.
 */
package com.cydelor.ad.bannerad;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.mobpower.componentad.banner.api.BannerAdView;
import com.cydelor.ad.AdLoadError;

public class MobPowerBannerAd extends BannerAdBase {

	private BannerAdView adView;
	private boolean loaded = false;

	MobPowerBannerAd(Context context, String placementId) {
		super(context, placementId);
	}

	@Override
	public void load() {
		loaded = false;
		adView = new BannerAdView(context, placementId);
		// Of the overridden callbacks, a() marks the ad loaded, b() reports a show, c() a click
		// and a(int) an error carrying the code. d() and installedCallback do nothing.
		adView.setAdListener(new com.mobpower.componentad.banner.api.a() {
			@Override
			public void a() {
				loaded = true;
				if (listener != null) {
					listener.onLoaded(MobPowerBannerAd.this);
				}
			}


			@Override
			public void b() {
				if (listener != null) {
					listener.onShown(MobPowerBannerAd.this);
				}

			}

			@Override
			public void c() {
				if (listener != null) {
					listener.onClicked(MobPowerBannerAd.this);
				}

			}

			@Override
			public void d() {
			}

			@Override
			public void installedCallback() {
			}

			@Override
			public void a(int errorCode) {
				listener.onError(new AdLoadError(errorCode, "mp load err, code = " + errorCode));
			}

		});
		adView.a();

	}

	@Override
	public void destroy() {

		if (adView != null) {
			adView.post(new Runnable() {
				@Override
				public void run() {
					if (adView != null) {
						adView.b();
					}
					adView = null;
					loaded = false;
				}
			});
		}
	}

	@Override
	public View getView() {
		// Clearing the old parent's children detaches the view so the caller can add it to a new
		// container; any sibling views in that parent are removed too.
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
