/*
 * Plays a list of video ads full screen, one at a time, under a slide-up panel that shows the
 * current ad's click-through page in an embedded WebView or hands it to an external browser.
 * onCreate reads the list, start index and seek position from the intent, builds the views, and
 * runs prepareVideo, setVideoSource and configureVideoUi in that order. The same three steps run
 * again whenever the index changes through a swipe, a completed video or a player failure. Player
 * callbacks and panel state changes share boolean flags (panelExpanded, pendingCollapse,
 * pausedByUser, firstVideo, videoCached) that decide when playback pauses or resumes and when the
 * overlay and progress bar appear. Back, the close icon and pull-to-dismiss all go through
 * onBackPressed, which collapses an open panel or else stops the player, releases the WebView and
 * finishes.
 */
package com.elvivia.tva.activities;

import android.animation.TimeInterpolator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.danikula.videocache.HttpProxyCacheServer;
import com.elvivia.tva.R;
import com.elvivia.tva.custom_widgets.NonLeakingWebView;
import com.elvivia.tva.custom_widgets.PullBackLayout;
import com.elvivia.tva.custom_widgets.ShadowLayout;
import com.elvivia.tva.custom_widgets.VideoPlayer;
import com.elvivia.tva.utils.AppPreferences;
import com.elvivia.tva.utils.AudioContextWrapper;
import com.elvivia.tva.utils.DebugLog;
import com.elvivia.tva.enums.TRACKING_EVENTS_TYPE;
import com.elvivia.tva.sdk.BusProvider;
import com.elvivia.tva.sdk.TimeSpentReporter;
import com.elvivia.tva.sdk.VideoAdController;
import com.elvivia.tva.sliding_up_panel.SlidingUpPanelLayout;
import com.elvivia.tva.vast.VideoData;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

/**
 * Receives three kinds of callbacks: clicks on the close icon, swipe and pull gestures from
 * pullBackLayout, and playback events from videoPlayer.
 */
