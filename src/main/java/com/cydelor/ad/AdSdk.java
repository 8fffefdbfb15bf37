/*
 * Process-wide entry point that loads the ad configuration and starts the ad SDKs. init asks the
 * server for an api code while a background task restores saved switches and the last saved server
 * config, falls back to the bundled asset config, and then initializes channels on the main
 * thread. When the server's api code differs from the saved one, a fresh config replaces adConfig,
 * channels are initialized again and switches are refreshed. Lookups read whichever config is
 * current and treat a missing config as no ads.
 */
package com.cydelor.ad;

import android.app.Application;
import android.content.Context;

import com.cydelor.ad.init.AdSdkSetup;
import com.cydelor.ad.server.AdApi;
import com.cydelor.ad.server.AdItem;
import com.cydelor.ad.server.ApiClient;
import com.cydelor.ad.util.AdLimiter;
import com.cydelor.ad.util.DebugLog;
import com.cydelor.common.eventcollector.EventCollector;
import com.cydelor.common.network.ApiCallback;
import com.cydelor.common.network.BaseModel;
import com.cydelor.common.utils.JsonUtils;
import com.cydelor.common.utils.ScreenUtils;

import java.util.List;
import java.util.Locale;
import java.util.Map;

import retrofit2.Call;

public class AdSdk {

    /**
     * Shared by every requestConfig chain and never reset here, so the retry limit applies to the
     * whole process.
     */
    private int requestRetryCount = 0;

    private Context appContext = null;
    private String channel = null;
    private AdConfig adConfig = null;
    /**
     * Holds what AdLimiter.loadAssetConfig returned, kept apart from adConfig so the getCache
     * methods always read that config.
     */
    private AdConfig cachedAdConfig = null;// 缓存的配置（包括默认配置）

    private static AdSdk instance = null;
    /**
     * Set in init; until then logEvent drops every event.
     */
    static AdEventTracker eventTracker;

    private AdChannelInitializer channelInitializer;

    private AdSdk() {
        channelInitializer = new AdChannelInitializer();
    }

    /**
     * Singleton
     *
     * @return AdSdk object
     */
    public static synchronized AdSdk getInstance() {
        // Holder idiom: the instance is created when SingletonHolder is first loaded.
        return SingletonHolder.instance;
    }

    /**
     * You need to provide the advertiser's id
     *
     * @param channel      ads channel
     * @param advertiseKey advertiser id
     */
    public void putAdvertiseKey(int channel, String advertiseKey) {
        channelInitializer.putAdvertiseKey(channel, advertiseKey);
    }

    /**
     * Get ad configuration information
     *
     * @return ad configuration information
     */
    public AdConfig getAdConfig() {
        return adConfig;
    }

