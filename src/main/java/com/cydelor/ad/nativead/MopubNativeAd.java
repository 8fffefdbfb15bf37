/*
 * Adapts a MoPub native request, which can resolve to either a MoPub static ad or a Google Play
 * Services ad, to BaseNativeAd. loadAd() registers renderers for both kinds with one ViewBinder
 * and stores whichever base ad arrives; for a static ad it also builds a full ad view through
 * AdapterHelper. The getters prefer the static ad and fall back to the Google one. createAdView()
 * must run before bindViews(), because it builds the Google NativeAdView that bindViews later
 * fills; NativeAdRenderer.render calls them in that order.
 */
package com.cydelor.ad.nativead;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.formats.NativeAdView;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.mopub.common.UrlAction;
import com.mopub.common.UrlHandler;
import com.mopub.common.util.Drawables;
import com.mopub.nativeads.AdapterHelper;
import com.mopub.nativeads.GooglePlayServicesAdRenderer;
import com.mopub.nativeads.GooglePlayServicesNative;
import com.mopub.nativeads.MoPubNative;
import com.mopub.nativeads.MoPubStaticNativeAdRenderer;
import com.mopub.nativeads.NativeAd;
import com.mopub.nativeads.NativeErrorCode;
import com.mopub.nativeads.StaticNativeAd;
import com.mopub.nativeads.ViewBinder;
import com.cydelor.R;
import com.cydelor.ad.AdLoadError;
import com.cydelor.ad.AdPlaceholders;
import com.cydelor.ad.util.DebugLog;
import com.cydelor.ad.util.DensityUtils;
import com.cydelor.ad.util.ImageLoader;

/**
 * NativeAd of Mopub
 */
public class MopubNativeAd extends BaseNativeAd {
    /**
     * Set when the loaded base ad is a StaticNativeAd; either this or googlePlayAd being non-null
     * counts as loaded.
     */
    private StaticNativeAd staticAd;
    /**
     * Set when the loaded base ad comes from Google Play Services; whether it is a content ad or
     * an app-install ad decides which view createAdView builds.
     */
    private GooglePlayServicesNative.GooglePlayServicesNativeAd googlePlayAd;

    private MoPubNative mopubNative;
    private ViewBinder viewBinder;
    /**
     * Created only in createAdView() for a Google ad; bindViews skips the Google path while it is
     * null.
     */
    private NativeAdView nativeAdView; //Google Play NativeAdView
    /**
     * Built in onNativeLoad for a static ad; bindStaticAdViews moves it into the holder's root and
     * forwards clicks to it.
     */
    private View adView; //StaticNativeAd View

    public MopubNativeAd(Context context, String placementId) {
        super(context, placementId);
    }

    @Override
    public void loadAd() {
        mopubNative = new MoPubNative(context, placementId,
                new MoPubNative.MoPubNativeNetworkListener() {
                    @Override
                    public void onNativeLoad(NativeAd nativeAd) {
                        // Impressions are reported as onShown; clicks are only logged here.
                        nativeAd.setMoPubNativeEventListener(new NativeAd.MoPubNativeEventListener() {
                            @Override
                            public void onImpression(View view) {
                                DebugLog.logDebug("Mopub onImpression");
                                if (listener != null) {
                                    listener.onShown(MopubNativeAd.this);
                                }
                            }

                            @Override
                            public void onClick(View view) {
                                DebugLog.logDebug("Mopub onClick");
                            }
                        });

                        // Both instanceof checks run, so the field that gets set depends only on
                        // the base ad's type.
                        if (nativeAd.getBaseNativeAd() instanceof StaticNativeAd) {
                            DebugLog.logDebug("Mopub StaticNativeAd");
                            staticAd = (StaticNativeAd) nativeAd.getBaseNativeAd();
                            //StaticNativeAd 的广告视图由 AdapterHelper 生成
                            AdapterHelper adapterHelper = new AdapterHelper(context, 0, 2);
                            // A new RelativeLayout serves as the parent for getAdView, which is
                            // given no existing view to reuse.
                            RelativeLayout layout = new RelativeLayout(context);
                            adView = adapterHelper.getAdView(null, layout, nativeAd);
                        }
                        if (nativeAd.getBaseNativeAd() instanceof GooglePlayServicesNative.GooglePlayServicesNativeAd) {
                            DebugLog.logDebug("Mopub GooglePlayServicesNativeAd");
                            googlePlayAd = (GooglePlayServicesNative.GooglePlayServicesNativeAd) nativeAd.getBaseNativeAd();
                        }

                        if (listener != null) {
                            listener.onLoaded(MopubNativeAd.this);
                        }
                    }

                    @Override
                    public void onNativeFail(NativeErrorCode errorCode) {
                        if (listener != null) {
                            // No numeric code is taken from MoPub's error, so -1 is used, with the
                            // error code's text as the message.
                            listener.onError(new AdLoadError(-1, errorCode.toString()));
                        }
                    }
                });

        // Both renderers share one ViewBinder built from the mopub_native_ad_layout resource,
        // which lets MoPub render either kind of ad it returns.
        viewBinder = new ViewBinder.Builder(R.layout.mopub_native_ad_layout).build();

        GooglePlayServicesAdRenderer googlePlayRenderer = new GooglePlayServicesAdRenderer(viewBinder);
        mopubNative.registerAdRenderer(googlePlayRenderer);

        MoPubStaticNativeAdRenderer moPubAdRenderer = new MoPubStaticNativeAdRenderer(viewBinder);
        mopubNative.registerAdRenderer(moPubAdRenderer);

        // Starts the request; the results arrive in the network listener above.
        mopubNative.makeRequest();
    }

