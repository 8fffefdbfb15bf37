package com.elderix.sdk.ui.view.base.views;

import android.content.Context;

import com.elderix.sdk.model.AdFormat;
import com.elderix.sdk.model.AdModel;
import com.elderix.sdk.ui.view.base.AdViewControl;
import com.elderix.sdk.ui.view.base.AdViewFactory;
import com.elderix.sdk.ui.view.ad.ImageAdPresenter;
import com.elderix.sdk.ui.view.ad.layout.AdViewBuilder;
import com.elderix.sdk.ui.view.base.AdVideoView;

/** A VAST video card, with the ImageAdPresenter layout. */
public class CardVastVideoAdView extends AdVideoView {
    public CardVastVideoAdView(Context c, AdFormat d, AdModel p, AdViewFactory.ViewCallback v) {
        super(c, d, p, v, new ImageAdPresenter(new AdViewBuilder(c, p)));
    }

    public static class CardVastVideoAdViewFactory implements AdViewFactory {
        @Override
        public AdViewControl create(Context c, AdFormat d, AdModel p, ViewCallback v) {
            return new CardVastVideoAdView(c, d, p, v);
        }
    }
}
