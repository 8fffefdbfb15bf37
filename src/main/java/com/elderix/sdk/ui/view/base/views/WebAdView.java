/*
 * An HTML ad view that reports MATCH_PARENT for both card dimensions, so the web view inherited
 * from WebViewAd fills whatever container holds it. The nested factory creates the view.
 */
package com.elderix.sdk.ui.view.base.views;

import android.content.Context;

import com.elderix.sdk.model.AdFormat;
import com.elderix.sdk.model.AdModel;
import com.elderix.sdk.ui.view.base.AdViewControl;
import com.elderix.sdk.ui.view.base.AdViewFactory;
import android.view.ViewGroup;

import com.elderix.sdk.ui.view.base.WebViewAd;

/** HTML ad filling its container (the SPLASH2_WEBVIEW and WEB_WEBVIEW types). */
public class WebAdView extends WebViewAd {
    public WebAdView(Context context, AdFormat adFormat, AdModel adModel, AdViewFactory.ViewCallback callback) {
        super(context, adFormat, adModel, callback);
    }

    @Override
    protected int getCardWidth() {
        // This is the MATCH_PARENT flag, a negative constant rather than a pixel count, so code
        // that treats the result as a size gets a negative number.
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    @Override
    protected int getCardHeight() {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    public static class WebAdViewFactory implements AdViewFactory {
        @Override
        public AdViewControl create(Context context, AdFormat adFormat, AdModel adModel, ViewCallback callback) {
            return new WebAdView(context, adFormat, adModel, callback);
        }
    }
}
