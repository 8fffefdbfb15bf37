/*
 * Plays a video ad inside a host container: an AdViewProvider builds the views, a texture or
 * surface view becomes the render target, and a shared VideoPlayer runs one session identified by
 * playerKey. start() sets playRequested and calls playVideo(), whose startRunnable either resumes
 * a paused session (pendingStop) or releases it and starts a fresh one. Player frame callbacks
 * drive frameRunnable, which polls until a frame can be shown and then calls onPlaybackStarted().
 * That starts a 500 ms progressRunnable loop that feeds the playback position to every registered
 * slot. stop() and stopVideo() pause the session, show the cover and notify the slots, while the
 * surface callbacks start playback again once a render target appears. The state flags are shared
 * between these callbacks, which reach the view through the main handler.
 */
package com.elderix.sdk.ui.view.base;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;

import com.elderix.sdk.config.SdkConfig;
import com.elderix.sdk.core.state.AdState;
import com.elderix.sdk.core.VideoPlayer;
import com.elderix.sdk.core.SdkState;
import com.elderix.sdk.core.playback.PlayerEvent;
import com.elderix.sdk.core.playback.VideoCompleteListener;
import com.elderix.sdk.core.playback.VideoErrorListener;
import com.elderix.sdk.core.playback.VideoFrameListener;
import com.elderix.sdk.config.ScaledSizeConfig;
import com.elderix.sdk.config.ScreenRatio;
import com.elderix.sdk.util.Logger;
import com.elderix.sdk.util.CacheDirectory;
import com.elderix.sdk.util.ViewUtils;
import com.elderix.sdk.model.AdModel;
import com.elderix.sdk.model.AdFormat;
import com.elderix.sdk.model.asset.AdAssetType;
import com.elderix.sdk.model.asset.VideoAsset;
import com.elderix.sdk.model.format.AdFormatUtils;
import com.elderix.sdk.ui.CountdownController;
import com.elderix.sdk.ui.tracking.VideoEvents;
import com.elderix.sdk.ui.view.ViewableView;
import com.elderix.sdk.ui.view.VideoTextureView;
import com.elderix.sdk.ui.view.ad.ViewIds;
import com.elderix.sdk.ui.view.widget.CountdownView;
import com.elderix.sdk.ui.view.widget.MarqueeView;
import com.elderix.sdk.ui.view.base.contract.common.AdController;
import com.elderix.sdk.ui.view.base.contract.common.AdViewProvider;
import com.elderix.sdk.ui.view.timer.ProgressTimer;
import com.intowow.sdk.WebViewActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * Adds video playback, cover, end card, sound and countdown handling to BaseAdView, and serves as
 * the AdController that the view provider calls back into.
 */
public class AdVideoView extends BaseAdView implements AdController {
    /**
     * Each of these ids is assigned once, when the class loads. The views that the provider builds
     * must carry these ids, because bindViews() and createEndCardView() look the views up by them.
     */
    public static final int speakerContainerId = ViewUtils.generateViewId();
    public static final int speakerIconId = ViewUtils.generateViewId();
    public static final int endCardLayoutId = ViewUtils.generateViewId();
    public static final int wifiTagId = ViewUtils.generateViewId();
    public static final int marqueeViewId = ViewUtils.generateViewId();
    public static final int countdownViewId = ViewUtils.generateViewId();
    public static final int coverViewId = ViewUtils.generateViewId();
    public static final int controlsViewId = ViewUtils.generateViewId();
    public static final int skipButtonId = ViewUtils.generateViewId();
    public static final int ctaViewId = ViewUtils.generateViewId();
    public static final int clickOverlayId = ViewUtils.generateViewId();
    public static final int progressTimerId = ViewUtils.generateViewId();
    public static final int replayButtonId = ViewUtils.generateViewId();

    /**
     * Scaled screen metrics. The constructor must set this before isVideoSupported() runs, because
     * that method reads the screen ratio from it.
     */
    protected ScaledSizeConfig sizeConfig;

    /*
     * resources
     */
    protected View videoContainer = null;
    /**
     * Render target handed to the player. It is set from the SurfaceHolder or from a new Surface
     * that wraps the SurfaceTexture, and it is null until one of those callbacks fires or after
     * the holder surface is destroyed.
     */
    protected Surface videoSurface = null;



    /*
     * layout
     */
    protected View playControls = null;
    protected View coverView = null;
    protected View wifiTagView = null;
    protected View audioControls = null;
    protected View clickView = null;
    protected View skipButton = null;

    /*
     * android components
     */
    protected CountdownView countdownView = null;

    /*
     * behavior control
     */
    protected boolean surfaceReady = false;
    /**
     * Set when the player reports completion. While it is true, the surface callbacks and start()
     * do not start playback again, until playVideo() or reset() clears it.
     */
    protected boolean completed = false;
    /**
     * True between onPlaybackStarted() and onPlaybackStopped(). pause() and resume() touch the
     * player only while it is set, and onPlaybackError() posts a stop only while it is set.
     */
    protected boolean playing = false;
    /**
     * Set by start() and cleared by stop(). It gates the frame polling, the replay done by the
     * surface callbacks, and whether stop() and stopPlayback() call stopVideo().
     */
    protected boolean playRequested = false;
    /**
     * Whether the countdown view is shown once playback starts. The constructor fixes it from
     * isVideoSupported().
     */
    protected boolean progressEnabled = false;
    /**
     * Whether the surface has a frame that can be shown. TextureView sets it only on the first
     * frame update, and the SurfaceView path sets it on creation. frameRunnable waits for it
     * before it declares playback started.
     */
    protected boolean surfaceValid = false;
    protected boolean positionDirty = false;  // when true will update "duration" value
    protected boolean soundPending = false; // when true, the next control click turns the sound on
    // timers
    protected CountdownController countdown = null;
    protected ProgressTimer progressTimer = null;
    // end card
    protected View replayButton = null;
    protected View endCardView = null;
    // playback status
    String playerKey;
    /**
     * Last accepted player position. It is reused as the start offset when a session is created,
     * and it is reset to 0 on restart, on prepare and in reset().
     */
    private int playbackPosition = 0;
    /**
     * -1 means the duration is not known yet. In that state frameRunnable queries the player, and
     * updatePlaybackPosition() accepts no position because no position is at most -1.
     */
    private int duration = -1;