    @Override
    public void destroy() {
        // Releases the static ad, then the request object, then the Google ad, nulling each one so
        // that isAdLoaded() returns false afterwards.
        if (staticAd != null) {
            staticAd.destroy();
            staticAd = null;
        }
        if (mopubNative != null) {
            mopubNative.destroy();
            mopubNative = null;
        }
        if (googlePlayAd != null) {
            googlePlayAd.destroy();
            googlePlayAd = null;
        }
    }

    @Override
    public boolean isAdLoaded() {
        return staticAd != null || googlePlayAd != null;
    }

    @Override
    public void bindViews(NativeAdViewHolder viewHolder) {
        // Nothing is bound without at least one click view. The static path needs the adView made
        // during loading; the Google path needs the NativeAdView from createAdView().
        if (viewHolder == null || viewHolder.clickViews.size() == 0) return;

        if (staticAd != null && adView != null) {
            bindStaticAdViews(viewHolder);
        } else if (googlePlayAd != null && nativeAdView != null) {
            // The type of view built in createAdView decides which set of asset setters applies.
            if (nativeAdView instanceof NativeContentAdView) {
                bindContentAdViews(viewHolder);
            } else if (nativeAdView instanceof NativeAppInstallAdView) {
                bindAppInstallAdViews(viewHolder);
            }
        }
    }

