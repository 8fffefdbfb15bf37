/*
 * Identical to the image card: the constructor forwards to CardImageAdView, which derives the
 * height from IMAGE1 and builds the single image view. The nested factory creates this view when
 * it is chosen through the AdViewFactory interface.
 */
package com.elderix.sdk.ui.view.base.views;

import android.content.Context;

import com.elderix.sdk.model.AdFormat;
import com.elderix.sdk.model.AdModel;
import com.elderix.sdk.ui.view.base.AdViewControl;
import com.elderix.sdk.ui.view.base.AdViewFactory;

/** A poster card: the image card. */
public class CardImagePosterAdView extends CardImageAdView {
    public CardImagePosterAdView(Context context, AdFormat adFormat, AdModel adModel, AdViewFactory.ViewCallback callback) {
        super(context, adFormat, adModel, callback);
    }

    public static class CardImagePosterAdViewFactory implements AdViewFactory {
        @Override
        public AdViewControl create(Context context, AdFormat adFormat, AdModel adModel, ViewCallback callback) {
            return new CardImagePosterAdView(context, adFormat, adModel, callback);
        }
    }
}
