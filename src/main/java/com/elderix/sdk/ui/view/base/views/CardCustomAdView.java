package com.elderix.sdk.ui.view.base.views;

import android.content.Context;

import com.elderix.sdk.model.AdFormat;
import com.elderix.sdk.model.AdModel;
import com.elderix.sdk.ui.view.base.AdViewControl;
import com.elderix.sdk.ui.view.base.AdViewFactory;

/** A custom (mediation) card; it shows the image the custom event supplies. */
public class CardCustomAdView extends CardImageAdView {
    public CardCustomAdView(Context c, AdFormat d, AdModel p, AdViewFactory.ViewCallback v) {
        super(c, d, p, v);
    }

    public static class CardCustomAdViewFactory implements AdViewFactory {
        @Override
        public AdViewControl create(Context c, AdFormat d, AdModel p, ViewCallback v) {
            return new CardCustomAdView(c, d, p, v);
        }
    }
}