    private void bindStaticAdViews(NativeAdViewHolder viewHolder) {
        //点击视图的点击事件转发给adView
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every click view triggers adView's click listener, so clicks on the app's layout
                // go through the view built by AdapterHelper.
                adView.callOnClick();
            }
        };
        for (int i = 0; i < viewHolder.clickViews.size(); i++) {
            viewHolder.clickViews.get(i).setOnClickListener(clickListener);
        }
        // adView is detached from any previous parent first, so that binding again does not try to
        // add a view that already has one; it ends up as the last child of the root.
        if (adView.getParent() != null && adView.getParent() instanceof ViewGroup) {
            ((ViewGroup) adView.getParent()).removeView(adView);
        }
        if (viewHolder.rootView != null && viewHolder.rootView instanceof ViewGroup) {
            ((ViewGroup) viewHolder.rootView).addView(adView);
        }
    }

    private void bindContentAdViews(NativeAdViewHolder viewHolder) {
        // Each id above 0 marks a view to register with the Google view, and ids of 0 or less are
        // skipped. For content ads the icon id maps to the logo view.
        if (viewHolder.headlineId > 0) {
            ((NativeContentAdView) nativeAdView).setHeadlineView(viewHolder.rootView.findViewById(viewHolder.headlineId));
        }

        if (viewHolder.bodyId > 0) {
            ((NativeContentAdView) nativeAdView).setBodyView(viewHolder.rootView.findViewById(viewHolder.bodyId));
        }

        if (viewHolder.callToActionId > 0) {
            ((NativeContentAdView) nativeAdView).setCallToActionView(viewHolder.rootView.findViewById(viewHolder.callToActionId));
        }

        if (viewHolder.iconId > 0) {
            ((NativeContentAdView) nativeAdView).setLogoView(viewHolder.rootView.findViewById(viewHolder.iconId));
        }

        if (viewHolder.mainImageId > 0) {
            ((NativeContentAdView) nativeAdView).setImageView(viewHolder.rootView.findViewById(viewHolder.mainImageId));
        }

        // The ad is set last, after all of the asset views have been assigned.
        nativeAdView.setNativeAd(googlePlayAd.getContentAd());
    }

    private void bindAppInstallAdViews(NativeAdViewHolder viewHolder) {
        if (viewHolder.headlineId > 0) {
            ((NativeAppInstallAdView) nativeAdView).setHeadlineView(viewHolder.rootView.findViewById(viewHolder.headlineId));
        }

        if (viewHolder.bodyId > 0) {
            ((NativeAppInstallAdView) nativeAdView).setBodyView(viewHolder.rootView.findViewById(viewHolder.bodyId));
        }

        if (viewHolder.callToActionId > 0) {
            ((NativeAppInstallAdView) nativeAdView).setCallToActionView(viewHolder.rootView.findViewById(viewHolder.callToActionId));
        }

        // For app-install ads the icon id maps to setIconView, whereas content ads use
        // setLogoView.
        if (viewHolder.iconId > 0) {
            ((NativeAppInstallAdView) nativeAdView).setIconView(viewHolder.rootView.findViewById(viewHolder.iconId));
        }

        if (viewHolder.mainImageId > 0) {
            ((NativeAppInstallAdView) nativeAdView).setImageView(viewHolder.rootView.findViewById(viewHolder.mainImageId));
        }

        nativeAdView.setNativeAd(googlePlayAd.getAppInstallAd());
    }

    @Override
    public String getIconUrl() {
        if (staticAd != null) {
            return staticAd.getIconImageUrl();
        }
        if (googlePlayAd != null) {
            return googlePlayAd.getIconImageUrl();
        }
        return null;
    }


    /**
     * Not an override; createMediaView uses it as its only image source.
     */
    public String getMainImageUrl() {
        if (staticAd != null) {
            return staticAd.getMainImageUrl();
        }
        if (googlePlayAd != null) {
            return googlePlayAd.getMainImageUrl();
        }
        return null;
    }

    @Override
    public String getTitle() {
        if (staticAd != null) {
            return staticAd.getTitle();
        }
        if (googlePlayAd != null) {
            return googlePlayAd.getTitle();
        }
        return null;
    }

    @Override
    public String getCallToAction() {
        if (staticAd != null) {
            return staticAd.getCallToAction();
        }
        if (googlePlayAd != null) {
            return googlePlayAd.getCallToAction();
        }
        return null;
    }

    @Override
    public String getDescription() {
        if (staticAd != null) {
            return staticAd.getText();
        }
        if (googlePlayAd != null) {
            return googlePlayAd.getText();
        }
        return null;
    }

    @Override
    public View createMediaView() {
        // No main image URL means no media view, and the renderer then leaves the media slot
        // unchanged.
        String url = getMainImageUrl();
        if (TextUtils.isEmpty(url)) return null;

        ImageView img = new ImageView(context);
        img.setScaleType(ImageView.ScaleType.FIT_XY);
        AdPlaceholders.setPlaceholderImage(img);
        ImageLoader.load(img, url);
        return img;
    }

    @Override
    public View createAdView() {
        // A static ad gets a privacy icon only when it has a click-through URL. Otherwise a Google
        // ad gets its NativeAdView, and every other case returns null.
        if (staticAd != null && !TextUtils.isEmpty(staticAd.getPrivacyInformationIconClickThroughUrl())) {
            ImageView icon = new ImageView(context);
            // A 7 dp square, converted to pixels for the device density.
            icon.setLayoutParams(new ViewGroup.LayoutParams(DensityUtils.dpToPx(context, 7), DensityUtils.dpToPx(context, 7)));
            // When no icon image URL is given, MoPub's built-in privacy drawable is used.
            if (TextUtils.isEmpty(staticAd.getPrivacyInformationIconImageUrl())) {
                icon.setImageDrawable(Drawables.NATIVE_PRIVACY_INFORMATION_ICON.createDrawable(context));
            } else {
                ImageLoader.load(icon, staticAd.getPrivacyInformationIconImageUrl());
            }
            icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A click opens the privacy URL through MoPub's UrlHandler, restricted to the
                    // listed URL actions.
                    new UrlHandler.Builder().withSupportedUrlActions(
                            UrlAction.IGNORE_ABOUT_SCHEME,
                            UrlAction.OPEN_NATIVE_BROWSER,
                            UrlAction.OPEN_IN_APP_BROWSER,
                            UrlAction.HANDLE_SHARE_TWEET,
                            UrlAction.FOLLOW_DEEP_LINK_WITH_FALLBACK,
                            UrlAction.FOLLOW_DEEP_LINK)
                            .build()
                            .handleUrl(context, staticAd.getPrivacyInformationIconClickThroughUrl());
                }
            });
            return icon;
        } else if (googlePlayAd != null) {
            if (googlePlayAd.isNativeContentAd()) {
                // Stored in nativeAdView so that bindViews can register assets on it, and sized to
                // 50 by 15 dp with FrameLayout params.
                nativeAdView = new NativeContentAdView(context);
                nativeAdView.setLayoutParams(new FrameLayout.LayoutParams(DensityUtils.dpToPx(context, 50), DensityUtils.dpToPx(context, 15)));
                return nativeAdView;
            } else if (googlePlayAd.isNativeAppInstallAd()) {
                nativeAdView = new NativeAppInstallAdView(context);
                nativeAdView.setLayoutParams(new FrameLayout.LayoutParams(DensityUtils.dpToPx(context, 50), DensityUtils.dpToPx(context, 15)));
                return nativeAdView;
            }
        }
        return null;
    }
}
