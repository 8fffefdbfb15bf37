/*
 * Wraps a Baidu-SDK native ad object behind the BaseNativeAd contract. loadAd builds that object
 * from the numeric placement id, attaches a callback that relays load, error and click events to
 * the shared listener, and then starts the request. destroy releases the object and drops it. The
 * other accessors first check that the object exists and that its a() returns true, and return
 * null or false otherwise, so they only yield data after onLoaded.
 */
package com.cydelor.ad.nativead;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.duapps.ad.a_2;
import com.duapps.ad.c;
import com.duapps.ad.f;
import com.cydelor.ad.AdLoadError;
import com.cydelor.ad.AdPlaceholders;
import com.cydelor.ad.util.DebugLog;
import com.cydelor.ad.util.ImageLoader;
import com.cydelor.common.utils.CollectionUtils;

/**
 * {@linkplain BaseNativeAd} implementation for Baidu.
 */
public class BaiduNativeAd extends BaseNativeAd {

	/**
	 * Null until loadAd runs and again after destroy; every method checks it before use.
	 */
	private f nativeAd;

	public BaiduNativeAd(Context context, String placementId) {
		super(context, placementId);
	}
	
	@Override
    public void loadAd() {
        DebugLog.logDebug("NativeAdBaidu loadAd PlacementId: %s", placementId);
        // placementId must be a decimal int string such as "12345"; "abc", or a number beyond int
        // range, throws and ends the load with INVALID_PLACEMENT_ID, leaving nativeAd as it was.
        int id = -1;
        try {
            id = Integer.parseInt(placementId);
        } catch (NumberFormatException e) {
            if (listener != null) {
            	listener.onError(AdLoadError.INVALID_PLACEMENT_ID);
            }
            return;
        }
        nativeAd = new f(context, id);
		nativeAd.a(new c() {

			@Override
			public void a(f ad) {
				if(listener != null){
					listener.onLoaded(BaiduNativeAd.this);
				}
			}

			@Override
			public void a(f ad, a_2 error) {
				if(listener != null){
					// The SDK error's a() and b() values are copied into the two AdLoadError
					// fields.
					listener.onError(new AdLoadError(error.a(), error.b()));
				}
			}

			@Override
			public void onClick(f ad) {
				if(listener != null){
					listener.onClicked(BaiduNativeAd.this);
				}
			}
			
		});
		
		// The request starts only after the callback is attached, so the callback is in place
		// before any result can be reported.
		nativeAd.c();
    }

	@Override
	public void destroy() {
		if(nativeAd != null){
			nativeAd.b();
			nativeAd.d();
			// With the field cleared, isAdLoaded returns false and every getter returns null from
			// here on.
			nativeAd = null;
		}
	}

	@Override
	public boolean isAdLoaded() {
		return nativeAd != null && nativeAd.a();
	}

	@Override
	public void bindViews(final NativeAdViewHolder holder) {
		if(nativeAd == null || !nativeAd.a() || holder == null || CollectionUtils.isEmpty(holder.clickViews)){
			return;
		}
		
		// only the first view is registered; clicks on the others are forwarded to it
		nativeAd.a(holder.clickViews.get(0));
		View.OnClickListener clickListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				holder.clickViews.get(0).callOnClick();
			}
		};
		// Starting at 1 leaves the first view's own click handling untouched, which the forwarding
		// relies on.
		for(int i = 1; i < holder.clickViews.size(); i++){
			holder.clickViews.get(i).setOnClickListener(clickListener);
		}
	}

    @Override
    public String getIconUrl() {
        if (nativeAd == null || !nativeAd.a()) return null;
        return nativeAd.g();
    }
    
    @Override
    public String getTitle() {
        if (nativeAd == null || !nativeAd.a()) return null;
        return nativeAd.e();
    }

    @Override
    public String getCallToAction() {
        if (nativeAd == null || !nativeAd.a()) return null;
        return nativeAd.i();
    }

    @Override
    public String getDescription() {
        if (nativeAd == null || !nativeAd.a()) return null;
        return nativeAd.f();
    }

	@Override
	public View createMediaView() {
		if (nativeAd == null || !nativeAd.a())
			return null;
		// The media view is a plain ImageView stretched with FIT_XY that shows the placeholder
		// until ImageLoader fills it from the URL returned by h().
		ImageView imageView = new ImageView(context);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		AdPlaceholders.setPlaceholderImage(imageView);
		ImageLoader.load(imageView, nativeAd.h());
		return imageView;
	}

	@Override
	public View createAdView() {
		// Returns null in every case, so this channel supplies no separate ad view.
		if (nativeAd == null || !nativeAd.a())
			return null;
		return null;
	}
}
