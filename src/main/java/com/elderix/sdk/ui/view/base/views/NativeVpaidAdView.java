package com.elderix.sdk.ui.view.base.views;

import android.content.Context;

import com.elderix.sdk.model.AdFormat;
import com.elderix.sdk.model.AdModel;
import com.elderix.sdk.ui.view.base.AdViewControl;
import com.elderix.sdk.ui.view.base.AdViewFactory;
import com.elderix.sdk.ui.view.ad.ExpandedVideoAdPresenter;
import com.elderix.sdk.ui.view.ad.layout.VpaidViewBuilder;
import com.elderix.sdk.ui.view.base.VideoCardView;

/** A native VPAID ad, with the ExpandedVideoAdPresenter layout. */
public class NativeVpaidAdView extends VideoCardView {
    public NativeVpaidAdView(Context c, AdFormat d, AdModel p, AdViewFactory.ViewCallback v) {
        super(c, d, p, v, new ExpandedVideoAdPresenter(new VpaidViewBuilder(c, p)));
    }

    public static class NativeVpaidAdViewFactory implements AdViewFactory {
        @Override
        public AdViewControl create(Context c, AdFormat d, AdModel p, ViewCallback v) {
            return new NativeVpaidAdView(c, d, p, v);
        }
    }
}
