/*
 * Base ad view that builds a VideoEvents presenter in its constructor, attaches Moat, IAS and
 * verification trackers to it according to the app config, and routes custom-event callbacks
 * through it to the view callback. attachView sets the started flag and binds a ViewableView,
 * whose attach, visibility and focus changes register or unregister this view with the SDK view
 * tracker. start and stop switch presenter tracking and do nothing until attachView has run, while
 * markShown and markHidden notify the callback of show and hide. Most setters keep a copy of the
 * value and forward it to the presenter, which setSessionId may swap for one held by the SDK
 * state. destroy unregisters the view, releases the presenter and clears the context, callback and
 * handler references.
 */
package com.elderix.sdk.ui.view.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elderix.sdk.core.AdContract;
import com.elderix.sdk.config.AppConfig;
import com.elderix.sdk.core.SdkFlags;
import com.elderix.sdk.core.state.AdState;
import com.elderix.sdk.config.ResourceManager;
import com.elderix.sdk.device.LayoutConfig;
import com.elderix.sdk.core.VideoPlayer;
import com.elderix.sdk.core.SdkState;
import com.elderix.sdk.mediation.event.CustomEventListener;
import com.elderix.sdk.model.AdFormat;
import com.elderix.sdk.model.AdModel;
import com.elderix.sdk.model.asset.AdAssetType;
import com.elderix.sdk.model.asset.MediaAsset;
import com.elderix.sdk.model.type.AdType;
import com.elderix.sdk.ui.EndCard;
import com.elderix.sdk.ui.tracking.IasTracker;
import com.elderix.sdk.ui.tracking.MoatTracker;
import com.elderix.sdk.ui.tracking.VerificationTracker;
import com.elderix.sdk.ui.tracking.VideoEvents;
import com.elderix.sdk.ui.view.AdImageView;
import com.elderix.sdk.ui.view.AdViewLayout;
import com.elderix.sdk.ui.view.ViewabilityState;
import com.elderix.sdk.ui.view.ViewableView;
import com.elderix.sdk.util.CacheDirectory;
import com.elderix.sdk.util.Logger;
import com.elderix.sdk.util.ViewUtils;
import com.intowow.sdk.AdProperty;
import com.intowow.sdk.CEAdSize;
import com.intowow.sdk.CustomEventError;
import com.intowow.sdk.InternalRequestInfo;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Gives every AdViewController method a default body, mostly by delegating to adPresenter;
 * subclasses override the hooks that return null, -1 or do nothing.
 */
public abstract class BaseAdView extends AdViewController {

    /**
     * Returned by getDuration and getTotalDuration when a subclass has no real duration.
     */
    protected final int unsetDuration = -2;
    /**
     * Returned by getCurrentPosition when a subclass does not track playback position.
     */
    protected final int unsetPosition = -1;

    protected Context context = null;
    protected AdFormat adFormat = AdFormat.UNKNOWN;
    protected AdModel adModel = null;
    protected AdViewFactory.ViewCallback listener = null;
    protected View.OnClickListener clickListener = null;
    protected View.OnTouchListener touchListener = null;

    protected LayoutConfig config = null;
    protected ResourceManager appInfo = null;

    protected Handler handler = null;

    /**
     * Set by start, cleared by stop and by onDetached; onComplete reports only while it is set.
     */
    protected boolean active = false;
    protected int state = 1;
    /**
     * Set only by attachView; until then start and stop return true without touching the
     * presenter.
     */
    private boolean started = false;
    private boolean shown = false;
    /**
     * Guards only the recording of the request's shown time; isImpressionSent reads the presenter
     * instead of this field.
     */
    private boolean impressionSent = false;
    protected String requestId = null;
    protected String sessionId = null;
    protected String placementId = null;

    protected AdContract.Callback callback = null;

    protected AdState adConfig = null;
    protected long startTime = -1;

    protected List<ViewStateListener> slots = null;

    /* Card layout: size, root layout, ad icons and the content view id the shadows align to. */
    public static final int R_ID_TOP = ViewUtils.generateViewId(), R_ID_LEFT = ViewUtils.generateViewId(),
            R_ID_RIGHT = ViewUtils.generateViewId(), R_ID_BOTTOM = ViewUtils.generateViewId(),
            R_ID_BOTTOM_SHADOW = ViewUtils.generateViewId();
    protected final int contextId = ViewUtils.generateViewId();
    protected int cardWidth = 0;
    protected int cardHeight = 0;
    protected CEAdSize adSize = null;
    protected RelativeLayout rootLayout = null;
    protected AdImageView adIcon = null;
    protected AdImageView adSponsorIcon = null;
    protected View countView = null;
    /**
     * Raised by updateWidth and cleared by refresh.
     */
    protected boolean needsLayout = false;