    /*
     * special resource
     */
    private VideoTextureView videoTextureView = null;
    private SurfaceView videoSurfaceView = null;
    private SurfaceHolder surfaceHolder = null;
    private SurfaceHolder.Callback surfaceCallback = null;
    /**
     * Set by stopVideo() so that the next startRunnable resumes the paused session under the same
     * key instead of preparing a new one.
     */
    protected boolean pendingStop = false;
    /**
     * Cleared by start(). It is set when a session has been prepared without autoplay, and then
     * stopVideo() skips capturing a cover frame.
     */
    protected boolean playStarted = false;
    protected VideoPlayer videoPlayer = null;

    private AdViewProvider viewCallback;
    protected String vpaidUrl = null;

    /**
     * mute() sets it true, unmute() sets it false, isMuted() returns it, and playback is started at
     * volume 0 when it is true.
     */
    boolean muted = true;
    MarqueeView marqueeView = null;
    private boolean silentStart = true;
    private boolean autoPlay = true;

    public AdVideoView(Context context, AdFormat adFormat, AdModel adModel, AdViewFactory.ViewCallback callback, AdViewProvider viewCallback) {
        super(context, adFormat, adModel, callback);

        this.setViewCallback(viewCallback);

        this.sizeConfig = ScaledSizeConfig.getInstance(this.context);
        this.progressEnabled = this.isVideoSupported();
        this.slots = new ArrayList<>();
        this.ended = true;
        this.playerKey = this.buildPlaybackKey(this.adFormat, this.adModel);
        this.initTrackers(this.context);
    }

    protected void setViewCallback(AdViewProvider callback) {
        this.viewCallback = callback;
        if (this.viewCallback != null) {
            this.viewCallback.setController(this);
        }
    }

    @Override
    public AdState getState() {
        return this.adConfig;
    }

