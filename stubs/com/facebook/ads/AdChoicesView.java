package com.facebook.ads;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/** Stand-in for Facebook Audience Network's AdChoicesView: a plain "AdChoices" label. */
public class AdChoicesView extends LinearLayout {
    /**
     * The arguments are ignored and a tap does nothing, unlike the SDK's AdChoices link.
     */
    public AdChoicesView(Context context, NativeAd ad, boolean expandable) {
        super(context);
        setLayoutParams(new ViewGroup.LayoutParams(-2, -2));
        TextView label = new TextView(context);
        label.setText("AdChoices");
        addView(label);
    }
}
