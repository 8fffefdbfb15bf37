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
import com.elderix.sdk.core.VideoPlayerFactory;
import com.elderix.sdk.util.Logger;
import com.elderix.sdk.util.ViewUtils;
import com.elderix.sdk.model.AdFormat;
import com.elderix.sdk.model.AdModel;
import com.elderix.sdk.ui.VideoTextureView;
import com.elderix.sdk.ui.tracking.VideoEvents;
import com.elderix.sdk.ui.view.ViewableView;
import com.elderix.sdk.ui.view.LayoutInfo;
import com.elderix.sdk.ui.view.listener.AdViewListener;

import java.util.List;
import java.util.Random;

import org.json.JSONObject;

public class VideoAdViewController implements AdLifecycle, AdViewListener {
    private ViewableView container;
    private final Context context;
    private final AdFormat model;
    private final AppConfig config;
    private final AdModel adData;
    private final VideoEvents renderer;
    private final AdViewFactory.ViewCallback listener;
    private final int instanceId;
    private LayoutInfo layoutInfo;
    private Ad ad;
    private boolean attached;
    private boolean visible;
    private boolean impressionSent;
    private String trackingId;
    private boolean suppressed;
    private int playState = -1;
    private int volume;
    private boolean focused;
    private ViewTreeObserver.OnWindowFocusChangeListener windowFocusListener = new ViewTreeObserver.OnWindowFocusChangeListener() {
        @Override
        public void onWindowFocusChanged(boolean hasFocus) {
            updateFocusListener(hasFocus);
        }
    };
    private View.OnAttachStateChangeListener attachListener = new View.OnAttachStateChangeListener() {
        // Window attachment only registers with the visibility tracker. The attached field is
        // owned by attachAd/detachAd and is not set here.
        @Override
        public void onViewAttachedToWindow(View v) {
            updateFocusListener(true);
            if (v.getViewTreeObserver() != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                v.getViewTreeObserver().addOnWindowFocusChangeListener(windowFocusListener);
            }
        }

        @Override
        public void onViewDetachedFromWindow(View v) {
            attached = false;

            updateFocusListener(false);
            if (v.getViewTreeObserver() != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                v.getViewTreeObserver().removeOnWindowFocusChangeListener(windowFocusListener);
            }
        }
    };

    public VideoAdViewController(Context context,
                             AdFormat model,
                             AdModel adData,
                             AdViewFactory.ViewCallback listener) {
        this.context = context;
        this.model = model;
        this.adData = adData;
        this.listener = listener;
        this.config = VideoPlayerFactory.getInstance(this.context).getConfig();
        this.renderer = createRenderer(this.context, this.config, this.adData, this.listener);
        // Range 0..99998; two controllers can draw the same value.
        this.instanceId = new Random().nextInt(99999);
    }

    @Override
    public void onHostPause() {
        if (attached && renderer != null) {
            renderer.pauseIfPlaying();
        }
    }

    @Override
    public LayoutInfo getLayoutInfo() {
        return this.layoutInfo;
    }

    @Override
    public void updateLayoutInfo(LayoutInfo layoutInfo) {
        if (this.layoutInfo == null) {
            this.layoutInfo = new LayoutInfo();
            this.layoutInfo.visibleRect = new Rect();
            this.layoutInfo.bounds = new Rect();
        }
        if (this.ad != null) {
            // The scale is copied only when an Ad is set. The incoming layoutInfo argument is not
            // stored.
            this.layoutInfo.scale = (float) this.ad.getScale();
        }
    }

    @Override
    public int getModelType() {
        if (this.model == AdFormat.UNKNOWN) {
            // UNKNOWN maps to a value no ordinal can equal, keeping it apart from real formats.
            return Integer.MAX_VALUE;
        }

        return this.model.ordinal();
    }

    @Override
    public int getInstanceId() {
        return instanceId;
    }

    @Override
    public ViewableView getContainer() {
        if (this.container == null) {
            this.container = new ViewableView(this.context);
            // Lazily created at 0x0 size. Later calls return the same container.
            this.container.setLayoutParams(new ViewGroup.LayoutParams(0, 0));
        }

        return this.container;
    }

    @Override
    public boolean isVisibleOnScreen() {
        boolean isVisible = isAttachedToWindow() &&
                hasWindowFocus() &&
                getContainer().isInParent() &&
                ViewUtils.isOnScreen(getAdView());

        return isVisible;
    }

    @Override
    public boolean isAttached() {
        return this.attached;
    }

