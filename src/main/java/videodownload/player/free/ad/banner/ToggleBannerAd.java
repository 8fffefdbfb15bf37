/*
 * Manages one 320x50 banner view for ad id 558 that is placed in a given RelativeLayout and can be
 * shown or hidden by changing that container's visibility. The constructor starts a load at once.
 * The listener updates the loaded and loading flags and, on success, sends message 36868 to the
 * supplied Handler; attachToContainer and getAdView do nothing useful until then. destroy frees
 * the view and clears both flags, so the next loadAd creates a new view.
 */
package videodownload.player.free.ad.banner;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.bumptech.glide.util.Util;
import com.cydelor.ad.Ad;
import com.cydelor.ad.bannerad.AdSize;
import com.cydelor.ad.bannerad.AdView;
import com.cydelor.ad.util.DensityUtils;
import com.cydelor.ad.AdLoadError;
import com.cydelor.ad.AdListener;

public class ToggleBannerAd {

    protected Handler handler = null;
    protected RelativeLayout container = null;
    protected AdView adView = null;
    protected Activity activity;

    /**
     * Only a successful load sets it and only destroy clears it, so a failed reload after a
     * success still reports loaded.
     */
    private boolean loaded = false;
    private boolean loading = false;

    public ToggleBannerAd(Activity activity, Handler handler, RelativeLayout container) {
        this.activity = activity;
        this.handler = handler;
        this.container = container;
        createAdView();
    }

    protected void createAdView() {
        adView = new AdView(activity, 558, AdSize.BANNER_320_50);
        adView.setAdSize(AdSize.BANNER_320_50);
        adView.setAdListener(new AdListener() {
            @Override
            public void onLoaded(Ad nativeAd) {
                loaded = true;
                loading = false;
                // The owner hears of success only through this Handler message.
                handler.sendEmptyMessage(36868);
            }

            @Override
            public void onError(AdLoadError erroCode) {
                // loaded is not touched, so canLoad becomes true again only if no earlier load
                // succeeded.
                loading = false;
            }

            @Override
            public void onClicked(Ad nativeAd) {

            }

            @Override
            public void onShown(Ad nativeAd) {

            }
        });
        loadAd();
    }

    public boolean isLoaded() {
        return loaded;
    }

    public boolean canLoad() {
        return !loaded && !loading;
    }

    /**
     * With a destroyed view, createAdView builds a new one and calls loadAd itself, which then
     * takes the first branch.
     */
    public void loadAd() {
        if (adView != null) {
            loading = true;
            adView.loadAd();
        } else {
            createAdView();
        }
    }

    public void destroy() {
        if (adView != null) {
            adView.destroy();
            adView = null;
        }
        loading = false;
        loaded = false;
        // View layout must change on the main thread, so calls from other threads are posted to
        // the supplied Handler.
        if (Util.isOnMainThread()) {
            adjustTopMargin();
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    adjustTopMargin();
                }
            });
        }
    }

    protected void adjustTopMargin() {
        if (container == null) return;
        // The cast requires the container's parent to be a RelativeLayout; any other parent makes
        // it throw ClassCastException.
        RelativeLayout.LayoutParams params = (android.widget.RelativeLayout.LayoutParams) container.getLayoutParams();
        params.topMargin = DensityUtils.dpToPx(activity, 5.0F);
        container.setLayoutParams(params);
    }

    /**
     * Only visibility changes: the banner stays attached and loaded, and hide uses GONE so the
     * container takes no layout space.
     */
    public void show() {
        if (container != null) {
            container.setVisibility(View.VISIBLE);
        }
    }

    public void hide() {
        if (container != null) {
            container.setVisibility(View.GONE);
        }
    }

    public AdView getAdView() {
        if (loaded) {
            return adView;
        } else {
            return null;
        }
    }

    public void attachToContainer() {
        if (adView == null) return;
        if (isLoaded()) {
            // The banner is removed from any earlier parent first, because a View can have only
            // one parent and addView would throw.
            ViewGroup oldParent = (ViewGroup) adView.getParent();
            if (oldParent != null) {
                oldParent.removeView(adView);
            }
        }
        if (container != null && isLoaded()) {
            container.removeAllViews();
            container.addView(adView);
        }
    }
}
