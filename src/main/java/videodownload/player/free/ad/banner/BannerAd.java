package videodownload.player.free.ad.banner;

import android.app.Activity;
import android.os.Handler;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.bumptech.glide.util.Util;
import com.cydelor.ad.a_2;
import com.cydelor.ad.bannerad.AdView;
import com.cydelor.ad.util.e;
import com.cydelor.ad.c_2;
import com.cydelor.ad.d;

/**
 * Holds one banner AdView for id 559 and starts loading it from the constructor.
 */
public class BannerAd {

    protected Handler handler = null;
    protected RelativeLayout container = null;
    protected AdView adView = null;
    protected Activity activity;

    private boolean loaded = false;
    private boolean loading = false;

    public BannerAd(Activity activity, Handler handler, RelativeLayout container) {
        this.activity = activity;
        this.handler = handler;
        this.container = container;
        createAdView();
    }

    protected void createAdView() {
        adView = new AdView(activity, 559, com.cydelor.ad.bannerad.a.c);
        adView.setAdSize(com.cydelor.ad.bannerad.a.c);
        adView.setAdListener(new d() {
            @Override
            public void a(a_2 ad) {
                // 36868 goes to the handler so the owner is told on the handler's thread.
                loaded = true;
                loading = false;
                handler.sendEmptyMessage(36868);
            }

            @Override
            public void a(c_2 erroCode) {
                // loaded stays false, so canLoad turns true again and a retry is possible.
                loading = false;
            }

            @Override
            public void b(a_2 nativeAd) {

            }

            @Override
            public void c(a_2 nativeAd) {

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
     * After destroy adView is null. createAdView then builds a new view and calls loadAd itself.
     */
    public void loadAd() {
        if (adView != null) {
            loading = true;
            adView.a();
        } else {
            createAdView();
        }
    }

    public void destroy() {
        if (adView != null) {
            adView.b();
            adView = null;
        }
        loaded = false;
        loading = false;
        // Layout changes must run on the main thread. Off it, the change is posted through
        // handler.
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
        // The cast holds only while the container's parent is a RelativeLayout.
        RelativeLayout.LayoutParams params = (android.widget.RelativeLayout.LayoutParams) container.getLayoutParams();
        params.topMargin = e.a(activity, 5.0F);
        container.setLayoutParams(params);
    }

    /**
     * Returns null until a load has succeeded.
     */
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
            // A View with a parent cannot be added elsewhere; addView would throw
            // IllegalStateException.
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