    @Override
    public boolean isViewable() {
        boolean isViewable;

        // Same checks as isVisibleOnScreen plus a visible-area test against the renderer width.
        isViewable = isAttachedToWindow() &&
                hasWindowFocus() &&
                ViewUtils.meetsViewability(getLayoutInfo(), getAdWidth()) &&
                getContainer().isInParent() &&
                ViewUtils.isOnScreen(getAdView());

        return isViewable;
    }

    @Override
    public boolean hasWindowFocus() {
        View adView = getAdView();
        return adView != null && adView.hasWindowFocus();
    }

    @Override
    public void onFocusLost() {
        // The focused flag makes repeated loss/gain notifications reach the renderer only once per
        // transition.
        if (focused) {
            focused = false;
            if (renderer != null) {
                renderer.onFocusLost();
            }
        }
    }

    @Override
    public void onFocusGained() {
        if (!focused) {
            focused = true;
            if (renderer != null) {
                renderer.onFocusGained();
            }
        }
    }

    @Override
    public void onHide() {
        // Detach before marking hidden, so the ad and renderer stop before onHidden reaches the
        // listener.
        detachAd();
        markNotVisible();
    }

    @Override
    public void onShow() {
        attachAd();
        markVisible();
    }

    @Override
    public void onAdTick() {
        if (renderer != null) {
            renderer.onTick();
        }
    }

    @Override
    public void setPlayState(int playState) {
        if (renderer != null) {
            // setState is sent only on change, but refresh runs on every call.
            if (this.playState != playState) {
                this.playState = playState;
                renderer.setState(playState);
            }

            renderer.refresh();
        }
    }

