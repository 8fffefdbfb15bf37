/*
 * Keeps one native ad loader per ad slot id in static maps, so any screen can start a load early
 * and attach a view later. register creates an AdHolder, whose constructor starts loading at once.
 * Load results go to the slot's AdLoadListener, which is looked up in adListeners when each
 * callback runs. show attaches a view holder and a show listener: an ad that has already loaded
 * renders now, and otherwise onLoaded renders it when it arrives. release detaches, destroys the
 * loader and removes both the holder and the load listener.
 */
package videodownload.player.free.ad;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.SparseArray;

import com.cydelor.ad.Ad;
import com.cydelor.ad.AdLoadError;
import com.cydelor.ad.AdListener;
import com.cydelor.ad.nativead.NativeAdLoader;
import com.cydelor.ad.nativead.NativeAdViewHolder;

import java.util.HashMap;
import java.util.Map;

public class NativeAdCache {
    @SuppressLint("UseSparseArrays")
    private static Map<Integer, AdHolder> adHolders = new HashMap<>();
    private static Map<Integer, String> adTitles = new HashMap<>();
    private static SparseArray<AdLoadListener> adListeners = new SparseArray<>();

    public static void register(Context context, int adSlotId, AdLoadListener listener) {
        // A null listener keeps whatever load listener the slot already had. It is set first, so
        // a load that fails at once still reaches it.
        if (null != listener) {
            adListeners.remove(adSlotId);
            adListeners.put(adSlotId, listener);
        }
        // Registering a slot again replaces its holder with a new one that starts a fresh load.
        adHolders.put(adSlotId, new AdHolder(context, adSlotId));
    }


    /**
     * release also removes the load listener, so reloading with a null listener leaves the slot
     * with none.
     */
    public static void reload(Context context, int adSlotId, AdLoadListener listener) {
        release(adSlotId);
        register(context, adSlotId, listener);
    }

    /**
     * Does nothing for an unregistered slot. Only one view holder waits per slot, so a later call
     * replaces the earlier holder and listener.
     */
    public static void show(int adSlotId, NativeAdViewHolder holder, AdShowListener listener) {
        if (adHolders.containsKey(adSlotId)) {
            adHolders.get(adSlotId).attach(holder, listener);
        }
    }

    public static void detachListeners(int adSlotId) {
        if (adHolders.containsKey(adSlotId)) {
            adHolders.get(adSlotId).detach();
        }
    }

    public static boolean isRegistered(int adSlotId) {
        return adHolders.containsKey(adSlotId);
    }

    /**
     * failed and loaded are set by separate callbacks and neither clears the other. Every status
     * check returns false for an unregistered slot.
     */
    public static boolean isFailed(int adSlotId) {
        return adHolders.containsKey(adSlotId) && adHolders.get(adSlotId).failed;
    }

    public static boolean isLoaded(int adSlotId) {
        return adHolders.containsKey(adSlotId) && adHolders.get(adSlotId).loaded;
    }

    public static boolean isLoading(int adSlotId) {
        return adHolders.containsKey(adSlotId) && adHolders.get(adSlotId).loading;
    }

    public static void release(int adSlotId) {
        if (adHolders.containsKey(adSlotId)) {
            adHolders.get(adSlotId).detach();
            adHolders.get(adSlotId).release();
            adHolders.remove(adSlotId);
        }
        adListeners.remove(adSlotId);
    }

    public static boolean isShown(int adSlotId) {
        return adHolders.containsKey(adSlotId) && adHolders.get(adSlotId).shown;
    }

    /**
     * Titles are stored apart from holders, so release leaves them in place.
     */
    public static void setTitle(int adSlotId, String title) {
        adTitles.put(adSlotId, title);
    }

    public interface AdLoadListener {
        void onLoaded();
        void onFailed();
    }

    public interface AdShowListener {
        void onShow();
        void onClick();
    }

    /**
     * Load state for one slot. loading starts true, and onLoaded or onError clears it and sets
     * loaded or failed.
     */
    private static class AdHolder {

        NativeAdLoader loader;
        NativeAdViewHolder pendingRequest;
        AdShowListener listener;
        boolean loaded = false;
        boolean failed = false;
        boolean loading;
        boolean hasNativeAd = false;
        boolean hasBannerAd = false;
        boolean shown = false;
        boolean hasThirdAd = false;

        AdHolder(Context context, final int adSlotId) {
            loader = new NativeAdLoader(context, adSlotId);
            loader.setListener(new AdListener() {
                @Override
                public void onClicked(Ad ad) {
                    if (null != listener) {
                        listener.onClick();
                    }
                }

                @Override
                public void onShown(Ad ad) {
                }

                @Override
                public void onError(AdLoadError errorMessage) {
                    failed = true;
                    loading = false;
                    // Looked up on each callback rather than captured, so a listener registered
                    // after this holder was created is still notified.
                    AdLoadListener nativeAdListener = adListeners.get(adSlotId);
                    if (null != nativeAdListener) {
                        nativeAdListener.onFailed();
                    }
                }

                @Override
                public void onLoaded(Ad ad) {
                    loaded = true;
                    loading = false;
                    AdLoadListener nativeAdListener = adListeners.get(adSlotId);
                    if (null != nativeAdListener) {
                        nativeAdListener.onLoaded();
                    }
                    // After the load is reported, any view attached earlier is rendered.
                    tryShow();
                }
            });
            // loading is set before loadAd(), so a callback that runs during that call can still
            // clear it.
            loading = true;
            loader.loadAd();
        }

        /**
         * After release the loader is null, so tryShow can no longer render.
         */
        public void release() {
            if (loader != null) {
                loader.destroy();
                loader = null;
            }
            loading = false;
        }


        void attach(NativeAdViewHolder holder, AdShowListener listener) {
            pendingRequest = holder;
            this.listener = listener;
            if (loaded) {
                tryShow();
            }
        }

        void detach() {
            pendingRequest = null;
            this.listener = null;
        }

        /**
         * Renders only when a view is waiting and the loader is still alive. onShow fires before
         * renderAd, and shown stays true from then on.
         */
        private void tryShow() {
            if (loader != null && pendingRequest != null) {
                shown = true;
                if (listener != null) {
                    listener.onShow();
                }
                loader.renderAd(pendingRequest);
            }
        }
    }
}