    public void init(Application application) {
        appContext = application.getBaseContext().getApplicationContext();

        AdSdkSetup.setup(appContext);
        eventTracker = EventCollector::logEvent;

        // Starts before the cached config loads, so a fast server reply can set adConfig first.
        // The background task keeps it, since it fills adConfig only while null, checked and set
        // under the lock the reply takes.
        requestApiCode();

        ScreenUtils.runOnBackground(new Runnable() {
            @Override
            public void run() {
                // 首先从sp取已经缓存的ad switch
                AdSwitchManager.loadCachedSwitches(appContext);
                // load server config cache
                if (adConfig == null) {
                    // Checked twice: the unlocked check skips the disk read when a server reply
                    // has already arrived, and the locked check keeps a reply that arrived during
                    // the read.
                    AdConfig savedConfig = AdLimiter.loadCachedConfig(appContext);
                    synchronized (AdSdk.this) {
                        if (adConfig == null) adConfig = savedConfig;
                    }
                }

                // load default config
                cachedAdConfig = AdLimiter.loadAssetConfig(appContext);

                synchronized (AdSdk.this) {
                    if (adConfig == null) adConfig = cachedAdConfig;
                }

                // We need to init all advertise channel in main thread
                ScreenUtils.runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        // Runs with whatever adConfig holds at this point; the server reply path
                        // also calls initChannels, and the initializer skips SDK ids it has
                        // already started.
                        channelInitializer.initChannels(appContext, adConfig);
                    }
                });
            }
        });


        DebugLog.logDebug("current sdk versionCode is : %s " , "1.20.248");
    }



    private void requestApiCode() {
        // Offline, nothing is requested, so neither the config nor the switches refresh until the
        // next init.
        if (!AdLimiter.isNetworkConnected(appContext)) {
            DebugLog.logDebug("network is not connected,stop request !");
            return;
        }

        AdApi adApi = ApiClient.getInstance().create(AdApi.class);
        Call<BaseModel<String>> call = adApi.fetchApiCode(appContext.getPackageName());
        call.enqueue(new ApiCallback<BaseModel<String>>() {
            @Override
            protected void onSuccess(BaseModel<String> result) {
                if (result != null) {
                    String apiCodeLocal = AdLimiter.getSavedApiCode(appContext);
                    // Only a changed api code triggers a config download and a switch refresh; an
                    // equal code keeps the saved config.
                    if (!apiCodeLocal.equals(result.data)) {
                        DebugLog.logDebug("api code is difference : old %s new %s " , apiCodeLocal , result.data);
                        requestConfig(result.data);
                        //refresh switch for each case'switch is different
                        refreshSwitches();
                    } else {
                        DebugLog.logDebug("api code is equals : " + apiCodeLocal);

                    }

                } else {
                    DebugLog.logDebug("request api code result is null");
                }
            }

            @Override
            protected void onFailure(String code) {
                DebugLog.logDebug("request api code fail : " + code);
            }
        });

        DebugLog.logDebug("request api code start");
    }

    private void refreshSwitches() {
        // refresh subscribe switches
        AdSwitchManager
                .requestSwitches(appContext, new AdSwitchManager.AdSwitchCallback() {
                    @Override
                    public void onSwitchFinished() {
                        channelInitializer.onInitFinished(appContext);
                    }
                });
    }

    /**
     * Request ad configuration
     */
    private void requestConfig(final String apiCode) {

        AdApi adApi = ApiClient.getInstance().create(AdApi.class);
        String lang = Locale.getDefault().getLanguage();
        int versionCode = AdLimiter.getAppVersionCode(appContext);
        // The install time is sent in seconds.
        long installTime = AdLimiter.getInstallTime(appContext) / 1000;

        String pkg = appContext.getPackageName();
        // The channel is sent as an empty string while it is null.
        String chan = channel != null ? channel : "";

        Call<BaseModel<List<AdItem>>> call = adApi.fetchConfig(lang, versionCode, pkg,
                chan, installTime, apiCode);
        call.enqueue(new ApiCallback<BaseModel<List<AdItem>>>() {
            @Override
            protected void onSuccess(BaseModel<List<AdItem>> result) {
                // Takes the same lock as the background loader, whose null checks then keep this
                // config instead of overwriting it.
                synchronized (AdSdk.this) {
                    adConfig = new AdConfig(result.data);
                }
                channelInitializer.initChannels(appContext, adConfig);
                DebugLog.logAdItems("server", result.data);

                // cache config
                AdLimiter.saveConfig(appContext, JsonUtils.toJson(result));
                // The api code is saved only after the config download succeeds, so a failed
                // download leaves the old code and the next launch asks again.
                AdLimiter.saveApiCode(appContext, apiCode);
            }

            @Override
            protected void onFailure(String code) {
                DebugLog.logError("AdSdk request config fail: " + code);
                requestRetryCount++;
                // Allows three attempts in total: failures one and two retry with the same api
                // code, and the third stops.
                if (requestRetryCount < 3) {
                    DebugLog.logDebug("AdSdk request config retry count: %d", requestRetryCount);
                    requestConfig(apiCode);
                }
            }
        });

        DebugLog.logDebug("request config start");
    }

    public AdItem.AdInfo[] getAdInfos(int slotId) {
        // Returns null until some config has loaded.
        if (adConfig == null) {
            return null;
        }
        return adConfig.getAdInfos(slotId);
    }

    public AdItem getAdItem(int slotId) {
        if (adConfig == null) {
            return null;
        }
        return adConfig.getAdItem(slotId);
    }

    public AdItem getCacheAdItem(int slotId) {
        if (cachedAdConfig == null) {
            return null;
        }
        return cachedAdConfig.getAdItem(slotId);
    }


    public AdItem.AdInfo[] getCacheAdInfos(int slotId) {
        if (cachedAdConfig == null) {
            return null;
        }
        return cachedAdConfig.getAdInfos(slotId);
    }

    public boolean isAdDisabled(int slotId) {
        if (adConfig == null) {
            // With no config yet, every slot is reported disabled.
            return true;
        }
        return adConfig.isSlotDisabled(slotId);
    }

    public static void logEvent(Context context, String key, Map<String, String> param) {
        // Drops events sent before init and events with an empty parameter map.
        if (eventTracker != null && param.size() > 0) {
            DebugLog.logDebug("UfotoAdSdk", "onEvent key:" + key + " param:" + param.toString());
            eventTracker.track(context, key, param);
        }
    }

    private static class SingletonHolder {
        private static AdSdk instance = new AdSdk();
    }
}