    @Override
    public void onMessage(String message) {
        try {
            JSONObject msg = new JSONObject(message);
            // Type match is case-insensitive. A missing type becomes "" and falls to default.
            String type = msg.optString("type", "").toLowerCase();

            switch (type) {
                case "view_attached":
                    listener.onViewAttached();
                    break;
                case "click":
                    renderer.onClick();
                    break;

                case "mute":
                    renderer.mute();
                    break;

                case "unmute":
                    renderer.unmute();
                    break;

                case "replay":
                    // Lifts suppression so a later attachAd can run again after replay.
                    suppressed = false;
                    renderer.replay();
                    break;

                case "pause":
                    renderer.pause();
                    break;

                case "resume":
                    renderer.resume();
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
        if (renderer != null) {
            if (this.playState != width) {
                this.playState = width;
                renderer.setState(width);
            }

            // The height is kept in volume and reused by setAllowed for refreshLayout.
            this.volume = height;
            renderer.setHeight(height);
        }
    }

    @Override
    public void setAllowed(boolean allowed) {
        this.suppressed = !allowed;

        if (this.suppressed) {
            // Clears the flag directly instead of calling detachAd, so ad.onHide and
            // renderer.detach are not invoked here.
            this.attached = false;
        }

        if (renderer != null) {
            renderer.refreshLayout(this.volume);
        }
    }

    @Override
    public void setAd(Object ad) {
        // Objects that are not an Ad are ignored, leaving any previous ad in place.
        if (ad instanceof Ad) {
            this.ad = (Ad)ad;
            this.ad.setListener(this);
            attachListeners(this.ad.getView());
        }
    }

    @Override
    public String getName() {
        return "default";
    }

    @Override
    public void setTrackingId(String trackingId) {
        this.trackingId = trackingId;

        if (renderer != null) {
            renderer.setTrackingId(this.trackingId);
        }
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public void destroy() {
        // Detach first so the ad and renderer see onHide/detach before the renderer is released.
        detachAd();

        View adView = getAdView();
        if (context != null && VideoPlayerFactory.getInstance(context).getVisibilityTracker() != null) {
            VideoPlayerFactory.getInstance(context).getVisibilityTracker().unregister(this);
        }
        if (this.renderer != null) {
            this.renderer.release();
        }
        // Mirrors attachListeners, which only adds listeners on Lollipop and above.
        if (adView != null && adView.getViewTreeObserver() != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            adView.removeOnAttachStateChangeListener(attachListener);

            adView.getViewTreeObserver().removeOnWindowFocusChangeListener(windowFocusListener);
        }
    }

    @Override
    public void setCaption(String caption) {
        if (this.renderer != null) {
            this.renderer.setCaption(caption);
        }
    }

    @Override
    public void setDuration(int duration) {
        if (this.renderer != null) {
            this.renderer.setDuration(duration);
        }
    }

    @Override
    public void setPosition(final long positionSec) {
        if (this.renderer != null) {
            this.renderer.seek(positionSec);
        }
    }

    /**
     * Here the parameter means "should be tracked": true registers with the visibility tracker,
     * false unregisters.
     */
    private void updateFocusListener(boolean attached) {
        VideoPlayerFactory factory = VideoPlayerFactory.getInstance(context);

        if (factory.getVisibilityTracker() == null) {
            return;
        }

        if (attached) {
            factory.getVisibilityTracker().register(this);
        } else {
            factory.getVisibilityTracker().unregister(this);
        }
    }

    private VideoEvents createRenderer(Context context,
                                       final AppConfig config,
                                       final AdModel adData,
                                       final AdViewFactory.ViewCallback callback) {
        VideoEvents renderer = new VideoEvents(context, config, adData, callback);
        renderer.setUrlListener(new VideoEvents.UrlListener() {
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
        // Timeout comes from the app-wide config fetched in the constructor.
        renderer.setTimeout(config.getTimeout());
        renderer.setView(createViewBinding(adData, callback));
        renderer.setCompleteListener(new VideoEvents.CompleteListener() {
            @Override
            public void onComplete() {
                // Completion finishes the ad only if setAd has supplied one.
                if (ad != null) {
                    ad.finish();
                }
            }
        });

        return renderer;
    }

    private VideoTextureView createViewBinding(final AdModel adData,
                                               final AdViewFactory.ViewCallback callback) {
        VideoTextureView textureView = VideoTextureView.create(adData);
        textureView.setVideoUrl(adData.getVideoUrl());
        textureView.setEventListener(new VideoEvents.VideoEventListener() {
            @Override
            public void onStart() {
                if (callback != null) {
                    callback.onStart();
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
            public void onEnd() {
                if (callback != null) {
                    callback.onEnd();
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
                    callback.onFullscreen();
                }
            }

            @Override
            public void onUrls(List<String> urls) {
                if (callback != null) {
                    callback.onUrls(urls);
                }
            }
        });

        return textureView;
    }

    private void attachListeners(View adView) {
        if (adView != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            adView.addOnAttachStateChangeListener(attachListener);

            // If the view is already attached, the attach callback will not fire for it, so
            // tracking and focus listening start immediately.
            if (adView.isAttachedToWindow()) {
                updateFocusListener(true);
                if (adView.getViewTreeObserver() != null) {
                    adView.getViewTreeObserver().addOnWindowFocusChangeListener(windowFocusListener);
                }
            }
        }
    }

    private int getAdWidth() {
        return renderer.getWidth();
    }

    private boolean isAttachedToWindow() {
        View adView = getAdView();
        // Below KitKat this is always false, so both visibility checks report not visible.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && adView != null
                && adView.isAttachedToWindow();
    }

    private void markNotVisible() {
        if (visible == false) {
            return;
        }

        visible = false;

        if (listener != null) {
            listener.onHidden();
        }
    }

    private void markVisible() {
        if (visible == true) {
            return;
        }

        visible = true;

        // The impression is recorded at most once per controller. A show before setTrackingId
        // records nothing, and a later show records it.
        if (!impressionSent && trackingId != null) {
            impressionSent = true;
            VideoPlayerFactory.getInstance(context).recordImpression(trackingId, System.currentTimeMillis());
        }

        if (listener != null) {
            listener.onShown();
        }
    }

    private void attachAd() {
        // No-op while already attached or suppressed by setAllowed(false).
        if (!attached && !suppressed) {
            if (ad != null) {
                ad.onShow();
            }
            if (renderer != null) {
                renderer.setActive(true);
                renderer.attachView(getAdView());
            }

            attached = true;
        }
    }

    private void detachAd() {
        if (!attached) {
            return;
        }

        if (ad != null) {
            ad.onHide();
        }
        if (renderer != null) {
            renderer.detach();
        }
        attached = false;
    }

    private View getAdView() {
        return ad != null ? ad.getView() : null;
    }
    

    public static class Factory implements AdViewFactory {
        @Override
        public AdViewController create(Context context, AdFormat model, AdModel adData, ViewCallback callback) {
            return createController(context, model, adData, callback);
        }

        public AdViewListener createController(Context context,
                                       AdFormat model,
                                       AdModel adData,
                                       ViewCallback callback) {
            return new VideoAdViewController(context, model, adData, callback);
        }
    }
}
