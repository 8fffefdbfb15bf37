/*
 * An ImageView that measures itself to a size given in pixels instead of its layout spec, and
 * reports a screen mode of normal or full screen. The size can change later through onSizeUpdate,
 * which asks for a new layout.
 */
package com.elderix.sdk.ui.view;

import android.content.Context;
import android.widget.ImageView;

import com.elderix.sdk.ui.view.base.ScreenModeProvider;

/** An image of a fixed size that knows whether the ad is full screen. */
public class AdImageView extends ImageView implements ScreenModeProvider {
    private ScreenMode mode;
    private double width, height;

    public AdImageView(Context context, int width, int height) {
        this(context, width, height, ScreenMode.NORMAL);
    }

    public AdImageView(Context context, int width, int height, ScreenMode mode) {
        super(context);
        this.width = width;
        this.height = height;
        this.mode = mode;
    }

    public void setFullSize(boolean full) {
        mode = full ? ScreenMode.FULL_SCREEN : ScreenMode.NORMAL;
    }

    @Override
    public ScreenMode getScreenMode() {
        return mode;
    }

    @Override
    public void onSizeUpdate(double width, double height) {
        this.width = width;
        this.height = height;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (width > 0 && height > 0) {
            // Fractional sizes are truncated when measuring, so 320.7 becomes 320.
            setMeasuredDimension((int) width, (int) height);
        } else {
            // A zero or negative width or height falls back to the normal ImageView measurement.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
