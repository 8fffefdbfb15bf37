/*
 * Static helpers over one private preferences file and the package manager. The config text is
 * saved as received and parsed again on the next run, with the asset file as the fallback. Show
 * counts are kept per slot, channel and placement key and start over each day, so isOverLimit
 * reads what recordShow wrote. Writes use apply: a read right after sees the new value while the
 * disk write finishes later.
 */
package com.cydelor.ad.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;

import com.cydelor.ad.AdChannelInitializer;
import com.cydelor.ad.AdConfig;
import com.cydelor.ad.server.AdItem;
import com.cydelor.common.utils.NetworkUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The SDK's saved state ("cydelor_ad_sdk" preferences): the last server config and its api code,
 * and each channel's shows of the day, checked against AdInfo.limit (0 = no limit).
 */
public class AdLimiter {
    /** The default config that ships in the app's assets. */
    public static final String ASSET_CONFIG = "cydelor_ad_config.json";
    private static final String PREFS = "cydelor_ad_sdk";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** The server config saved on an earlier run, or null when none was saved. */
    public static AdConfig loadCachedConfig(Context context) {
        String json = prefs(context).getString("config", null);
        return json == null ? null : new AdConfig(json, 1);
    }

    public static AdConfig loadAssetConfig(Context context) {
        try (InputStream in = context.getAssets().open(ASSET_CONFIG)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            // read returns -1 at the end of the stream; the bytes are decoded as UTF-8 only once
            // the whole file is read, so characters split across buffers stay intact.
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            return new AdConfig(out.toString("UTF-8"), 0);
        } catch (Exception e) {
            DebugLog.logError("asset config unreadable: " + e);
            return null;
        }
    }

    public static void saveConfig(Context context, String json) {
        prefs(context).edit().putString("config", json).apply();
    }

    public static String getSavedApiCode(Context context) {
        // Empty string, not null, when none was saved.
        return prefs(context).getString("api_code", "");
    }

    public static void saveApiCode(Context context, String apiCode) {
        prefs(context).edit().putString("api_code", apiCode).apply();
    }

    public static void saveInitState(Context context, boolean intowowReady) {
        prefs(context).edit().putBoolean("intowow_ready", intowowReady).apply();
    }

    public static boolean isNetworkConnected(Context context) {
        return NetworkUtils.isNetworkAvailable(context);
    }

    public static int getAppVersionCode(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    /** First install time in ms. */
    public static long getInstallTime(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? 0 : info.firstInstallTime;
    }

    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }

    /** The app's distribution channel (manifest meta-data "app_channel"), "" when unset. */
    public static String getAppChannel(Context context) {
        String channel = AdChannelInitializer.readMetaData(context, "app_channel");
        return channel == null ? "" : channel;
    }

    public static boolean isOverLimit(Context context, int slotId, AdItem.AdInfo info) {
        // Example: with limit 3, three shows today is over and two is not; a count saved on
        // another day reads 0.
        return info.limit > 0 && shownToday(context, slotId, info) >= info.limit;
    }

    public static void recordShow(Context context, int slotId, AdItem.AdInfo info) {
        // Reads today's count and writes it plus one; a count left from another day restarts at 1.
        prefs(context).edit().putString(showKey(slotId, info), today() + ":" + (shownToday(context, slotId, info) + 1)).apply();
    }

    /** Stored as "yyyyMMdd:count"; a count of another day reads 0. */
    private static int shownToday(Context context, int slotId, AdItem.AdInfo info) {
        String v = prefs(context).getString(showKey(slotId, info), "");
        // Index 9 is just past the eight date digits and the colon.
        return v.startsWith(today() + ":") ? Integer.parseInt(v.substring(9)) : 0;
    }

    private static String showKey(int slotId, AdItem.AdInfo info) {
        // The placement key is part of the key, so another key of the same channel in the slot is
        // counted apart; a null key becomes the text null.
        return "shows_" + slotId + "_" + info.channelId + "_" + info.advertiseKey;
    }

    private static String today() {
        // Uses the device's default time zone, so days turn over at local midnight.
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
    }
}
