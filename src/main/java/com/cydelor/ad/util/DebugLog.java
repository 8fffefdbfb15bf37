/*
 * Logging helpers for the ad SDK, all under one tag. Debug messages always go to the verbose log,
 * logTime writes only when debugEnabled is set, and errors go to the error log. reportError also
 * sends the error with device details to the ad server without waiting. assertTrue either throws
 * or reports, depending on debugEnabled.
 */
package com.cydelor.ad.util;

import android.util.Log;

import com.cydelor.ad.init.AdSdkSetup;
import com.cydelor.ad.init.DeviceInfo;
import com.cydelor.ad.server.AdApi;
import com.cydelor.ad.server.AdItem;
import com.cydelor.ad.server.ApiClient;
import com.cydelor.common.network.ApiCallback;
import com.cydelor.common.network.BaseModel;
import com.cydelor.common.utils.CollectionUtils;
import com.cydelor.common.utils.StringUtils;

import java.util.Date;
import java.util.List;
import java.util.Locale;

public class DebugLog {
	private static final String TAG = "DemoAdSdk";

	public static boolean debugEnabled = false;

	/**
	 * Logs regardless of debugEnabled. With arguments, the message is formatted in the US locale.
	 * A format that fails, such as "%d" given a string, is logged unformatted.
	 */
	public static void logDebug(String format, Object... args) {
		if (StringUtils.isEmpty(format)) {
			return;
		}
		if (args == null || args.length < 1) {
			Log.v(TAG, format);
		} else {
			try {
				format = String.format(Locale.US,format, args);
			} catch (Exception e) {
				// fall back to the unformatted message
			}
			Log.v(TAG, format);
		}
	}

	/**
	 * timeMillis is epoch milliseconds, and format needs one %s for the date text.
	 */
	public static void logTime(String format, Long timeMillis) {
		if(debugEnabled){
			Date date = new Date();
			date.setTime(timeMillis);
			Log.v(TAG, String.format(Locale.US,format, date.toString()));
		}
	}

	public static void logError(String msg) {
		Log.e(TAG, msg);
	}

	public static void logAdItems(String tag, List<AdItem> items) {
		if (CollectionUtils.isEmpty(items)) {
			logDebug(tag, "data is empty ");
			return;
		}
		for (int i = 0; i < items.size(); i++) {
			Log.v(TAG, tag + items.get(i).toString());
		}
	}

	public static void logFormattedError(String format, Object... args) {
		reportError(0, String.format(Locale.US,format, args));
	}

	/**
	 * In debug mode a failed assertion throws; otherwise it is only reported through reportError
	 * with type 0.
	 */
	public static void assertTrue(boolean cond) {
		if (cond) {
			return;
		}
		if (debugEnabled) {
			throw new RuntimeException("Assert Failed");
		} else {
			logFormattedError("Assert Failed");
		}
	}


	public static void reportError(int errorType, String reason) {
		Log.e(TAG, reason);
		DeviceInfo info = new AdSdkSetup(errorType, reason).build();

		// The request is queued and not awaited; its success or failure is only logged.
		ApiClient.getInstance().create(AdApi.class).reportError(info.type,info.slotKey,info.networkType,info.sdkVersion,info.packageName,info.appChannel,info.brand,info.model,info.osVersion,info.encodedSystemInfo).enqueue(new ApiCallback<BaseModel<String>>() {

			@Override
			protected void onSuccess(BaseModel<String> m) {
				logDebug("report Error success!");
			}

			@Override
			protected void onFailure(String msg) {
				logDebug("report Error fail!");
			}
		});
	}
}
