package com.elderix.sdk.ui.view.base.views;

import android.content.Context;

import com.elderix.sdk.model.AdFormat;
import com.elderix.sdk.model.AdModel;
import com.elderix.sdk.ui.view.base.AdViewControl;
import com.elderix.sdk.ui.view.base.AdViewFactory;

/** An animation poster card. */
public class CardAnimationPosterAdView extends CardImageAdView {
    public CardAnimationPosterAdView(Context c, AdFormat d, AdModel p, AdViewFactory.ViewCallback v) {
        super(c, d, p, v);
    }

    public static class CardAnimationPosterAdViewFactory implements AdViewFactory {
        @Override
        public AdViewControl create(Context c, AdFormat d, AdModel p, ViewCallback v) {
            return new CardAnimationPosterAdView(c, d, p, v);
        }
    }
}