    /**
     * Toggles sound on a detected tap. When a player exists but this session is not playing, it
     * returns false so the touch passes through to other handlers. In every other case it consumes
     * the touch, tap or not.
     */
    View.OnTouchListener soundToggleListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            if (AdVideoView.this.videoPlayer != null && !AdVideoView.this.videoPlayer.isPlaying(AdVideoView.this.playerKey)) {
                return false;
            }
            if (AdVideoView.this.detectClick(event)) {
                // The flag is flipped here and then set again to the same value by mute() or
                // unmute(), which also swap the speaker icon and, if playing, the player volume.
                AdVideoView.this.muted = !AdVideoView.this.muted;
                if (AdVideoView.this.muted){
                    AdVideoView.this.trackMuteClick();
                    AdVideoView.this.mute();
                } else {
                    AdVideoView.this.trackUnmuteClick();
                    AdVideoView.this.unmute();
                }

                view.performClick();
            }
            return true;
        }
    };

    /**
     * Binds whichever render view the provider supplied. A VideoTextureView gets a texture
     * listener, any other SurfaceView gets a holder callback, and any other view type is ignored,
     * so no render target appears.
     */
    private void bindVideoSurface(View v) {
        if (v == null) {
            return;
        }
        if (v instanceof VideoTextureView) {
            this.videoTextureView = (VideoTextureView)v;
            this.videoTextureView.setSurfaceTextureListener(this.createSurfaceTextureListener());
        } else if (v instanceof SurfaceView) {
            this.videoSurfaceView = (SurfaceView)v;
            this.surfaceCallback = new SurfaceHolder.Callback() {
                @Override
                public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                }

                @Override
                public void surfaceCreated(SurfaceHolder holder) {
                    AdVideoView.this.videoSurface = holder.getSurface();
                    AdVideoView.this.surfaceReady = true;
                    AdVideoView.this.surfaceValid = true;
                    Logger.info(AdVideoView.this + " surfaceCreated");

                    // A start() that arrived before the surface existed only set playRequested,
                    // and playback actually begins here.
                    if (!AdVideoView.this.completed && AdVideoView.this.playRequested){
                        AdVideoView.this.playVideo();
                    }
                }

                @Override
                public void surfaceDestroyed(SurfaceHolder holder) {
                    // The surface is released and cleared, so startRunnable waits until a new
                    // surface arrives before it plays.
                    AdVideoView.this.videoSurface.release();
                    AdVideoView.this.videoSurface = null;
                    AdVideoView.this.surfaceValid = false;
                    Logger.info(AdVideoView.this + " surfaceDestroyed ");
                }
            };
            this.surfaceHolder = this.videoSurfaceView.getHolder();
            // Push buffers is the holder type that was required for video output on old Android
            // releases; on newer releases the setting is ignored.
            this.surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
            this.surfaceHolder.addCallback(this.surfaceCallback);
        }
    }

    private void bindTimeline(ProgressTimer v) {
        if (v == null) {
            return;
        }

        v.setListener(new ProgressTimer.Listener() {
            @Override
            public void onRestart() {
                if (AdVideoView.this.adPresenter != null) {
                    AdVideoView.this.adPresenter.onReplay();
                }

                onBack();
            }

            @Override
            public void onFinished() {
                // Clears ended so that a later startProgressTimer() rewinds the timer to 0 before
                // it starts. The listener call is posted to the handler, and the replay button is
                // enabled right away.
                AdVideoView.this.ended = false;
                if (handler  != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (AdVideoView.this.listener  != null) {
                                listener.onTimelineFinished();
                            }
                        }
                    });
                }
                AdVideoView.this.replayButton.setEnabled(true);
            }
        });
    }

    private void bindRestartClick(View v) {
        if (v == null) {
            return;
        }
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AdVideoView.this.adPresenter != null) {
                    AdVideoView.this.adPresenter.onReplay();
                }

                onBack();
            }
        });
    }

    private void bindCtaClick(View v) {
        // A CTA is bound only when a non-empty label exists, because the label itself is the link
        // that is opened.
        if (v == null || this.label == null || this.label.equals("")) {
            return;
        }
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean isLink = AdVideoView.this.label.toLowerCase().startsWith("http://") || AdVideoView.this.label.toLowerCase().startsWith("https://");
                if (AdVideoView.this.optionFlag && isLink){
                    Intent intent = new Intent();
                    intent.setClass(AdVideoView.this.context, WebViewActivity.class);
                    // NEW_TASK is needed because the context here may not be an Activity, and
                    // Android rejects an activity start from a non-Activity context without this
                    // flag.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Bundle bundle = new Bundle();
                    bundle.putString("mUrlPath", AdVideoView.this.label);
                    intent.putExtras(bundle);

                    AdVideoView.this.context.startActivity(intent);
                } else {

                    Uri uri = Uri.parse(AdVideoView.this.label);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    AdVideoView.this.context.startActivity(intent);
                }

                if (AdVideoView.this.listener != null) {
                    AdVideoView.this.listener.onCtaClicked();
                }
            }
        });
    }

    private void bindControlClick(View v) {
        if (v == null) {
            return;
        }
        v.setOnClickListener(this.createControlClickListener());
    }

    /**
     * The skip button is wired to onBack(), the same exit path that replay and restart use.
     */
    private void bindPlayClick(View v) {
        if (v == null) {
            return;
        }
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBack();
            }
        });
    }


    @Override
    public void showEndCard() {
        if (endCardView != null){
            endCardView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hideEndCard() {
        if (endCardView != null){
            endCardView.setVisibility(View.GONE);
        }
    }

    @Override
    public void startProgressTimer() {
        if (this.progressTimer  != null){
            // While ended is still true, which is its initial value from the constructor, the
            // timer starts from wherever it is. Once onFinished has cleared ended, each start
            // rewinds it to 0.
            if (!ended){
                this.progressTimer.setProgress(0);
            }
            this.progressTimer.start();
        }
    }

    @Override
    public void stopProgressTimer() {
        if (this.progressTimer  != null){
            this.progressTimer.stop();
        }
    }

    @Override
    public void setCallback(VideoEvents.VideoEventListener callback){
        super.setEventListener(callback);
    }


    private View.OnClickListener createControlClickListener() {
        return new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                if (AdVideoView.this.adPresenter != null) {
                    AdVideoView.this.adPresenter.onControlClick();
                }

                // Sound turns on only for the first control click after a non-autoplay prepare
                // found audio disabled, and the flag is consumed here.
                if (AdVideoView.this.soundPending){
                    AdVideoView.this.soundPending = false;
                    AdVideoView.this.unmute();
                }

                // start() refuses while the controls show, so they go first.
                AdVideoView.this.hideControls();
                start();
            }
        };
    }


    /**
     * Autoplay is decided by the provider's isAutoPlay(), not by this view's own autoPlay field.
     * With no provider, a prepared session is always paused right away.
     */
    protected boolean shouldPlayOnPrepared() {
        return this.viewCallback != null && this.viewCallback.isAutoPlay();
    }


    /**
     * The order matters: the provider's views are added before bindViews() looks them up, the
     * slots are registered next, and the end card view is added last so that it stacks above the
     * rest. The presenter listeners and the countdown are attached after that.
     */
    @Override
    public void attachView(ViewableView container) {
        super.attachView(container);

        if (this.callback != null) {
            // The video ad state is fetched per attach, and getState() returns it.
            this.adConfig = this.callback.getAdState(com.elderix.sdk.model.format.AdFormat.VIDEO);
        }

        if (this.viewCallback != null) {
            View[] vs = this.viewCallback.buildViews();

            if (vs != null) {
                ViewUtils.addViews(container, vs);
            }

            bindViews(container);
            registerComponents();
            // The skip layout (countdown button and its mask) goes on top.
            ViewUtils.addViews(container, this.createEndCardView());


        }

        this.adPresenter.setPlaybackListener(new VideoEvents.PlaybackListener() {
            @Override
            public void onRestart() {
                // A restart throws away the old session and builds a new key. Because the key
                // carries the current time, the next start creates a fresh session instead of
                // resuming the old one.
                if (AdVideoView.this.videoPlayer != null && AdVideoView.this.videoPlayer.isActive(AdVideoView.this.playerKey)) {
                    AdVideoView.this.videoPlayer.release(AdVideoView.this.playerKey);
                }

                AdVideoView.this.playerKey = AdVideoView.this.buildPlaybackKey(AdVideoView.this.adFormat, AdVideoView.this.adModel);

                AdVideoView.this.playbackPosition = 0;
                // Cleared so that frameRunnable waits for a real frame of the new session before
                // it reports a start.
                AdVideoView.this.surfaceValid = false;
                AdVideoView.this.ended = false;

                // Overlay ads that never started and do not autoplay leave through onBack(). Other
                // formats reload and show the cover image unless the view was skipped or
                // destroyed.
                if (AdFormatUtils.isOverlayFormat(AdVideoView.this.adModel.getFormat())){
                    if (!AdVideoView.this.playStarted && !AdVideoView.this.shouldPlayOnPrepared()){
                        AdVideoView.this.onBack();
                    }
                }
                else {
                    if (AdVideoView.this.coverView != null && !AdVideoView.this.skipped){
                        AdVideoView.this.loadAsset(AdAssetType.COVER, AdVideoView.this.coverView);
                        AdVideoView.this.showCover();
                    }
                }
            }
        });



        // ad callback
        this.setCallback(new VideoEvents.VideoEventListener() {
            @Override
            public void onStart() {
                if (AdVideoView.this.listener != null) {
                    AdVideoView.this.listener.onVideoStart();
                }
            }

            @Override
            public void onFirstQuartile() {
                if (AdVideoView.this.listener != null) {
                    AdVideoView.this.listener.onFirstQuartile();
                }
            }

            @Override
            public void onMidpoint() {
                if (AdVideoView.this.listener != null) {
                    AdVideoView.this.listener.onMidpoint();
                }
            }

            @Override
            public void onThirdQuartile() {
                if (AdVideoView.this.listener != null) {
                    AdVideoView.this.listener.onThirdQuartile();
                }
            }

            @Override
            public void onComplete() {
                if (AdVideoView.this.listener != null) {
                    AdVideoView.this.listener.onVideoComplete();
                }
            }

            @Override
            public void onMute() {
                if (AdVideoView.this.listener != null) {
                    AdVideoView.this.listener.onMute();
                }
            }

            @Override
            public void onUnmute() {
                if (AdVideoView.this.listener != null) {
                    AdVideoView.this.listener.onUnmute();
                }
            }

            @Override
            public void onReplay() {
                if (AdVideoView.this.listener != null) {
                    AdVideoView.this.listener.onReplay();
                }
            }

            @Override
            public void onSkip() {
                if (AdVideoView.this.listener != null) {
                    AdVideoView.this.listener.onSkip();
                }
            }

            @Override
            public void onViewed() {
                if (AdVideoView.this.listener != null) {
                    AdVideoView.this.listener.onVideoViewed();
                }
            }

            @Override
            public void onTracking(List<String> trackInfo) {
                if (AdVideoView.this.listener != null) {
                    AdVideoView.this.listener.onUrls(trackInfo);
                }
            }
        });

        // The presenter and countdown are added after the provider's components, so the slots
        // receive progress and stop events in the order countdown view, marquee, presenter,
        // countdown.
        this.slots.add(this.adPresenter);
        this.countdown = CountdownController.create(this.adModel, this.listener);
        this.slots.add(this.countdown);
    }

    /**
     * Missing views come back as null, and each bind helper returns early on null, so the provider
     * may omit any of them.
     */
    protected void bindViews(View container) {
        this.videoContainer = container.findViewById(ViewIds.VIDEO_FRAME_ID);
        this.bindVideoSurface(this.videoContainer);
        this.endCardView        = container.findViewById(AdVideoView.endCardLayoutId);
        this.audioControls      = container.findViewById(AdVideoView.speakerContainerId);
        this.wifiTagView        = container.findViewById(AdVideoView.wifiTagId);
        this.marqueeView        = container.findViewById(AdVideoView.marqueeViewId);
        this.countdownView      = container.findViewById(AdVideoView.countdownViewId);
        this.coverView          = container.findViewById(AdVideoView.coverViewId);
        this.playControls       = container.findViewById(AdVideoView.controlsViewId);
        // The click view gates start(): start() refuses to play while this view is visible, and
        // its click listener hides it before starting.
        this.clickView          = container.findViewById(987654);
        this.bindControlClick(clickView);
        this.skipButton         = container.findViewById(AdVideoView.skipButtonId);
        this.bindPlayClick(skipButton);

        this.overlayView        = container.findViewById(AdVideoView.ctaViewId);
        this.contentView        = container.findViewById(AdVideoView.clickOverlayId);
        this.bindCtaClick(contentView);

    }

    @Override
    public boolean start() {
        // While the play controls are up, a start is rejected, and only the control click, which
        // hides them first, can begin playback.
        if (this.clickView != null && this.clickView.getVisibility() == View.VISIBLE)
            return false;

        boolean invoked = super.start();
        if (!invoked){
            return false;
        }

        // Without silent start, a muted view is unmuted here, before the session is created with
        // volume 1.
        if (!this.isSilentStart() && this.isMuted()) {
            this.unmute();
        }

        this.adPresenter.setSilentStart(silentStart);

        this.playRequested = true;
        this.playStarted = false;

        // The player needs a surface that does not exist yet, so this returns true without
        // playing. The surface callback replays because playRequested is now set, and the delayed
        // runnable only logs a warning if the surface is still missing after 500 ms.
        if (this.videoPlayer != null && this.videoPlayer.requiresSurface() && !this.surfaceReady) {
            // wait for surface ready
            this.handler.postDelayed(this.hardwareWarningRunnable, 500);
            return true;
        }

        // Nothing happens if this session is already playing or the video has completed, so
        // repeated start() calls do not restart playback.
        if (this.videoPlayer != null && !this.videoPlayer.isPlaying(this.playerKey) && !this.completed) {
            this.playVideo();
        }

        return true;
    }

    @Override
    public boolean stop() {
        boolean invoked = super.stop();
        if (!invoked){
            return false;
        }

        // The sound is muted first so that a paused or resumed session comes back silent until it
        // is unmuted.
        this.mute();

        if (this.handler  != null) {
            // Pending start and frame-poll callbacks are dropped, so a stop cannot be overtaken by
            // a queued start.
            this.handler.removeCallbacks(this.startRunnable);
            this.handler.removeCallbacks(this.frameRunnable);
        }

        if (this.playRequested) {
            this.stopVideo();
        }
        this.playRequested = false;

        return true;
    }


    /**
     * Surface-backed players are checked right away, because the frame poll itself waits for
     * surfaceValid. Other players are checked 150 ms later. Nothing happens unless playback was
     * requested.
     */
    private void scheduleFrameCheck(){
        if (this.playRequested){
            if (this.videoPlayer != null && this.videoPlayer.requiresSurface()){
                this.frameRunnable.run();
            } else if (this.handler != null) {
                this.handler.postDelayed(this.frameRunnable, 150);
            }
        }
    }


    /**
     * completed is set before the stop handling, so the surface callbacks and start() will not
     * replay. The provider then restores its state.
     */
    protected void onPlaybackComplete() {
        this.completed = true;
        this.onPlaybackStopped();
        if (this.viewCallback != null) {
            this.viewCallback.restoreState();
        }
    }

    /**
     * Overlay formats never show the countdown. Non-video ads always do, and video ads do except
     * on the two ratio types excluded below.
     */
    private boolean isVideoSupported() {
        if (AdFormatUtils.isOverlayFormat(this.adModel.getFormat())) {
            return false;
        }
        if (!AdFormatUtils.isVideoAd(this.adModel)) {
            return true;
        }
        /* no progress bar for the 15 and 16 aspect ratios */
        ScreenRatio.Type ar = this.sizeConfig.getRatio();
        return ar != ScreenRatio.Type.RATIO_15 && ar != ScreenRatio.Type.RATIO_16;
    }

    /**
     * Runs once per start, after the first visible frame. It begins the progress loop, the
     * countdown and the timers, reports the current mute state to the presenter, and swaps the
     * cover and any captured frame for the live video.
     */
    protected void onPlaybackStarted() {
        this.playing = true;

        if (this.handler  != null) {
            this.handler.post(this.progressRunnable);
        }

        if (this.progressEnabled && this.countdownView != null){
            this.countdownView.setVisibility(View.VISIBLE);
        }

        if (this.wifiTagView != null){
            this.wifiTagView.setVisibility(View.VISIBLE);
        }

        if (this.countdown != null) {
            this.countdown.start();
        }
        this.startProgressTimer();


        if (this.adPresenter != null){
            this.adPresenter.onPlaybackStarted();
            if (this.muted){
                this.adPresenter.onMute();
            } else{
                this.adPresenter.onUnmute();
            }
        }

        this.hideCover();
        this.hideControls();
        this.releaseCoverFrame();

        if (this.videoTextureView != null){
            this.videoTextureView.setPlaying(true);
        }

        if (this.viewCallback != null){
            this.viewCallback.onPlaybackStarted();
        }
    }

    /**
     * Every slot hears the stop, and both polling loops are cancelled so that no progress arrives
     * after a stop.
     */
    protected void onPlaybackStopped() {
        this.playing = false;

        for (ViewStateListener slot : this.slots) {
            slot.onStopped();
        }

        if (this.handler  != null) {
            this.handler.removeCallbacks(this.frameRunnable);
            this.handler.removeCallbacks(this.progressRunnable);
        }

        // The cover is shown when there is no player, when a surface player's session is gone, or
        // in SurfaceView mode. Otherwise the last frame stays visible.
        if (this.videoPlayer == null || (this.videoPlayer.requiresSurface() && !this.videoPlayer.isActive(this.playerKey)) || SdkConfig.useSurfaceView) {
            this.showCover();
        }

        if (this.viewCallback != null) {
            this.viewCallback.onPlaybackStopped();
        }
    }

    /**
     * Always returns true to the player. A stop is posted only if playback had started, and on the
     * handler, so the view is touched on the main thread.
     */
    protected boolean onPlaybackError(PlayerEvent event, JSONObject error) {
        Logger.debug("VIDEO_PLAYER", "onError, %s", error != null ? error.toString() : "unknown");
        if (this.playing && this.handler  != null) {
            this.handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        AdVideoView.this.onPlaybackStopped();
                    } catch (Exception e) {
                        Logger.error(e);
                    }
                }

            });
        }
        return true;
    }

    /*
     * playback
     */

    protected void playVideo() {
        Logger.debug("VIDEO_PLAYER", "play video");
        this.completed = false;
        // Runs synchronously on the calling thread, not through the handler.
        this.startRunnable.run();
    }

    /**
     * Pauses the session under its key and marks pendingStop, so that a later start resumes it. If
     * this session has not been started yet, the current frame, or the cover asset when no frame
     * is available, is shown as the cover.
     */
    protected void stopVideo() {
        Logger.debug("VIDEO_PLAYER", "stop video");
        if (this.videoPlayer != null && this.videoPlayer.isActive(this.playerKey)) {
            this.videoPlayer.pause(this.playerKey);

            if (!this.playStarted && this.coverView != null && this.videoTextureView != null){
                Bitmap bmp = this.videoTextureView.getFrameBitmap();
                if (bmp != null && !bmp.isRecycled()){
                    // The LATEST tag marks the cover as holding a captured frame, and
                    // releaseCoverFrame() resets the tag to NONE.
                    this.coverView.setTag(VideoLayout.CoverTag.LATEST);
                    this.coverView.setBackgroundDrawable(new BitmapDrawable(bmp));
                }
                else{
                    this.loadAsset(AdAssetType.COVER, this.coverView);
                }

                this.showCover();
            }
        }

        if (this.adPresenter != null) {
            this.adPresenter.onPlaybackStopped();
        }

        this.pendingStop = true;

        if (this.videoTextureView != null){
            this.videoTextureView.setPlaying(false);
        }

        this.onPlaybackStopped();
    }


    /*
     * video player listener
     */


    protected Runnable startRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                // Without a player, or for a surface player with no surface yet, nothing happens.
                // The surface callbacks run this again once a surface exists.
                if (AdVideoView.this.videoPlayer == null || (AdVideoView.this.videoPlayer.requiresSurface() && AdVideoView.this.videoSurface == null)) {
                    // nothing to render on yet
                } else {
                    if (AdVideoView.this.videoPlayer.isActive(AdVideoView.this.playerKey)) {
                        if (AdVideoView.this.pendingStop) {
                            // With no texture view, a paused session cannot be resumed, so
                            // pendingStop is dropped and a fresh session is started below.
                            if (AdVideoView.this.videoPlayer.requiresSurface() && AdVideoView.this.videoTextureView == null) {
                                AdVideoView.this.pendingStop = false;
                            }
                            else if (AdVideoView.this.videoPlayer.requiresSurface() && !AdVideoView.this.videoTextureView.isAvailable()){
                                // texture not available yet, load the video again
                            }
                            else {
                                AdVideoView.this.videoPlayer.setMuted(AdVideoView.this.muted);
                                if (AdVideoView.this.videoPlayer.requiresSurface()) {
                                    AdVideoView.this.videoPlayer.setSurface(AdVideoView.this.videoSurface);
                                }
                                AdVideoView.this.videoPlayer.resume(AdVideoView.this.playerKey);

                                AdVideoView.this.pendingStop = false;

                                AdVideoView.this.scheduleFrameCheck();
                                if (AdVideoView.this.adPresenter != null) {
                                    AdVideoView.this.adPresenter.onPlaybackResumed();
                                }
                                return;
                            }
                        }
                    }
                    else {
                        // The session is no longer active, so a stale pendingStop must not affect
                        // the next start.
                        AdVideoView.this.pendingStop = false;
                    }

                    // Releasing any still-playing session under the same key frees the player
                    // before it is reused.
                    if (AdVideoView.this.videoPlayer.isPlaying(AdVideoView.this.playerKey)) {
                        AdVideoView.this.videoPlayer.release(AdVideoView.this.playerKey);
                    }

                    VideoAsset asset = (VideoAsset) AdVideoView.this.adModel.getAsset(AdAssetType.VIDEO);

                    VideoPlayer.StartListener startListener = new VideoPlayer.StartListener(){
                        @Override
                        public void onPrepared(final int duration) {
                            if (AdVideoView.this.handler != null){
                                AdVideoView.this.handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        try{
                                            AdVideoView.this.playbackPosition = 0;
                                            AdVideoView.this.onPrepare();
                                            if (AdVideoView.this.coverView != null){
                                                AdVideoView.this.surfaceValid = false;
                                                // The cover is not reloaded after destroy() or a
                                                // skip, because both set skipped.
                                                if (AdVideoView.this.skipped == false){
                                                    AdVideoView.this.loadAsset(AdAssetType.COVER, AdVideoView.this.coverView);
                                                }
                                            }

                                            if (!AdVideoView.this.shouldPlayOnPrepared()){
                                                // When the audio is disabled, the next control click
                                                // will also unmute, through soundPending.
                                                AdVideoView.this.soundPending = !AdVideoView.this.videoPlayer.isAudioEnabled();
                                                AdVideoView.this.playStarted = true;
                                                // stop() pauses this prepared session under its
                                                // key, so the next start resumes it.
                                                AdVideoView.this.stop();
                                            }

                                            if (AdVideoView.this.adPresenter != null) {
                                                AdVideoView.this.adPresenter.setDuration(duration);
                                                // The presenter start and the countdown start here
                                                // only for autoplay. Otherwise they wait for
                                                // onPlaybackStarted().
                                                if (AdVideoView.this.shouldPlayOnPrepared()){
                                                    AdVideoView.this.adPresenter.onPlaybackStarted();
                                                }
                                            }

                                            if (AdVideoView.this.countdown != null) {
                                                AdVideoView.this.countdown.reset();
                                                if (AdVideoView.this.shouldPlayOnPrepared()){
                                                    AdVideoView.this.countdown.start();
                                                }
                                            }
                                        }
                                        catch(Exception e){
                                            Logger.error(e);
                                        }
                                    }
                                });
                            }
                        }
                    };
                    // Both paths pass the same arguments, and only the render target differs: the
                    // SurfaceHolder in SurfaceView mode, the Surface otherwise. Volume is 0 when
                    // muted and 1 otherwise.
                    if (SdkConfig.useSurfaceView) {
                        AdVideoView.this.videoPlayer.playOnHolder(
                                AdVideoView.this.adPresenter,
                                AdVideoView.this.playerKey,
                                AdVideoView.this.surfaceHolder,
                                AdVideoView.this.muted ? 0.f:1.f,
                                AdVideoView.this.buildVideoUrl(asset),
                                AdVideoView.this.shouldPlayOnPrepared(),
                                AdVideoView.this.playbackPosition,
                                AdVideoView.this.frameListener,
                                AdVideoView.this.completeListener,
                                AdVideoView.this.errorListener,
                                startListener);
                    } else {
                        AdVideoView.this.videoPlayer.play(
                                AdVideoView.this.adPresenter,
                                AdVideoView.this.playerKey,
                                AdVideoView.this.videoSurface,
                                AdVideoView.this.muted ? 0.f:1.f,
                                AdVideoView.this.buildVideoUrl(asset),
                                AdVideoView.this.shouldPlayOnPrepared(),
                                AdVideoView.this.playbackPosition,
                                AdVideoView.this.frameListener,
                                AdVideoView.this.completeListener,
                                AdVideoView.this.errorListener,
                                startListener);
                    }
                }
            } catch (Exception e) {
                Logger.error(e);
            }
        }
    };

    /**
     * Each frame event from the player posts one frame check to the main thread.
     */
    private VideoFrameListener frameListener = new VideoFrameListener() {
        @Override
        public void onFrame(PlayerEvent event) {
            if (AdVideoView.this.handler != null){
                AdVideoView.this.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try{
                            AdVideoView.this.scheduleFrameCheck();
                        }
                        catch(Exception e){
                            Logger.error(e);
                        }
                    }
                });
            }
        }
    };

    /**
     * Completion is moved onto the handler thread before the view state changes.
     */
    private VideoCompleteListener completeListener = new VideoCompleteListener() {
        @Override
        public void onComplete(PlayerEvent event) {
            if (AdVideoView.this.handler != null){
                AdVideoView.this.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try{
                            AdVideoView.this.onPlaybackComplete();
                        }
                        catch(Exception e){
                            Logger.error(e);
                        }
                    }
                });
            }
        }
    };

    private VideoErrorListener errorListener = new VideoErrorListener() {
        @Override
        public boolean onError(PlayerEvent event, JSONObject data) {
            return AdVideoView.this.onPlaybackError(event, data);
        }
    };

    /**
     * Polls every 33 ms until this session is playing, and, for surface players, until a frame has
     * been drawn. It then calls onPlaybackStarted() once and stops. An inactive session stops the
     * view instead.
     */
    private Runnable frameRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                if (AdVideoView.this.videoPlayer == null || AdVideoView.this.handler == null){
                    return;
                }

                if (!AdVideoView.this.playRequested){
                    return;
                }

                if (!AdVideoView.this.videoPlayer.isActive(AdVideoView.this.playerKey)) {
                    AdVideoView.this.stop();
                    return;
                }

                if (AdVideoView.this.videoPlayer.isPlaying(AdVideoView.this.playerKey)) {
                    // The duration is read when it is unknown, or when getDuration() has filled it
                    // from the asset and marked it dirty, so that the player's value replaces the
                    // asset's. Readings of zero or less are ignored.
                    if ((AdVideoView.this.duration == -1) || AdVideoView.this.positionDirty) {
                        AdVideoView.this.positionDirty = false;
                        int dura = AdVideoView.this.videoPlayer.getDuration();

                        if (dura > 0){
                            AdVideoView.this.duration = dura;
                            if (AdVideoView.this.countdownView != null){
                                AdVideoView.this.countdownView.setDuration(AdVideoView.this.duration);
                            }

                            if (AdVideoView.this.countdown != null) {
                                AdVideoView.this.countdown.setDuration(AdVideoView.this.duration);

                            }
                        }
                    }

                    if (!AdVideoView.this.videoPlayer.requiresSurface() || AdVideoView.this.surfaceValid) {
                        AdVideoView.this.onPlaybackStarted();
                        return;
                    }
                }

                // not playing or no frame drawn yet, check again shortly
                AdVideoView.this.handler.postDelayed(AdVideoView.this.frameRunnable, 33);
            } catch (Exception e) {
                Logger.error(e);
            }
        }
    };

    /**
     * Repeats every 500 ms while the session is active and pushes playbackPosition to each slot.
     * If the session disappears, it stops the view, and onPlaybackStopped() cancels it.
     */
    protected Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                if (AdVideoView.this.videoPlayer == null || !AdVideoView.this.videoPlayer.isActive(AdVideoView.this.playerKey)) {
                    AdVideoView.this.stop();
                    return;
                }

                AdVideoView.this.updatePlaybackPosition();

                if (AdVideoView.this.adPresenter != null){
                    if (AdVideoView.this.videoPlayer.isPlaying(AdVideoView.this.playerKey)){
                        // The start is marked as tracked once, while playing with audio reported
                        // as disabled.
                        if(!AdVideoView.this.adPresenter.isStartTracked() && !AdVideoView.this.videoPlayer.isAudioEnabled()){
                            AdVideoView.this.adPresenter.setStartTracked(true);
                        }
                    }
                }

                for (ViewStateListener slot : AdVideoView.this.slots) {
                    slot.onProgress(AdVideoView.this.playbackPosition);
                }

                if (AdVideoView.this.handler != null){
                    AdVideoView.this.handler.postDelayed(AdVideoView.this.progressRunnable, 500);
                }

            } catch (Exception e) {
                Logger.error(e);
            }
        }
    };

    /**
     * Only logs a message, when start() waited for a surface that has not appeared 500 ms later.
     */
    private Runnable hardwareWarningRunnable = new Runnable() {

        @Override
        public void run() {
            if (!AdVideoView.this.surfaceReady){
                Logger.debug("VIDEO_PLAYER", "Video can not play. Maybe hardware acceleration does not enable.");
            }
        }
    };

    @Override
    public void showControls() {
        // The controls and the click view always appear and disappear together, and start() checks
        // the click view's visibility.
        ViewUtils.setVisibility(View.VISIBLE, this.playControls);
        ViewUtils.setVisibility(View.VISIBLE, this.clickView);
    }

    @Override
    public void showSkipButton() {
        if (this.skipButton != null){
            this.skipButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void bindTouchToggle(View v) {
        if (v != null){
            v.setOnTouchListener(this.soundToggleListener);
        }
    }

    @Override
    public void bindTouchForward(View v) {
        if (v != null){
            v.setOnTouchListener(this.createTouchListener());
        }
    }

    protected void hideControls() {
        ViewUtils.setVisibility(View.GONE, this.playControls);
        ViewUtils.setVisibility(View.GONE, this.clickView);
    }


    @Override
    public void showCover() {
        ViewUtils.setVisibility(View.VISIBLE, this.coverView);
    }


    /**
     * A positive delay posts the end card request, which is skipped if the context is gone when it
     * runs. A delay of zero or less requests it right away. Either way the listener is asked to
     * show the end card, not the view itself.
     */
    @Override
    public void showEndCardDelayed(long delay) {
        if (delay > 0){
            this.handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (AdVideoView.this.context != null){
                        if (AdVideoView.this.listener != null) {
                            AdVideoView.this.listener.onEndCardRequested();
                        }
                    }
                }
            }, delay);
        }
        else{
            if (this.listener != null) {
                this.listener.onEndCardRequested();
            }
        }
    }

    protected void hideCover() {
        ViewUtils.setVisibility(View.GONE, this.coverView);
    }


    /**
     * Always records the state and swaps the speaker icon. The player volume and the presenter
     * change only while this session plays; otherwise the state is applied at the next resume or
     * session start.
     */
    @Override
    public void mute() {
        this.muted = true;

        /*
         * sound control
         */
        if (this.audioControls != null) {
            ViewUtils.setImage(this.handler, this.audioControls.findViewById(AdVideoView.speakerIconId), this.appInfo, "speaker_audio_off.png");
        }

        if (this.videoPlayer != null && this.videoPlayer.isPlaying(this.playerKey)) {
            this.videoPlayer.setMuted(this.muted);
            if (this.adPresenter != null) {
                this.adPresenter.onMute();
            }
        }
    }

    @Override
    public void unmute() {
        this.muted = false;

        /*
         * sound control
         */
        if (this.audioControls != null) {
            ViewUtils.setImage(this.handler, this.audioControls.findViewById(AdVideoView.speakerIconId), this.appInfo, "speaker_audio_on.png");
        }

        if (this.videoPlayer != null && this.videoPlayer.isPlaying(this.playerKey)) {
            this.videoPlayer.setMuted(this.muted);
            if (this.adPresenter != null) {
                this.adPresenter.onUnmute();
            }
        }
    }

    /**
     * Only a playing session is paused, and the slots pause regardless, so their timers stop
     * together with the video.
     */
    @Override
    public boolean pause() {
        boolean invoked = super.pause();
        if (!invoked){
            return false;
        }

        // A playing video is held where it is, so no progress arrives until resume.
        if (this.playing && this.videoPlayer != null){
            this.videoPlayer.pause(this.playerKey);
        }

        if (this.slots != null && this.slots.size() > 0){
            for (ViewStateListener slot : this.slots) {
                slot.onPause();
            }
        }

        return true;
    }

    @Override
    public boolean resume() {
        boolean invoked = super.resume();
        if (!invoked){
            return false;
        }

        if (this.playing && this.videoPlayer != null){
            this.videoPlayer.resume(this.playerKey);
        }

        if (this.slots != null && this.slots.size() > 0){
            for (ViewStateListener slot : this.slots) {
                slot.onResume();
            }
        }

        return true;
    }

    /**
     * Missing views are skipped, so only the views that exist receive slot events.
     */
    protected void registerComponents(){
        ViewStateListener[] components = new ViewStateListener[] {
                this.countdownView, this.marqueeView
        };

        this.addComponents(components);
    }

    protected void addComponents(ViewStateListener[] components){
        for (ViewStateListener n : components) {
            if (n == null){
                continue;
            }
            this.slots.add(n);
        }
    }


    /**
     * Drops a captured frame held as the cover background. The drawable callback is detached first
     * so that the old drawable no longer refers to the view. Nothing happens unless both the cover
     * and a texture view exist.
     */
    protected void releaseCoverFrame(){
        if (this.coverView != null && this.videoTextureView != null){
            Drawable background = this.coverView.getBackground();
            if (background != null){
                background.setCallback(null);
            }

            this.coverView.setBackgroundDrawable(null);
            this.coverView.setTag(VideoLayout.CoverTag.NONE);

            this.videoTextureView.releaseFrame();
        }
    }


    @Override
    public void destroy() {
        try{
            // Marking the view as skipped stops late prepare or restart callbacks from reloading
            // the cover.
            this.skipped = true;

            this.errorListener = null;
            this.releaseCoverFrame();

            if (this.videoTextureView != null){
                this.videoTextureView.release();
            }

            if (this.surfaceHolder != null) {
                this.surfaceHolder.removeCallback(this.surfaceCallback);
                this.surfaceHolder = null;
            }

            // In SurfaceView mode the Surface is released here as well as by the holder callback,
            // because that callback was just removed.
            if (SdkConfig.useSurfaceView) {
                if (this.videoSurface != null) {
                    this.videoSurface.release();
                }
            }

            if (this.videoPlayer != null){
                this.videoPlayer.release(this.playerKey);
            }

            if (this.progressTimer != null) {
                this.progressTimer.release();
            }

            // With the player reference cleared, every later callback that checks videoPlayer for
            // null does nothing.
            this.videoPlayer = null;

            this.handler.removeCallbacks(hardwareWarningRunnable);

            super.destroy();
        }
        catch(Exception e){
            Logger.error(e);
        }
    }

    /**
     * When a provider is set, this returns its width instead of the base skip offset.
     */
    @Override
    public int getEffectiveSkipOffset() {
        if (this.viewCallback != null){
            return this.viewCallback.getWidth();
        }
        else{
            return this.getSkipOffset();
        }
    }

    /**
     * When a provider is set, this returns its height instead of the base skip duration.
     */
    @Override
    public int getEffectiveSkipDuration() {
        if (this.viewCallback != null){
            return this.viewCallback.getHeight();
        }
        else{
            return this.getSkipDuration();
        }
    }

    /**
     * Accepts only positions from 0 through duration. For example, with a duration of 30000, a
     * reading of 31000 is ignored and the old position is kept; while the duration is still -1,
     * every reading is ignored.
     */
    private void updatePlaybackPosition(){
        if (this.videoPlayer != null && this.videoPlayer.isPlaying(this.playerKey)){
            int position = this.videoPlayer.getCurrentPosition();
            if (position >= 0 && position <= this.duration){
                this.playbackPosition = position;
            }
            return;
        }
    }

    protected TextureView.SurfaceTextureListener createSurfaceTextureListener() {
        return new TextureView.SurfaceTextureListener() {

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {
                AdVideoView.this.surfaceValid = true;
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                Logger.info(AdVideoView.this + " onSurfaceTextureDestroyed ");
                AdVideoView.this.surfaceValid = false;
                // Returning false leaves the SurfaceTexture unreleased by the TextureView, and
                // playback is marked as having no valid frame.
                return false;
            }

            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                // A new texture has no frame yet, so surfaceValid stays false until the first
                // update. The wrapping Surface is created here, and playback resumes if it was
                // requested and has not completed.
                AdVideoView.this.surfaceValid = false;
                AdVideoView.this.videoSurface = new Surface(surface);
                AdVideoView.this.surfaceReady = true;
                if (!AdVideoView.this.completed && AdVideoView.this.playRequested){
                    AdVideoView.this.playVideo();
                }
            }
        };
    }

    /*
     * getter & setter
     */
    @Override
    public int getPlaybackPosition() {
        return this.playbackPosition;
    }

    @Override
    public int getDuration() {
        // Falls back to the asset's declared duration, and positionDirty makes frameRunnable
        // replace it with the player's value. It returns -1 when there is no video asset.
        if (this.duration == -1 && this.adModel.hasAsset(AdAssetType.VIDEO)){
            this.duration = ((VideoAsset)this.adModel.getAsset(AdAssetType.VIDEO)).getDuration();
            this.positionDirty = true;
        }
        return this.duration;
    }

    @Override
    public boolean isPlayStarted() {
        return this.playStarted;
    }

    protected String buildVideoUrl(VideoAsset asset) {
        // The local file path is the cache directory path with the asset's file name appended
        // as-is.
        return CacheDirectory.getInstance(this.context).getPath() + asset.getFileName();
    }

    @Override
    public View createEndCardView() {
        // Needs a provider, and attachView() calls this only when one is set. The timer and replay
        // button are looked up inside the returned view and wired before it is added.
        View v = this.viewCallback.createPrimaryView();
        this.progressTimer = v.findViewById(progressTimerId);
        this.bindTimeline(this.progressTimer);
        this.replayButton = v.findViewById(replayButtonId);
        this.bindRestartClick(this.replayButton);
        return v;
    }

    protected void initTrackers(Context context) {
        // Called from the constructor, so the shared player is available before any start.
        // onPlayerEvent() can later replace it.
        this.videoPlayer = SdkState.getInstance(context).getVideoPlayer();
    }

    /** Called when the player has prepared the video. */
    protected void onPrepare() {
    }

    /** Called with the action of an inline impression. */
    protected void trackImpressionInline(String action) {
    }

    @Override
    public int getCurrentPosition() {
        return this.playbackPosition;
    }

    @Override
    public int getTotalDuration() {
        return this.getDuration();
    }

    @Override
    public void stopPlayback() {
        // Does nothing unless a start was requested.
        if (this.playRequested) {
            this.stopVideo();
        }
    }

    @Override
    public void prepareResume() {
        this.onResume();
    }

    /** Stops and rewinds for a replay, and shows the replay controls; a tap on replay plays again. */
    @Override
    public void reset() {
        // stop() runs first so that the session is paused under its key. Because completed is
        // cleared, the next start plays again, and because the controls are shown, that start must
        // come from the control click.
        this.stop();
        this.playbackPosition = 0;
        this.completed = false;
        this.showControls();
    }

    protected boolean isSilentStart() {
        return this.silentStart;
    }

    @Override
    public void onPlayerEvent(VideoPlayer videoPlayer) {
        this.videoPlayer = videoPlayer;
    }


    @Override
    public void setOptions(Map<String, Object> options){
        // Unknown keys are ignored. A value that is not a Boolean fails its cast and is logged,
        // and the remaining keys are still applied.
        super.setOptions(options);
        if (options != null){
            for (String key : options.keySet()){
                try{
                    switch(key){
                        case "SILENT_START":
                            this.silentStart = (boolean)options.get(key);
                            break;
                        case "AUTO_PLAY":
                            this.autoPlay = (boolean)options.get(key);
                            break;
                    }
                }
                catch(Throwable t){
                    Logger.error(t);
                }
            }
        }
    }

    @Override
    public boolean isAutoPlay(){
        return this.autoPlay;
    }

    /**
     * The key is formatted as format, ad id and current time in ms, where the ad id comes from the
     * extras' AD_ID with the model id as fallback. For an ad id "42" read at 1000 ms, the key ends
     * "_42_1000", so keys built in different milliseconds name different sessions.
     */
    protected String buildPlaybackKey(AdFormat adFormat, AdModel adModel){
        JSONObject models = adModel.getExtras();

        String adId = null;
        if (models != null){
            adId = models.optString("AD_ID", String.valueOf(adModel.getId()));
        }
        else {
            adId = String.valueOf(adModel.getId());
        }

        return String.format(Locale.ENGLISH, "%s_%s_%d", adFormat, adId, System.currentTimeMillis());

    }

    @Override
    public boolean isMuted() {
        return this.muted;
    }

    /**
     * Mute and unmute clicks are reported to the presenter separately from the plain onMute and
     * onUnmute state events.
     */
    protected void trackMuteClick(){
        if (this.adPresenter != null) {
            this.adPresenter.onMuteClick();
        }
    }

    protected void trackUnmuteClick(){
        if (this.adPresenter != null) {
            this.adPresenter.onUnmuteClick();
        }
    }
}
