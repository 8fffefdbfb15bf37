/*
 * A WebView set up for creatives that play media: JavaScript on, autoplay without a user tap,
 * scroll bars as asked.
 */
package com.elderix.sdk.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.webkit.WebView;

/** The web view a VPAID creative runs in. */
public class CEWebView extends WebView {
    @SuppressLint("SetJavaScriptEnabled")
    public CEWebView(Context context, boolean scrollable, boolean opaque) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
        getSettings().setMediaPlaybackRequiresUserGesture(false);
        setVerticalScrollBarEnabled(scrollable);
        setHorizontalScrollBarEnabled(scrollable);
        if (!opaque) {
            // Transparent so whatever lies under the web view shows through the page.
            setBackgroundColor(Color.TRANSPARENT);
        }
    }
}
