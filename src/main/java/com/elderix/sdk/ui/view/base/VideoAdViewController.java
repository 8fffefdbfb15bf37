/*
 * Wraps one video ad (an Ad and its view) together with a VideoEvents tracker. It turns host
 * lifecycle calls, window attach and focus changes and JSON messages into calls on the ad, the
 * tracker and the callback. The constructor builds the tracker and wires its URL, completion and
 * video events to the callback. setAd then hooks listeners onto the ad's view, and these register
 * and unregister this controller with the SDK-wide view tracker. onStart and onStop move the
 * attached and visible flags, and destroy undoes the attach, the registration and the tracker.
 */
package com.elderix.sdk.ui.view.base;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.elderix.sdk.Ad;
import com.elderix.sdk.AdLifecycle;
import com.elderix.sdk.config.AppConfig;
import com.elderix.sdk.core.SdkState;
import com.elderix.sdk.util.Logger;
import com.elderix.sdk.util.ViewUtils;
import com.elderix.sdk.model.AdFormat;
import com.elderix.sdk.model.AdModel;
import com.elderix.sdk.ui.VideoSource;
import com.elderix.sdk.ui.tracking.VideoEvents;
import com.elderix.sdk.ui.view.ViewableView;
import com.elderix.sdk.ui.view.ViewabilityState;

import java.util.List;
import java.util.Random;

import org.json.JSONObject;

public class VideoAdViewController implements AdLifecycle, AdViewControl {
    private ViewableView container;
    private final Context context;
    private final AdFormat format;
    private final AppConfig config;
    private final AdModel adData;
    private final VideoEvents tracker;
    private final AdViewFactory.ViewCallback listener;
    /**
     * Drawn from a fresh Random in the range 0 to 99998, so two controllers can end up with the
     * same id.
     */
    private final int instanceId;
    private ViewabilityState layoutInfo;
    private Ad ad;
    private boolean attached;
    private boolean visible;
    private boolean impressionSent;
    private String trackingId;
    private boolean suppressed;
    /**
     * -1 marks that no play state has been set yet; duration below likewise stays -1 until
     * setDuration supplies a value.
     */
    private int playState = -1;
    private int height;
    private int duration = -1;
    private boolean focused;
    /**
     * Registers this controller with the view tracker when the ad's window gains focus and
     * unregisters it when focus is lost.
     */
    private ViewTreeObserver.OnWindowFocusChangeListener windowFocusListener = new ViewTreeObserver.OnWindowFocusChangeListener() {
        @Override
        public void onWindowFocusChanged(boolean hasFocus) {
            updateTracking(hasFocus);
        }
    };
    /**
     * Mirrors window attachment into view-tracker registration. It also adds the focus listener on
     * attach and removes it on detach, so the listener does not stay on a tree observer the view
     * has left.
     */
    private View.OnAttachStateChangeListener attachListener = new View.OnAttachStateChangeListener() {
        @Override
        public void onViewAttachedToWindow(View v) {
            updateTracking(true);
            if (v.getViewTreeObserver() != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                v.getViewTreeObserver().addOnWindowFocusChangeListener(windowFocusListener);
            }
        }

        @Override
        public void onViewDetachedFromWindow(View v) {
            updateTracking(false);
            if (v.getViewTreeObserver() != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                v.getViewTreeObserver().removeOnWindowFocusChangeListener(windowFocusListener);
            }
        }
    };

    public VideoAdViewController(Context context,
                             AdFormat format,
                             AdModel adData,
                             AdViewFactory.ViewCallback listener) {
        this.context = context;
        this.format = format;
        this.adData = adData;
        this.listener = listener;
        // The config comes from the SDK state singleton and must be read before createTracker,
        // which passes it to VideoEvents.
        this.config = SdkState.getInstance(this.context).getAppConfig();
        this.tracker = createTracker(this.context, this.config, this.adData, this.listener);
        this.instanceId = new Random().nextInt(99999);
    }

    @Override
    public void onHostPause() {
        // The tracker is paused only while the ad counts as attached, so a host pause before
        // onStart or after onStop is ignored.
        if (attached && tracker != null) {
            tracker.pause();
        }
    }

    @Override
    public ViewabilityState getViewability() {
        return this.layoutInfo;
    }

