/*
 * Gives device layout sizes in pixels, all taken from one set of display metrics that a shared
 * instance keeps. Most sizes are 8 dp or a raw screen side.
 */
package com.elderix.sdk.device;

import android.content.Context;
import android.util.DisplayMetrics;

/** Device layout metrics: touch slop and banner/card sizes in px. */
public class LayoutConfig {
    /**
     * CARD_L_R_PD and CARD_T_BTM_PD take the default branch of get, which is 8 dp.
     */
    public enum Size {TOUCH_MOVING_DISTANCE, SO_BD_W, SO_BD_H, CARD_BD_W, CARD_BORDER_SZ, CARD_L_R_PD, CARD_T_BTM_PD}

    private static LayoutConfig instance;
    private final DisplayMetrics dm;

    private LayoutConfig(Context c) { dm = c.getResources().getDisplayMetrics(); }

    public static synchronized LayoutConfig getInstance(Context c) {
        if (instance == null) instance = new LayoutConfig(c.getApplicationContext());
        return instance;
    }

    public int getScreenWidth() { return dm.widthPixels; }

    public int get(Size s) {
        switch (s) {
            // 8 dp: at density 3 this is 24 px.
            case TOUCH_MOVING_DISTANCE: return Math.round(8 * dm.density);
            // Raw screen width in the current orientation, not the shorter side.
            case SO_BD_W: case CARD_BD_W: return dm.widthPixels;
            case SO_BD_H: return dm.heightPixels;
            // At least 1 px: density 0.75 gives 1, and 1.5 rounds to 2.
            case CARD_BORDER_SZ: return Math.max(1, Math.round(dm.density));
            default: return Math.round(8 * dm.density);
        }
    }
}
