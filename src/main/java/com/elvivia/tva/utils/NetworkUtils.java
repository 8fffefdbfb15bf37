/*
 * Two independent kinds of helper. adServerUrl reads the server base from the application's
 * manifest meta-data and appends the image path. isConnected and isConnectionFast both query the
 * active network through the ConnectivityManager. isConnectionFast also returns false when no
 * network is connected, so callers need not call isConnected first.
 */
package com.elvivia.tva.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * The ad server's placement URL, and connectivity checks: a network is up, and it is fast enough for video (anything but a 2G
 * mobile network).
 */
public class NetworkUtils {
    /** Manifest meta-data holding the ad server's base URL (scheme, host and port). */
    public static final String AD_SERVER_META = "com.elvivia.tva.AD_SERVER";

    public static String adServerUrl(Context context) {
        String host = "http://video.adserver.example";
        try {
            Bundle meta = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            // The default base is kept when there is no meta-data bundle or the key is missing;
            // otherwise the manifest value is used as given.
            if (meta != null && meta.getString(AD_SERVER_META) != null) host = meta.getString(AD_SERVER_META);
        } catch (PackageManager.NameNotFoundException e) {
            // If the package is not found, the error is only logged and the default base is still
            // returned.
            DebugLog.error("NetworkUtils", e.getMessage());
        }
        return host + "/image";
    }

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service and a missing active network both come back as null, which both
        // callers treat as not connected.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    public static boolean isConnectionFast(Context context) {
        NetworkInfo info = activeNetwork(context);
        if (info == null || !info.isConnected()) return false;
        // Wi-Fi, Ethernet and every other non-mobile type count as fast without further checks.
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) return true;
        // Only the five 2G subtypes below count as slow; 3G, LTE and unknown subtypes fall to
        // default and count as fast.
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return false;
            default:
                return true;
        }
    }
}
