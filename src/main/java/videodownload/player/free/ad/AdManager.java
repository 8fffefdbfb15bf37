/*
 * Coordinates two kinds of ad requests keyed by an integer id: native ads handled through
 * NativeAdCache, and interstitial loaders kept in static maps together with a status code per id.
 * Each request stores its start time in AppConfig under "key_app_load_ad_time_" plus the id, and
 * isTimeout compares that stamp with the clock, so loading, showing and expiry all share one
 * persisted timestamp per id. requestAd (native) and requestSplashAd (interstitial) are the entry
 * points: both return at once when no network is available, then either start a first load or
 * decide whether the existing ad must be replaced. Dismissing an interstitial starts the next
 * interstitial request from inside its own listener.
 */
package videodownload.player.free.ad;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.util.ArrayMap;
import android.util.Log;
import android.util.SparseArray;

import com.cydelor.ad.interstitial.AdCallback;
import com.cydelor.ad.interstitial.InterstitialAdLoader;
import com.cydelor.ad.nativead.NativeAdViewHolder;
import com.cydelor.common.eventcollector.EventCollector;
import com.cydelor.common.utils.LogUtils;
import com.cydelor.common.utils.NetworkUtils;

import java.util.HashMap;
import java.util.Map;

import videodownload.player.free.MyApp;
import videodownload.player.free.support.AppConfig;

public class AdManager {
    /**
     * Interstitial loaders by id, static so every AdManager sees the same ones; loadNewAd replaces
     * an entry and only destroyAd removes one.
     */
    private static ArrayMap<Integer, InterstitialAdLoader> adCache = new ArrayMap<>();
    /**
     * Channel passed to the latest loadNewAd for each id.
     */
    private static ArrayMap<Integer, String> requestChannels = new ArrayMap<>();
    // 状态: 1 初始, 2 加载中, 4 加载成功, 8 加载失败, 16 已展示
    private static SparseArray<Integer> adStatuses = new SparseArray<>();
    private String logTag = "UfotoAdSdk";

    /**
     * Last channel that caused a reload of native ad 557; only reloadAd writes it.
     */
    private String requestChannel = "start_app_channel";

    /**
     * The instance is created when InstanceHolder is first initialized, which the JVM does once
     * and in a thread-safe way.
     */
    public static AdManager getInstance() {
        return InstanceHolder.instance;
    }

    private static class InstanceHolder {
        static AdManager instance = new AdManager();
    }

    /**
     * Decides from NativeAdCache state and the stored timestamp whether native ad id should be
     * requested again. The checks run in a fixed order: a running load returns false even if the
     * ad also counts as failed or shown, failed or shown return true, and otherwise only a loaded
     * ad younger than the timeout returns false. Example: loaded 30 minutes ago gives false,
     * loaded 61 minutes ago gives true, never loaded gives true.
     */
    public boolean needLoad(int id) {
        boolean result;
        Log.d(logTag, "----check need load--- " + id);
        if (NativeAdCache.isLoading(id)) {
            Log.d(logTag, "----check need load loading--- " + id);
            return false;
        }
        if (NativeAdCache.isFailed(id)) {
            Log.d(logTag, "----check need load fail--- " + id);
            return true;
        }
        if (NativeAdCache.isShown(id)) {
            Log.d(logTag, "----check need load rendered--- " + id);
            return true;
        }
        boolean isLoaded = NativeAdCache.isLoaded(id);
        boolean isTimeOut = isTimeout(id);
        if (isLoaded && isTimeOut) {
            result = true;
            Log.d(logTag, "----check need load timeout--- " + id);
        } else if (!isLoaded) {
            result = true;
            Log.d(logTag, "----check need load not loaded--- " + id);
        } else {
            result = false;
            Log.d(logTag, "----check need load not need --- " + id);
        }
        return result;
    }

