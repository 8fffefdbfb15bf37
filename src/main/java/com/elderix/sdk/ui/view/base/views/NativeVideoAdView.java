/*
 * Builds a native video ad by giving AdVideoView a BaseAdPresenter over an AdViewBuilder made from
 * the same context and ad model. Each view constructs its own presenter and builder before passing
 * them up. The nested factory creates the view through AdViewFactory.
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

/** A native video ad, with the BaseAdPresenter layout. */
public class NativeVideoAdView extends AdVideoView {
    public NativeVideoAdView(Context context, AdFormat adFormat, AdModel adModel, AdViewFactory.ViewCallback callback) {
        super(context, adFormat, adModel, callback, new BaseAdPresenter(new AdViewBuilder(context, adModel)));
    }

    public static class NativeVideoAdViewFactory implements AdViewFactory {
        @Override
        public AdViewControl create(Context context, AdFormat adFormat, AdModel adModel, ViewCallback callback) {
            return new NativeVideoAdView(context, adFormat, adModel, callback);
        }
    }
}
