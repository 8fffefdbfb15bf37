/*
 * Builds a poster video card by giving AdVideoView a BaseAdPresenter over a fresh AdViewBuilder
 * for the same context and model, which is the same wiring as the plain video card. Each instance
 * owns a new presenter and builder. The nested factory creates the view through the AdViewFactory
 * interface.
 */
package com.elderix.sdk.ui.view.base.views;

import android.content.Context;

import com.elderix.sdk.model.AdFormat;
import com.elderix.sdk.model.AdModel;
import com.elderix.sdk.ui.view.base.AdViewControl;
import com.elderix.sdk.ui.view.base.AdViewFactory;
import com.elderix.sdk.ui.view.ad.BaseAdPresenter;
import com.elderix.sdk.ui.view.ad.layout.AdViewBuilder;
import com.elderix.sdk.ui.view.base.AdVideoView;

/** A video poster card, with the BaseAdPresenter layout. */
public class CardVideoPosterAdView extends AdVideoView {
    public CardVideoPosterAdView(Context context, AdFormat adFormat, AdModel adModel, AdViewFactory.ViewCallback callback) {
        super(context, adFormat, adModel, callback, new BaseAdPresenter(new AdViewBuilder(context, adModel)));
    }

    public static class CardVideoPosterAdViewFactory implements AdViewFactory {
        @Override
        public AdViewControl create(Context context, AdFormat adFormat, AdModel adModel, ViewCallback callback) {
            return new CardVideoPosterAdView(context, adFormat, adModel, callback);
        }
    }
}
