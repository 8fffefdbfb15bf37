/*
 * A plain RelativeLayout with no behavior of its own beyond the constructor.
 */
package com.elderix.sdk.ui.view;

import android.content.Context;
import android.widget.RelativeLayout;

/** The layout that holds an ad's content or its ad-icon bar. */
public class AdViewLayout extends RelativeLayout {
    public AdViewLayout(Context context) {
        super(context);
    }
}
