/*
 * Looks up the view factory for an ad type in a static table filled once when the class loads.
 * Keys are AdType ordinals, so they stay consistent only while put and get use the same build of
 * the enum; reordering its constants changes every key. The nine splash types each get their own
 * DefaultAdViewFactory instance, while native, card and web types each use the factory nested in
 * their view class.
 */
package com.elderix.sdk.ui.view.base;

import android.util.SparseArray;
import android.util.SparseBooleanArray;

import com.elderix.sdk.model.type.AdType;
import com.elderix.sdk.ui.view.base.views.CardAnimationAdView;
import com.elderix.sdk.ui.view.base.views.CardAnimationPosterAdView;
import com.elderix.sdk.ui.view.base.views.CardCustomAdView;
import com.elderix.sdk.ui.view.base.views.CardImageAdView;
import com.elderix.sdk.ui.view.base.views.CardImagePosterAdView;
import com.elderix.sdk.ui.view.base.views.CardVastVideoAdView;
import com.elderix.sdk.ui.view.base.views.CardVideoAdView;
import com.elderix.sdk.ui.view.base.views.CardVideoPosterAdView;
import com.elderix.sdk.ui.view.base.views.CardVpaidAdView;
import com.elderix.sdk.ui.view.base.views.NativeAnimationAdView;
import com.elderix.sdk.ui.view.base.views.NativeCustomAdView;
import com.elderix.sdk.ui.view.base.views.NativeImageAdView;
import com.elderix.sdk.ui.view.base.views.NativeVideoAdView;
import com.elderix.sdk.ui.view.base.views.NativeVpaidAdView;
import com.elderix.sdk.ui.view.base.views.WebAdView;

public class AdViewRegistry {
    /**
     * Both tables are filled only in the static block below, and nothing here removes entries.
     */
    private static SparseArray<AdViewFactory> factories = new SparseArray<>();
    private static SparseBooleanArray factoryEnabled = new SparseBooleanArray();

    static {
        factories.put(AdType.SPLASH2_VIDEO_GENERAL.ordinal(), new AdViewFactories.DefaultAdViewFactory());
        factories.put(AdType.SPLASH2_VIDEO_VAST.ordinal(), new AdViewFactories.DefaultAdViewFactory());
        factories.put(AdType.SPLASH2_VIDEO_VPAID.ordinal(), new AdViewFactories.DefaultAdViewFactory());
        factories.put(AdType.SPLASH2_WEBVIEW.ordinal(), new AdViewFactories.DefaultAdViewFactory());
        factories.put(AdType.SPLASH2_VIDEO_ENDCARD.ordinal(), new AdViewFactories.DefaultAdViewFactory());
        factories.put(AdType.SPLASH2_VIDEO_VPAID_ENDCARD.ordinal(), new AdViewFactories.DefaultAdViewFactory());
        factories.put(AdType.SPLASH2_IMAGE_GENERAL_L.ordinal(), new AdViewFactories.DefaultAdViewFactory());
        factories.put(AdType.SPLASH2_IMAGE_GENERAL_P.ordinal(), new AdViewFactories.DefaultAdViewFactory());
        // DefaultAdViewFactory picks the view from the model's creative type, not from the key it
        // was found under.
        factories.put(AdType.SPLASH2_CUSTOM.ordinal(), new AdViewFactories.DefaultAdViewFactory());
        factories.put(AdType.NATIVE_IMAGE.ordinal(), new NativeImageAdView.NativeImageAdViewFactory());
        factories.put(AdType.NATIVE_CUSTOM.ordinal(), new NativeCustomAdView.NativeCustomAdViewFactory());
        factories.put(AdType.NATIVE_VIDEO_VPAID.ordinal(), new NativeVpaidAdView.NativeVpaidAdViewFactory());
        factories.put(AdType.NATIVE_VIDEO.ordinal(), new NativeVideoAdView.NativeVideoAdViewFactory());
        factories.put(AdType.NATIVE_ANIMATION.ordinal(), new NativeAnimationAdView.NativeAnimationAdViewFactory());
        factories.put(AdType.CARD_ANIMATION_GENERAL.ordinal(), new CardAnimationAdView.CardAnimationAdViewFactory());
        factories.put(AdType.CARD_VIDEO_VAST.ordinal(), new CardVastVideoAdView.CardVastVideoAdViewFactory());
        factories.put(AdType.CARD_VIDEO_GENERAL.ordinal(), new CardVideoAdView.CardVideoAdViewFactory());
        factories.put(AdType.CARD_VIDEO_VPAID.ordinal(), new CardVpaidAdView.CardVpaidAdViewFactory());
        factories.put(AdType.CARD_IMAGE_POSTER.ordinal(), new CardImagePosterAdView.CardImagePosterAdViewFactory());
        factories.put(AdType.CARD_IMAGE_GENERAL.ordinal(), new CardImageAdView.CardImageAdViewFactory());
        factories.put(AdType.CARD_ANIMATION_POSTER.ordinal(), new CardAnimationPosterAdView.CardAnimationPosterAdViewFactory());
        factories.put(AdType.CARD_CUSTOM.ordinal(), new CardCustomAdView.CardCustomAdViewFactory());
        factories.put(AdType.CARD_VIDEO_POSTER.ordinal(), new CardVideoPosterAdView.CardVideoPosterAdViewFactory());
        factories.put(AdType.WEB_WEBVIEW.ordinal(), new WebAdView.WebAdViewFactory());

        // Runs after every put, so each registered ordinal is marked true. keyAt walks the keys in
        // ascending order, though order does not matter here.
        for (int i = 0; i < factories.size(); i++) {
            factoryEnabled.put(factories.keyAt(i), true);
        }
    }

    public static AdViewFactory getFactory(AdType type) {
        // SparseArray.get returns null for an ordinal with no factory, and a null type throws
        // NullPointerException. The enabled flags are not consulted here.
        return factories.get(type.ordinal());
    }

    public static SparseBooleanArray getEnabledKeys() {
        // Returns the live array itself, so changes a caller makes to it are seen by every later
        // caller.
        return factoryEnabled;
    }
}
