/*
 * Plain data filled by callers; scale defaults to 1, bounds and rects start null.
 */
package com.elderix.sdk.ui.view;

import android.graphics.Rect;

/** How much of an ad is on screen. */
public class ViewabilityState {
    public int percentage;
    public Rect visibleRect;
    public Rect bounds;
    public float scale = 1f;
}
