/*
 * Adds nothing to CardImageAdView: the constructor forwards its arguments, so layout and image
 * loading are the image card's. The nested factory gives the ad-type mapping a way to create this
 * view through the AdViewFactory interface.
 */
package com.elderix.sdk.ui.view.base.views;

import android.content.Context;

import com.elderix.sdk.model.AdFormat;
import com.elderix.sdk.model.AdModel;
import com.elderix.sdk.ui.view.base.AdViewControl;
import com.elderix.sdk.ui.view.base.AdViewFactory;

/** An animation poster card. */
public class CardAnimationPosterAdView extends CardImageAdView {
    public CardAnimationPosterAdView(Context context, AdFormat adFormat, AdModel adModel, AdViewFactory.ViewCallback callback) {
        super(context, adFormat, adModel, callback);
    }

    public static class CardAnimationPosterAdViewFactory implements AdViewFactory {
        @Override
        public AdViewControl create(Context context, AdFormat adFormat, AdModel adModel, ViewCallback callback) {
            return new CardAnimationPosterAdView(context, adFormat, adModel, callback);
        }
    }
}
