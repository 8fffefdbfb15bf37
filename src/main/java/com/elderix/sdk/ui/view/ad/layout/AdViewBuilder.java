/*
 * Builds the individual views of a video ad screen, such as the video frame, cover, speaker icon,
 * skip timer, replay and arrive buttons, marquee, sponsor icon, engage button and countdown. Each
 * view gets its size, position rules and a fixed id. The constructor reads the ad model once and
 * decides whether it is a full layout ad, which selects the scaled size table or the default size
 * table in most methods. It then computes the displayed video size. Many views are centered at
 * that size or aligned with rules to the view carrying ViewIds.VIDEO_FRAME_ID, so they only line
 * up once they are added to the same RelativeLayout as the video view. Images are set through a
 * handler bound to the main looper.
 */
package com.elderix.sdk.ui.view.ad.layout;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.VisibleForTesting;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.elderix.sdk.config.DefaultSizeConfig;
import com.elderix.sdk.config.ResourceManager;
import com.elderix.sdk.config.ScaledSizeConfig;
import com.elderix.sdk.config.ScreenRatio;
import com.elderix.sdk.config.SizeConfig;
import com.elderix.sdk.config.SdkConfig;
import com.elderix.sdk.core.state.AdState;
import com.elderix.sdk.model.AdModel;
import com.elderix.sdk.model.asset.AdAssetType;
import com.elderix.sdk.model.asset.ImageAsset;
import com.elderix.sdk.model.asset.VideoAsset;
import com.elderix.sdk.model.property.EngageArea;
import com.elderix.sdk.model.property.PropertyKey;
import com.elderix.sdk.model.util.AdModelHelper;
import com.elderix.sdk.core.SdkState;
import com.elderix.sdk.ui.view.AdImageView;
import com.elderix.sdk.ui.view.VideoTextureView;
import com.elderix.sdk.ui.view.base.AdVideoView;
import com.elderix.sdk.ui.view.base.ScreenModeProvider;
import com.elderix.sdk.ui.view.ad.ViewIds;
import com.elderix.sdk.ui.view.ad.builder.basic.ViewBuilder;
import com.elderix.sdk.ui.view.timer.ProgressTimer;
import com.elderix.sdk.ui.view.widget.CountdownView;
import com.elderix.sdk.ui.view.widget.MarqueeView;
import com.elderix.sdk.util.CacheDirectory;
import com.elderix.sdk.util.ViewUtils;

/**
 * Basic implementation of the builder.
 */
public class AdViewBuilder implements ViewBuilder {

    /**
     * Displayed video size in pixels, set once by calculateVideoSize during construction and read
     * by every centered view through createCenteredParams.
     */
    int videoWidth;
    int videoHeight;

    protected final Context context;
    protected final AdModel adUnit;

    protected final Handler mainHandler;

    protected final ResourceManager resourceManager;
    protected final SizeConfig sizeConfig;
    protected final ScaledSizeConfig scaledSizes;
    protected final DefaultSizeConfig defaultSizes;

    /**
     * Chooses between the ScaledSizeConfig and DefaultSizeConfig tables in most builder methods,
     * and gates the arrive button and replay events.
     */
    final boolean fullLayout;

    public AdViewBuilder(Context context, AdModel adUnit) {
        this.context = context;
        this.adUnit = adUnit;
        this.fullLayout = AdModelHelper.isFullLayoutAd(adUnit);
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.resourceManager = ResourceManager.getInstance(this.context);
        this.sizeConfig = SizeConfig.getInstance(this.context);
        this.scaledSizes = ScaledSizeConfig.getInstance(this.context);
        this.defaultSizes = DefaultSizeConfig.getInstance(this.context);
        // Must run after fullLayout and the size configs are assigned, because calculateVideoSize
        // reads them. The ad must carry a VIDEO asset. Being protected, an override in a subclass
        // runs here before that subclass's own fields are initialised.
        calculateVideoSize(adUnit);
    }

    @Override
    public View createCoverView() {
        // Uses the video size and centered params, so the cover sits exactly over the video frame.
        AdImageView view = createImageView(getVideoWidth(), getVideoHeight(), createCenteredParams());
        loadImage(AdAssetType.COVER, view);
        view.setId(AdVideoView.coverViewId);
        return view;
    }

