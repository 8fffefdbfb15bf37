package com.elderix.sdk.ui.view.base.views;

import android.content.Context;

import com.elderix.sdk.model.AdFormat;
import com.elderix.sdk.model.AdModel;
import com.elderix.sdk.ui.view.base.AdViewControl;
import com.elderix.sdk.ui.view.base.AdViewFactory;

/** An animation card: its frames come as the card image. */
public class CardAnimationAdView extends CardImageAdView {
    public CardAnimationAdView(Context c, AdFormat d, AdModel p, AdViewFactory.ViewCallback v) {
        super(c, d, p, v);
    }

    public static class CardAnimationAdViewFactory implements AdViewFactory {
        @Override
        public AdViewControl create(Context c, AdFormat d, AdModel p, ViewCallback v) {
            return new CardAnimationAdView(c, d, p, v);
        }
    }
}
