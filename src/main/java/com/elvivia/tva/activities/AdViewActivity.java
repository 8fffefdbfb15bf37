/*
 * Plays a list of video ads full screen. The list and the on-screen rectangle of the tile that
 * launched it come in through intent extras. onCreate must run its steps in order: read extras,
 * bind views, load the current ad, set its source, build the WebView and sliding panel, then wire
 * the click-through, because each step reads fields the earlier ones set. The overlay grows out of
 * the tile rectangle on entry and shrinks back into it on exit. Swipes, completion and errors move
 * videoIndex through loadVideo, setVideoSource and setupClickThrough. Along the way, impression
 * and click tracking URLs are reported and the click-through opens in an in-app WebView panel or
 * an external browser.
 */
package com.elvivia.tva.activities;

import android.animation.Animator;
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
import android.view.ViewTreeObserver;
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
import com.elvivia.tva.sdk.TimeSpentReporter;
import com.elvivia.tva.sdk.VideoAdController;
import com.elvivia.tva.sliding_up_panel.SlidingUpPanelLayout;
import com.elvivia.tva.vast.VideoData;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Receives pull and swipe gestures from PullBackLayout and prepare, completion and failure
 * callbacks from VideoPlayer, and routes them into the shared index, panel and pause flags below.
 */
public class AdViewActivity extends Activity implements PullBackLayout.PullBackCallback,VideoPlayer.PlaybackListener{
    public static final String TAG = AdViewActivity.class.getSimpleName();
    /**
     * One interpolator instance is shared by every enter animation, since it holds no
     * per-animation state.
     */
    private static final TimeInterpolator decelerateInterpolator = new DecelerateInterpolator();


    /**
     * Screen rectangle of the launching tile, read from extras and turned into scale and
     * translation in the onPreDraw listener set up in onCreate.
     */
    private int discoverLeft;
    private int discoverHeight;
    private int discoverWidth;
    private int discoverTop;
    private int screenWidth;
    private int screenHeight;

    /**
     * Computed once before the first draw, for example a 540 px wide tile on a 1080 px screen
     * gives scaleX 0.5; startEnterAnimation starts from these values and animateBackToOrigin
     * returns to them.
     */
    private float scaleX;
    private float scaleY;
    private int translationX;
    private int translationY;

    /**
     * True only after onReady started playback with the panel collapsed; onBackPressed picks the
     * stopVideo argument from it.
     */
    private boolean videoPrepared;
    /**
     * Either the proxy cache URL or the raw ad URL, chosen in loadVideo and handed to the player
     * by setVideoSource.
     */
    private String videoSource;
    private TextView nameText;

    private PullBackLayout pullBackLayout;
    /**
     * Tracks whether the sliding panel is expanded; onReady, onResume and onBackPressed all read
     * it to decide between playing the video or leaving the panel in charge.
     */
    private boolean panelExpanded = false;
    /**
     * Set by ProgressChromeClient when a page reaches 100 percent and reset per ad in
     * setupClickThrough, so expanding the panel again does not reload a finished page.
     */
    private boolean webViewLoaded = false;
    private NonLeakingWebView webView;
    private ProgressBar progressBar;
    /**
     * Set once the exit sequence starts so the panel dismiss listener no longer opens an external
     * browser.
     */
    private boolean closing=false;
    private String userAgent;
    /**
     * True while playback is paused by panel expansion or by onPause; onPause skips pausing again
     * while it is set, and collapsing the panel or onResume clears it.
     */
    private boolean videoPausedByInfo;
    /**
     * Set by onPause; onResume resumes the player only when this is set and the panel is
     * collapsed.
     */
    private boolean pausedByLifecycle = false;
    /**
     * Set back to true on every onResume and cleared after an external browser is opened, so each
     * resume allows at most one external open from the dismiss listener.
     */
    private boolean clickThroughPending = true;
    private LinearLayout bottomTypeBar;
    /**
     * Set when the panel enters an intermediate state while not expanded and cleared on expansion;
     * a later COLLAPSED event then skips resuming, so playback resumes only after the panel was
     * really expanded.
     */
    private boolean collapsedOnce = false;
    /**
     * Whether the current ad was already in the proxy cache; decides whether the spinner is shown.
     */
    private boolean videoCached;
    /**
     * True until the first onReady, so the first ad shows and then fades the spinner even when it
     * is cached.
     */
    private boolean firstLoad = true;
    private HttpProxyCacheServer proxyCache;
    private ScrollView scrollView;
    private LinearLayout dragView;
    private ProgressBar webViewProgress;
    private Handler handler;
    private Context context;
    private Dialog tipDialog;
    private AppPreferences cacheSettings;
    private boolean tipShown;
    private TimeSpentReporter trackingClient;
    /**
     * Top offset reported by a pull dismiss, applied to the overlay before the exit animation
     * starts.
     */
    private int overlayTop = 0;

