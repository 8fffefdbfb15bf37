/*
 * Sorts a screen into three height-to-width bands.
 */
package com.elderix.sdk.config;

public class ScreenRatio {
    public enum Type {RATIO_15, RATIO_16, RATIO_LONG}

    /** 15:9 (1.67) and below, 16:9 (1.78), anything longer. */
    static Type of(int w, int h) {
        // 1080x1920 gives 1.78, which falls in RATIO_16; max(w, 1) avoids dividing by zero.
        float r = h / (float) Math.max(w, 1);
        return r < 1.7f ? Type.RATIO_15 : r < 1.8f ? Type.RATIO_16 : Type.RATIO_LONG;
    }
}
