/*
 * Alternates the label with its target views every three seconds of playback, driven by position
 * and switched by alpha so the layout never changes.
 */
package com.elderix.sdk.ui.view.widget;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.elderix.sdk.ui.view.base.ViewStateListener;

/**
 * The marquee label. It takes turns with its target views (wifi tag, speaker): every few seconds
 * of playback one side shows and the other hides.
 */
public class MarqueeView extends TextView implements ViewStateListener {
    static final int TURN_MS = 3000;
    public View[] views;

    public MarqueeView(Context context) {
        super(context);
        setSelected(true);
    }

    @Override
    public void onProgress(int position) {
        // With no views the label stays shown. Otherwise 0 to 2999 ms shows the label, 3000 to
        // 5999 ms shows the views, and so on, and onStopped resets to the label.
        boolean label = views == null || views.length == 0 || (position / TURN_MS) % 2 == 0;
        setAlpha(label ? 1f : 0f);
        if (views != null) {
            for (View v : views) {
                if (v != null) v.setAlpha(label ? 0f : 1f);
            }
        }
    }

    @Override
    public void onStopped() {
        onProgress(0);
    }
}
