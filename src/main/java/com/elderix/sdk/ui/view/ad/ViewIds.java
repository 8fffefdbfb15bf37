/*
 * Holds one view id made once at class load and shared by every ad layout.
 */
package com.elderix.sdk.ui.view.ad;

import com.elderix.sdk.util.ViewUtils;

public class ViewIds {
    /** The video frame (texture, surface or VPAID container); icons and countdown align to it. */
    public static final int VIDEO_FRAME_ID = ViewUtils.generateViewId();
}
