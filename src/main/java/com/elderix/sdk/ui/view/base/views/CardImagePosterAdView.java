package com.elderix.sdk.ui.view.base.views;

import android.content.Context;

import com.elderix.sdk.model.AdFormat;
import com.elderix.sdk.model.AdModel;
import com.elderix.sdk.ui.view.base.AdViewControl;
import com.elderix.sdk.ui.view.base.AdViewFactory;

/** A poster card: the image card. */
public class CardImagePosterAdView extends CardImageAdView {
    public CardImagePosterAdView(Context c, AdFormat d, AdModel p, AdViewFactory.ViewCallback v) {
        super(c, d, p, v);
    }

    public static class CardImagePosterAdViewFactory implements AdViewFactory {
        @Override
        public AdViewControl create(Context c, AdFormat d, AdModel p, ViewCallback v) {
            return new CardImagePosterAdView(c, d, p, v);
        }
    }
}
