/*
 * Initializes each third-party ad SDK that the current ad configuration actually uses.
 * initChannels walks every enabled slot and its ad entries, skips entries whose server switch is
 * closed, maps each config channel id to an SDK id with mapChannelToSdkId, and calls initSdk at
 * most once per SDK id for this instance. Advertiser ids registered through putAdvertiseKey are
 * looked up by that SDK id. The Baidu case builds its own JSON from the same configuration. After
 * the loop the Intowow flag is persisted and the onInitFinished hook runs.
 */
package com.cydelor.ad;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.SparseArray;

import com.google.android.gms.ads.MobileAds;
import com.inmobi.sdk.InMobiSdk;
import com.intowow.sdk.I2WAPI;
import com.mobi.sdk.ADSDK;
import com.cydelor.ad.server.AdItem;
import com.cydelor.ad.util.AdLimiter;
import com.cydelor.ad.util.DebugLog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdChannelInitializer {
    /**
     * Keyed by SDK id, not config channel id, because initChannels reads it with the mapped value;
     * an SDK with no registered id gets null.
     */
    private SparseArray<String> advertiseKeys = new SparseArray<>();
    /**
     * SDK ids this instance has already started, so a second initChannels pass, such as one after
     * a fresh server config, skips SDKs that are already running.
     */
    private ArrayList<Integer> initializedChannels = new ArrayList<>();
    /**
     * Static, so once the Intowow SDK has started it stays true across instances; it is saved
     * after every pass.
     */
    private static boolean intowowReady = false;

    public void putAdvertiseKey(int channel, String advertiseKey) {
        advertiseKeys.append(channel, advertiseKey);
    }

    public void initChannels(Context context, AdConfig configs) {
        // A config that failed to parse yields null here, which ends the pass before saveInitState
        // and onInitFinished run.
        int[] slotIds = configs.getSlotIds();
        if (slotIds == null || slotIds.length == 0) {
            return;
        }

        for (int slotId : slotIds) {
            if (configs.isSlotDisabled(slotId)) {
                continue;
            }

            AdItem.AdInfo[] adInfos = configs.getAdInfos(slotId);
            for (AdItem.AdInfo adInfo : adInfos) {
                int channel = adInfo.channelId;
                String advertiseKey = adInfo.advertiseKey;

                // The switch is checked per config channel and ad type, before mapping, so one
                // closed ad type does not stop another ad type of the same channel from starting
                // the SDK.
                boolean closed = AdSwitchManager.isSwitchClosed(channel, adInfo.adTypeId);
                if (closed) {
                    continue;
                }

                // Every unknown channel maps to -1; the first one is recorded and reaches the
                // empty default branch of initSdk, and later ones are skipped as duplicates.
                int sdkChannel = mapChannelToSdkId(channel);
                if (initializedChannels.contains(sdkChannel)) {
                    continue;
                }
                String advertiseId = advertiseKeys.get(sdkChannel);
                // Recorded before initSdk, so each SDK id is attempted at most once per instance.
                initializedChannels.add(sdkChannel);
                initSdk(context, sdkChannel, advertiseId, advertiseKey, configs);
            }
        }

        AdLimiter.saveInitState(context, intowowReady);
        onInitFinished(context);
    }

    /**
     * Dispatches on the mapped SDK id; for example, config channel 3 arrives here as 9 and starts
     * Google Mobile Ads with the advertiser id registered for 9. SDK ids 26 and 35 only log.
     */
    private void initSdk(Context context, int targetSdkChannel, String advertiseId, String advertiseKey, AdConfig configs) {
        switch (targetSdkChannel) {
            case 9: // Google
                DebugLog.assertTrue(advertiseId != null);
                MobileAds.initialize(context, advertiseId);
                DebugLog.logDebug("SdkInitializer init SDK_GOOGLE " + advertiseId);
                break;

            case 15: // MobPower
                DebugLog.logDebug("SdkInitializer init SDK_MOBPOWER appId = " + advertiseId);
                com.mobpower.a.a.e.a(context, 1);
                com.mobpower.a.a.e.a(context, advertiseId, "YOUR_MOBPOWER_APP_KEY");
                break;

            case 26: // MyTarget
                DebugLog.logDebug("SdkInitializer init SDK_MY_TARGET");
                break;

            case 32: // InMobi
                DebugLog.assertTrue(advertiseId != null);
                DebugLog.logDebug("SdkInitializer init SDK_INMOBI " + advertiseId);
                InMobiSdk.init(context, advertiseId);
                break;

            case 7: // Altamob
                DebugLog.logDebug("SdkInitializer init SDK_ALTAMOB appId = " + advertiseId);
                ADSDK.getInstance(context).init();
                break;

            case 35: // Elvivia
                DebugLog.logDebug("SdkInitializer init SDK_ELVIVIA");
                break;

            case 38: // Baidu
                // Baidu's app id comes from the manifest meta-data, not from putAdvertiseKey.
                String baiduAppId = readMetaData(context, "app_license");
                DebugLog.assertTrue(baiduAppId != null);
                String configJson = buildBaiduConfigJson(configs);
                DebugLog.logDebug("SdkInitializer init SDK_BAIDU id: %s json: %s", baiduAppId,
                        configJson);
                com.duapps.ad.base.a_2.a(context, configJson);
                break;

            case 41: // Intowow
                I2WAPI.init(context.getApplicationContext(), DebugLog.debugEnabled,
                        DebugLog.debugEnabled);
                intowowReady = true;
                DebugLog.logDebug("SdkInitializer init SDK_INTOWOW crystal = "
                        + readMetaData(context, "CRYSTAL_ID"));
                break;

            default:
                break;
        }
    }

    /**
     * Produces {"native":[{"pid":key},...]} with one entry per open Baidu ad entry across enabled
     * slots, in slot order, so the same key in two slots yields two entries. If slots exist but
     * hold no Baidu entries, it returns "{}"; if there are no slots, it returns null.
     */
    private String buildBaiduConfigJson(AdConfig configs) {
        int[] slotIds = configs.getSlotIds();
        if (slotIds == null || slotIds.length == 0) {
            return null;
        }

        JSONObject result = new JSONObject();
        for (int slotId : slotIds) {
            if (configs.isSlotDisabled(slotId)) {
                continue;
            }

            AdItem.AdInfo[] adInfos = configs.getAdInfos(slotId);
            for (AdItem.AdInfo adInfo : adInfos) {
                int channel = adInfo.channelId;
                boolean closed = AdSwitchManager.isSwitchClosed(channel, adInfo.adTypeId);
                if (closed) {
                    continue;
                }
                // Baidu channel
                if (channel != 11) {
                    // Config channel 11 is the one mapChannelToSdkId turns into Baidu SDK id 38;
                    // all other channels are left out.
                    continue;
                }
                try {
                    if (!result.has("native")) {
                        result.put("native", new JSONArray());
                    }
                    JSONArray nativePlacements = result.getJSONArray("native");
                    JSONObject nativePlacement = new JSONObject();
                    nativePlacement.put("pid", adInfo.advertiseKey);
                    nativePlacements.put(nativePlacement);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return result.toString();
    }

    /**
     * An empty hook that runs after every initChannels pass and after each switch refresh in
     * AdSdk; the class is not final, so a subclass can override it.
     */
    public void onInitFinished(Context context) {
    }

    /**
     * Read meta-data for specific field
     *
     * @param context Context
     * @param key     key
     * @return value
     */
    public static String readMetaData(Context context, String key) {
        // Stays null if the package lookup throws NameNotFoundException; Bundle.getString also
        // gives null for a key that is missing.
        String value = null;
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(),
                    PackageManager.GET_META_DATA);
            value = appInfo.metaData.getString(key);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Translates config channel ids into the SDK ids used by initSdk and advertiseKeys, for
     * example 3 → 9, 8 → 32 and 11 → 38, while 15 maps to itself. Any other id, including 10, 13
     * and 14, gives -1.
     */
    public static int mapChannelToSdkId(int channel) {
        switch (channel) {
            case 1:
                return 2;
            case 2:
                return 7;
            case 3:
                return 9;
            case 5:
                return 17;
            case 7:
                return 26;
            case 8:
                return 32;
            case 9:
                return 35;
            case 11:
                return 38;
            case 12:
                return 41;
            case 15:
                return 15;
        }
        return -1;
    }
}