    //ShadowLayout that contains the video player
    private ShadowLayout shadowLayout;

    //VideoPlayer to play the video ads
    private VideoPlayer videoPlayer;
    //method to process fire the list of urls received
    private void fireUrls(List<String> allUrls){
        // Reports each URL with the device user agent through the reporter created in loadVideo,
        // so at least one ad must have been loaded first; a null list is only logged.
        DebugLog.debug(TAG, "entered fireUrls");
        if(allUrls !=null){
            for(String item: allUrls){
                DebugLog.verbose(TAG, "\tfiring url:"+item);
                trackingClient.reportUrl(item,userAgent);

            }
        }else {
            DebugLog.debug(TAG, "\turl list is null");
        }
    }

    /**
     * Cleared on each loadVideo, so impressions fire once per load, including a reload of the same
     * ad after a failure.
     */
    private boolean impressionsFired;

    //index of the vide under play
    private int videoIndex;
    //list of video advertisement responses
    private ArrayList<VideoData> videoList = new ArrayList<>();
    private VideoData currentVideo;
    /**
     * Orientation at launch, compared in animateBackToOrigin to decide whether the tile rectangle
     * still applies.
     */
    private int orientation;
    private SlidingUpPanelLayout slidingLayout;


    //method to load/process video
    private void loadVideo(int item){
        // Chooses the playable URL in three cases: caching on and already cached uses the proxy
        // URL with no spinner; caching on but not cached still uses the proxy URL, which fetches
        // while serving, with a spinner except on first load; caching off uses the raw URL with a
        // spinner. Any exception, such as an index out of range, is printed and leaves the
        // previous ad in place.
        try{

            currentVideo=videoList.get(item);

            impressionsFired=false;
            String videoUrl;


            if(cacheSettings.isVideoCaching()){
                proxyCache = VideoAdController.getProxyCache();

                if(proxyCache !=null && proxyCache.isCached(currentVideo.videoUrl)){
                    DebugLog.debug(TAG,"video cached");

                    videoCached = true;
                    videoUrl = proxyCache.getProxyUrl(currentVideo.videoUrl);
                }else {

                    DebugLog.debug(TAG,"video not cached");

                    videoCached = false;
                    // On the first load the spinner is left to setVideoSource and the end of the
                    // enter animation.
                    if(!firstLoad){
                        fadeInProgress(800);
                    }

                    proxyCache=VideoAdController.getProxyCache();
                    videoUrl=proxyCache.getProxyUrl(currentVideo.videoUrl);
                }
            }else
            {
                DebugLog.debug(TAG,"caching disabled");
                fadeInProgress(800);
                videoUrl = currentVideo.videoUrl;
            }

            videoSource = videoUrl;

            // The player gets this ad's time-based tracking events so it can report progress
            // points itself.
            videoPlayer.setTrackingEventMap(currentVideo.timeTrackingEvents);

            DebugLog.debug(TAG,"video url : "+currentVideo.videoUrl);
            // A fresh reporter per ad; fireUrls uses whichever reporter the last loadVideo
            // created.
            trackingClient=new TimeSpentReporter();
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }
    //to add a click through and type of click to be handled for the current video ad

    private void setupClickThrough(int item) {
        // isWebview equal to 0 means the click-through opens in an external browser when the panel
        // is dismissed; any other value preloads it into the in-app WebView.
        boolean isWebView=true;

        try {
            webViewLoaded =false;
           if(currentVideo.isWebview == 0) {
                isWebView = false;
            }
            else{
                isWebView =true;
            }

            // A blank or missing action name falls back to the "Swipe Up" label.
            if(currentVideo.actionName != null && !currentVideo.actionName.isEmpty()){
                nameText.setText(currentVideo.actionName.trim());
            }
            else {
                nameText.setText("Swipe Up");
            }

            // The WebView and its progress bar stay hidden until the panel expands or loading
            // finishes, so a previous ad's page is not shown for the new one.
            webView.setVisibility(View.GONE);
            webViewProgress.setVisibility(View.GONE);

            DebugLog.debug("isWebCheck", "init :" + Boolean.toString(isWebView));

            // Only a non-blank click-through URL enables the panel content; otherwise the bottom
            // bar is made invisible and the panel gets false.
            if (currentVideo.videoClickThrough !=null && !currentVideo.videoClickThrough.trim().isEmpty()) {

                DebugLog.debug(TAG, "url received :" + currentVideo.videoClickThrough);

                if ( currentVideo.isWebview == 0 ) {

                    webView.loadUrl(null);
                } else {

                    webView.loadUrl(currentVideo.videoClickThrough);
                    webViewProgress.setVisibility(View.VISIBLE);
                }

                slidingLayout.setFlagForExternalBrowser(isWebView);
            } else {

                slidingLayout.setFlagForExternalBrowser(false);
                bottomTypeBar.setVisibility(View.INVISIBLE);
            }
            // The choice is copied into a final local so the listener below keeps the mode of the
            // ad that installed it.
            final boolean webViewFlag = isWebView;
            slidingLayout.setOnWebViewDismissListener(new SlidingUpPanelLayout.WebViewDismissListener() {
                @Override
                public void onDismissInternalWebView() {
                    DebugLog.debug("isWebCheck", "onDismissInternalWebView :" + Boolean.toString(webViewFlag));
                    try {
                        // Opens the external browser only for a non-WebView ad with a URL, while
                        // the activity is not closing and no external open has happened since the
                        // last resume.
                        if (currentVideo.videoClickThrough !=null && !currentVideo.videoClickThrough.isEmpty() && webViewFlag == false && !closing && clickThroughPending){

                            openExternalUrl(currentVideo.videoClickThrough);
                            clickThroughPending = false;
                        }
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                }
            });


        } catch(Exception e) {

            e.printStackTrace();
        }
    }

    private FrameLayout layoutOverlay;
    //method to show/fade in the progressBar
    private void fadeInProgress(int duration) {
        // Shows the overlay whenever it exists, but fades the spinner in from transparent over the
        // given duration only for an uncached video; the spinner becomes visible as the fade
        // starts.
        final Animation alphaAnimation;

        try {

            if(layoutOverlay!=null){
                layoutOverlay.setVisibility(View.VISIBLE);

            }

            if(progressBar!=null && !videoCached){
                alphaAnimation = new AlphaAnimation(0, 1);
                alphaAnimation.setInterpolator(new AccelerateInterpolator());
                alphaAnimation.setDuration(duration);

                alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        progressBar.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });

                progressBar.startAnimation(alphaAnimation);
            }

        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    //method to read/process data sent intent extras
    private void readIntentExtras() {
        // Reads the ad list, the tile rectangle, the orientation and the start index. A missing
        // extras bundle raises an exception that is printed, leaving the empty initial list.
        Bundle extras;
        try {

            extras = getIntent().getExtras();
            videoList = (ArrayList<VideoData>) extras.getSerializable("VIDEO_AD_DATA");
            discoverTop = extras.getInt("com.elvivia.vastad.discover.top");
            discoverLeft = extras.getInt("com.elvivia.vastad.discover.left");
            discoverWidth = extras.getInt("com.elvivia.vastad.discover.width");
            discoverHeight = extras.getInt("com.elvivia.vastad.discover.height");
            orientation=extras.getInt("com.elvivia.vastad.discover.orientation");
            videoIndex = extras.getInt("index");
            if(videoList == null){
                // finish only schedules closing; onCreate still goes on to its later setup steps.
                finish();
            }

        } catch (Exception e) {

            e.printStackTrace();
        }
    }
    //method to initializeand bind view with layout
    private void bindViews() {

        DisplayMetrics displayMetrics;
         try {
             // Screen size in pixels sizes the scroll view and sliding panel and is the divisor
             // for the enter scale factors.
             displayMetrics=new DisplayMetrics();
             getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

             screenHeight=displayMetrics.heightPixels;
             screenWidth=displayMetrics.widthPixels;

             layoutOverlay = findViewById(R.id.layout_overlay);
             progressBar=findViewById(R.id.progressbar);
             pullBackLayout=findViewById(R.id.topLevelLayout);
             shadowLayout=findViewById(R.id.shadowLayout);
             dragView=findViewById(R.id.dragView);
             scrollView= findViewById(R.id.scrollView);
             bottomTypeBar=findViewById(R.id.bottom_type_bar);
             nameText = findViewById(R.id.name);
             webViewProgress = findViewById(R.id.webview_progress);
             videoPlayer = findViewById(R.id.video_player);
             // Registers this activity for player callbacks and tells the player to fill the
             // screen height.
             videoPlayer.setListener(this);
             videoPlayer.setFillScreen(true,screenHeight);
             // The system user agent string is sent with every tracking report.
             userAgent = System.getProperty("http.agent");
             pullBackLayout.setCallback(this);

         }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /*
    * method to prepare/initialize the web view for url click through
     */
    private void setupWebView() {
        try{
            // The scroll view is forced to the full screen size so the WebView inside it fills the
            // panel.
            scrollView.getLayoutParams().height = screenHeight;
            scrollView.getLayoutParams().width = screenWidth;
            webView = findViewById(R.id.webview);
            webView.setVerticalScrollBarEnabled(true);
            webView.setHorizontalScrollBarEnabled(true);
            webView.setWebChromeClient(new ProgressChromeClient());
            // Page scripts reach showToast through the name "Android", from API 17 on, where they
            // reach only the annotated methods.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                webView.addJavascriptInterface(new JavascriptBridge(this), "Android");
            }
            // Raises the WebView above its siblings in its parent.
            webView.bringToFront();

            WebSettings webSettings = webView.getSettings();
            // JavaScript and DOM storage are on for click-through pages, and below, media may
            // autoplay without a tap while local file access stays off.
            webSettings.setJavaScriptEnabled(true);
            webSettings.setDomStorageEnabled(true);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
                webSettings.setMediaPlaybackRequiresUserGesture(false);
            }
            webSettings.setDomStorageEnabled(true);
            webSettings.setDatabaseEnabled(true);
            webSettings.setDatabasePath(getApplicationContext()
                    .getFilesDir().getAbsolutePath() + "/databases");
            webSettings.setPluginState(WebSettings.PluginState.ON);
            webSettings.setAllowFileAccess(false);
            webSettings.setUseWideViewPort(true);
            webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
            webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);


            // Below API 21 the setter is looked up by reflection.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
            } else  {
                try  {
                    // Reflection reaches the same setter by name; any failure is logged and the
                    // WebView keeps its default mixed content handling.
                    Method method = WebSettings.class.getMethod("setMixedContentMode", int.class);

                    if (null == method) {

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
                    DebugLog.debug(TAG, "on error :"+error);
                    // Cancelling the request means a page with a certificate error is not shown.
                    handler.cancel();

                }
            });

        } catch(Exception e) {

            e.printStackTrace();
        }
    }
    //method to prepare the UI to collapse/expand the back pull view to show/hide webView content
    private void setupSlidingPanel() {
        // Panel state drives playback: expanding pauses the video and shows the click-through
        // page, collapsing resumes it, and other states hide the bottom bar.
        slidingLayout = findViewById(R.id.sliding_layout);
        slidingLayout.getLayoutParams().width = screenWidth;
        slidingLayout.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {}

            @Override
            public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
                DebugLog.info(TAG, "onPanelStateChanged " + newState);
                try {
                    if (newState != null && newState.equals(SlidingUpPanelLayout.PanelState.EXPANDED)) {

                        dragView.bringToFront();

                        // Only the first EXPANDED event of an expansion pauses the video and fires
                        // click tracking, so repeated events do not report twice.
                        if(panelExpanded == false) {

                            onInfoClicked();
                        }
                        collapsedOnce = false;
                        panelExpanded = true;
                        if (currentVideo.videoClickThrough !=null && !currentVideo.videoClickThrough.isEmpty()){


                            // A page already loaded by setupClickThrough or an earlier expansion
                            // is not loaded again.
                            if (!webViewLoaded) {
                                dragView.bringToFront();
                                DebugLog.debug(TAG, "webView url: " + currentVideo.videoClickThrough);

                                webView.loadUrl(currentVideo.videoClickThrough);

                            }
                            webView.setVisibility(View.VISIBLE);

                        }
                    } else if (newState != null && newState.equals(SlidingUpPanelLayout.PanelState.COLLAPSED)) {

                        panelExpanded = false;

                        // The bottom bar is shown again only when there is a click-through to
                        // open.
                        if(currentVideo.videoClickThrough == null || currentVideo.videoClickThrough.isEmpty()) {
                            bottomTypeBar.setVisibility(View.INVISIBLE);
                        } else {
                            bottomTypeBar.setVisibility(View.VISIBLE);
                        }
                        if (collapsedOnce == false) {

                            videoPlayer.resumeVideo();
                            videoPausedByInfo = false;

                        }
                    } else {

                        // Entering an intermediate state from collapsed marks the drag so the next
                        // COLLAPSED does not resume a video the panel never paused.
                        if(!panelExpanded){
                            collapsedOnce = true;
                        }


                        bottomTypeBar.setVisibility(View.GONE);

                    }
                } catch(Exception e) {

                    e.printStackTrace();
                }
            }
        });
    }

    //method to set the view source to be played
    private void setVideoSource() {

        // Needs loadVideo to have set videoSource. With caching on, the spinner shows on first
        // load or for an uncached video; a cached switch only flashes and fades the overlay.
        // Without caching the URL is parsed into a Uri first. Exceptions here are dropped
        // silently.
        try{

            videoPrepared = false;
            if(cacheSettings!=null && videoSource!=null && videoPlayer!=null){

                if(cacheSettings.isVideoCaching() && videoPlayer != null){

                    if(firstLoad || !videoCached) {
                        fadeInProgress(800);

                    } else {
                        fadeOutOverlayAfterShow();
                    }

                    videoPlayer.setVideoUrl(videoSource);

                } else {
                    DebugLog.debug(TAG, "caching disabled video uri setting");
                    Uri videoUri=Uri.parse(videoSource);
                    videoPlayer.setVideoUrl(videoUri);
                }

            }
        } catch(Exception e){

        }
    }
    //method to disable progress bar; fade it out
    private void fadeOutProgress() {
        // Hides the spinner at once, then fades the overlay from opaque to transparent over 1000
        // ms and marks it invisible at the end.
        final Animation alphaAnimation;
        try {

            if(progressBar!=null){

                progressBar.setVisibility(View.INVISIBLE);
            }

            if (layoutOverlay != null) {
                alphaAnimation = new AlphaAnimation(1, 0);

                alphaAnimation.setInterpolator(new AccelerateInterpolator());
                alphaAnimation.setDuration(1000);

                alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {}

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        layoutOverlay.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {}
                });

                layoutOverlay.startAnimation(alphaAnimation);
            }

        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    private void fadeOutOverlayAfterShow() {
        // Makes the overlay visible as the fade starts and invisible when the 1000 ms fade ends,
        // giving a short cover while a cached ad starts.
        final Animation alphaAnimation;

        try {
            if (layoutOverlay != null) {
                alphaAnimation = new AlphaAnimation(1, 0);
                alphaAnimation.setInterpolator(new AccelerateInterpolator());
                alphaAnimation.setDuration(1000);

                alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        layoutOverlay.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        layoutOverlay.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {}
                });


                layoutOverlay.startAnimation(alphaAnimation);
            }

        } catch (Exception e) {

        }
    }

    //method to process impression for view ads as received from vast xml
    private void processImpressions() {
        DebugLog.debug(TAG, "entered processImpressions");
        // Guards against onReady firing impressions more than once for the same load.
        if (!impressionsFired) {

            fireUrls(currentVideo.impressionEvents);
            impressionsFired = true;
        }
    }

    private void onInfoClicked() {
        DebugLog.debug(TAG, "entered infoClicked:");
        // Pauses only a playing video, so the flag is not set for an ad that was already paused;
        // click tracking fires either way.
        if (videoPlayer != null) {
            if (videoPlayer.isPlaying()) {
                videoPlayer.pauseVideo();
                videoPausedByInfo = true;
            }

            processClickThroughEvent();
        }

    }

    private void processClickThroughEvent() {
        // Fires the click tracking URLs; it runs both on panel expansion and before an external
        // open.
        DebugLog.debug(TAG, "entered processClickThroughEvent:");
        String clickThroughUrl = currentVideo.videoClickThrough;
        DebugLog.debug(TAG, "clickThrough url: " + clickThroughUrl);
        fireUrls(currentVideo.videoClickTracking);
    }

    private void playNextVideo(){

        try{
            // Stops the playing ad, advances, and wraps to the first ad past the end: with three
            // ads, index 2 becomes 3, which exceeds 2, so it resets to 0.
            if (videoPlayer!=null && videoPlayer.isPlaying()) {
                videoPlayer.stopVideo(true);

            }

            videoIndex = videoIndex + 1;

            DebugLog.debug(TAG, "video Index :"+videoIndex);

            int responseIndex;
            if(videoIndex <= videoList.size()-1) {
                loadVideo(videoIndex);
                setVideoSource();
                responseIndex=videoIndex;
            } else {
               videoIndex=0;
               loadVideo(videoIndex);
               setVideoSource();
                responseIndex=videoIndex;
            }

            setupClickThrough(responseIndex);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    private void playPreviousVideo(){

        try{
            // At index 0 nothing happens; there is no wrap to the last ad.
            if(videoIndex >= 1) {

                videoIndex--;
                DebugLog.debug(TAG, "video Index :"+videoIndex);

                if (videoPlayer!=null && videoPlayer.isPlaying()) {
                    videoPlayer.stopVideo(true);

                }

                loadVideo(videoIndex);
                setVideoSource();

                setupClickThrough(videoIndex);

            }

        }catch(Exception e){
            e.printStackTrace();
        }
    }
    //to release all views used by the activity
    private void releaseViews(){
        // Drops view references and empties the two containers once the exit animation has ended.
        try{
        tipDialog=null;
        bottomTypeBar=null;
        pullBackLayout.removeAllViews();
        dragView.removeAllViews();}
        catch(Exception e) {
            e.printStackTrace();
        }
    }
    //to release and clean up the webview
    private void releaseWebView(){
        // Hides the progress bar and bottom bar, clears the WebView state, then detaches it from
        // its parent before destroy and drops the reference.
        try{
        if(webViewProgress!=null){
            webViewProgress.setVisibility(View.GONE);
            webViewProgress=null;

        }

        if(bottomTypeBar!=null){
            bottomTypeBar.setVisibility(View.INVISIBLE);

        }

        if(webView !=null){

            webView.removeJavascriptInterface("");
            webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
            webView.setWebChromeClient(null);
            webView.clearFocus();
            webView.removeAllViews();
            webView.destroyDrawingCache();
            webView.clearHistory();
            ((ViewGroup)webView.getParent()).removeView(webView);
            webView.destroy();
            webView=null;
        }
        }catch(Exception e){
            e.printStackTrace();
        }
    }
    //to show the tip dialog
    private void showTipDialog(){
        // Shows a full-screen tip dialog sized to the screen height. Tapping done clears the tip
        // preference, so onReady stops scheduling it on later launches.
        try{
            tipDialog= new Dialog(context,R.style.TitleDialog);
            View view = getLayoutInflater().inflate(R.layout.tip_layout,null);

            if(view!=null) {

                ImageView background = view.findViewById(R.id.iv_tip);
                background.getLayoutParams().height = screenHeight;

                TextView done = view.findViewById(R.id.tv_tip_done);
                done.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {


                                tipDialog.dismiss();
                                cacheSettings.setTip(false);
                                tipShown = false;
                            }
                        }
                );
            }
            tipDialog.getWindow().setGravity(Gravity.FILL);
            tipDialog.setCancelable(true);
            tipDialog.setCanceledOnTouchOutside(true);

            tipDialog.setContentView(view);
            tipDialog.show();

        }
        catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onFailure() {
        // On a playback error the same index is reloaded and restarted, which also resets the
        // impression flag.
        DebugLog.error(TAG, "entered onError -- (MediaPlayer callback)");
        loadVideo(videoIndex);
        fadeInProgress(800);
        setVideoSource();
        setupClickThrough(videoIndex);
    }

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
    public void onPullDismiss(int top) {

        // The reported top is kept so onBackPressed can place the overlay where the pull left it.
        overlayTop = top;

        onBackPressed();
    }

    @Override
    public void onSwipeUp() {
        playNextVideo();
    }

    @Override
    public void onSwipeDown() {
        playPreviousVideo();
    }


    @Override
    public void finish() {

        super.finish();
        // A zero transition suppresses the system window animation, since animateBackToOrigin
        // already shrinks the overlay.
        overridePendingTransition(0, 0);
    }

    @Override
    public void onFinished() {
        // Advances and wraps exactly like playNextVideo, but without stopping the player, which
        // has already finished.
        DebugLog.debug(TAG, "entered onCOMPLETION -- (MediaPlayer callback)");
        try {
            videoIndex = videoIndex + 1;
            int responseIndex;

            if(videoIndex <= videoList.size()-1) {
                loadVideo(videoIndex);
                setVideoSource();
                responseIndex = videoIndex;
            } else {
                videoIndex=0;
                loadVideo(videoIndex);
                setVideoSource();
                responseIndex=videoIndex;
            }

            setupClickThrough(responseIndex);
        } catch (Exception e) {

            e.printStackTrace();

        }
    }


    @Override
    public void onReady() {
        DebugLog.debug(TAG, "entered onPrepared called --(MediaPlayer callback) ....about to play");
        // Playback starts only when the panel is collapsed; otherwise the ad stays prepared until
        // collapsing calls resumeVideo, and videoPrepared stays false.
        if(shadowLayout!=null) {
            shadowLayout.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.tva_textColorPrimary));
        }
        if (panelExpanded == false) {
            videoPlayer.playVideo();
            videoPrepared = true;
            videoPausedByInfo = false;

        }

        videoPlayer.setVisibility(View.VISIBLE);
        processImpressions();

        // The bar is visible for an ad with a click-through while collapsed, gone while expanded,
        // and invisible otherwise.
        if(currentVideo.videoClickThrough != null && !currentVideo.videoClickThrough.trim().isEmpty() && !panelExpanded){
            bottomTypeBar.setVisibility(View.VISIBLE);
        } else {

            bottomTypeBar.setVisibility(panelExpanded? View.GONE : View.INVISIBLE);
        }
        // The spinner fades out on the first ready ad and on any uncached ad; firstLoad is cleared
        // so later cached ads skip the spinner.
        if(firstLoad){
            fadeOutProgress();
            firstLoad=false;
        }
        if(!videoCached){
            fadeOutProgress();
        }

        // The tip is scheduled 1000 ms after the first ready ad, and tipShown keeps it from being
        // scheduled again in this activity.
        if(cacheSettings.isTip() && !tipShown){
            handler=new Handler();


            Runnable showTipRunnable = new Runnable() {
                @Override
                public void run() {
                    showTipDialog();
                    tipShown = true;
                }
            };
            handler.postDelayed(showTipRunnable,1000);
        }
    }



    /**
     * Mirrors page load progress into the panel progress bar; at 100 it reveals the WebView and
     * marks the page loaded.
     */
    private class ProgressChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {

            super.onProgressChanged(view,newProgress);

            webViewProgress.setProgress(newProgress);

            if(newProgress == 100) {
                webView.setVisibility(View.VISIBLE);
                webViewLoaded = true;
                webViewProgress.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Static so it does not hold the activity through an inner class reference; it keeps the
     * context it is given only to show toasts.
     */
    private static class JavascriptBridge {

        Context context;


        JavascriptBridge(Context context) {

            this.context=context;
        }


        /**
         * Only this annotated method is reachable from page scripts on API 17 and above.
         */
        @JavascriptInterface
        public void showToast(String message) {

            Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    public void animateBackToOrigin( Runnable endAction ) {

        boolean orientationDiff = false;

        // If the device turned since launch, the tile rectangle no longer matches, so the overlay
        // shrinks about its center without translation and fades out fully.
        if(getResources().getConfiguration().orientation!=orientation) {

            orientationDiff = true;

            layoutOverlay.setPivotX(layoutOverlay.getWidth()/2);
            layoutOverlay.setPivotY(layoutOverlay.getHeight()/2);

            translationX = 0;
            translationY = 0;

        }

        // withEndAction exists from API 16; below that the end action runs at once instead of
        // after the 500 ms animation.
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN ) {
            layoutOverlay.animate()
                    .setDuration(1000/2)
                    .scaleX(scaleX)
                    .scaleY(scaleY)
                    .translationX(translationX)
                    .translationY(translationY)
                    .withEndAction(endAction);
        } else {
            layoutOverlay.animate()
                    .setDuration(1000/2)
                    .scaleX(scaleX)
                    .scaleY(scaleY)
                    .translationX(translationX)
                    .translationY(translationY);
            endAction.run();

        }

        if(orientationDiff) {
            layoutOverlay.animate()
                    .alpha(0);
        }

        if(layoutOverlay!=null){
            final Animation alphaAnimation;

            // In parallel, the overlay fades from full to half opacity over 500 ms and is set gone
            // when the fade ends.
            alphaAnimation = new AlphaAnimation(1, 0.5f);
            alphaAnimation.setInterpolator(new AccelerateInterpolator());
            alphaAnimation.setDuration(1000/2);

            alphaAnimation.setAnimationListener(new Animation.AnimationListener(){

                @Override
                public void onAnimationStart(Animation animation) {
                    layoutOverlay.setBackgroundColor(ContextCompat.getColor(getApplicationContext(),R.color.tva_textColorPrimary));
                }


                @Override
                public void onAnimationEnd(Animation animation) {

                    layoutOverlay.setVisibility(View.GONE);

                }


                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            layoutOverlay.startAnimation(alphaAnimation);


        }

    }

    public void openExternalUrl(String source)  {

        Intent intent;
        Uri uri= null;

        try {

            DebugLog.debug(TAG,"url "+source);

            // A null or empty URL does nothing. Otherwise click tracking fires before the browser
            // opens, and a failure such as no app handling the intent is printed.
            if(source !=null && !source.isEmpty() ) {

                uri= Uri.parse(source);
                processClickThroughEvent();
                intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK);

                startActivity(intent);

            }
        } catch (Exception e) {

            e.printStackTrace();
        }
    }


    @Override
    protected void attachBaseContext(Context newBase) {

        // The base context is built from the application context, wrapped by AudioContextWrapper,
        // rather than from newBase itself.
        super.attachBaseContext(AudioContextWrapper.wrap(newBase.getApplicationContext()));
    }

    public void startEnterAnimation() {
        long duration = (long) (300 * DiscoverActivity.scale);

        // With the pivot at the top-left corner, the starting scale and translation place the
        // overlay exactly over the tile before it grows.
        layoutOverlay.setPivotX(0);
        layoutOverlay.setPivotY(0);
        layoutOverlay.setScaleX(scaleX);
        layoutOverlay.setScaleY(scaleY);
        layoutOverlay.setTranslationX(translationX);
        layoutOverlay.setTranslationY(translationY);

        layoutOverlay.animate()
                .setDuration(duration)
                .scaleX(1)
                .scaleY(1)
                .translationX(1)
                .translationY(1)
                .setInterpolator(decelerateInterpolator)
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {

                        // When the enter animation ends, a spinner fades in over 500 ms if the
                        // current ad is not in the proxy cache, and the player becomes visible.
                        if (videoList != null && currentVideo != null &&  currentVideo.videoUrl != null && !VideoAdController.getProxyCache().isCached(currentVideo.videoUrl)) {

                            fadeInProgress(500);

                        }

                        if( videoPlayer != null ){

                                videoPlayer.setVisibility(View.VISIBLE);
                        }

                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });

        if(layoutOverlay!=null){
            final Animation alphaAnimation;

            // Runs alongside the scale animation, raising overlay opacity from 0.6 to 1 over 500
            // ms.
            alphaAnimation = new AlphaAnimation(0.6f, 1);
            alphaAnimation.setInterpolator(new AccelerateInterpolator());
            alphaAnimation.setDuration(500);

            alphaAnimation.setAnimationListener(new Animation.AnimationListener(){

                @Override
                public void onAnimationStart(Animation animation) {
                    layoutOverlay.setBackgroundColor(ContextCompat.getColor(getApplicationContext(),R.color.tva_textColorPrimary));
                }

                @Override
                public void onAnimationEnd(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            layoutOverlay.startAnimation(alphaAnimation);

        }

    }

    @Override
    public void onBackPressed() {
        DebugLog.debug("myLog", "onBackpressed");

        // With the panel open, back only collapses it; the activity stays.
        if (panelExpanded) {

            slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);

        } else {

            try {
                if (shadowLayout != null) {
                    shadowLayout.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.tva_transparent));
                }
                // Teardown order matters: mark closing, stop and clean the player, show the
                // overlay at the pulled top, release the WebView, then animate and finish only
                // when the animation ends.
                closing = true;
                if (videoPlayer != null) {
                    videoPlayer.setVisibility(View.GONE);

                    // stopVideo receives true only for an ad that actually started playing.
                    if (videoPrepared == true) {

                        videoPlayer.stopVideo(true);

                    } else {

                        videoPlayer.stopVideo(false);
                    }

                    videoPlayer.cleanUpMediaPlayer();
                }

                layoutOverlay.setVisibility(View.VISIBLE);
                layoutOverlay.setTop(overlayTop);
                releaseWebView();

                animateBackToOrigin(new Runnable() {
                    @Override
                    public void run() {
                        releaseViews();
                        finish();
                    }
                });
            } catch (Exception e) {

                e.printStackTrace();
            }
        }
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Each setup step reads fields set by the ones before it, so the order below must be kept.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ad_view);
        context=this;

        cacheSettings=new AppPreferences(this.getApplicationContext());

        readIntentExtras();
        bindViews();
        loadVideo(videoIndex);
        setVideoSource();
        setupWebView();
        setupSlidingPanel();
        setupClickThrough(videoIndex);

        try{
            // Only a fresh start runs the enter animation; a recreated activity skips it and keeps
            // zero scale and translation.
            if (savedInstanceState == null) {
                layoutOverlay.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        // Screen position is only known after layout, so the listener removes
                        // itself and computes once before the first draw; for example a tile at
                        // left 40 over an overlay at x 0 gives translationX 40, and a 480 px tall
                        // tile on a 1920 px screen gives scaleY 0.25.
                        layoutOverlay.getViewTreeObserver().removeOnPreDrawListener(this);

                        int locationOnScreen[] = new int[2];

                        layoutOverlay.getLocationOnScreen(locationOnScreen);

                        translationX=discoverLeft - locationOnScreen[0];

                        translationY=discoverTop  - locationOnScreen[1];

                        scaleX=(float) discoverWidth / screenWidth;
                        scaleY=(float) discoverHeight / screenHeight;

                        startEnterAnimation();

                        return true;
                    }
                });

            }
            if(Build.VERSION.SDK_INT>Build.VERSION_CODES.GINGERBREAD){
                // Permits every thread policy operation, including disk and network access, on the
                // main thread.
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                StrictMode.setThreadPolicy(policy);
            }
        } catch(Exception e){

            e.printStackTrace();
        }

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


        // Pauses only when not already paused by the panel, and sets both flags so onResume can
        // resume it later.
        if(videoPlayer != null && videoPausedByInfo == false) {
            DebugLog.debug("onPause", "called");

            videoPlayer.pauseVideo();
            pausedByLifecycle = true;
            videoPausedByInfo = true;
        }

    }


    @Override
    protected void onRestart() {
        DebugLog.debug(TAG, "entered on onRestart");
        // Sets the source again before the activity restarts, which also clears videoPrepared
        // until the next onReady.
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
        try{
            DebugLog.debug(TAG, "entered on onResume");
            super.onResume();
            //Flags when the activity is resumed after returning from the web page opened through the click through url from the home screen
            clickThroughPending = true;

            // Resumes only a video paused by onPause and only while the panel is collapsed; an
            // expanded panel keeps it paused.
            if(pausedByLifecycle == true && panelExpanded == false) {

                videoPlayer.resumeVideo();
                videoPausedByInfo = false;

            }
        }catch(Exception e){
            e.printStackTrace();
        }


    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        DebugLog.debug(TAG, "entered onSaveInstanceState ");
        super.onSaveInstanceState(savedInstanceState);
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
}
