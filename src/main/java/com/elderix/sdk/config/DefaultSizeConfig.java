/*
 * Maps each layout key to a pixel size, using the screen density captured when the singleton is
 * first made. getValue rounds to the nearest pixel: AD_SPONSOR_ICON_MG, 6 dp at density 1.75,
 * gives 10.5 and so 11 px.
 */
package com.elderix.sdk.config;

import android.content.Context;

/** Sizes of the non-full layouts, in dp converted to px. */
public class DefaultSizeConfig {
    public enum Key {
        AD_SPONSOR_ICON_W(48), AD_SPONSOR_ICON_H(16), AD_SPONSOR_ICON_MG(6), CONTENT_WIDTH(320), CONTENT_HEIGHT(180),
        G_COUNTDOWN_BOTTOM_MARGIN(6), G_COUNTDOWN_SIDE_MARGIN(6), G_COUNTDOWN_TEXT_SIZE(12), G_COUNTDOWN_TEXT_WIDTH(40),
        G_ENGAGE_WIDTH(120), G_ENGAGE_HEIGHT(40), MARQUEE_PADDING(4), MARQUEE_PADDING_RIGHT(12), MARQUEE_TEXT_SIZE(12),
        REPLAY_WIDTH(56), REPLAY_HEIGHT(56);

        final int dp;

        Key(int dp) { this.dp = dp; }
    }

    private static DefaultSizeConfig instance;
    private final float density;

    /**
     * Density is read once, so a later change of density is not seen by this instance.
     */
    private DefaultSizeConfig(Context c) { density = c.getResources().getDisplayMetrics().density; }

    /**
     * Synchronized so only one instance is made; only the first caller's context is used, as its
     * application context.
     */
    public static synchronized DefaultSizeConfig getInstance(Context c) {
        if (instance == null) instance = new DefaultSizeConfig(c.getApplicationContext());
        return instance;
    }

    public int getValue(Key k) { return Math.round(k.dp * density); }
}