    protected boolean autoControlVolume = false;
    protected boolean hideCountdown = false;
    protected boolean hideWifiTag = false;
    protected boolean hideSpeaker = false;
    protected boolean hideAdIcon = false;
    protected boolean hideAdSponsorIcon = false;
    protected boolean hideNonSkippableButton = false;
    protected boolean hideAdCountView = false;

    protected String label = "";
    protected boolean optionFlag = false;


    protected ViewableView viewableView = null;
    /**
     * Nesting count of window attaches, kept by the ViewableView listener in bindView.
     */
    protected int attachCount = 0;

    /**
     * Created only when SdkFlags.DEBUG is set; setViewability writes to it under the same flag.
     */
    protected TextView debugText = null;

    private int uniqueId = 0;
    protected boolean finished = false;
    protected boolean skipped = false;

    /**
     * Set by setViewability and read by isViewable through getViewability.
     */
    private ViewabilityState viewability = null;
    protected View contentView = null;
    protected View overlayView = null;
    /**
     * Receives tracking, click and lifecycle reports; setSessionId can replace it with a presenter
     * held by the SDK state.
     */
    protected VideoEvents adPresenter = null;
    protected boolean paused = false;
    protected boolean ended = false;
    /**
     * moatInit and iasInit start true when the feature is disabled in settings, so initTrackers
     * skips it, and otherwise become true once a tracker is added.
     */
    private boolean moatInit = false;
    private boolean iasInit = false;

    /**
     * Touch-down point and scroll flag shared across calls to detectClick for a single gesture.
     */
    protected float downX = 0;
    protected float downY = 0;
    protected boolean scrolling = false;

    /**
     * Local copies of the viewability settings; each setter also forwards its value to the
     * presenter.
     */
    private int viewableSeconds = 1;
    private int viewableDuration = -1;
    private int viewableArea = -1;
    private long impressionDelay = -1;
    private long viewableTime = -1;
    private long lastTime = -1;
    private long lastStamp = -1;
    protected long elapsed = -1;

    /**
     * Event queues keyed by name; pollPendingEvent casts each list to LinkedList, so any list
     * stored here must be a LinkedList.
     */
    private Map<String, List<JSONObject>> pendingEvents = new HashMap<String, List<JSONObject>>();



    /**
     * Movement beyond this many pixels on either axis turns a touch into a scroll, which
     * detectClick then does not count as a click.
     */
    protected final int touchSlop;
    private AppConfig settings = null;
    private boolean viewabilityInit = false;

    /**
     * Created by initTrackers only for video creatives or ads with a custom event, and left null
     * otherwise.
     */
    protected EndCard endCard = null;
    private VideoEvents.CreativeKind creativeType = null;


    /**
     * destroy casts a non-null result to ViewGroup, empties it and removes it from its parent, so
     * an override must return a ViewGroup.
     */
    public View getBodyView() {
        return null;
    }

    @Override
    public int getSkipOffset() {
        // Default means no skip offset; subclasses with skippable media override it.
        return -1;
    }

    @Override
    public int getSkipDuration() {
        return -1;
    }

    public boolean canCountdown() {
        return true;
    }

    @Override
    public View getOverlayView() {
        return null;
    }


    /**
     * Hook left empty here for subclasses.
     */
    public void onTick() {
    }


    protected void onBack() {
        // Only an Activity context gets the back press; any other context ignores the call.
        if(context != null && context instanceof Activity) {
            ((Activity)context).onBackPressed();
        }
    }

