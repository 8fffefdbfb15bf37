/*
 * A RelativeLayout that holds a reference to an end card and shows itself only while one is set.
 */
package com.elderix.sdk.ui.view;

import android.content.Context;
import android.widget.RelativeLayout;

import com.elderix.sdk.ui.EndCard;

/** A card's inner layer that shows the ad's end card. */
public class InnerAdView extends RelativeLayout {
    private EndCard content;

    public InnerAdView(Context context) {
        super(context);
    }

    public void setContent(EndCard endCard) {
        this.content = endCard;
        // GONE also frees the layout space the view took.
        setVisibility(endCard != null ? VISIBLE : GONE);
    }
}
