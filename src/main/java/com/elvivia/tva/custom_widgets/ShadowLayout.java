/*
 * A RelativeLayout subclass with no behaviour of its own; only its type tells it apart in layouts
 * that inflate it.
 */
package com.elvivia.tva.custom_widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * The container of the video player; its background colour is the shade behind the video.
 */
public class ShadowLayout extends RelativeLayout {
    public ShadowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
