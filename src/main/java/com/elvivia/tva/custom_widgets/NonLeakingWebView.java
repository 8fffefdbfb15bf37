/*
 * A WebView subclass whose only change is the context it passes up: the application context, in
 * place of the one it is inflated with.
 */
package com.elvivia.tva.custom_widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * A WebView built on the application context, so a page kept alive by the WebView does not hold
 * on to the activity.
 */
public class NonLeakingWebView extends WebView {
    public NonLeakingWebView(Context context, AttributeSet attrs) {
        super(context.getApplicationContext(), attrs);
    }
}