    @Override
    public void setViewability(ViewabilityState layoutInfo) {
        // The state passed in is not stored. On the first call this builds its own state with
        // empty rectangles, and on every call it refreshes the scale from the current ad, if one
        // is set.
        if (this.layoutInfo == null) {
            this.layoutInfo = new ViewabilityState();
            this.layoutInfo.visibleRect = new Rect();
            this.layoutInfo.bounds = new Rect();
        }
        if (this.ad != null) {
            this.layoutInfo.scale = (float) this.ad.getScale();
        }
    }

    @Override
    public int getPosition() {
        // UNKNOWN sorts after every real format. Other formats sort by enum ordinal, so their
        // order follows the declaration order of AdFormat.
        if (this.format == AdFormat.UNKNOWN) {
            return Integer.MAX_VALUE;
        }

        return this.format.ordinal();
    }

    @Override
    public int getInstanceId() {
        return instanceId;
    }

    @Override
    public ViewableView getViewableView() {
        // Created lazily with 0x0 layout params, and the same instance is returned on every later
        // call.
        if (this.container == null) {
            this.container = new ViewableView(this.context);
            this.container.setLayoutParams(new ViewGroup.LayoutParams(0, 0));
        }

        return this.container;
    }

    @Override
    public boolean isVisibleOnScreen() {
        // The checks short-circuit left to right, so with no ad set the first check already
        // returns false.
        return isAttachedToWindow() &&
                isReady() &&
                getViewableView().isInParent() &&
                ViewUtils.isOnScreen(getContentView());
    }

    @Override
    public boolean isAttached() {
        return this.attached;
    }

    @Override
    public boolean isViewable() {
        // Same checks as isVisibleOnScreen plus a visible-area test against the tracker's viewable
        // percentage.
        return isAttachedToWindow() &&
                isReady() &&
                ViewUtils.meetsViewability(getViewability(), getViewablePercentage()) &&
                getViewableView().isInParent() &&
                ViewUtils.isOnScreen(getContentView());
    }

    @Override
    public boolean isReady() {
        // Readiness means the ad's view holds window focus; it is false while no ad has been set.
        View adView = getContentView();
        return adView != null && adView.hasWindowFocus();
    }

    @Override
    public void onFocusLost() {
        // The focused flag makes repeated loss/gain notifications reach the tracker only once per
        // transition.
        if (focused) {
            focused = false;
            if (tracker != null) {
                tracker.pause();
            }
        }
    }

    @Override
    public void onFocusGained() {
        // focused starts false, so the first gain always resumes the tracker, even if no loss came
        // before it.
        if (!focused) {
            focused = true;
            if (tracker != null) {
                tracker.resume();
            }
        }
    }

    @Override
    public void onStop() {
        // Detach before marking hidden, so the ad and tracker stop before onHidden reaches the
        // listener.
        detachAd();
        markNotVisible();
    }

    @Override
    public void onStart() {
        // When the controller is suppressed, attachAd does nothing, but markVisible still runs and
        // the listener still gets onShow.
        attachAd();
        markVisible();
    }

    /** The tracker has no tick, caption or seek of its own. */
    @Override
    public void onAdTick() {
    }

    @Override
    public void setPlayState(int playState) {
        if (tracker != null) {
            // The value is recorded only when a tracker exists.
            if (this.playState != playState) {
                this.playState = playState;
            }

        }
    }

    @Override
    public void onMessage(String message) {
        // Expects a JSON object with a "type" field, matched case-insensitively. For example
        // {"type":"MUTE"} reaches onMuteClick. A missing type becomes "" and, like unknown types,
        // is ignored. Parse errors and exceptions thrown by the listener or the tracker are caught
        // and logged, not rethrown.
        try {
            JSONObject msg = new JSONObject(message);
            String type = msg.optString("type", "").toLowerCase();

            switch (type) {
                case "view_attached":
                    listener.onViewAttached();
                    break;
                case "click":
                    tracker.reportClick();
                    break;

                case "mute":
                    tracker.onMuteClick();
                    break;

                case "unmute":
                    tracker.onUnmuteClick();
                    break;

                case "replay":
                    // Replay lifts the suppression set by setAllowed(false), so a later onStart
                    // can attach the ad again.
                    suppressed = false;
                    tracker.onControlClick();
                    break;

                case "pause":
                    tracker.pause();
                    break;

                case "resume":
                    tracker.resume();
                    break;

                default:
                    break;
            }
        } catch (Throwable tr) {
            Logger.error(tr);
        }
    }

    @Override
    public void setSize(int width, int height) {
        if (tracker != null) {
            // Only the height is kept.
            this.height = height;
        }
    }

