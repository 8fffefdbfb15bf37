/*
 * Shows a custom-event ad exactly as an image card, because the constructor only passes its
 * arguments up to CardImageAdView, which sizes and loads the IMAGE1 asset. The nested factory
 * creates instances for whatever selects this type through AdViewFactory.
 */
package com.elderix.sdk.ui.view.base.views;

import android.content.Context;

import com.elderix.sdk.model.AdFormat;
import com.elderix.sdk.model.AdModel;
import com.elderix.sdk.ui.view.base.AdViewControl;
import com.elderix.sdk.ui.view.base.AdViewFactory;

/** A custom (mediation) card; it shows the image the custom event supplies. */
public class CardCustomAdView extends CardImageAdView {
    public CardCustomAdView(Context context, AdFormat adFormat, AdModel adModel, AdViewFactory.ViewCallback callback) {
        super(context, adFormat, adModel, callback);
    }

    public static class CardCustomAdViewFactory implements AdViewFactory {
        @Override
        public AdViewControl create(Context context, AdFormat adFormat, AdModel adModel, ViewCallback callback) {
            return new CardCustomAdView(context, adFormat, adModel, callback);
        }
    }
}
