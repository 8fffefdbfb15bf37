/*
 * Shows the remaining playback in whole seconds: the duration is stored, and each progress
 * callback recomputes the label, starting at position 0.
 */
package com.elderix.sdk.ui.view.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.elderix.sdk.ui.view.base.ViewStateListener;

/** The countdown label: the seconds of video left. */
public class CountdownView extends TextView implements ViewStateListener {
    private int duration;

    public CountdownView(Context context, int durationMs, int fontPx) {
        super(context);
        setTextColor(Color.WHITE);
        setGravity(Gravity.CENTER);
        setTextSize(TypedValue.COMPLEX_UNIT_PX, fontPx);
        setDuration(durationMs);
    }

    public void setDuration(int durationMs) {
        duration = durationMs;
        onProgress(0);
    }

    @Override
    public void onProgress(int position) {
        // The value rounds up and cannot go below zero: a 15000 ms duration at position 14001
        // shows 1, and a position past the duration shows 0.
        setText(String.valueOf(Math.max(0, (duration - position + 999) / 1000)));
    }
}
