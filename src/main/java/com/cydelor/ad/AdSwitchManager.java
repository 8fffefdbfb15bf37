/*
 * Keeps on/off switches per channel and ad type in a static map keyed "channel_adType", such as
 * "3_1". The map is filled from the JSON last saved in shared preferences or from a server
 * response; a server response replaces the map and is saved for the next start. isSwitchClosed
 * reads the map, and saveSwitchSummary condenses it into one flag per SDK id.
 */
package com.cydelor.ad;

import android.content.Context;
import android.content.SharedPreferences;

import com.cydelor.ad.server.ADSwitchModel;
import com.cydelor.ad.server.AdApi;
import com.cydelor.ad.server.ApiClient;
import com.cydelor.ad.util.DebugLog;
import com.cydelor.common.network.ApiCallback;
import com.cydelor.common.network.BaseModel;
import com.cydelor.common.utils.CollectionUtils;
import com.cydelor.common.utils.JsonUtils;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

public class AdSwitchManager {
	/**
	 * Stays null until switches load; while it is null, every switch reads as open.
	 */
	private static HashMap<String, ADSwitchModel> switchCache = null;

	public static void loadCachedSwitches(Context context) {
		// Only the first successful load counts, so saved data never replaces a map that a server
		// response has already filled.
		if(switchCache != null){
			return ;
		}

		SharedPreferences sharedPreferences = context
				.getSharedPreferences("sp_name_switch_for_ad", Context.MODE_PRIVATE);
		// With nothing saved, the empty string fails to parse as JSON; the exception is caught and
		// the map stays null.
		String jsonStr = sharedPreferences.getString("sp_key_switch_json", "");

		try {
			JSONObject result = new JSONObject(jsonStr);
			int code = result.getInt("code");
			if (code != 200 || !result.has("data")) {
				DebugLog.logDebug("Load switch error: %s", jsonStr);
				DebugLog.assertTrue(false);
				return;
			}

			String data = result.getString("data");
			List<ADSwitchModel> items = JsonUtils.parseList(data, ADSwitchModel.class);

			// Checked again after parsing in case another caller filled the map meanwhile.
			if(switchCache != null){
				return ;
			}

			switchCache = new HashMap<>();
			for (int i = 0; i < items.size(); i++) {
				ADSwitchModel item = items.get(i);
				switchCache.put(buildSwitchKey(item.channel, item.adTypeId), item);
				DebugLog.logDebug("switch cache : %s", item.toString());
			}
			// fixed entry for channel 2, ad type 3
			switchCache.put("2_3", new ADSwitchModel());

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public static void requestSwitches(final Context context, final AdSwitchCallback callback) {
		AdApi adApi = ApiClient.getInstance().create(AdApi.class);
		String appName = context.getPackageName();
		Call<BaseModel<List<ADSwitchModel>>> call = adApi.fetchSwitches(appName);

		call.enqueue(new ApiCallback<BaseModel<List<ADSwitchModel>>>() {
			@Override
			protected void onSuccess(BaseModel<List<ADSwitchModel>> result) {
				List<ADSwitchModel> items = result.data;
				// An empty or missing list keeps the previous map and returns without saving
				// anything or calling the callback.
				if (CollectionUtils.isEmpty(items)) {
					DebugLog.logDebug("AdSdk request switch is empty");
					return;
				}

				switchCache = new HashMap<>();
				for (int i = 0; i < items.size(); i++) {
					ADSwitchModel item = items.get(i);
					switchCache.put(buildSwitchKey(item.channel, item.adTypeId), item);
					DebugLog.logDebug("switch server : %s", item.toString());
				}

				// The summary is written from the new map before the callback runs.
				saveSwitchSummary(context);

				if(callback != null) {
					callback.onSwitchFinished();
				}

				SharedPreferences.Editor editor = context
						.getSharedPreferences("sp_name_switch_for_ad", Context.MODE_PRIVATE)
						.edit();
				// Saves the whole response under the key that loadCachedSwitches reads on the next
				// start.
				editor.putString("sp_key_switch_json", JsonUtils.toJson(result));
				editor.apply();
			}

			@Override
			protected void onFailure(String code) {
				DebugLog.logError("AdSdk request switch fail: " + code);
				// On failure the saved switches load, unless a map already exists, and the
				// callback still runs.
				AdSwitchManager.loadCachedSwitches(context);

				if(callback != null) {
					callback.onSwitchFinished();
				}
			}
		});

		DebugLog.logDebug("request switch start!!!");
	}

	public static boolean isSwitchClosed(int channel, int adType) {
		if(switchCache == null) {
			return false;// no switches loaded yet: every channel counts as open
		}

		String cacheKey = buildSwitchKey(channel, adType);
		ADSwitchModel channelSwitch = switchCache.get(cacheKey);
		boolean isOpen;
		if (channelSwitch == null) {
			// Once a map exists, a pair missing from it counts as closed; for example, a map
			// holding only "3_1" reports (3, 2) as closed.
			isOpen = false;
		} else {
			isOpen = channelSwitch.isOpenSwitch();
		}
		return !isOpen;
	}

	private static String buildSwitchKey(int channel, int adType) {
		return channel+"_"+adType;
	}

	/**
	 * Stores per SDK whether any of its ad types is switched on:
	 * false only when all of the checked ad types are closed.
	 */
	public static void saveSwitchSummary(Context context) {
		SharedPreferences.Editor editor = context
				.getSharedPreferences("sp_name_switch_for_ad", Context.MODE_PRIVATE)
				.edit();
		// Each flag key ends with the SDK id from AdChannelInitializer.mapChannelToSdkId: config
		// channel 3 is stored as switch_for_9, 1 as 2, 5 as 17 and 8 as 32.
		boolean googleClosed =
				isSwitchClosed(3, 1) &&
						isSwitchClosed(3, 2) &&
						isSwitchClosed(3, 3);
		if (googleClosed) {
			editor.putBoolean("switch_for_9", false);
		} else {
			editor.putBoolean("switch_for_9", true);
		}

		boolean facebookClosed =
				isSwitchClosed(1, 1) &&
						isSwitchClosed(1, 2) &&
						isSwitchClosed(1, 3);
		if (facebookClosed) {
			editor.putBoolean("switch_for_2", false);
		} else {
			editor.putBoolean("switch_for_2", true);
		}

		boolean mopubClosed =
				isSwitchClosed(5, 1) &&
						isSwitchClosed(5, 2) &&
						isSwitchClosed(5, 3);
		if (mopubClosed) {
			editor.putBoolean("switch_for_17", false);
		} else {
			editor.putBoolean("switch_for_17", true);
		}

		// InMobi checks only ad types 1 and 3, so its type-2 switch never changes the flag.
		boolean inMobiClosed =
				isSwitchClosed(8, 1) &&
						isSwitchClosed(8, 3);
		if (inMobiClosed) {
			editor.putBoolean("switch_for_32", false);
		} else {
			editor.putBoolean("switch_for_32", true);
		}

		editor.apply();
	}

	public interface AdSwitchCallback{
		void onSwitchFinished();
	}
}