    /**
     * The order of steps matters: settings must be read before the init flags are set,
     * creativeType must be chosen before initTrackers hands it to the trackers, and adPresenter
     * must exist before initTrackers and bindTracking call into it. adModel and context must be
     * non-null, since both are dereferenced here.
     */
    public BaseAdView(Context context, AdFormat adFormat, AdModel adModel, AdViewFactory.ViewCallback listener) {
        super();

        // Random id in 0..99998; equals and the view tracker use it, so two views are equal
        // exactly when their ids match.
        uniqueId = (new Random()).nextInt(99999);
        this.context = context;
        this.adFormat = adFormat;
        this.adModel = adModel;
        this.listener = listener;
        this.clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseAdView.this.onClicked();
            }
        };
        config = LayoutConfig.getInstance(this.context);
        appInfo = ResourceManager.getInstance(this.context);
        // Bound to the main looper, so work posted through it runs on the UI thread.
        handler = new Handler(this.context.getMainLooper());

        endCard = null;

        touchSlop = config.get(LayoutConfig.Size.TOUCH_MOVING_DISTANCE);
        settings = SdkState.getInstance(this.context).getAppConfig();

        moatInit = !settings.isMoatEnabled();
        iasInit = !settings.isIasEnabled();
        viewabilityInit = !settings.isVerificationEnabled();

        label = settings.getLabel();
        optionFlag = settings.getOptionFlag();

        // The WEBVIEW test runs first, so a type whose name contains "VPAID" becomes WEBVIEW even
        // if AdType.isVideo would also accept it; IMAGE remains only when neither test matches.
        creativeType = VideoEvents.CreativeKind.IMAGE;
        AdType type = this.adModel.getCreativeType();
        if(type.toString().contains("VPAID") || type.toString().contains("WEBVIEW")) {
            creativeType = VideoEvents.CreativeKind.WEBVIEW;
        } else if(AdType.isVideo(type)){
            creativeType = VideoEvents.CreativeKind.VIDEO;
        }

        // Playback errors from the presenter go to notifyError, and tracking errors go straight to
        // the view callback.
        adPresenter = new VideoEvents(context, settings, this.adModel, this.listener);
        adPresenter.setErrorListener(new VideoEvents.ErrorListener() {
            @Override
            public void onError(String errMsg) {
                notifyError(errMsg);
            }

            @Override
            public void onTrackingError(String errMsg) {
                if(BaseAdView.this.listener != null) {
                    BaseAdView.this.listener.onTrackingError(errMsg);
                }
            }
        });
        adPresenter.setTrackingOption(settings.getTrackingOption());

        initTrackers(context);

        if(SdkFlags.DEBUG) {
            debugText = new TextView(context);
            debugText.setTextSize(14);
            debugText.setTextColor(0xffffffff);
            debugText.setGravity(Gravity.CENTER);
            debugText.setShadowLayer(1.5f, -1, 1, Color.BLACK);
        }

        // initTrackers has already run, so endCard is set for video or custom-event ads. Passing
        // adPresenter with a null id routes the custom event's click, impression and playback
        // reports through the presenter.
        bindTracking(this.adModel, this.listener, this.adPresenter, endCard, null);
    }

    private void initTrackers(Context context) {
        // The end card is built once and shared with the presenter, and the model's tracking
        // events are attached before the presenter receives it.
        if(endCard == null && (AdType.isVideo(this.adModel.getCreativeType()) || this.adModel.getCustomEvent() != null)) {
            endCard = EndCard.create(this.adModel);
            endCard.setTrackingEvents(this.adModel.getTrackingEvents());
            adPresenter.setEndCard(endCard);
        }

        // Moat needs an Application, taken from an Activity or from an Application context; any
        // other context only logs a warning.
        if(MoatTracker.isAvailable() && ! moatInit && context != null) {
            Application application = null;
            if(context instanceof Activity) {
                application = ((Activity)context).getApplication();
            } else if(context instanceof Application){
                application = (Application)context;
            }

            if(application != null) {
                JSONArray moatArr = MoatTracker.getConfigs(this.adModel);
                // A null config array gives a count of zero, so no Moat tracker is added and
                // moatInit stays false.
                int count = moatArr != null ? moatArr.length() : 0;
                for (int i = 0; i < count; i++) {
                    // The OR keeps moatInit true once any tracker is accepted; with two configs
                    // where only the second is added, moatInit ends true and MoatTracker.init runs
                    // once after the loop.
                    moatInit |= adPresenter.addTracker(MoatTracker.create(context, handler, this.adModel, creativeType, moatArr.optJSONObject(i)));
                }

                if(moatInit) {
                    MoatTracker.init(application, SdkState.getInstance(context).getTrackingKey());
                }
            } else {
                Logger.warn("ADView", "Please use Activity or Application to init MOAT");
            }
        }

        // IAS is added only for an Activity context; any other context logs a warning and leaves
        // iasInit false.
        if( ! iasInit && IasTracker.isAvailable() && context != null) {
            if(context instanceof Activity) {
                iasInit |= adPresenter.addTracker(IasTracker.create(context, handler, this.adModel, creativeType));
            } else {
                Logger.warn("ADView", "Please use Activity to init IAS");
            }
        }

        // viewabilityInit becomes true even when no user agent is available, and in that case no
        // verification tracker is added.
        if( ! viewabilityInit && context != null && VerificationTracker.isAvailable()) {
            String userAgent = getUserAgent();

            if(userAgent != null) {
                adPresenter.addTracker(VerificationTracker.create(context, handler, this.adModel, creativeType, userAgent));
            }

            viewabilityInit = true;
        }
    }


    protected void setEventListener(VideoEvents.VideoEventListener listener){
        // Does nothing for ads that received no end card in initTrackers.
        if(endCard != null) {
            endCard.setEventListener(listener);
        }
    }

    @Override
    public void setOptions(Map<String, Object> opts) {
        // Each recognised value is cast to boolean, so a null or non-Boolean value throws; the
        // catch logs it and skips only that key. Unknown keys are ignored, and flags whose keys
        // are absent keep their current values.
        if(opts != null) {
            for (String key : opts.keySet()) {
                try {
                    if(key.equals("HIDE_COUNTDOWN")) {
                        hideCountdown = (boolean)opts.get(key);
                    } else if(key.equals("HIDE_WIFITAG")) {
                        hideWifiTag = (boolean)opts.get(key);
                    } else if(key.equals("HIDE_SPEAKER")) {
                        hideSpeaker = (boolean)opts.get(key);
                    } else if(key.equals("AUTO_CONTROL_VOLUME")) {
                        autoControlVolume = (boolean)opts.get(key);
                    } else if(key.equals("HIDE_AD_ICON")) {
                        hideAdIcon = (boolean)opts.get(key);
                    } else if(key.equals("HIDE_AD_SPONSOR_ICON")) {
                        hideAdSponsorIcon = (boolean)opts.get(key);
                    } else if(key.equals(AdProperty.HIDE_NON_SKIPPABLE_BUTTON)) {
                        hideNonSkippableButton = (boolean)opts.get(key);
                    } else if(key.equals(AdProperty.HIDE_AD_COUNT_VIEW)) {
                        hideAdCountView = (boolean)opts.get(key);
                    }
                } catch (Throwable e){
                    Logger.error(e);
                }
            }
        }
    }

    protected int getBannerWidth() {
        int width = 0;
        // Every format, SPLASH included, falls through to the SO_BD_W size.
        switch (adFormat) {
            case SPLASH:
            default:
                width = config.get(LayoutConfig.Size.SO_BD_W);
                break;
        }

        return width;
    }

    protected int getBannerHeight() {
        int height = 0;

        // As with the width, every format uses the SO_BD_H size.
        switch (adFormat) {
            case SPLASH:
            default:
                height = config.get(LayoutConfig.Size.SO_BD_H);
                break;
        }

        return height;
    }

    protected void loadAsset(AdAssetType type, View view) {
        // Returns quietly after destroy, which clears context and handler.
        if(context == null || adModel == null || handler == null) {
            return;
        }

        String url = null;
        if(adModel.getAsset(type) != null) {
            // The asset stored for this type must be a MediaAsset, or the cast throws.
            url = ((MediaAsset) adModel.getAsset(type)).getUrl();
        }

        if(url != null) {
            // The cache key joins the model key and the URL with an underscore, so key "k1" and
            // URL "a.png" give "k1_a.png". The load path appends the URL directly to the cache
            // directory path.
            String vImpKey = adModel.getKey() + "_" + url;
            String loadUrl = CacheDirectory.getInstance(context).getPath() + url;
            ViewUtils.loadImage(context, handler, loadUrl, view, vImpKey, false);
        }
    }

    @Override
    public void attachView(ViewableView vc) {
        // Setting started first lets the next start and stop calls act on the presenter.
        this.started = true;
        bindView(vc);
    }

    protected void bindView(ViewableView vc) {
        viewableView = vc;

        final SdkState sdkState = SdkState.getInstance(context);
        viewableView.setViewableViewListener(new ViewableView.ViewableViewListener() {

            // Turns false once the view is finished or destroy has cleared the context, so later
            // window events no longer touch the view tracker.
            private boolean isTrackable() {
                return !BaseAdView.this.finished &&
                        BaseAdView.this.context != null && sdkState.getViewTracker() != null;
            }

            // Registration follows the latest signal: window visibility, focus and parent
            // visibility can each turn tracking on or off.
            private void setTracking(boolean tracking) {
                if(tracking) {
                    sdkState.getViewTracker().register(BaseAdView.this);
                } else {
                    sdkState.getViewTracker().unregister(BaseAdView.this);
                }
            }

            @Override
            public void onAttached() {
                if(SdkFlags.DEBUG) {
                    Logger.debug(BaseAdView.this + " attached to window");
                }

                if(isTrackable()) {
                    setTracking(true);
                }

                // attachCount counts nested attaches; the SDK state hears only the 0 to 1 and 1 to 0
                // transitions, so attaching twice and then detaching once keeps the ad marked
                // attached.
                if(BaseAdView.this.attachCount == 0) {
                    sdkState.setAdAttached(true, BaseAdView.this.adModel);
                }
                BaseAdView.this.attachCount++;
            }

            @Override
            public void onDetached() {
                if(SdkFlags.DEBUG) {
                    Logger.debug(BaseAdView.this + " detached from window");
                }

                // Clearing active on detach means a later start calls startTracking again.
                BaseAdView.this.active = false;

                if(isTrackable()) {
                    setTracking(false);
                }

                BaseAdView.this.attachCount--;
                if(BaseAdView.this.attachCount == 0) {
                    sdkState.setAdAttached(false, BaseAdView.this.adModel);
                }
            }

            @Override
            public void onWindowVisibilityChanged(int visibility) {
                if(SdkFlags.DEBUG) {
                    Logger.debug(BaseAdView.this + " window's visibility is changed to " + (visibility == View.VISIBLE));
                }

                if(isTrackable()) {
                    setTracking(visibility == View.VISIBLE);
                }
            }

            @Override
            public void onWindowFocusChanged(boolean hasFocus) {
                if(SdkFlags.DEBUG) {
                    Logger.debug(BaseAdView.this + " window focus is changed to " + hasFocus);
                }

                if(isTrackable()) {
                    setTracking(hasFocus);
                }
            }

            @Override
            public void onParentVisibilityChanged(View view, int visibility) {
                if(SdkFlags.DEBUG) {
                    Logger.debug(BaseAdView.this + " parent view's visibility is change " + (visibility == View.VISIBLE));
                }

                if(isTrackable()) {
                    setTracking(visibility == View.VISIBLE);
                }
            }
        });

        // The presenter measures viewability against the same view that the tracker watches.
        if(adPresenter != null) {
            adPresenter.setViewableView(viewableView);
        }
    }

    public int getViewablePercentage() {
        // Assumes adPresenter is non-null.
        return adPresenter.getViewablePercentage();
    }

    @Override
    public boolean start() {
        if( ! started) {
            return true;
        }

        if (active) {
            return false;
        }
        active = true;

        adPresenter.startTracking(getView());

        return true;
    }

    @Override
    public void onStart() {
        // Starting comes before marking shown, so tracking is running when the callback hears
        // onShow.
        start();
        markShown();
    }

    @Override
    public boolean stop() {
        if( ! started) {
            return true;
        }

        if (!active) {
            return false;
        }

        active = false;

        adPresenter.stopTracking();

        return true;
    }

    @Override
    public void onStop() {
        stop();
        markHidden();
    }

    @Override
    public void onComplete() {
        // A completion that arrives after stop or a detach is not reported.
        if(active && adPresenter != null) {
            adPresenter.reportComplete();
        }
    }

    @Override
    public void onError() {
        if(adPresenter != null) {
            adPresenter.reportPlaybackError();
        }
    }

    @Override
    public boolean markShown() {
        if (shown) {
            return false;
        }

        shown = true;

        if (!impressionSent && requestId != null) {
            impressionSent = true;
            SdkState.getInstance(context).setRequestShownTime(requestId, System.currentTimeMillis());
        }

        if (listener != null) {
            listener.onShow();
        }
        return true;
    }

    @Override
    public boolean markHidden() {
        if (!shown) {
            return false;
        }

        shown = false;

        if (listener != null) {
            listener.onHide();
        }

        return true;
    }

    @Override
    public boolean isReady() {
        // False before attachView and while the window is not visible.
        return viewableView != null && viewableView.isWindowVisible();
    }

    @Override
    public boolean isImpressionSent() {
        // Reports the presenter's impression state, and this may be the presenter swapped in by
        // setSessionId.
        return adPresenter.isImpressionSent();
    }

    @Override
    public boolean isViewable() {
        // Adds the viewability-percentage check to the conditions isVisibleOnScreen uses.
        return isAttached() &&
                isReady() &&
                ViewUtils.meetsViewability(getViewability(), getViewablePercentage()) &&
                getViewableView().isInParent() &&
                ViewUtils.isOnScreen(getViewableView());
    }


    @Override
    public boolean isVisibleOnScreen() {
        return isAttached() &&
                isReady() &&
                getViewableView().isInParent() &&
                ViewUtils.isOnScreen(getViewableView());
    }

    public boolean isAttached() {
        // False before attachView.
        return viewableView != null && viewableView.isAttachToWindow();
    }

    @Override
    public void destroy() {
        // Unregister before clearing context, since the SDK state lookup needs it.
        if(context != null && SdkState.getInstance(context).getViewTracker() != null) {
            SdkState.getInstance(context).getViewTracker().unregister(this);
        }

        // adPresenter is released but stays referenced, so calls that reach it later still use the
        // released object.
        adPresenter.release();

        View view = getBodyView();
        if(view != null) {
            ((ViewGroup)view).removeAllViews();
            ViewGroup parent = (ViewGroup)view.getParent();
            if(parent != null) {
                parent.removeView(view);
            }
        }

        // With context cleared, the ViewableView listener's isTrackable check turns false, so
        // later window events are ignored.
        context = null;
        listener = null;
        handler = null;
        clickListener = null;
        touchListener = null;
        settings = null;
        endCard = null;
    }

    @Override
    public void setRequestId(String requestId) {
        this.requestId = requestId;
        // Forwarded only to the presenter that exists at this moment.
        if(adPresenter != null) {
            adPresenter.setRequestId(this.requestId);
        }
    }

    @Override
    public void setPlacementId(String placementId) {
        this.placementId = placementId;
        if(adPresenter != null) {
            adPresenter.setPlacementId(this.placementId);
        }
    }

    @Override
    public void setCallback(AdContract.Callback callback) {
        this.callback = callback;
    }

    @Override
    public void setViewability(ViewabilityState viewabilityState) {
        // In debug builds the text prefers the creative id, falling back to the ad id when the
        // creative id is -1; debugText must then be non-null, and the constructor creates it under
        // the same flag.
        this.viewability = viewabilityState;

        if(viewability != null) {
            if(SdkFlags.DEBUG) {
                int id = this.adModel.getCreativeId() == -1 ? this.adModel.getAdId() : this.adModel.getCreativeId();
                debugText.setText(
                        "id[" + id + "]\r\n" +
                                "percentage=" + viewability.percentage + "\r\n" +
                                "viewable duration=" + adPresenter.getViewableDuration() + "\r\n" +
                                "viewable percentage=" + adPresenter.getViewablePercentage());
            }
        }
    }

    @Override
    public ViewabilityState getViewability() {
        return viewability;
    }

    @Override
    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
        // The presenter receives at most the first 10 characters, so "abcdefghijkl" is passed as
        // "abcdefghij", while a null or shorter id is passed unchanged.
        if(this.sessionId != null && this.sessionId.length() >= 10) {
            adPresenter.setSessionId(this.sessionId.substring(0, 10));
        } else {
            adPresenter.setSessionId(this.sessionId);
        }

        // The lookup uses the full id; if the SDK state holds a presenter for it, that one replaces
        // adPresenter for all later calls.
        VideoEvents presenter = SdkState.getInstance(context).getPresenter(sessionId);
        if(presenter != null) {
            // Setters called before this point went to the old presenter and are not replayed on
            // the replacement, which also never received the constructor's error listener.
            adPresenter = presenter;
        }
    }

    @Override
    public void onPause() {
        // The paused flag makes repeated pauses no-ops, and onResume clears it the same way.
        if(!paused) {
            paused = true;
            if(adPresenter != null) {
                adPresenter.pause();
            }
        }
    }

    @Override
    public void onResume() {
        if(paused) {
            paused = false;
            if(adPresenter != null) {
                adPresenter.resume();
            }
        }
    }

    @Override
    public ViewableView getViewableView() {
        return viewableView;
    }

    @Override
    public int getDuration() {
        return unsetDuration;
    }

    @Override
    public int getPosition() {
        // Maps UNKNOWN to Integer.MAX_VALUE and every other format to its enum ordinal.
        return adFormat == AdFormat.UNKNOWN ? Integer.MAX_VALUE : adFormat.ordinal();
    }

    @Override
    public String getUrl() {
        // Placeholder URL returned when a subclass does not override it.
        return "default";
    }

    @Override
    public boolean isVisible() {
        return true;
    }


    /**
     * Hook for player events, empty here.
     */
    public void onPlayerEvent(VideoPlayer event) {
    }

    @Override
    public synchronized JSONObject pollPendingEvent(String eventName) {
        JSONObject event = null;
        if(pendingEvents.containsKey(eventName)) {
            List<JSONObject> events = pendingEvents.get(eventName);
            event = ((LinkedList<JSONObject>)events).pollFirst();
            if(events.size() == 0) {
                pendingEvents.remove(eventName);
            }
        }
        return event;
    }

    @Override
    public boolean equals(Object other) {
        // Equality depends only on the random uniqueId, so two views whose random ids collide
        // compare equal.
        if(other == null || ! (other instanceof BaseAdView)) {
            return false;
        }

        return ((BaseAdView)other).uniqueId == uniqueId;
    }

    @Override
    public String toString() {
        if(adModel != null) {
            // Shows the ad id, or the creative id when the ad id is -1; setViewability prefers them
            // the other way round.
            return "key[" + uniqueId + "]" + "[" + (adModel.getAdId() != -1 ? adModel.getAdId() : adModel.getCreativeId()) + "][" + adModel.getCreativeType().toString() + "]";
        }

        // An empty string is returned when no model is set.
        return "";
    }

    public void onClicked() {
        // Clicks reach the presenter, which handles click reporting.
        if(adPresenter != null) {
            adPresenter.reportClick();
        }
    }

    protected void notifyError(String error) {
        if (listener != null) {
            listener.onError(error);
        }
    }

    public View getView() {
        // Null before attachView; start hands this view to the presenter.
        return viewableView;
    }

    @Override
    public boolean isMuted() {
        return false;
    }

    @Override
    public boolean isEnded() {
        return ended;
    }

    @Override
    public void registerClickView(View clickView) {
        // A null view is ignored; otherwise the view is registered with the presenter and with the
        // view tracker under this view's uniqueId, so the tracker can map the click back to the
        // view.
        if(clickView != null) {
            if (adPresenter != null) {
                adPresenter.addClickView(clickView);
            }

            if (SdkState.getInstance(context).getViewTracker() != null) {
                SdkState.getInstance(context).getViewTracker().addClickView(clickView, uniqueId);
            }
        }
    }

    @Override
    public void setViewableSeconds(int second){
        // The same pattern holds for the viewable setters below: the value is stored locally and
        // forwarded to the current presenter when there is one.
        this.viewableSeconds = second;
        if(adPresenter != null) {
            adPresenter.setViewableSeconds(second);
        }
    }

    @Override
    public void setViewableDuration(int duration) {
        this.viewableDuration = duration;
        if(adPresenter != null) {
            adPresenter.setViewableDuration(duration);
        }
    }

    @Override
    public void setViewableArea(int percentage) {
        this.viewableArea = percentage;
        if(adPresenter != null) {
            adPresenter.setViewableArea(percentage);
        }
    }

    @Override
    public void setImpressionDelay(long millis){
        this.impressionDelay = millis;
        if(adPresenter != null) {
            adPresenter.setImpressionDelay(millis);
        }

    }

    @Override
    public void setViewableTime(long millis){
        this.viewableTime = millis;
        if(adPresenter != null) {
            adPresenter.setViewableTime(millis);
        }

    }

    @Override
    public void setRequestInfo(InternalRequestInfo requestInfo){
        // Not stored locally, so a presenter swapped in later by setSessionId does not receive it.
        if(adPresenter != null) {
            adPresenter.setRequestInfo(requestInfo);
        }
    }

    /**
     * Static, so a caller without a presenter can pass an id instead. It returns without doing
     * anything unless there is a model with a custom event, a callback, and either events or an
     * id. With events, click, impression, error, mute and playback reports go through the
     * presenter; without events, they go to the callback along with the id. Shown, loaded,
     * dismissed, the custom start and end, and progress always reach the callback.
     */
    public static void bindTracking(final AdModel adModel, final AdViewFactory.ViewCallback listener, final VideoEvents events, final EndCard endCard, final String id) {

        if(adModel == null || adModel.getCustomEvent() == null ||
                listener == null || (events == null && id == null)) {
            return;
        }

        adModel.getCustomEvent().setListener(new CustomEventListener() {
            // Each bound listener tracks its own first and last progress positions, which start at
            // -1 until valid progress arrives.
            private long firstPosition = -1;
            private long lastPosition = -1;

            @Override
            public void onAdShown() {
                listener.onShow();
            }

            @Override
            public void onAdLoaded() {
                listener.onLoaded();
            }

            @Override
            public void onAdDismissed() {
                listener.onDismissed();
            }

            @Override
            public void onAdFailed(CustomEventError error) {
                if(error == null) {
                    // A null error is replaced by error code 105, so a code is reported in every
                    // case.
                    error = new CustomEventError(105);
                }

                if(events != null) {
                    events.reportError(String.valueOf(error.getErrorCode()));
                } else {
                    listener.onCustomEventError(String.valueOf(error.getErrorCode()));
                }
            }

            @Override
            public void onAdClicked() {
                if(events != null) {
                    events.reportClick();
                } else {
                    listener.onClick(id);
                }
            }

            @Override
            public void onAdImpression() {
                if(events != null) {
                    events.reportImpression();
                } else  {
                    listener.onImpression(id);
                }
            }

            @Override
            public void onAdMute() {
                if(events != null) {
                    events.reportMute();
                    // The mute is both reported for tracking and applied to the presenter's own
                    // state.
                    events.onMute();
                } else {
                    listener.onMute();
                }
            }

            @Override
            public void onAdUnmute() {
                if(events != null) {
                    events.reportUnmute();
                    events.onUnmute();
                } else {
                    listener.onUnmute();
                }
            }

            @Override
            public void onAdStart() {
                if(events != null) {
                    events.reportStart();
                } else {
                    listener.onVideoStart();
                }

                // Called after either branch, so the callback hears the custom start in both
                // cases.
                listener.onCustomEventStart();
            }

            @Override
            public void onAdEnd() {
                if(events != null) {
                    // Passes the last position seen by onAdProgress, or -1 if none arrived.
                    events.reportEnd((int)lastPosition);
                } else {
                    listener.onVideoComplete();
                }

                listener.onCustomEventEnd();
            }

            @Override
            public void onAdProgress(long position, long duration) {
                // For example, progress calls of (0, 30000), then (1200, 30000), then (5000,
                // 30000): the first is dropped, the second sets firstPosition to 1200 and reports
                // first progress once, and the third only updates the last position.
                if(position <= 0 || duration < 0) {
                    return;
                }

                if(firstPosition < 0) {
                    firstPosition = position;
                    if(events != null) {
                        events.reportFirstProgress((int)firstPosition);
                    }
                }

                // lastPosition follows the position, so onProgress gets (5000, 30000) in the
                // example above.
                lastPosition = position;
                if(events != null) {
                    events.reportProgress((int)lastPosition);
                }

                listener.onProgress((int)lastPosition, (int)duration);
            }
        });

        if(endCard != null) {
            // The end card's quartile, pause, skip, replay and tracking-failure events are
            // forwarded one to one to the view callback.
            endCard.setEventListener(new VideoEvents.VideoEventListener() {
                @Override
                public void onStart() {
                    listener.onVideoStart();
                }
                @Override
                public void onFirstQuartile() {
                    listener.onFirstQuartile();
                }
                @Override
                public void onMidpoint() {
                    listener.onMidpoint();
                }
                @Override
                public void onThirdQuartile() {
                    listener.onThirdQuartile();
                }
                @Override
                public void onComplete() {
                    listener.onVideoComplete();
                }
                @Override
                public void onPause() {
                    listener.onPause();
                }
                @Override
                public void onResume() {
                    listener.onResume();
                }
                @Override
                public void onSkip() {
                    listener.onSkip();
                }
                @Override
                public void onReplay() {
                    listener.onReplay();
                }
                @Override
                public void onTrackingFailed(List<String> reasons) {
                    listener.onTrackingFailed(reasons);
                }
            });
        }
    }

    protected View.OnTouchListener createTouchListener() {
        return new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent e) {
                // Every event is consumed, so other listeners do not see the gesture;
                // clickListener fires only on a tap that detectClick accepts.
                if(detectClick(e)) {
                    BaseAdView.this.clickListener.onClick(v);
                }

                return true;
            }
        };
    }

    // Returns true when a touch is released without having moved beyond the touch slop.
    boolean detectClick(MotionEvent e) {
        int action = e.getAction();
        float x = e.getX();
        float y = e.getY();

        // Masking strips the pointer-index bits, so the switch sees the plain action.
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN :
                downX = x;
                downY = y;
                scrolling = false;
                break;


            case MotionEvent.ACTION_MOVE :
                // Once a gesture counts as scrolling, it stays that way until the next
                // ACTION_DOWN.
                if(scrolling) {
                    break;
                }

                int deltaX = (int) (downX - x);
                int deltaY = (int) (downY - y);


                // With touchSlop 8, a 10-pixel move on either axis sets scrolling, and the
                // following ACTION_UP returns false.
                if(Math.abs(deltaY) > touchSlop || Math.abs(deltaX) > touchSlop) {
                    scrolling = true;
                }

                break;

            case MotionEvent.ACTION_UP :
                if(!scrolling){
                    return true;
                }

                break;
        }

        // Other actions, and an ACTION_UP after scrolling, are not clicks.
        return false;
    }

    private String getUserAgent() {
        return SdkState.getInstance(context).getUserAgent();
    }

    public void onShow() {
    }

    @Override
    public boolean pause() {
        // Returns true only when this call moved the view from running to paused.
        boolean changed = !paused;
        onPause();
        return changed;
    }

    @Override
    public boolean resume() {
        // Returns true only when this call moved the view from paused to running.
        boolean changed = paused;
        onResume();
        return changed;
    }

    @Override
    public int getCurrentPosition() {
        return unsetPosition;
    }

    @Override
    public int getTotalDuration() {
        return unsetDuration;
    }

    protected void setFormat(com.elderix.sdk.model.format.AdFormat format) {
        // Enum.valueOf needs the format's name to match a CreativeKind constant exactly, or it
        // throws IllegalArgumentException.
        creativeType = VideoEvents.CreativeKind.valueOf(format.name());
    }

    protected int getCardWidth() {
        return cardWidth;
    }

    protected int getCardHeight() {
        return cardHeight;
    }

    /** The ad's own layout: a box of the given size that taps on count as clicks. */
    protected AdViewLayout createAdView(int width, int height, RelativeLayout.LayoutParams params) {
        AdViewLayout layout = new AdViewLayout(context);
        // Params passed by the caller take precedence, in which case width and height are ignored.
        layout.setLayoutParams(params != null ? params : new RelativeLayout.LayoutParams(width, height));
        return layout;
    }

    /** The overlay bar that holds the ad icon; callers move it to the bottom. */
    protected AdViewLayout createAdView(boolean stretch, int height) {
        RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(
                stretch ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT, height);
        rl.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        // rl is non-null, so the width of 0 passed here is never used.
        return createAdView(0, height, rl);
    }

    public void updateWidth(int width) {
        // The width argument is ignored; only the re-layout flag is raised, and refresh clears it.
        needsLayout = true;
    }

    public void setAdSize(CEAdSize size) {
        // Only stores the size; applyAdSize also updates the card width.
        this.adSize = size;
    }

    protected void applyAdSize(CEAdSize size) {
        this.adSize = size;
        // Only a fixed size sets cardWidth; an auto-width or full-width size, or null, leaves the
        // previous width in place.
        if (size != null && !size.isAutoWidth() && !size.isFullWidth()) {
            this.cardWidth = size.getWidth();
        }
    }

    /** Creates the root layout, in the attached container if there is one. */
    protected void onLayoutReady(ViewableView container) {
        rootLayout = new RelativeLayout(context);
        // The root layout goes into the attached ViewableView when one exists, and into the given
        // container otherwise.
        ViewUtils.addViews(viewableView != null ? viewableView : container, rootLayout);
    }

    public void resize(CEAdSize size) {
        // Resizing goes through applyAdSize, so it follows the same fixed-width rule.
        applyAdSize(size);
    }

    public void refresh() {
        needsLayout = false;
    }
}