    /**
     * Replaces a registered native ad only when it is loaded and expired, has failed, or has been
     * shown, and returns whether it did. A registered ad that is none of these is left alone,
     * whether or not it is still loading.
     */
    private boolean reloadAd(final int id, final String channel, NativeAdCache.AdLoadListener callback) {
        boolean isLoadingAd = NativeAdCache.isLoading(id);
        LogUtils.log(logTag, id + " is Loading:" + isLoadingAd);
        Log.e(logTag, id + " is Loading:" + isLoadingAd);
        boolean isCache = NativeAdCache.isLoaded(id);
        boolean outTime = isTimeout(id);
        boolean isLoadFail = NativeAdCache.isFailed(id);
        boolean isRendered = NativeAdCache.isShown(id);
        Log.e(logTag, "isLoaded:" + isCache + " time:" + outTime + " fail:" + isLoadFail);
        LogUtils.log(logTag, "isLoaded:" + isCache + " time:" + outTime + " fail:" + isLoadFail);
        boolean reload = ((isCache && outTime)) || isLoadFail || isRendered;
        if (reload) {
            Log.e(logTag, "reloadAd" + id);
            LogUtils.log(logTag, "reloadAd:" + id);
            // The timestamp is written before the reload starts, so the one-hour expiry counts
            // from this request.
            long time = System.currentTimeMillis();
            AppConfig.getInstance().setLong("key_app_load_ad_time_" + id, time);
            // Listeners of the previous request are detached before reload is handed the new
            // callback.
            NativeAdCache.detachListeners(id);
            NativeAdCache.reload(AppConfig.getInstance().context, id, callback);
            NativeAdCache.setTitle(id, channel);
            // Only id 557 sends an analytics event. The reason is set only for the expired and
            // failed cases, so a reload caused just by a shown ad is sent with the channel alone.
            if (557 == id) {
                requestChannel = channel;
                Map<String, String> values = new HashMap<>(2);
                values.put("request_channel", channel);
                if (isCache && outTime) {
                    values.put("request_reason", "time_load_reason");
                } else if (isLoadFail) {
                    values.put("request_reason", "not_load_reason");
                }
                EventCollector.logEvent(AppConfig.getInstance().context, "request_splash_native_ad", values);
            }
        }
        return reload;
    }

    /**
     * First load of a native ad: registers the id with NativeAdCache unless a load is already
     * running, in which case it only logs and the given callback is not attached.
     */
    private void loadNativeAd(final int id, final String channel, @Nullable NativeAdCache.AdLoadListener callback) {
        LogUtils.log(logTag, id + " loadNativeAd");
        if (NativeAdCache.isLoading(id)) {
            LogUtils.log(logTag, id + " Native Ad Loading");
        } else {
            LogUtils.log(logTag, "loadNativeAd:" + id);
            long time = System.currentTimeMillis();
            AppConfig.getInstance().setLong("key_app_load_ad_time_" + id, time);
            NativeAdCache.register(MyApp.getInstance(), id, callback);
            NativeAdCache.setTitle(id, channel);
        }
    }

    public void showNativeAd(int id, NativeAdViewHolder adViewHolder, NativeAdCache.AdShowListener listener) {
        NativeAdCache.show(id, adViewHolder, listener);
    }

    /**
     * Destroys and recreates the interstitial when it is not usable and no load is running.
     * Because isLoaded already requires status 4 and a fresh timestamp, a failed (8) or shown (16)
     * loader is always replaced, while a loading one (2) is kept even past the timeout.
     */
    private void reloadIfExpired(Context context, final int id, final String channel, final LoadCallback callback) {
        boolean outTime = isTimeout(id);
        LogUtils.log("UfotoAdSdk",
                "LOADING:2 LOADSUCCESS:4 LOADFAIL:8 SHOWED:16 outTime:" + outTime
                        + " status:" + String.valueOf(adStatuses.get(id))
                        + " id:" + id);

        // 未加载成功或已过期，且不在加载中时，重新加载
        boolean reload = (!isLoaded(id) || outTime) && !isLoading(id);
        if (reload) {
            destroyAd(id);
            loadNewAd(context, id, channel, callback);
        }
    }

    /**
     * Status 2 is set before load() starts, so a callback that fires during load() can still
     * move it to 4 or 8.
     */
    private void loadNewAd(Context context, final int id, final String channel, final LoadCallback callback) {
        // Status 2 and the loader are stored before load() so showAd and the status checks see
        // this request at once.
        adStatuses.put(id, 2);
        adCache.put(id, createAd(context, id, channel, callback));
        long time = System.currentTimeMillis();
        // The time is taken at request time, not on success, so a slow load shortens how long the
        // ad stays fresh.
        AppConfig.getInstance().setLong("key_app_load_ad_time_" + id, time);
        requestChannels.put(id, channel);
        adCache.get(id).load();
    }

    public boolean isLoading(int id) {
        Integer status = adStatuses.get(id);
        return status != null && status == 2;
    }

    /**
     * Usable only with status 4 and a timestamp younger than one hour; a missing status counts as
     * not loaded.
     */
    public boolean isLoaded(int id) {
        Integer status = adStatuses.get(id);
        return status != null && status == 4 && !isTimeout(id);
    }

    /**
     * Checks presence only; the cached loader may still be loading, failed or already shown.
     */
    private boolean hasAd(int id) {
        return adCache.containsKey(id);
    }

