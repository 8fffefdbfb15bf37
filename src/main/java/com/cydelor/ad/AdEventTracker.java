/*
 * Callback the host implements to receive each statistics event: a name plus string parameters,
 * with the context it was raised from.
 */
package com.cydelor.ad;

import android.content.Context;

import java.util.Map;

/**
 * Receives the SDK's ad statistics (AdSdk.logEvent).
 */
public interface AdEventTracker {
    void track(Context context, String key, Map<String, String> param);
}