    @Override
    public View createSpeakerView() {
        // speaker image inside a padded container
        RelativeLayout speakerContainer = new RelativeLayout(context);
        int w = scaledSizes.getValue(ScaledSizeConfig.Key.SPLASH_SPEAKER_WIDTH);
        int h = scaledSizes.getValue(ScaledSizeConfig.Key.SPLASH_SPEAKER_HEIGHT);
        int tm = scaledSizes.getValue(ScaledSizeConfig.Key.SPLASH_SPEAKER_TOP_MARGIN);
        int lm = scaledSizes.getValue(ScaledSizeConfig.Key.SPLASH_SPEAKER_LEFT_MARGIN);

        RelativeLayout.LayoutParams initlayoutParams = new RelativeLayout.LayoutParams(w, h);
        AdImageView speakerImage = new AdImageView(context, w, h, ScreenModeProvider.ScreenMode.NORMAL);
        speakerImage.setLayoutParams(initlayoutParams);
        speakerImage.setId(AdVideoView.speakerIconId);
        ViewUtils.setImage(mainHandler, speakerImage, resourceManager, "speaker_audio_off.png");

        // Left and right padding use the left margin and top and bottom use the top margin, so the
        // container is larger than the icon by those amounts on each side.
        speakerContainer.setPadding(lm, tm, lm, tm);
        speakerContainer.addView(speakerImage);
        speakerContainer.setId(AdVideoView.speakerContainerId);

        return speakerContainer;
    }

    @Override
    public View createSkippableLayout(AdState adState, long ts) {
        final RelativeLayout skipContainer = new RelativeLayout(context);
        View skipButton = createSkipButton(adState, ts);
        View skipMask = createSkipMask();

        if (skipButton != null) {
            skipContainer.addView(skipButton);
        }
        if (skipMask != null) {
            skipContainer.addView(skipMask);
        }

        return skipContainer;
    }

    @Override
    public View createVideoView() {
        if (SdkConfig.useSurfaceView) {
            return createSurfaceView();
        } else {
            return createFrameView(getVideoWidth(), getVideoHeight());
        }
    }

    @VisibleForTesting
    View createSkipButton(AdState adState, long ts) {
        int w = sizeConfig.getValue(SizeConfig.SIZE.SKIPPABLE_SIZE);
        int h = w;
        int tm = sizeConfig.getValue(SizeConfig.SIZE.SKIPPABLE_MARGIN);
        int rm = tm;

        // The timer runs for the shorter of the non-skippable time and ts. For example, with a
        // property of 5000, an event time of 3000 and ts of 4000, getNonSkippableTime gives
        // max(3000, 5000) = 5000 and the duration is min(5000, 4000) = 4000.
        long duration = Math.min(getNonSkippableTime(adUnit, adState), ts);
        final ProgressTimer skipButton = new ProgressTimer(context, w, duration);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(w, h);
        layoutParams.topMargin = tm;
        layoutParams.rightMargin = rm;
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        skipButton.setLayoutParams(layoutParams);
        skipButton.setId(AdVideoView.progressTimerId);

        return skipButton;
    }

    @VisibleForTesting
    View createSkipMask() {
        // A square of SKIPPABLE_MASK_SIZE at the same top-right corner as the skip button; no
        // image is loaded here and it is disabled.
        int w = sizeConfig.getValue(SizeConfig.SIZE.SKIPPABLE_MASK_SIZE);
        int h = w;

        RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(w, h);
        buttonParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        buttonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        AdImageView overlay = new AdImageView(context, w, h, ScreenModeProvider.ScreenMode.NORMAL);
        overlay.setEnabled(false);
        overlay.setLayoutParams(buttonParams);
        overlay.setId(AdVideoView.replayButtonId);

        return overlay;
    }