public class FullScreenVideoActivity extends Activity implements View.OnClickListener,
        PullBackLayout.PullBackCallback, VideoPlayer.PlaybackListener {

    public static final String TAG = "FullScreenVideoActivity";
    private static final TimeInterpolator interpolator = new DecelerateInterpolator();
    private VideoPlayer videoPlayer;
    private ProgressBar progressBar;
    private FrameLayout overlay;
    /**
     * Replaced by the list from the intent; videoIndex points into it and wraps back to 0 after
     * the last entry.
     */
    private ArrayList<VideoData> videoList = new ArrayList<>();
    /**
     * screenHeight and screenWidth come from the display metrics in initViews and size the player,
     * the scroll view, the sliding panel and the tip image.
     */
    private int videoIndex, screenHeight, screenWidth;
    private AppPreferences prefs;
    private LinearLayout bottomBar, dragView;
    private TextView titleView;
    private ImageView closeIcon;
    private ScrollView scrollView;
    private NonLeakingWebView webView;
    private TimeSpentReporter tracker;
    private PullBackLayout pullBackLayout;
    private ShadowLayout shadowLayout;
    private ProgressBar webProgress;
    /**
     * impressionsFired is reset for each prepared video and set once its impression URLs fire.
     * panelExpanded holds between the EXPANDED and COLLAPSED panel states. pendingCollapse marks a
     * panel that moved without expanding. allowDismiss is cleared after one external-browser open
     * and set again in onResume. dismissed blocks external opens once the activity is closing.
     * firstVideo stays true until the first onReady.
     */
    private boolean impressionsFired, fromFeed, panelExpanded = false,
            webLoaded = false, dismissed = false, pausedOnPause = false, allowDismiss = true, pendingCollapse = false,
            firstVideo = true, videoCached;
    private Context context;
    private VideoData currentVideo;
    private Handler handler;
    /**
     * Tracking map passed in the intent; it is used only for the first prepared video, and only
     * when fromFeed is set.
     */
    private HashMap<TRACKING_EVENTS_TYPE, Vector<String>> trackingEvents;
    /**
     * userAgent is sent with every tracking URL. videoUrl is what the player receives: a proxy URL
     * when caching is on, otherwise the raw ad URL.
     */
    private String userAgent, videoUrl;
    /**
     * wasPlaying is cleared in setVideoSource and set when onReady starts playback; it chooses the
     * stopVideo argument in onBackPressed. clickThroughIsWeb is true when the ad's isWebview is
     * nonzero.
     */
    private boolean wasPlaying, clickThroughIsWeb;
    private boolean tipShown;
    /**
     * Read from the "duration" extra and applied as a seek in the first onReady, then zeroed so
     * later videos start from the beginning.
     */
    private int seekPosition;
    private Dialog tipDialog;
    /**
     * Set whenever playback is paused by panel expansion or onPause; onPause checks it so it does
     * not pause a video that is already paused.
     */
    private boolean pausedByUser;
    private SlidingUpPanelLayout slidingLayout;
    private HttpProxyCacheServer proxy;

    /**
     * [Fire list of urls]
     *
     * @param urls [list of urls fired per event type]
     */
    private void fireUrls(List<String> urls) {

        DebugLog.debug(TAG, "entered fireUrls");

        if (urls == null) {
            DebugLog.debug(TAG, "\turl list is null");
        } else {
            // A null list fires nothing. Each URL is reported through the per-video tracker
            // together with userAgent, so tracker must already be set by prepareVideo. Duplicate
            // URLs are fired once per occurrence.
            for (String url : urls) {
                DebugLog.verbose(TAG, "\tfiring url:" + url);
                tracker.reportUrl(url, userAgent);
            }
        }
    }

    /**
     * [Prepare to play]
     *
     * @param index [Index of current video in list]
     */
    private void prepareVideo(int index) {

        // Everything runs inside this try, so an index outside the list throws, gets logged, and
        // leaves currentVideo pointing at the previous video.
        try {

            final VideoData video = videoList.get(index);
            /*set current video ads here*/
            currentVideo = video;

            // Cleared so that the next onReady fires this video's impression URLs.
            impressionsFired = false;

            /*get proxy instance and check if video cached*/
            if (prefs.isVideoCaching()) {

                proxy = VideoAdController.getProxyCache();

                // A cached video plays from the proxy's local copy, so no progress bar is shown.
                if (proxy != null && proxy.isCached(video.videoUrl)) {

                    DebugLog.debug(TAG, "video cached");
                    videoCached = true;
                    videoUrl = proxy.getProxyUrl(video.videoUrl);
                } else {
                    DebugLog.debug(TAG, "video not cached");
                    videoCached = false;
                    // The first video's bar is handled by setVideoSource, which checks firstVideo;
                    // later uncached videos show it here.
                    if (!firstVideo) {
                        showProgressBar(700);
                    }

                    // Even an uncached video gets a proxy URL, so its playback goes through the
                    // caching proxy.
                    proxy = VideoAdController.getProxyCache();
                    videoUrl = proxy.getProxyUrl(video.videoUrl);
                }
            } else {
                DebugLog.debug(TAG, "caching disabled");
                // showProgressBar fades the bar in only while videoCached is false, and this
                // branch leaves videoCached at its earlier value.
                showProgressBar(700);
                videoUrl = video.videoUrl;
            }


            /*get tracking URLs, if playing from video feed*/
            if (fromFeed) {
                videoPlayer.setTrackingEventMap(trackingEvents);
                fromFeed = false;
                impressionsFired = true;
            } else {
                videoPlayer.setTrackingEventMap(video.timeTrackingEvents);
            }

            DebugLog.debug(TAG, "video url : " + video.videoUrl);
            // A fresh reporter per video; fireUrls depends on it, so prepareVideo must run before
            // any impression or click tracking.
            tracker = new TimeSpentReporter();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void configureVideoUi(int index) {
        try {

            // Cleared so that expanding the panel loads the new video's click-through page instead
            // of treating the previous page as loaded.
            webLoaded = false;

            // An isWebview of 0 sends the click-through to an external browser; any other value
            // loads it inside the WebView.
            if (currentVideo.isWebview == 0) {
                clickThroughIsWeb = false;
            } else {
                clickThroughIsWeb = true;
            }

            if (currentVideo.actionName != null && !currentVideo.actionName.isEmpty()) {
                titleView.setText(currentVideo.actionName.trim());
            } else {
                titleView.setText("Swipe Up");
            }

            /*set up webView*/
            webView.setVisibility(View.GONE);
            webProgress.setVisibility(View.GONE);
            DebugLog.debug("isWebCheck", "init :" + Boolean.toString(clickThroughIsWeb));
            // Only a non-blank click-through enables the panel content; a blank one takes the else
            // branch and hides the bottom bar.
            if (currentVideo.videoClickThrough != null && !currentVideo.videoClickThrough.trim().isEmpty()) {

                DebugLog.debug(TAG, "url received :" + currentVideo.videoClickThrough);

                if (currentVideo.isWebview == 0) {
                    webView.loadUrl(null);
                } else {
                    // In-app mode preloads the page right away with the progress bar visible;
                    // ProgressChromeClient hides the bar and reveals the page at 100.
                    webView.loadUrl(currentVideo.videoClickThrough);
                    webProgress.setVisibility(View.VISIBLE);
                }

                /*set flag to the slidingView for web view check*/
                slidingLayout.setFlagForExternalBrowser(clickThroughIsWeb);
            } else {
                slidingLayout.setFlagForExternalBrowser(false);
                bottomBar.setVisibility(View.INVISIBLE);
            }

            // The listener is replaced on every call and reads currentVideo when it fires, so it
            // always acts on the video on screen.
            slidingLayout.setOnWebViewDismissListener(new SlidingUpPanelLayout.WebViewDismissListener() {
                @Override
                public void onDismissInternalWebView() {

                    DebugLog.debug("isWebCheck", "onDismissInternalWebView :" + Boolean.toString(clickThroughIsWeb));

                    try {
                        // Opens the external browser only for external-mode ads, never after
                        // dismissal, and at most once until onResume sets allowDismiss again.
                        if (currentVideo.videoClickThrough != null && !currentVideo.videoClickThrough.isEmpty()
                                && !clickThroughIsWeb && !dismissed && allowDismiss) {
                            openExternalUrl(currentVideo.videoClickThrough);
                            allowDismiss = false;
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                }
            });

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void showProgressBar(int duration) {
        DebugLog.debug(TAG, "showProgressBar");
        try {
            // The overlay appears at once; the spinner itself appears only for an uncached video.
            if (overlay != null) {
                overlay.setVisibility(View.VISIBLE);
            }

            if (progressBar != null && !videoCached) {
                // Fades from transparent to opaque over duration milliseconds; every caller passes
                // 700, giving a 0.7 s fade-in.
                Animation fadeInAnimation = new AlphaAnimation(0, 1);
                fadeInAnimation.setInterpolator(new AccelerateInterpolator());
                fadeInAnimation.setDuration(duration);
                fadeInAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation a) {
                        // Visibility is switched on at the start of the fade, so the bar is
                        // visible for the whole animation.
                        progressBar.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation a) {
                    }

                    @Override
                    public void onAnimationEnd(Animation a) {
                    }
                });
                progressBar.startAnimation(fadeInAnimation);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    //read from intent
    private void readIntentExtras() {
        try {
            Bundle extras = getIntent().getExtras();

            // Unchecked casts of Serializable extras; a value of another type throws
            // ClassCastException, which the catch below logs.
            videoList = (ArrayList<VideoData>) extras.getSerializable("VIDEO_AD_DATA");
            videoIndex = extras.getInt("index");
            // Passed unchanged to videoPlayer.seekTo in onReady; 0 means no seek.
            seekPosition = extras.getInt("duration");
            fromFeed = extras.getBoolean("isFromVideoFeed", false);
            trackingEvents = (HashMap<TRACKING_EVENTS_TYPE, Vector<String>>) extras.getSerializable("trackingEvents");
            // finish() only schedules closing, so onCreate keeps running its remaining setup
            // steps, each inside its own try block.
            if (videoList == null) {
                finish();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void initViews() {
        try {


            // Full display size in pixels, used to fill the screen with the player and the web
            // content.
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            screenHeight = displayMetrics.heightPixels;
            screenWidth = displayMetrics.widthPixels;

            closeIcon = findViewById(R.id.icon_close);
            closeIcon.setOnClickListener(this);
            overlay = findViewById(R.id.layout_overlay);
            progressBar = findViewById(R.id.progressbar);
            pullBackLayout = findViewById(R.id.topLevelLayout);
            shadowLayout = findViewById(R.id.shadowLayout);
            dragView = findViewById(R.id.dragView);
            scrollView = findViewById(R.id.scrollView);
            bottomBar = findViewById(R.id.bottom_type_bar);
            titleView = findViewById(R.id.name);
            webProgress = findViewById(R.id.webview_progress);
            videoPlayer = findViewById(R.id.video_player);
            videoPlayer.setListener(this);
            // Passes the screen height so the player can scale its video to fill the screen.
            videoPlayer.setFillScreen(true, screenHeight);


            /*get userAgent String*/
            userAgent = System.getProperty("http.agent");

            /*set Pull listener*/
            pullBackLayout.setCallback(this);

            // Sets the overlay color when the animation starts, then fades the overlay from 70% to
            // full opacity over 800 ms as the activity opens.
            if (overlay != null) {
                Animation mAnimation = new AlphaAnimation(0.7f, 1);
                mAnimation.setInterpolator(new AccelerateInterpolator());
                mAnimation.setDuration(800);
                mAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation a) {
                        overlay.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.tva_textColorPrimary));

                    }

                    @Override
                    public void onAnimationRepeat(Animation a) {
                    }

                    @Override
                    public void onAnimationEnd(Animation a) {
                    }
                });
                overlay.startAnimation(mAnimation);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    private void setupWebView() {
        try {
            //set webView dimensions
            scrollView.getLayoutParams().height = screenHeight;
            scrollView.getLayoutParams().width = screenWidth;

            webView = findViewById(R.id.webview);
            webView.setVerticalScrollBarEnabled(true);
            webView.setHorizontalScrollBarEnabled(true);
            // Reports load progress, which drives webProgress and marks the page as loaded.
            webView.setWebChromeClient(new ProgressChromeClient());

            /*Enable the JavascriptInterface*/
            // From API 17 on, where page scripts reach only its annotated methods.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                // Page scripts reach this object under the name "Android"; on older API levels no
                // bridge is added.
                webView.addJavascriptInterface(new JavascriptBridge(this), "Android");
            }

            webView.bringToFront();
            WebSettings webSettings = webView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setDomStorageEnabled(true);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                webSettings.setMediaPlaybackRequiresUserGesture(false);
            }
            webSettings.setPluginState(WebSettings.PluginState.ON);
            webSettings.setAllowFileAccess(false);
            webSettings.setUseWideViewPort(true);
            webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
            webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);


            // Blocks HTTP content inside HTTPS pages. On API levels below Lollipop it looks the
            // setter up by reflection; when the method is absent, getMethod throws and the error
            // is logged.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
            } else {
                try {
                    Method method = WebSettings.class.getMethod("setMixedContentMode", int.class);
                    if (method == null) {
                        Log.e("WebSettings", "Error getting setMixedContentMode method");
                    } else {
                        method.invoke(webView.getSettings(), WebSettings.MIXED_CONTENT_NEVER_ALLOW);
                        Log.i("WebSettings", "Successfully set MIXED_CONTENT_NEVER_ALLOW");
                    }
                } catch (Exception ex) {
                    Log.e("WebSettings", "Error calling setMixedContentMode: " + ex.getMessage(), ex);
                }
            }

            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);

                }

                @Override
                public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                    super.onReceivedSslError(view, handler, error);
                    DebugLog.debug(TAG, "on error :" + error);
                    // Any SSL error cancels the load, so a page with a certificate problem is not
                    // shown.
                    handler.cancel();

                }

            });

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    private void setupSlidingPanel() {
        //setup slidingPanel
        slidingLayout = findViewById(R.id.sliding_layout);
        // The panel spans the full screen width measured in initViews.
        slidingLayout.getLayoutParams().width = screenWidth;


        /*
           * setup slidingView listener
           */
        slidingLayout.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {

            }

            @Override
            public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
                DebugLog.info(TAG, "onPanelStateChanged " + newState);
                try {
                    // On the first transition to EXPANDED, infoClicked pauses the video and fires
                    // click tracking; a repeated EXPANDED while panelExpanded is already true does
                    // neither.
                    if (newState != null && newState.equals(SlidingUpPanelLayout.PanelState.EXPANDED)) { //panel expanded

                        dragView.bringToFront(); //bring it upfront
                        if (!panelExpanded) {
                            infoClicked();
                        }
                        pendingCollapse = false;
                        panelExpanded = true;
                        if (currentVideo.videoClickThrough != null && !currentVideo.videoClickThrough.isEmpty()) {
                            // Loads the page here only if ProgressChromeClient has not yet
                            // reported it complete.
                            if (!webLoaded) {
                                dragView.bringToFront(); //bring it upfront
                                webView.loadUrl(currentVideo.videoClickThrough);
                            }
                            webView.setVisibility(View.VISIBLE);
                        }

                    } else if (newState != null && newState.equals(SlidingUpPanelLayout.PanelState.COLLAPSED)) { //panel collapsed

                        panelExpanded = false;

                        /*hide bottomBar per video item during collapse*/
                        if (currentVideo.videoClickThrough == null || currentVideo.videoClickThrough.isEmpty()) {
                            bottomBar.setVisibility(View.INVISIBLE);
                        } else {
                            bottomBar.setVisibility(View.VISIBLE);
                        }

                        /*resume play only if the panel had been fully expanded before collapsing*/
                        if (!pendingCollapse) {
                            videoPlayer.resumeVideo();
                            pausedByUser = false;
                        }
                    } else {
                        /*panel is moving without having been expanded*/
                        if (!panelExpanded) {
                            pendingCollapse = true;
                        }
                        bottomBar.setVisibility(View.GONE);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }
        });
    }


    private void setVideoSource() {
        try {

            // Stays false until onReady actually starts playback of the new source.
            wasPlaying = false;
            // Needs prefs, videoUrl and the player; any of them null leaves the player untouched.
            if (prefs != null && videoUrl != null && videoPlayer != null) {
                if (prefs.isVideoCaching() && videoPlayer != null) {

                    /*if video is not cached yet then show progress bar*/
                    if (firstVideo || !videoCached) {
                        showProgressBar(700);
                    } else {
                        showOverlay();
                    }

                    videoPlayer.setVideoUrl(videoUrl);
                } else {
                    DebugLog.debug(TAG, "caching disabled video uri setting");
                    Uri uri = Uri.parse(videoUrl);
                    // With caching off, the raw ad URL is handed over as a Uri instead of a proxy
                    // URL string.
                    videoPlayer.setVideoUrl(uri);
                }
            }
        } catch (Exception ex) {
        }
    }


    private void hideProgressBar() {
        try {

            DebugLog.debug(TAG, "hideProgressBar");
            if (progressBar != null) {
                // The spinner disappears at once, while the overlay fades from opaque to
                // transparent over 1 s and is then made invisible.
                progressBar.setVisibility(View.INVISIBLE);
            }

            if (overlay != null) {
                Animation mAnimation = new AlphaAnimation(1, 0);
                mAnimation.setInterpolator(new AccelerateInterpolator());
                mAnimation.setDuration(1000);
                mAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation a) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation a) {
                    }

                    @Override
                    public void onAnimationEnd(Animation a) {
                        overlay.setVisibility(View.INVISIBLE);
                    }
                });
                overlay.startAnimation(mAnimation);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void showOverlay() {

        try {
            if (overlay != null) {
                // Makes the overlay visible and fades it from opaque to transparent over 900 ms,
                // then hides it; this covers the switch to a cached video.
                Animation mAnimation = new AlphaAnimation(1, 0);
                mAnimation.setInterpolator(new AccelerateInterpolator());
                mAnimation.setDuration(900);
                mAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation a) {
                        overlay.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation a) {
                    }

                    @Override
                    public void onAnimationEnd(Animation a) {
                        overlay.setVisibility(View.INVISIBLE);
                    }
                });
                overlay.startAnimation(mAnimation);
            }
        } catch (Exception ex) {

        }
    }

    private void processImpressions() {

        DebugLog.debug(TAG, "entered processImpressions");

        // Fires impression URLs at most once per prepared video; prepareVideo clears the flag
        // again.
        if (!impressionsFired) {
            DebugLog.debug(TAG, "inside entered processImpressions");
            fireUrls(currentVideo.impressionEvents);
            impressionsFired = true;
        }
    }


    private void infoClicked() {

        DebugLog.debug(TAG, "entered infoClicked:");
        if (videoPlayer != null) {
            // Pauses only a playing video and records the pause as pausedByUser; click tracking
            // fires whether or not the video was playing.
            if (videoPlayer.isPlaying()) {
                videoPlayer.pauseVideo();
                pausedByUser = true;
            }
            processClickThroughEvent();
        }
    }


    private void processClickThroughEvent() {

        DebugLog.debug(TAG, "entered processClickThroughEvent:");
        String clickThroughUrl = currentVideo.videoClickThrough;
        DebugLog.debug(TAG, "clickThrough url: " + clickThroughUrl);
        // Reports the click-tracking URLs; the click-through URL itself is only logged here.
        fireUrls(currentVideo.videoClickTracking);
    }


    private void nextVideo() {

        try {
            if (videoPlayer != null && videoPlayer.isPlaying()) {
                videoPlayer.stopVideo(true);
            }
            // Example: with 3 videos at index 2, the index becomes 3, which exceeds size - 1 = 2,
            // so playback wraps to index 0. With an empty list the index also resets to 0, and
            // prepareVideo catches the resulting exception.
            videoIndex++;
            DebugLog.debug(TAG, "video Index :" + videoIndex);
            if (videoIndex <= videoList.size() - 1) {
                prepareVideo(videoIndex);
                setVideoSource();
                configureVideoUi(videoIndex);
            } else {
                videoIndex = 0;
                prepareVideo(videoIndex);
                setVideoSource();
                configureVideoUi(videoIndex);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    private void previousVideo() {

        try {
            // No wrap going backwards: at index 0 a swipe down does nothing.
            if (videoIndex >= 1) {

                videoIndex--;
                DebugLog.debug(TAG, "video Index :" + videoIndex);
                if (videoPlayer != null && videoPlayer.isPlaying()) {
                    videoPlayer.stopVideo(true);
                }
                prepareVideo(videoIndex);
                setVideoSource();
                configureVideoUi(videoIndex);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void resetState() {
        try {
            // Called only while closing, after releaseWebView. Clearing bottomBar and the child
            // views means any later callback that touches them throws, and its own catch logs the
            // exception.
            firstVideo = true;
            videoCached = false;

            if (webProgress != null) {
                webProgress.setVisibility(View.GONE);
                webProgress = null;
            }

            if (handler != null) {
                handler = null;
            }

            tipDialog = null;

            bottomBar = null;
            pullBackLayout.removeAllViews();
            dragView.removeAllViews();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /*release webview so that it does not leak*/
    private void releaseWebView() {
        try {
            // webProgress is nulled first, so a late progress callback skips its webView access.
            if (webProgress != null) {
                webProgress.setVisibility(View.GONE);
                webProgress = null;
            }

            if (bottomBar != null) {
                bottomBar.setVisibility(View.INVISIBLE);
            }

            if (webView != null) {
                webView.removeJavascriptInterface("");
                webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
                webView.setWebChromeClient(null);
                webView.clearFocus();
                webView.removeAllViews();
                webView.destroyDrawingCache();
                webView.clearHistory();

                ((ViewGroup) webView.getParent()).removeView(webView);

                webView.destroy();
                webView = null;
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /*show tip*/
    private void showTip() {

        try {

            // Built from the activity context with the TitleDialog style; the tip image is
            // stretched to the screen height.
            tipDialog = new Dialog(context, R.style.TitleDialog);
            final View view = getLayoutInflater().inflate(R.layout.tip_layout, null);
            if (view != null) {
                ImageView tipView = view.findViewById(R.id.iv_tip);
                tipView.getLayoutParams().height = screenHeight;
                TextView done = view.findViewById(R.id.tv_tip_done);
                done.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Done hides the tip and clears the preference, so it is not shown again.
                        // Cancelling by back or outside touch leaves the preference set, so the
                        // tip can appear again in a later session.
                        tipDialog.dismiss();
                        prefs.setTip(false);
                        tipShown = false;
                    }
                });
            }


            // FILL gravity lets the dialog window cover the whole screen.
            tipDialog.getWindow().setGravity(Gravity.FILL);
            tipDialog.setCancelable(true);
            tipDialog.setCanceledOnTouchOutside(true);
            tipDialog.setContentView(view);
            tipDialog.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * MediaPlayer Errors
     **/
    @Override
    public void onFailure() {
        DebugLog.error(TAG, "entered onError -- (MediaPlayer callback)");
        // Reloads the same index: prepares it again, shows the spinner, sets the source and
        // rebuilds the UI. Each failure repeats this for the same video.
        prepareVideo(videoIndex);
        showProgressBar(700);
        setVideoSource();
        configureVideoUi(videoIndex);
    }


    /**
     * MediaPlayer Completion
     **/
    @Override
    public void onFinished() {

        DebugLog.debug(TAG, "entered onCOMPLETION -- (MediaPlayer callback)");

        try {
            // Same wrap-around as nextVideo; the player has already finished, so no stop call is
            // made.
            videoIndex++;
            if (videoIndex <= videoList.size() - 1) {
                prepareVideo(videoIndex);
                setVideoSource();
                configureVideoUi(videoIndex);
            } else {
                videoIndex = 0;
                prepareVideo(videoIndex);
                setVideoSource();
                configureVideoUi(videoIndex);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * MediaPlayer progress update
     */
    public void onProgressUpdate(float progress) {
        //Nothing to do here
    }

    /**
     * MediaPlayer Ready
     **/
    @Override
    public void onReady() {
        DebugLog.debug(TAG, "entered onPrepared called --(MediaPlayer callback) ....about to play");
        if (shadowLayout != null) {
            shadowLayout.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.tva_textColorPrimary));
        }

        // Applies the start position from the intent only once, on the first ready video.
        if (seekPosition > 0) {
            videoPlayer.seekTo(seekPosition);
            seekPosition = 0;
        }

        // A video that becomes ready while the panel is expanded stays paused; the COLLAPSED
        // handler resumes it.
        if (!panelExpanded) { //do not start playback while the panel is expanded
            videoPlayer.playVideo();
            wasPlaying = true;
            pausedByUser = false;
        }

        videoPlayer.setVisibility(View.VISIBLE);
        closeIcon.setVisibility(View.VISIBLE);
        processImpressions();

        // The bottom bar is visible when there is a click-through and the panel is collapsed, GONE
        // while the panel is expanded, and INVISIBLE when there is no click-through.
        if (currentVideo.videoClickThrough != null && !currentVideo.videoClickThrough.trim().isEmpty() && !panelExpanded) {
            bottomBar.setVisibility(View.VISIBLE);
        } else {
            if (panelExpanded) {
                bottomBar.setVisibility(View.GONE);
            } else {
                bottomBar.setVisibility(View.INVISIBLE);
            }
        }

        /*check if videoCached or it's first video*/
        if (firstVideo) {
            hideProgressBar();
            firstVideo = false;
        }

        if (!videoCached) {
            hideProgressBar();
        }

        /*check for the tip to be shown or not*/
        if (prefs.isTip() && !tipShown) {
            handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    showTip();
                    tipShown = true;
                }
            }, 1000);
        }
    }


    /**
     * Pulling Actions
     **/

    @Override
    public void onPullStart() {

    }

    @Override
    public void onPullProgress(float progress) {
    }

    @Override
    public void onPullCancel() {
        DebugLog.debug(TAG, "onPullCancel");
    }

    @Override
    public void onSwipeDown() {
        previousVideo();
    }

    @Override
    public void onSwipeUp() {
        nextVideo();
    }

    @Override
    public void onPullDismiss(int swipeDirection) {
        // Hides the player, overlay and close icon before onBackPressed, so they do not stay on
        // screen while the activity closes.
        if (overlay != null && videoPlayer != null && closeIcon != null) {
            overlay.setVisibility(View.GONE);
            videoPlayer.setVisibility(View.GONE);
            closeIcon.setVisibility(View.GONE);

        }
        onBackPressed();
    }


    /**
     * Backpress: collapse the panel if expanded, otherwise release everything and finish
     **/
    @Override
    public void onBackPressed() {

        DebugLog.debug("myLog", "onBackpressed");
        // While the panel is expanded, back only collapses it; the COLLAPSED handler then resumes
        // playback.
        if (panelExpanded) { //collapse back to collapsed state
            slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        } else {

            try {

                if (shadowLayout != null) {
                    shadowLayout.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.tva_transparent));
                }

                if (videoPlayer != null) {

                    /* hide the player and stop playback */
                    videoPlayer.setVisibility(View.GONE);
                    // Passes wasPlaying so the player knows whether a stop is needed for a video
                    // that actually started.
                    if (wasPlaying) {
                        videoPlayer.stopVideo(true);
                    } else {
                        videoPlayer.stopVideo(false);
                    }
                    videoPlayer.cleanUpMediaPlayer();
                }

                dismissed = true;
                overlay.setVisibility(View.INVISIBLE);
                // Posts true on the app's event bus, so subscribers elsewhere learn that the
                // full-screen player closed.
                BusProvider.getBus().post(true);

                // The WebView is released before resetState clears the remaining views, and
                // finish() comes last.
                releaseWebView();
                resetState();
                finish();

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    //used to open in external browser
    public void openExternalUrl(String clickThrough) {
        try {
            DebugLog.debug(TAG, "url " + clickThrough);
            if (clickThrough != null && !clickThrough.isEmpty()) {
                // Fires click tracking, then opens the URL with ACTION_VIEW in a new task. If no
                // app can handle the URL, startActivity throws and the exception is logged.
                processClickThroughEvent();
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(clickThrough));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // The close icon is the only view that registers this listener.
        onBackPressed();
    }


    /**
     * Lifecycle events
     **/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ad_view);

        try {

            // Order matters: prepareVideo sets videoUrl and currentVideo, which setVideoSource and
            // configureVideoUi read. configureVideoUi also needs the webView and slidingLayout
            // created by the two setup calls before it.
            context = this;
            prefs = new AppPreferences(getApplicationContext());
            readIntentExtras();
            initViews();
            prepareVideo(videoIndex);
            setVideoSource();
            setupWebView();
            setupSlidingPanel();
            configureVideoUi(videoIndex);
            /*set visibility*/
            if (videoPlayer != null) {
                videoPlayer.setVisibility(View.VISIBLE);
            }

            /*query the proxy cache for the current video*/
            if (videoList != null && currentVideo != null && currentVideo.videoUrl != null) {
                VideoAdController.getProxyCache().isCached(currentVideo.videoUrl);
            }

            // Replaces the main-thread policy with one that permits everything, so disk and
            // network work on the UI thread is not flagged.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                StrictMode.setThreadPolicy(policy);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The activity's base is the application context wrapped by AudioContextWrapper, not the
        // incoming context itself.
        super.attachBaseContext(AudioContextWrapper.wrap(newBase.getApplicationContext()));
    }

    @Override
    protected void onDestroy() {
        DebugLog.debug(TAG, "entered on onDestroy --(life cycle event)");
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        DebugLog.debug(TAG, "entered on onPause --(life cycle event)");

        super.onPause();
        // Pauses only a video not already paused by the panel, and records pausedOnPause so
        // onResume can resume it.
        if (videoPlayer != null && !pausedByUser) {
            DebugLog.debug("onPause", "called");
            videoPlayer.pauseVideo();
            pausedOnPause = true;
            pausedByUser = true;
        }
    }

    @Override
    protected void onRestart() {
        DebugLog.debug(TAG, "entered on onRestart");
        // Hands the player its source again after the activity was stopped; the next onReady
        // starts playback unless the panel is expanded.
        setVideoSource();
        super.onRestart();
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {

        DebugLog.debug(TAG, "in onRestoreInstanceState");
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        try {
            DebugLog.debug(TAG, "entered on onResume");
            super.onResume();
            // Re-arms the single external-browser open, and resumes only a video paused by onPause
            // while the panel is collapsed.
            allowDismiss = true;
            if (pausedOnPause && !panelExpanded) {
                videoPlayer.resumeVideo();
                pausedByUser = false;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        DebugLog.debug(TAG, "entered onSaveInstanceState ");
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        DebugLog.debug(TAG, "entered onStart");
        super.onStart();
    }

    @Override
    protected void onStop() {
        DebugLog.debug(TAG, "entered on onStop");
        super.onStop();
    }

    /**
     * A static class, so it holds no implicit reference to the activity, only the context passed
     * in.
     */
    private static class JavascriptBridge {


        Context context = null;

        JavascriptBridge(Context c) {
            context = c;
        }

        @JavascriptInterface
        public void showToast(String message) {
            // Page scripts call Android.showToast(message) to show a short toast.
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
    }

    private class ProgressChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int progress) {
            super.onProgressChanged(view, progress);

            // Progress runs from 0 to 100. At 100 the page is revealed and webLoaded is set, so
            // expanding the panel does not reload the page. The null check skips updates after
            // releaseWebView.
            if (webProgress != null) {
                webProgress.setProgress(progress);
                if (progress == 100) {
                    webView.setVisibility(View.VISIBLE);
                    webLoaded = true;
                    webProgress.setVisibility(View.GONE);
                }
            }
        }
    }

}
