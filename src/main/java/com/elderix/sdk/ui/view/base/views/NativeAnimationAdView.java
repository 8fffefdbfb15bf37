/*
 * Renders a native animation ad as a plain image card: the constructor only forwards to
 * CardImageAdView, which sizes the card from IMAGE1 and loads it into one image view. The nested
 * factory creates the view through AdViewFactory.
 */
package com.elderix.sdk.ui.view.base.views;

import android.content.Context;

import com.elderix.sdk.model.AdFormat;
import com.elderix.sdk.model.AdModel;
import com.elderix.sdk.ui.view.base.AdViewControl;
import com.elderix.sdk.ui.view.base.AdViewFactory;

/** A native animation ad, laid out as an image card. */
public class NativeAnimationAdView extends CardImageAdView {
    public NativeAnimationAdView(Context context, AdFormat adFormat, AdModel adModel, AdViewFactory.ViewCallback callback) {
        super(context, adFormat, adModel, callback);
    }

    public static class NativeAnimationAdViewFactory implements AdViewFactory {
        @Override
        public AdViewControl create(Context context, AdFormat adFormat, AdModel adModel, ViewCallback callback) {
            return new NativeAnimationAdView(context, adFormat, adModel, callback);
        }
    }
}
