/*
 * Builds a VPAID card on VideoCardView, passing it an ExpandedVideoAdPresenter over a
 * VpaidViewBuilder for the same context and ad model. The presenter and builder are new for every
 * view and are handed over in the constructor. The nested factory creates the view when the
 * AdViewFactory mapping selects this type.
 */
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
    public CardVpaidAdView(Context context, AdFormat adFormat, AdModel adModel, AdViewFactory.ViewCallback callback) {
        super(context, adFormat, adModel, callback, new ExpandedVideoAdPresenter(new VpaidViewBuilder(context, adModel)));
    }

    public static class CardVpaidAdViewFactory implements AdViewFactory {
        @Override
        public AdViewControl create(Context context, AdFormat adFormat, AdModel adModel, ViewCallback callback) {
            return new CardVpaidAdView(context, adFormat, adModel, callback);
        }
    }
}
