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
    public CardVideoPosterAdView(Context c, AdFormat d, AdModel p, AdViewFactory.ViewCallback v) {
        super(c, d, p, v, new BaseAdPresenter(new AdViewBuilder(c, p)));
    }

    public static class CardVideoPosterAdViewFactory implements AdViewFactory {
        @Override
        public AdViewControl create(Context c, AdFormat d, AdModel p, ViewCallback v) {
            return new CardVideoPosterAdView(c, d, p, v);
        }
    }
}
