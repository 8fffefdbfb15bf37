/*
 * Holds the ad placement list, parsed from a server-style JSON string or passed in directly, and
 * indexes it by slot id. Both constructors fill items, and buildSlotMap turns that list into a
 * slot-to-item table the first time a non-empty list is available. Every getter calls buildSlotMap
 * again, which returns at once after the first build. When parsing fails or the list is empty, the
 * table stays null and the getters report no slots, null entries and disabled slots. Show-period
 * throttling lives apart from the list, in shared preferences, one entry per slot.
 */
package com.cydelor.ad;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.SparseArray;

import com.cydelor.ad.server.AdItem;
import com.cydelor.ad.util.DebugLog;
import com.cydelor.common.utils.CollectionUtils;
import com.cydelor.common.utils.JsonUtils;
import com.cydelor.common.utils.StringUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Ad placement configuration, looked up by slot id.
 */
public class AdConfig {

    // Key is slot id
    private SparseArray<AdItem> slotAds = null;
    private List<AdItem> items = null;

    /**
     * Expects {"code":200,"data":[...]}. Any other code, a missing data field or a JSONException
     * leaves the object empty. source 1 only picks the "Cache" log label; any other value logs as
     * "Asset".
     */
    public AdConfig(String configString, int source) {
        if (StringUtils.isEmpty(configString)) {
            return;
        }
        try {
            JSONObject result = new JSONObject(configString);
            int code = result.getInt("code");
            if (code != 200 || !result.has("data")) {
                DebugLog.logDebug("Load config error: %s", configString);
                DebugLog.assertTrue(false);
                return;
            }

            String data = result.getString("data");
            items = JsonUtils.parseList(data, AdItem.class);

            if (source == 1) {
                // Config cache
                DebugLog.logAdItems("Cache", items);
            } else {
                // From assets
                DebugLog.logAdItems("Asset", items);
            }

            buildSlotMap();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public AdConfig(List<AdItem> items) {
        this.items = items;
        buildSlotMap();
    }

    /**
     * Stores the earliest time the slot may show again, now plus showPeriod seconds; for example,
     * showPeriod 30 saves now + 30000 ms under "Ad_show_period_<slotId>". Unknown slots and
     * non-positive periods leave any earlier value untouched.
     */
    public void saveShowPeriod(Context context, int slotId) {
        if (slotAds == null) {
            return;
        }
        if (slotAds.get(slotId) == null) {
            return;
        }
        if (slotAds.get(slotId).showPeriod <= 0) {
            return;
        }
        SharedPreferences.Editor editor = context
                .getSharedPreferences("share_data", Context.MODE_PRIVATE)
                .edit();
        editor.putLong("Ad_show_period_" + slotId,
                System.currentTimeMillis() + slotAds.get(slotId).showPeriod * 1000);
        editor.apply();
    }

    /**
     * Reads only the preference written by saveShowPeriod, so the result does not depend on this
     * config's contents. A slot that was never saved is allowed; otherwise showing is allowed once
     * the stored time is reached.
     */
    public boolean isShowAllowed(Context context, int slotId) {
        SharedPreferences sharedPreferences = context
                .getSharedPreferences("share_data", Context.MODE_PRIVATE);
        String key = "Ad_show_period_" + slotId;
        if (sharedPreferences.contains(key)) {
            return sharedPreferences.getLong(key, 0) <= System.currentTimeMillis();
        }
        return true;
    }

    /**
     * Builds the slot id to ad item table once the item list is available.
     * */
    private synchronized void buildSlotMap() {
        // Built once; later calls, including those from every getter, reuse the first table.
        if (slotAds != null) {
            return;
        }
        if (CollectionUtils.isEmpty(items)) {
            return;
        }
        slotAds = new SparseArray<>();

        try {
            for (int i = 0; i < items.size(); i++) {
                AdItem item = items.get(i);
                // put replaces an earlier entry, so when two items share a slot id the later one
                // in the list wins.
                slotAds.put(item.slotId, item);
            }
        } catch (Exception e) {
            // An exception partway through leaves a partly filled table, and later calls keep it
            // because slotAds is already non-null.
            e.printStackTrace();
            DebugLog.assertTrue(false);
        }
    }

    /**
     * Get the designated slot delivery configuration information
     * 
     * @param slotId slotId
     * @return ad product code information
     */
    AdItem.AdInfo[] getAdInfos(int slotId) {
        buildSlotMap();
        if (slotAds == null) {
            return null;
        }

        if (slotAds.get(slotId) == null) {
            return null;
        }

        // Copies the slot's list into a new array in list order, so callers can change the array
        // without changing the stored list.
        AdItem.AdInfo[] results =
                new AdItem.AdInfo[slotAds.get(slotId).adInfoList.size()];
        for (int i = 0; i < slotAds.get(slotId).adInfoList.size(); i++) {
            results[i] = slotAds.get(slotId).adInfoList.get(i);
        }
        return results;
    }

    /**
     * Get the designated slot delivery configuration information
     * 
     * @param slotId slotId
     * @return the configuration information, return null if it fails
     */
    AdItem getAdItem(int slotId) {
        buildSlotMap();
        if (slotAds == null) {
            return null;
        }
        if (slotAds.get(slotId) == null) {
            return null;
        }
        return slotAds.get(slotId);
    }

    /**
     * Unknown slots and an empty config both count as disabled, so initChannels and
     * AdSdk.isAdDisabled treat them as off.
     */
    boolean isSlotDisabled(int slotId) {
        buildSlotMap();
        if (slotAds == null) {
            return true;
        }
        if (slotAds.get(slotId) == null) {
            return true;
        }
        return !slotAds.get(slotId).enable;
    }

    /**
     * SparseArray keeps its keys sorted, so slot ids come back in ascending order; the result is
     * null, not an empty array, when nothing is loaded.
     */
    public int[] getSlotIds() {
        buildSlotMap();
        if (slotAds == null || slotAds.size() == 0) {
            return null;
        }

        int[] slotIds = new int[slotAds.size()];
        for (int i = 0; i < slotAds.size(); i++) {
            slotIds[i] = slotAds.keyAt(i);
        }
        return slotIds;
    }

    /**
     * Builds a label from the ad type prefix and the channel name; for example, (3, 2) gives
     * "Banner Google". An unknown type adds no prefix, and an unknown channel gives "UnDefine".
     */
    public static String getChannelName(int channelId, int adTypeId) {
        String prefix = "";
        String channelName;
        switch (channelId) {
            case 0:
                channelName = "ad off";
                break;
            case 1:
                channelName = "Facebook";
                break;
            case 2:
                channelName = "Altamob";
                break;
            case 3:
                channelName = "Google";
                break;
            case 5:
                channelName = "MoPub";
                break;
            case 7:
                channelName = "MyTarget";
                break;
            case 8:
                channelName = "inMobi";
                break;
            case 9:
                channelName = "elvivia";
                break;
            case 10:
                channelName = "vungle";
                break;
            case 11:
                channelName = "BaiDu";
                break;
            case 12:
                channelName = "intowow";
                break;
            case 13:
                channelName = "Ufoto DCM";
                break;
            case 14:
                channelName = "Ufoto";
                break;
            case 15:
                channelName = "mob power";
                break;
            default:
                channelName = "UnDefine";
                DebugLog.logDebug("undefine");
                break;
        }

        switch (adTypeId) {
            case 1:
                prefix = "Native ";
                break;
            case 2:
                prefix = "Banner ";
                break;
            case 3:
                prefix = "Interstitial ";
                break;
            case 4:
                prefix = "Rewarded Video ";
                break;
            default:
                break;
        }
        return prefix + channelName;
    }
}