    @Override
    public View createAdIconView() {
        int w = sizeConfig.getValue(SizeConfig.SIZE.AD_ICON_SIZE);
        int h = sizeConfig.getValue(SizeConfig.SIZE.AD_ICON_SIZE);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(w, h);
        // These rules align the icon's bottom and right edges with the video frame, so they only
        // resolve when the frame shares this icon's RelativeLayout parent.
        layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, ViewIds.VIDEO_FRAME_ID);
        layoutParams.addRule(RelativeLayout.ALIGN_RIGHT, ViewIds.VIDEO_FRAME_ID);

        AdImageView view = createImageViewWithType(w, h, layoutParams, ScreenModeProvider.ScreenMode.FULL_SCREEN);
        ViewUtils.setImage(mainHandler, view, resourceManager, "bottom_ad_icon.png");
        view.setAlpha(0.8f);
        view.setId(AdVideoView.clickOverlayId);
        return view;
    }

    @Override
    public View createBackgroundView() {
        AdImageView view = createImageView(getVideoWidth(), getVideoHeight(), createCenteredParams());
        view.setBackgroundColor(Color.BLACK);
        // The alpha applies to the background drawable only, on a 0–255 scale, so 180 gives a
        // black layer that is roughly 70% opaque.
        view.getBackground().setAlpha(180);
        view.setId(AdVideoView.controlsViewId);
        return view;
    }

    @Override
    public View createReplayButton() {
        final ImageButton button = new ImageButton(context);
        // This literal id is the anchor for the BELOW rule in createArriveButton; the two values
        // must stay equal.
        button.setId(987654);
        button.setLayoutParams(createReplayParams());

        ViewUtils.setImage(mainHandler, button, resourceManager, "replay_nm.png");
        button.setOnTouchListener(
                ViewUtils.createTouchListener(
                        resourceManager.getDrawable("replay_at.png"),
                        resourceManager.getDrawable("replay_nm.png")));

        return button;
    }

    @Override
    public View createArriveButton() {
        // Only full layout ads get an arrive button. Otherwise null is returned and callers must
        // handle it. The button starts GONE.
        if (fullLayout) {
            int w = scaledSizes.getValue(ScaledSizeConfig.Key.ARRIVE_WIDTH);
            int h = scaledSizes.getValue(ScaledSizeConfig.Key.ARRIVE_HEIGHT);

            RelativeLayout.LayoutParams arriveButtonParams = new RelativeLayout.LayoutParams(w, h);
            // Places the button under the replay button, identified by the literal id 987654.
            arriveButtonParams.addRule(RelativeLayout.BELOW, 987654);
            arriveButtonParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            arriveButtonParams.topMargin = scaledSizes.getValue(ScaledSizeConfig.Key.ARRIVE_TOP_MARGIN);

            final ImageButton button = new ImageButton(context);

            button.setLayoutParams(arriveButtonParams);
            button.setVisibility(View.GONE);
            ViewUtils.setImage(mainHandler, button, resourceManager, "arrive_nm.png");
            button.setOnTouchListener(
                    ViewUtils.createTouchListener(
                            resourceManager.getDrawable("arrive_at.png"),
                            resourceManager.getDrawable("arrive_nm.png")));
            button.setId(AdVideoView.skipButtonId);

            return button;
        } else {
            return null;
        }
    }

    @Override
    public View createWifiTagView() {
        int w = scaledSizes.getValue(ScaledSizeConfig.Key.SPLASH_WIFI_TAG_WIDTH);
        int h = scaledSizes.getValue(ScaledSizeConfig.Key.SPLASH_WIFI_TAG_HEIGHT);
        int tm = scaledSizes.getValue(ScaledSizeConfig.Key.SPLASH_WIFI_TAG_TOP_MARGIN);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(w, h);
        layoutParams.topMargin = tm;
        layoutParams.addRule(RelativeLayout.RIGHT_OF, AdVideoView.speakerContainerId);

        AdImageView wifiTagIcon = createImageView(w, h, layoutParams);
        ViewUtils.setImage(mainHandler, wifiTagIcon, resourceManager, "wifi_tag.png");
        // Starts fully transparent yet still takes layout space, to the right of the speaker
        // container.
        wifiTagIcon.setAlpha(0f);
        wifiTagIcon.setId(AdVideoView.wifiTagId);
        return wifiTagIcon;
    }

    @Override
    public View createMarqueeLabel(String broadcastText, final View[] targets) {
        int w, h;
        int padding, paddingRight;
        int fontSize;
        // In full layout the label has a fixed scaled width and may wrap. Otherwise it wraps its
        // content and is forced to a single line below.
        if (fullLayout) {
            w = scaledSizes.getValue(ScaledSizeConfig.Key.MARQUEE_TEXT_WIDTH);
            h = ViewGroup.LayoutParams.WRAP_CONTENT;
            fontSize = scaledSizes.getValue(ScaledSizeConfig.Key.MARQUEE_TEXT_SIZE);
            padding = scaledSizes.getValue(ScaledSizeConfig.Key.MARQUEE_PADDING);
            paddingRight = scaledSizes.getValue(ScaledSizeConfig.Key.MARQUEE_PADDING_RIGHT);
        } else {
            fontSize = defaultSizes.getValue(DefaultSizeConfig.Key.MARQUEE_TEXT_SIZE);
            padding = defaultSizes.getValue(DefaultSizeConfig.Key.MARQUEE_PADDING);
            paddingRight = defaultSizes.getValue(DefaultSizeConfig.Key.MARQUEE_PADDING_RIGHT);

            w = ViewGroup.LayoutParams.WRAP_CONTENT;
            h = ViewGroup.LayoutParams.WRAP_CONTENT;
        }

        final MarqueeView marqueeView = new MarqueeView(context);
        // The target views are handed straight to the marquee view as its array, with no copy made
        // here.
        marqueeView.views = targets;
        ViewUtils.setImage(mainHandler, marqueeView, resourceManager, "bg_label.png");
        marqueeView.setTextColor(Color.WHITE);
        marqueeView.setGravity(Gravity.CENTER_VERTICAL);
        marqueeView.setText(broadcastText);
        // The size is in raw pixels because the config values are already pixel sizes.
        marqueeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
        marqueeView.setPadding(
                padding,
                padding,
                paddingRight,
                padding);
        marqueeView.setLayoutParams(new RelativeLayout.LayoutParams(w, h));

        if (!fullLayout) {
            marqueeView.setSingleLine(true);
        }

        marqueeView.setId(AdVideoView.marqueeViewId);
        return marqueeView;
    }

    @Override
    public View createSponsorIconView() {
        int w, h, m;
        if (fullLayout) {
            w = scaledSizes.getValue(ScaledSizeConfig.Key.AD_SPONSOR_ICON_W);
            h = scaledSizes.getValue(ScaledSizeConfig.Key.AD_SPONSOR_ICON_H);
            m = scaledSizes.getValue(ScaledSizeConfig.Key.AD_SPONSOR_ICON_MG);
        } else {
            w = defaultSizes.getValue(DefaultSizeConfig.Key.AD_SPONSOR_ICON_W);
            h = defaultSizes.getValue(DefaultSizeConfig.Key.AD_SPONSOR_ICON_H);
            m = defaultSizes.getValue(DefaultSizeConfig.Key.AD_SPONSOR_ICON_MG);
        }

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(w, h);
        // Pinned to the bottom-left corner of the video frame, inset by the same margin m on the
        // left and bottom.
        layoutParams.addRule(RelativeLayout.ALIGN_LEFT, ViewIds.VIDEO_FRAME_ID);
        layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, ViewIds.VIDEO_FRAME_ID);
        layoutParams.leftMargin = m;
        layoutParams.bottomMargin = m;
        AdImageView view = createImageViewWithType(w, h, layoutParams, ScreenModeProvider.ScreenMode.NORMAL);

        ViewUtils.setImage(mainHandler, view, resourceManager, "ad_sponsor_icon_s.png");
        view.setAlpha(0f);
        view.setId(AdVideoView.ctaViewId);
        return view;
    }

    @Override
    public View createEngageButton() {
        ImageButton engageButton;

        // With an ENGAGE_AREA property, the area's coordinates are scaled from a 720 base. Full
        // layout scales against the video width and other layouts against the video height. For
        // example, a video width of 1080 gives a ratio of 1.5, so an area of x 100, y 40, w 200, h
        // 80 becomes margins 150 and 60 and a size of 300×120, each truncated by the int cast. Its
        // background is cleared, leaving an invisible touch area.
        if (adUnit.getProperties().hasProperty(PropertyKey.ENGAGE_AREA)) {
            EngageArea engageArea = adUnit.getProperties().getEngageArea();
            // engage area values are scaled against a base of 720
            float scaleRatio;
            if (fullLayout) {
                scaleRatio  = getVideoWidth() / 720f;
            } else {
                scaleRatio  = getVideoHeight() / 720f;
            }

            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    (int) (engageArea.getWidth() * scaleRatio),
                    (int) (engageArea.getHeight() * scaleRatio));
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            layoutParams.leftMargin = (int) (engageArea.getX() * scaleRatio);
            layoutParams.topMargin = (int) (engageArea.getY() * scaleRatio);

            engageButton = new ImageButton(context);
            engageButton.setLayoutParams(layoutParams);
            engageButton.setBackgroundDrawable(null);
        } else {
            // Without an engage area, the button is sized from the config, pinned to the bottom
            // (and also the right in non-full layout), and shows the ACTION_BUTTON image stretched
            // with FIT_XY.
            RelativeLayout.LayoutParams engageLayoutParams;
            if (fullLayout) {
                engageLayoutParams = new RelativeLayout.LayoutParams(
                        scaledSizes.getValue(ScaledSizeConfig.Key.G_ENGAGE_WIDTH),
                        scaledSizes.getValue(ScaledSizeConfig.Key.G_ENGAGE_HEIGHT)
                );
            } else {
                engageLayoutParams = new RelativeLayout.LayoutParams(
                        defaultSizes.getValue(DefaultSizeConfig.Key.G_ENGAGE_WIDTH),
                        defaultSizes.getValue(DefaultSizeConfig.Key.G_ENGAGE_HEIGHT)
                );
                engageLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            }
            engageLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

            engageButton = new ImageButton(context);
            engageButton.setScaleType(ImageView.ScaleType.FIT_XY);
            engageButton.setLayoutParams(engageLayoutParams);
            loadImage(AdAssetType.ACTION_BUTTON, engageButton);
        }

        engageButton.setId(AdVideoView.endCardLayoutId);
        return engageButton;
    }

    @Override
    public View createCountdownView() {
        // Returns null when the countdown is disabled or the screen ratio excludes it, so callers
        // must handle null.
        if (!shouldShowCountdown()) {
            return null;
        }

        RelativeLayout.LayoutParams layoutParams;
        int fontSize;
        if (fullLayout) {
            // The height reuses the G_COUNTDOWN_TEXT_SIZE value, so the box is as tall as the font
            // size. Full layout uses one side margin for both left and bottom.
            layoutParams = new RelativeLayout.LayoutParams(
                    scaledSizes.getValue(ScaledSizeConfig.Key.G_COUNTDOWN_TEXT_WIDTH),
                    scaledSizes.getValue(ScaledSizeConfig.Key.G_COUNTDOWN_TEXT_SIZE));
            layoutParams.leftMargin = layoutParams.bottomMargin = scaledSizes.getValue(ScaledSizeConfig.Key.G_COUNTDOWN_SIDE_MARGIN);
            fontSize = scaledSizes.getValue(ScaledSizeConfig.Key.G_COUNTDOWN_TEXT_SIZE);
        } else {
            layoutParams = new RelativeLayout.LayoutParams(
                    defaultSizes.getValue(DefaultSizeConfig.Key.G_COUNTDOWN_TEXT_WIDTH),
                    defaultSizes.getValue(DefaultSizeConfig.Key.G_COUNTDOWN_TEXT_SIZE));
            layoutParams.leftMargin = defaultSizes.getValue(DefaultSizeConfig.Key.G_COUNTDOWN_SIDE_MARGIN);
            layoutParams.bottomMargin = defaultSizes.getValue(DefaultSizeConfig.Key.G_COUNTDOWN_BOTTOM_MARGIN);
            fontSize = defaultSizes.getValue(DefaultSizeConfig.Key.G_COUNTDOWN_TEXT_SIZE);
        }

        layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, ViewIds.VIDEO_FRAME_ID);
        layoutParams.addRule(RelativeLayout.ALIGN_LEFT, ViewIds.VIDEO_FRAME_ID);

        // Assumes a VIDEO asset exists; its duration is passed unchanged to the CountdownView.
        VideoAsset videoAsset = (VideoAsset) adUnit.getAsset(AdAssetType.VIDEO);
        CountdownView textView = new CountdownView(context, videoAsset.getDuration(), fontSize);
        textView.setLayoutParams(layoutParams);
        textView.setId(AdVideoView.countdownViewId);
        return textView;
    }

    @Override
    public int getVideoWidth() {
        return videoWidth;
    }

    @Override
    public int getVideoHeight() {
        return videoHeight;
    }

    @Override
    public boolean hasCoverImage() {
        return adUnit.hasAsset(AdAssetType.COVER);
    }

    @Override
    public boolean isReplayEvent(AdState adState) {
        // Replay events count only in full layout, and a null state is never a replay.
        if (!fullLayout || adState == null) {
            return false;
        }
        return adState.eventType == AdModel.AdEventType.REPLAY;
    }

    @Override
    public String getUserAgent() {
        return SdkState.getInstance(context).getUserAgent();
    }

    @Override
    public boolean isFullLayout() {
        return fullLayout;
    }

    /**
     * Fits the video inside the desired box while keeping its aspect ratio, using whichever scale
     * is smaller. For example, a desired 1080×720 with a 1920×1080 resource gives a widthRatio of
     * 0.5625 and a heightRatio of about 0.667. The width ratio is smaller, so the size becomes
     * 1080 × (int)(1080 × 0.5625) = 1080×607. A zero resource width makes widthRatio Infinity in
     * float division, so the height branch runs and the width becomes 0.
     */
    protected void calculateVideoSize(AdModel adUnit) {
        int desiredWidth;
        int desiredHeight;
        if (fullLayout) {
            desiredWidth = scaledSizes.getValue(ScaledSizeConfig.Key.CONTENT_WIDTH);
            desiredHeight = scaledSizes.getValue(ScaledSizeConfig.Key.CONTENT_HEIGHT);
        } else {
            desiredWidth = defaultSizes.getValue(DefaultSizeConfig.Key.CONTENT_WIDTH);
            desiredHeight = defaultSizes.getValue(DefaultSizeConfig.Key.CONTENT_HEIGHT);
        }

        VideoAsset resource = (VideoAsset) adUnit.getAsset(AdAssetType.VIDEO);
        int resourceHeight = resource.getHeight();
        int resourceWidth = resource.getWidth();
        float widthRatio = desiredWidth / (float) resourceWidth;
        float heightRatio = (float) desiredHeight / resourceHeight;

        if (widthRatio > heightRatio) {
            videoWidth = (int) (resourceWidth * heightRatio);
            videoHeight = desiredHeight;
        } else {
            videoWidth = desiredWidth;
            videoHeight = (int) (resourceHeight * widthRatio);
        }
    }

    /**
     * Does nothing if the context, model or handler is null, or if the model has no asset of this
     * type. The asset must be an ImageAsset or the cast throws. The cache key is the ad id and
     * file name joined by an underscore. The path is the cache directory string with the file name
     * appended directly.
     */
    protected void loadImage(AdAssetType type, ImageView view) {
        if (context == null || adUnit == null || mainHandler == null) {
            return;
        }
        String assetFileName = adUnit.getAsset(type) == null ? null : ((ImageAsset) adUnit.getAsset(type)).getFileName();
        if (assetFileName != null) {
            String key = adUnit.getId() + "_" + assetFileName;
            String path = CacheDirectory.getInstance(context).getPath() + assetFileName;
            ViewUtils.loadImage(context, mainHandler, path, view, key, false);
        }
    }

    /**
     * FIT_START aligns the scaled image to the top-left of the view instead of centering it.
     */
    private AdImageView createImageView(int width, int height, RelativeLayout.LayoutParams params) {
        AdImageView view = new AdImageView(context, width, height);
        view.setScaleType(ImageView.ScaleType.FIT_START);
        view.setLayoutParams(params);
        return view;
    }

    private AdImageView createImageViewWithType(int width, int height, RelativeLayout.LayoutParams params, ScreenModeProvider.ScreenMode type) {
        AdImageView view = new AdImageView(context, width, height, type);
        view.setScaleType(ImageView.ScaleType.FIT_START);
        view.setLayoutParams(params);
        return view;
    }

    /**
     * The texture view carries VIDEO_FRAME_ID, the anchor for the alignment rules of the icon,
     * sponsor and countdown views.
     */
    private VideoTextureView createFrameView(int width, int height) {
        VideoTextureView textureView = new VideoTextureView(context, width, height);
        textureView.setId(ViewIds.VIDEO_FRAME_ID);
        textureView.setLayoutParams(createCenteredParams());
        return textureView;
    }

    /**
     * Uses the same VIDEO_FRAME_ID and centered params as the texture view, so other views align
     * the same way whichever video view is used.
     */
    public SurfaceView createSurfaceView() {
        SurfaceView surfaceView = new SurfaceView(context);
        surfaceView.setId(ViewIds.VIDEO_FRAME_ID);
        surfaceView.setLayoutParams(createCenteredParams());
        return surfaceView;
    }

    /**
     * The event time counts only for a NON_SKIPPABLE_TIME event with a non-negative time;
     * otherwise it is 0. A NON_SKIPPABLE_TIME property on the model can raise the result but never
     * lower it, and the max is truncated to int.
     */
    private int getNonSkippableTime(AdModel adUnit, AdState adState) {
        int eventTime = 0;
        if (adState != null && adState.eventType == AdModel.AdEventType.NON_SKIPPABLE_TIME && adState.time >= 0) {
            eventTime = adState.time;
        }
        return adUnit != null && adUnit.hasProperty(PropertyKey.NON_SKIPPABLE_TIME) ?
                (int) Math.max(eventTime, adUnit.getPropertyValue(PropertyKey.NON_SKIPPABLE_TIME))
                : eventTime;
    }

    private boolean shouldShowCountdown() {
        if (AdModelHelper.isCountdownDisabled(adUnit.getConfig())) {
            return false;
        } else if (!fullLayout) {
            return true;
        } else {
            ScreenRatio.Type ratio = scaledSizes.getRatio();
            // In full layout the countdown is hidden for the RATIO_15 and RATIO_16 screen ratios.
            return ratio != ScreenRatio.Type.RATIO_15 && ratio != ScreenRatio.Type.RATIO_16;
        }
    }

    private RelativeLayout.LayoutParams createReplayParams() {
        RelativeLayout.LayoutParams buttonParams;

        // Both layouts center the button in its parent. Only full layout adds a scaled top margin,
        // which shifts it downward.
        if (fullLayout) {
            buttonParams = new RelativeLayout.LayoutParams(
                    scaledSizes.getValue(ScaledSizeConfig.Key.REPLAY_WIDTH),
                    scaledSizes.getValue(ScaledSizeConfig.Key.REPLAY_HEIGHT));
            buttonParams.topMargin = scaledSizes.getValue(ScaledSizeConfig.Key.REPLAY_TOP_MARGIN);
        } else {
            buttonParams = new RelativeLayout.LayoutParams(
                    defaultSizes.getValue(DefaultSizeConfig.Key.REPLAY_WIDTH),
                    defaultSizes.getValue(DefaultSizeConfig.Key.REPLAY_HEIGHT));
        }

        buttonParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        return buttonParams;
    }

    /**
     * Returns a new params object on each call, so every centered view gets its own instance at
     * the current video size.
     */
    RelativeLayout.LayoutParams createCenteredParams() {
        RelativeLayout.LayoutParams layoutParams =
                new RelativeLayout.LayoutParams(getVideoWidth(), getVideoHeight());
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        return layoutParams;
    }

    /**
     * Used by EndCardViewBuilder for end-card images and overlays sized and centered like the
     * video.
     */
    AdImageView createCenteredCover() {
        return createImageView(getVideoWidth(), getVideoHeight(), createCenteredParams());
    }
}