    /**
     * Shows only a cached loader that is ready and whose status is 4.
     */
    public void showAd(int id) {
        if (adCache.containsKey(id)
                && (adCache.get(id).isReady() && adStatuses.get(id) == 4)) {
            try {
                adCache.get(id).show();
                // Status 16 plus a zero timestamp makes isLoaded false and isTimeout true, so the
                // next requestSplashAd for this id replaces the loader.
                adStatuses.put(id, 16);
                AppConfig.getInstance().setLong("key_app_load_ad_time_" + id, 0L);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * onLoaded marks success as status 4 and onError marks failure as 8. onDismissed starts a new request on
     * "destroy_ad_channel" with no callback.
     */
    private InterstitialAdLoader createAd(final Context context, final int id, final String channel, final LoadCallback callback) {
        InterstitialAdLoader adLoader = new InterstitialAdLoader(context, id);
        adLoader.setListener(new AdCallback() {
            @Override
            public void onLoaded() {
                adStatuses.put(id, 4);
                if (null != callback) {
                    callback.onLoaded();
                }
            }

            @Override
            public void onError(String errorCode) {
                adStatuses.put(id, 8);
                if (null != callback) {
                    callback.onFailed();
                }
            }

            @Override
            public void onShown() {
            }

            @Override
            public void onClick() {
            }

            @Override
            public void onImpression() {
            }

            @Override
            public void onDismissed() {
                // A null callback becomes a LoadCallbackWrapper with no target, so nothing hears
                // this follow-up load. After showAd the status is 16, so requestSplashAd goes
                // through reloadIfExpired and the dismissed loader is replaced.
                requestSplashAd(context, id, "destroy_ad_channel", null);
            }
        });
        return adLoader;
    }

    /**
     * Destroys and forgets the loader and resets the status to 1; the stored timestamp is left as
     * it is.
     */
    private void destroyAd(int id) {
        if (adCache.containsKey(id)) {
            adCache.get(id).destroy();
            adCache.remove(id);
            adStatuses.put(id, 1);
        }
    }

    private boolean isTimeout(int id) {
        // A missing timestamp defaults to 0, so an id that was never requested counts as expired.
        long adTime = AppConfig.getInstance().getLong("key_app_load_ad_time_" + id, 0L);
        // 超过一小时视为过期
        return ((System.currentTimeMillis() - adTime) >= 3600000L);
    }

    /**
     * Without a network, nothing is requested and the callback is never called.
     */
    public void requestAd(int id, String channel, NativeAdCache.AdLoadListener callback) {
        if (!NetworkUtils.isNetworkAvailable(AppConfig.getInstance().context)) {
            return;
        }

        // The first request registers the id and later ones go through reloadAd, which may do
        // nothing. In both cases the listener is wrapped so a null listener is tolerated.
        if (!NativeAdCache.isRegistered(id)) {
            getInstance().loadNativeAd(id, channel, new AdLoadCallbackWrapper(id, channel, callback));
        } else {
            getInstance().reloadAd(id, channel, new AdLoadCallbackWrapper(id, channel, callback));
        }
    }

    /**
     * Receives the outcome of an interstitial load from the listener built in createAd.
     */
    public static interface LoadCallback {
        void onLoaded();

        void onFailed();
    }

    /**
     * Forwards native load results to an optional listener and drops them when it is null.
     */
    private static class AdLoadCallbackWrapper implements NativeAdCache.AdLoadListener {

        int adId;
        String channel;
        NativeAdCache.AdLoadListener callback;

        public AdLoadCallbackWrapper(int adId, String channel, NativeAdCache.AdLoadListener callback) {
            this.adId = adId;
            this.channel = channel;
            this.callback = callback;
        }

        @Override
        public void onLoaded() {
            if (null != callback) {
                callback.onLoaded();
            }
        }

        @Override
        public void onFailed() {
            if (null != callback) {
                callback.onFailed();
            }
        }
    }

    /**
     * Forwards interstitial load results to an optional callback and drops them when it is null.
     */
    private static class LoadCallbackWrapper implements LoadCallback {

        int adId;
        String channel;
        LoadCallback callback;

        public LoadCallbackWrapper(int adId, String channel, LoadCallback callback) {
            this.adId = adId;
            this.channel = channel;
            this.callback = callback;
        }

        @Override
        public void onLoaded() {
            if (null != callback) {
                callback.onLoaded();
            }
        }

        @Override
        public void onFailed() {
            if (null != callback) {
                callback.onFailed();
            }
        }
    }

    /**
     * The network is checked against the AppConfig context, not the one passed in. A cached loader is only
     * replaced once it has expired, failed or been shown.
     */
    public void requestSplashAd(Context context, final int id, final String channel, final LoadCallback callback) {
        if (!NetworkUtils.isNetworkAvailable(AppConfig.getInstance().context)) {
            return;
        }
        // With no cached loader a new one is created straight away; otherwise reloadIfExpired
        // keeps a usable or loading loader.
        if (!getInstance().hasAd(id)) {
            getInstance().loadNewAd(context, id, channel, new LoadCallbackWrapper(id, channel, callback));
        } else {
            getInstance().reloadIfExpired(context, id, channel, new LoadCallbackWrapper(id, channel, callback));
        }
    }

    /**
     * Requests native ad 557 with no listener, so no caller is told how the load ends.
     */
    public void preloadSplashAd(String channel) {
        getInstance().resetAd(557);
        requestAd(557, channel, null);
    }

    public void resetAd(int id) {
    }
}
