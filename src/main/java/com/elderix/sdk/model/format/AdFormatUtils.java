/*
 * Classifies ads by creative type and by the assets they carry.
 */
package com.elderix.sdk.model.format;

import com.elderix.sdk.model.AdModel;
import com.elderix.sdk.model.asset.AdAssetType;
import com.elderix.sdk.model.type.AdType;

public class AdFormatUtils {
    /** Overlay formats show an end card over the video and do not play on prepare. */
    public static boolean isOverlayFormat(AdType t) {
        // Only these two splash video types count as overlay formats.
        return t == AdType.SPLASH2_VIDEO_ENDCARD || t == AdType.SPLASH2_VIDEO_VPAID_ENDCARD;
    }

    public static boolean isVideoAd(AdModel m) {
        // A null model is not a video ad; the test is whether a VIDEO asset is present, whatever
        // the type.
        return m != null && m.hasAsset(AdAssetType.VIDEO);
    }
}
