/*
 * Base type for a splash ad. It holds the host activity, a handler for messages back to the host,
 * a load listener and paused/destroyed flags. Its load, show, onResume, onDestroy and isClosed are
 * empty here, and NativeFlashAd overrides them. The nested builder collects the activity, an
 * enabled flag, the handler and the listener. build creates a NativeFlashAd only when enabled is
 * true, sets its listener, then calls load before show. When disabled, build returns null, so
 * callers must check for it.
 */
package videodownload.player.free.ad.splash;

import android.app.Activity;
import android.os.Handler;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import videodownload.player.free.ad.NativeAdCache;

public class AdController {
    protected Activity activity;
    protected Handler handler;
    protected NativeAdCache.AdLoadListener adListener;
    protected boolean paused = false;
    protected boolean destroyed = false;
    /**
     * Taken at construction; NativeFlashAd measures elapsed time from it so the ad stays hidden
     * for at least one second after creation.
     */
    protected final long createdTime = System.currentTimeMillis();

    public AdController(Activity activity, Handler adHandler) {
        this.activity = activity;
        this.handler = adHandler;
    }

    public void markDestroyed() {
        destroyed = true;
    }

    public void load() {
    }

    public void show() {
    }

    public void pause() {
        paused = true;
    }

    public void onResume() {
    }

    public void onDestroy() {
    }

    public boolean isClosed() {
        return false;
    }

    protected void setShown(boolean success) {
        Map<String, Object> buff = new HashMap<>();
    }

    protected void logTimestamp() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String today = sdf.format(new Date());
    }

    public static class AdControllerBuilder {
        boolean enabled = true;
        Activity activity = null;
        Handler handler = null;
        NativeAdCache.AdLoadListener adListener;

        public AdControllerBuilder withActivity(Activity activity, boolean enabled) {
            this.activity = activity;
            this.enabled = enabled;
            return this;
        }

        public AdControllerBuilder withHandler(Handler handler) {
            this.handler = handler;
            return this;
        }

        public AdControllerBuilder withAdListener(NativeAdCache.AdLoadListener listener) {
            this.adListener = listener;
            return this;
        }

        public AdController build() {
            AdController adController;
            if (enabled) {
                adController = new NativeFlashAd(activity, handler);
            } else {
                adController = null;
            }

            // The listener is assigned before load and show because show passes it to the ad
            // request.
            if (adController != null) {
                adController.adListener = adListener;
                adController.load();
                adController.show();
            }

            return adController;
        }
    }
}
