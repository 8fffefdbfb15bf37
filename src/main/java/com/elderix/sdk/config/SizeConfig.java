/*
 * Converts fixed dp sizes into pixels with the display density, which one shared instance reads
 * once.
 */
package com.elderix.sdk.config;

import android.content.Context;

/** Sizes shared by all layouts (skip button, ad icon, end-card "view more"), in dp converted to px. */
public class SizeConfig {
    /**
     * Each constant holds its size in dp.
     */
    public enum SIZE {
        AD_ICON_SIZE(24), SKIPPABLE_MARGIN(12), SKIPPABLE_MASK_SIZE(48), SKIPPABLE_SIZE(40),
        VIEW_MORE_W(160), VIEW_MORE_H(44), VIEW_MORE_TEXT_SIZE(16);

        final int dp;

        SIZE(int dp) { this.dp = dp; }
    }

    private static SizeConfig instance;
    private final float density;

    private SizeConfig(Context c) { density = c.getResources().getDisplayMetrics().density; }

    public static synchronized SizeConfig getInstance(Context c) {
        if (instance == null) instance = new SizeConfig(c.getApplicationContext());
        return instance;
    }

    /**
     * Rounds to the nearest pixel: SKIPPABLE_SIZE 40 dp at density 2.75 gives 110 px.
     */
    public int getValue(SIZE s) { return Math.round(s.dp * density); }
}