    @Override
    public void setAllowed(boolean allowed) {
        // While suppressed, attachAd refuses to run.
        this.suppressed = !allowed;

        if (this.suppressed) {
            // Clears the flag directly instead of calling detachAd, so ad.onHide and
            // tracker.detach are not invoked here.
            this.attached = false;
        }

        if (tracker != null) {
        }
    }

    @Override
    public void setAd(Object ad) {
        // Objects that are not an Ad are ignored, and any earlier ad stays in place. Listeners are
        // attached to the new ad's view.
        if (ad instanceof Ad) {
            this.ad = (Ad)ad;
            this.ad.setListener(this);
            attachListeners(this.ad.getView());
        }
    }

    @Override
    public int getDuration() {
        return duration;
    }

    @Override
    public boolean isMuted() {
        return tracker != null && tracker.isMuted();
    }

    @Override
    public boolean pause() {
        // The return value reports the attached flag, which is also whether the tracker pause
        // could have run.
        onHostPause();
        return attached;
    }

    @Override
    public boolean resume() {
        // Resumes only while attached; the result again mirrors the attached flag.
        if (attached && tracker != null) {
            tracker.resume();
        }
        return attached;
    }

    @Override
    public void onComplete() {
        if (tracker != null) {
            tracker.reportComplete();
        }
    }

    @Override
    public void onError() {
        if (tracker != null) {
            tracker.reportPlaybackError();
        }
    }

    @Override
    public String getUrl() {
        return "default";
    }

    @Override
    public void setTrackingId(String trackingId) {
        // Stored so that markVisible can record the shown time under this id, and forwarded to the
        // tracker.
        this.trackingId = trackingId;

        if (tracker != null) {
            tracker.setRequestId(this.trackingId);
        }
    }

    @Override
    public boolean isVisible() {
        // Always reports true, whatever the visible flag holds.
        return true;
    }

    @Override
    public void destroy() {
        // Detach first so the ad and tracker see onHide/detach before the tracker is released.
        detachAd();

        // The view tracker is unregistered here directly, because leaving the view attached means
        // the detach callback would never do it.
        View adView = getContentView();
        if (context != null && SdkState.getInstance(context).getViewTracker() != null) {
            SdkState.getInstance(context).getViewTracker().unregister(this);
        }
        if (this.tracker != null) {
            this.tracker.release();
        }
        // Removal is limited to API 21 and up, matching attachListeners, the only place these
        // listeners are added.
        if (adView != null && adView.getViewTreeObserver() != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            adView.removeOnAttachStateChangeListener(attachListener);

            adView.getViewTreeObserver().removeOnWindowFocusChangeListener(windowFocusListener);
        }
    }

    @Override
    public void setCaption(String caption) {
    }

    @Override
    public void setDuration(int duration) {
        // The duration is kept even without a tracker, so getDuration returns it either way.
        this.duration = duration;
        if (this.tracker != null) {
            this.tracker.setDuration(duration);
        }
    }

    @Override
    public void setPosition(final long positionSec) {
    }

    private void updateTracking(boolean tracked) {
        // Nothing happens when the SDK has no view tracker, so register and unregister calls are
        // simply dropped then.
        SdkState sdkState = SdkState.getInstance(context);

        if (sdkState.getViewTracker() == null) {
            return;
        }

        if (tracked) {
            sdkState.getViewTracker().register(this);
        } else {
            sdkState.getViewTracker().unregister(this);
        }
    }

    /**
     * Runs from the constructor, before any ad is set. The complete listener reads the ad field
     * only when playback completes, so it finishes whichever ad is set at that time.
     */
    private VideoEvents createTracker(Context context,
                                       final AppConfig config,
                                       final AdModel adData,
                                       final AdViewFactory.ViewCallback callback) {
        VideoEvents tracker = new VideoEvents(context, config, adData, callback);
        tracker.setUrlListener(new VideoEvents.UrlListener() {
            @Override
            public void onUrlOpened(String url) {
                if (callback != null) {
                    callback.onUrlOpened(url);
                }
            }

            @Override
            public void onEventSent(String url) {
                if (callback != null) {
                    callback.onEventSent(url);
                }
            }
        });
        tracker.setVideo(createVideoSource(adData, callback));
        tracker.setCompleteListener(new VideoEvents.CompleteListener() {
            @Override
            public void onComplete() {
                if (ad != null) {
                    ad.finish();
                }
            }
        });

        return tracker;
    }

