/*
 * Turns layout sizes given for a 720 px wide screen into pixels for the device. One shared
 * instance reads the display metrics once, and getValue scales each Key's base value by the
 * screen's short side. getRatio hands both sides to ScreenRatio to classify the screen shape.
 */
package com.elderix.sdk.config;

import android.content.Context;
import android.util.DisplayMetrics;

/** Full-layout sizes, given for a 720 px wide portrait screen and scaled to the real width. */
public class ScaledSizeConfig {
    /**
     * Base values are pixels on a 720 px wide portrait screen; getValue scales them linearly.
     */
    public enum Key {
        AD_SPONSOR_ICON_W(96), AD_SPONSOR_ICON_H(32), AD_SPONSOR_ICON_MG(12), ARRIVE_WIDTH(240), ARRIVE_HEIGHT(72),
        ARRIVE_TOP_MARGIN(40), CONTENT_WIDTH(720), CONTENT_HEIGHT(1280), G_COUNTDOWN_SIDE_MARGIN(16),
        G_COUNTDOWN_TEXT_SIZE(28), G_COUNTDOWN_TEXT_WIDTH(96), G_ENGAGE_WIDTH(720), G_ENGAGE_HEIGHT(120),
        MARQUEE_PADDING(8), MARQUEE_PADDING_RIGHT(24), MARQUEE_TEXT_SIZE(26), MARQUEE_TEXT_WIDTH(480),
        REPLAY_WIDTH(120), REPLAY_HEIGHT(120), REPLAY_TOP_MARGIN(0), SPLASH_SPEAKER_WIDTH(64), SPLASH_SPEAKER_HEIGHT(64),
        SPLASH_SPEAKER_TOP_MARGIN(24), SPLASH_SPEAKER_LEFT_MARGIN(24), SPLASH_WIFI_TAG_WIDTH(96),
        SPLASH_WIFI_TAG_HEIGHT(40), SPLASH_WIFI_TAG_TOP_MARGIN(36);

        final int base;

        Key(int base) { this.base = base; }
    }

    private static ScaledSizeConfig instance;
    private final int width, height;

    private ScaledSizeConfig(Context c) {
        DisplayMetrics dm = c.getResources().getDisplayMetrics();
        // Takes the shorter side as width and the longer as height, so results are the same in
        // landscape and portrait.
        width = Math.min(dm.widthPixels, dm.heightPixels);
        height = Math.max(dm.widthPixels, dm.heightPixels);
    }

    public static synchronized ScaledSizeConfig getInstance(Context c) {
        if (instance == null) instance = new ScaledSizeConfig(c.getApplicationContext());
        return instance;
    }

    /**
     * Multiplies before dividing so integer math loses as little as possible: REPLAY_WIDTH 120 on
     * a 1080 px screen gives 120*1080/720 = 180.
     */
    public int getValue(Key k) { return k.base * width / 720; }

    /** Screen height:width class; 15:9 and 16:9 screens are too short for the countdown and progress bar. */
    public ScreenRatio.Type getRatio() { return ScreenRatio.of(width, height); }
}
