/*
 * Builds a video card by passing AdVideoView an ImageAdPresenter wrapped around an AdViewBuilder
 * made from the same context and ad model. Each view gets its own presenter and builder instance,
 * created in the constructor before the superclass sees them. The nested factory creates the view
 * for the AdViewFactory mapping.
 */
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
    public CardVastVideoAdView(Context context, AdFormat adFormat, AdModel adModel, AdViewFactory.ViewCallback callback) {
        super(context, adFormat, adModel, callback, new ImageAdPresenter(new AdViewBuilder(context, adModel)));
    }

    public static class CardVastVideoAdViewFactory implements AdViewFactory {
        @Override
        public AdViewControl create(Context context, AdFormat adFormat, AdModel adModel, ViewCallback callback) {
            return new CardVastVideoAdView(context, adFormat, adModel, callback);
        }
    }
}
