/*
 * Decides layout and countdown options from an ad's type and config.
 */
package com.elderix.sdk.model.util;

import com.elderix.sdk.model.AdModel;
import com.elderix.sdk.model.type.AdType;

import org.json.JSONObject;

public class AdModelHelper {
    /** General splash videos use the full layout. */
    public static boolean isFullLayoutAd(AdModel m) {
        return m != null && m.getCreativeType() == AdType.SPLASH2_VIDEO_GENERAL;
    }

    public static boolean isCountdownDisabled(JSONObject config) {
        // A null config or a missing key leaves the countdown shown.
        return config != null && config.optBoolean("HIDE_COUNTDOWN", false);
    }
}
