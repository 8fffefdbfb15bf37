package com.elderix.sdk.ui.view.base.views;

import android.content.Context;

import com.elderix.sdk.model.AdFormat;
import com.elderix.sdk.model.AdModel;
import com.elderix.sdk.ui.view.base.AdViewControl;
import com.elderix.sdk.ui.view.base.AdViewFactory;
import com.elderix.sdk.ui.view.ad.ExpandedVideoAdPresenter;
import com.elderix.sdk.ui.view.ad.layout.VpaidViewBuilder;
import com.elderix.sdk.ui.view.base.VideoCardView;

/** A VPAID card, with the ExpandedVideoAdPresenter layout. */
public class CardVpaidAdView extends VideoCardView {
    public CardVpaidAdView(Context c, AdFormat d, AdModel p, AdViewFactory.ViewCallback v) {
        super(c, d, p, v, new ExpandedVideoAdPresenter(new VpaidViewBuilder(c, p)));
    }

    public static class CardVpaidAdViewFactory implements AdViewFactory {
        @Override
        public AdViewControl create(Context c, AdFormat d, AdModel p, ViewCallback v) {
            return new CardVpaidAdView(c, d, p, v);
        }
    }
}