    private VideoSource createVideoSource(final AdModel adData,
                                          final AdViewFactory.ViewCallback callback) {
        // Each video event is forwarded to the callback when it is non-null, under a callback name
        // that can differ, for example onStart to onVideoStart, onComplete to onVideoComplete and
        // onFullscreen to onEnterFullScreen.
        VideoSource video = VideoSource.create(adData);
        video.setVideoUrl(adData.getVideoUrl());
        video.setEventListener(new VideoEvents.VideoEventListener() {
            @Override
            public void onStart() {
                if (callback != null) {
                    callback.onVideoStart();
                }
            }

            @Override
            public void onResume() {
                if (callback != null) {
                    callback.onResume();
                }
            }

            @Override
            public void onPause() {
                if (callback != null) {
                    callback.onPause();
                }
            }

            @Override
            public void onMute() {
                if (callback != null) {
                    callback.onMute();
                }
            }

            @Override
            public void onUnmute() {
                if (callback != null) {
                    callback.onUnmute();
                }
            }

            @Override
            public void onComplete() {
                if (callback != null) {
                    callback.onVideoComplete();
                }
            }

            @Override
            public void onSkip() {
                if (callback != null) {
                    callback.onSkip();
                }
            }

            @Override
            public void onReplay() {
                if (callback != null) {
                    callback.onReplay();
                }
            }

            @Override
            public void onFullscreen() {
                if (callback != null) {
                    callback.onEnterFullScreen();
                }
            }

            @Override
            public void onTracking(List<String> urls) {
                if (callback != null) {
                    callback.onUrls(urls);
                }
            }
        });

        return video;
    }

    private void attachListeners(View adView) {
        // Below API 21 no listener is added, so this controller is never registered with the view
        // tracker there.
        if (adView != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            adView.addOnAttachStateChangeListener(attachListener);

            // When the view is already in a window, the attach callback will not fire for that
            // attachment, so registration and the focus listener are done right away.
            if (adView.isAttachedToWindow()) {
                updateTracking(true);
                if (adView.getViewTreeObserver() != null) {
                    adView.getViewTreeObserver().addOnWindowFocusChangeListener(windowFocusListener);
                }
            }
        }
    }

    private int getViewablePercentage() {
        return tracker.getViewablePercentage();
    }

    private boolean isAttachedToWindow() {
        View adView = getContentView();
        // View.isAttachedToWindow exists from API 19, so older devices always report not attached
        // here.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && adView != null
                && adView.isAttachedToWindow();
    }

    private void markNotVisible() {
        // The early return makes repeated stops call onHide only once per visible period.
        if (!visible) {
            return;
        }

        visible = false;

        if (listener != null) {
            listener.onHide();
        }
    }

    private void markVisible() {
        if (visible) {
            return;
        }

        visible = true;

        // The shown time is recorded at most once per controller, and only if a tracking id is
        // present. If setTrackingId comes after the first onStart, the record is made on the next
        // onStart that follows a stop.
        if (!impressionSent && trackingId != null) {
            impressionSent = true;
            SdkState.getInstance(context).setRequestShownTime(trackingId, System.currentTimeMillis());
        }

        if (listener != null) {
            listener.onShow();
        }
    }

    private void attachAd() {
        // The ad is shown and tracking starts only once per attach, and not while suppressed. The
        // tracker receives the content view, which is null when no ad is set.
        if (!attached && !suppressed) {
            if (ad != null) {
                ad.onShow();
            }
            if (tracker != null) {
                tracker.startTracking(getContentView());
            }

            attached = true;
        }
    }

    private void detachAd() {
        // Skipped when not attached, so onHide and stopTracking pair with exactly one earlier
        // attachAd.
        if (!attached) {
            return;
        }

        if (ad != null) {
            ad.onHide();
        }
        if (tracker != null) {
            tracker.stopTracking();
        }
        attached = false;
    }

    private View getContentView() {
        return ad != null ? ad.getView() : null;
    }
    

    /**
     * Each create call builds a new, independent controller through createController.
     */
    public static class Factory implements AdViewFactory {
        @Override
        public AdViewControl create(Context context, AdFormat format, AdModel adData, ViewCallback callback) {
            return createController(context, format, adData, callback);
        }

        public AdViewControl createController(Context context,
                                       AdFormat format,
                                       AdModel adData,
                                       ViewCallback callback) {
            return new VideoAdViewController(context, format, adData, callback);
        }
    }
}
