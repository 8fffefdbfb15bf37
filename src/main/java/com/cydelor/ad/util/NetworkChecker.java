/*
 * Reports whether a connected network exists, delegating to NetworkUtils.
 */
package com.cydelor.ad.util;

import android.content.Context;

import com.cydelor.common.utils.NetworkUtils;

public class NetworkChecker {
    public static boolean isConnected(Context context) {
        return NetworkUtils.isNetworkAvailable(context);
    }
}
