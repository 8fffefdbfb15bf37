/*
 * Wraps a myTarget banner view behind the shared banner interface. load parses the placement id as
 * a numeric slot, initialises the view with it, installs a listener and starts the request. A
 * successful load reports loaded and shown together, then starts the view. No-ad and click
 * callbacks are forwarded, and destroy tears the view down on its message queue.
 */
package com.cydelor.ad.bannerad;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.my.target.ads.MyTargetView;
import com.cydelor.ad.AdLoadError;
import com.cydelor.ad.util.DebugLog;

public class MyTargetBannerAd extends BannerAdBase {

	private MyTargetView adView;
	private boolean loaded = false;

	public MyTargetBannerAd(Context context, String placementId) {
		super(context, placementId);
	}

	@Override
	public void load() {
		if (TextUtils.isEmpty(placementId)) {
			return;
		}

		loaded = false;
		this.adView = new MyTargetView(context);
		int slotId = -1;
		// A placement id that is not an integer, such as "abc", reports INVALID_PLACEMENT_ID and
		// returns before init. A new view has already been stored in adView by then.
		try {
			slotId = Integer.parseInt(placementId);
		} catch (NumberFormatException e) {
			if (listener != null) {
				listener.onError(AdLoadError.INVALID_PLACEMENT_ID);
			}
			return;
		}
		adView.init(slotId);
		adView.setListener(new MyTargetView.MyTargetViewListener() {
			@Override
			public void onLoad(MyTargetView myTargetView) {
				DebugLog.logDebug("banner target load success ,placementId : %s", placementId);
				if (listener != null) {
					listener.onLoaded(MyTargetBannerAd.this);
					// The listener has no separate display callback, so shown is reported together
					// with loaded, just before the view is started.
					listener.onShown(MyTargetBannerAd.this);
				}
				loaded = true;
				myTargetView.start();
			}

			@Override
			public void onNoAd(String reason, MyTargetView myTargetView) {
				DebugLog.logDebug(" banner target load fail :%s ,placementId : %s", reason, placementId);
				if (listener != null) {
					// The failure reuses the LOAD_FAILED code but carries the SDK's own reason
					// text.
					listener.onError(new AdLoadError(AdLoadError.LOAD_FAILED.code, reason));
				}

			}

			@Override
			public void onClick(MyTargetView myTargetView) {
				DebugLog.logDebug(" banner target clicked ,placementId : %s", placementId);
				if (listener != null) {
					listener.onClicked(MyTargetBannerAd.this);
				}
			}
		});
		adView.load();
	}

	@Override
	public void destroy() {
		if (adView != null) {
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
