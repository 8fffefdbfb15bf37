/*
 * Reuses the image card unchanged: the constructor only forwards to CardImageAdView, so sizing,
 * the single image view and the shadows all come from there. The nested factory lets the code that
 * maps an ad type to an AdViewFactory create this view.
 */
package com.elderix.sdk.ui.view.base.views;

import android.content.Context;

import com.elderix.sdk.model.AdFormat;
import com.elderix.sdk.model.AdModel;
import com.elderix.sdk.ui.view.base.AdViewControl;
import com.elderix.sdk.ui.view.base.AdViewFactory;

/** An animation card: its frames come as the card image. */
public class CardAnimationAdView extends CardImageAdView {
    public CardAnimationAdView(Context context, AdFormat adFormat, AdModel adModel, AdViewFactory.ViewCallback callback) {
        super(context, adFormat, adModel, callback);
    }

    public static class CardAnimationAdViewFactory implements AdViewFactory {
        @Override
        public AdViewControl create(Context context, AdFormat adFormat, AdModel adModel, ViewCallback callback) {
            return new CardAnimationAdView(context, adFormat, adModel, callback);
        }
    }
}
