/*
 * Shows the SDK's video ads in a LinearLayout filled from video_ad_view_layout and styled by
 * AdView XML attributes read at construction. setAdViewLayout picks one of four presentations and
 * builds its helper: a grid or carousel in one RecyclerView, a VideoBannerView, or a
 * VideoFeedController. loadAds, called afterwards, passes the video list to that helper. Taps on
 * grid or carousel items open AdViewActivity and fire the ad unit URL at most once per attachment.
 * Attach, detach, focus and scroll events drive the video banner, starting it when fully on screen
 * and pausing it when it leaves view.
 */
package com.elvivia.tva.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.interfaces.AnalyticsListener;
import com.androidnetworking.common.Priority;
import com.androidnetworking.interfaces.OkHttpResponseListener;
import com.androidnetworking.error.ANError;
import com.elvivia.tva.R;
import com.elvivia.tva.activities.AdViewActivity;
import com.elvivia.tva.adapter.DiscoverAdapter;
import com.elvivia.tva.adapter.LinearAdapter;
import com.elvivia.tva.banner.VideoBannerView;
import com.elvivia.tva.banner.VideoFeedController;
import com.elvivia.tva.custom_widgets.BouncingDotsDrawable;
import com.elvivia.tva.custom_widgets.ElviviaLoadingIndicatorView;
import com.elvivia.tva.utils.DebugLog;
import com.elvivia.tva.utils.DeviceUtils;
import com.elvivia.tva.utils.NetworkUtils;
import com.elvivia.tva.vast.VideoData;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

/**
 * Acts as its own scroll listener and as the item-click listener for both RecyclerView adapters.
 * The scroll listener is registered only while the view is attached to a window.
 */
public class AdView extends LinearLayout implements  ViewTreeObserver.OnScrollChangedListener,
        DiscoverAdapter.OnItemClickListener, LinearAdapter.OnItemClickListener {
    /**
     * Lets the next item tap fire the ad unit URL. A firing tap clears it and detaching from the
     * window sets it again, so the URL fires at most once per attachment unless this public field
     * is set from outside.
     */
    public boolean autoFireEnabled = true;
    /**
     * Weakly holds the application context, which is used for network checks, resources and
     * starting the activity.
     */
    private WeakReference<Context> contextRef;
    /**
     * Strongly holds the context passed to the constructor, which may be an Activity, whereas the
     * view itself is built on the application context.
     */
    private Context context;
    private Activity hostActivity;
    /**
     * Set only when the constructor context is an AppCompatActivity; otherwise it stays null.
     */
    private AppCompatActivity appCompatActivity;
    private String adUnitUrl;
    private TypedArray styledAttributes;
    private int screenWidth;
    private int screenHeight;
    private boolean firstLayoutPending = true;
    /**
     * contentInitialized and contentPaused together track the video banner for onScrollChanged.
     * Both become true when the banner is started on screen, and both reset when it is paused or
     * the view detaches.
     */
    private boolean contentInitialized = false;
    private boolean contentPaused = false;
    public enum AdViewLayout {
        DISCOVER_WALL,
        CAROUSEL,
        VIDEO_FEED,
        CONTENT_FEED
    }

    /**
     * Styling read from XML attributes in init. Without attributes these keep their Java defaults
     * (false and 0). setAdViewLayout passes them to VideoBannerView.
     */
    private boolean displayHeader;
    private boolean displayFooter;
    private boolean showActionButton;
    private boolean videoAutoPlay;
    private boolean tapToFullscreen;
    private int headerTextSize;
    private int footerTextSize;
    private int headerTextColor;
    private int footerTextColor;

    private Typeface font;

    /**
     * Set by loadAds and used by onItemClick to report poor connectivity.
     */
    private MessageCallback messageCallback;
    /**
     * Receives user-facing text, such as the connectivity warning raised in onItemClick.
     */
    public interface MessageCallback {
        void onMessage(String message);
    }

    private AdViewLayout layout;
    private RecyclerView adsRecyclerView;
    private VideoBannerView videoFeedView;
    private VideoFeedController contentFeedView;
    private ElviviaLoadingIndicatorView loadingIndicator;
    private TextView errorMessageView;
    private ImageView wifiIcon;

    /**
     * adsContainer and adsRecyclerView both resolve to R.id.rvAds. The first is used to change
     * visibility, the second to set the adapter and layout manager.
     */
    private View adsContainer;
    private View contentFeedContainer;
    private View videoFeedRoot;

    private RecyclerView.LayoutManager layoutManager;
    private DiscoverAdapter discoverWallAdapter;
    private LinearAdapter carouselAdapter;

    /**
     * Declared as an ArrayList so the whole list can go into the Bundle with putSerializable.
     * loadAds refills it from the adapter for the grid and carousel layouts.
     */
    private ArrayList<VideoData> videoAds = new ArrayList<>();

    /**
     * Each constructor passes the application context to the superclass but gives the original
     * context to init. As a result getContext() returns the application context, while the context
     * field may hold the Activity.
     */
    public AdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context.getApplicationContext(), attrs, defStyleAttr);
        init(context, attrs);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context.getApplicationContext(), attrs);
        init(context, attrs);
    }

    public AdView(Context context) {
        super(context.getApplicationContext());
        init(context, null);
    }

    private void init(Context context, AttributeSet attrs){
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Static View.inflate with this view as root adds the layout's children directly to it.
        inflate(context, R.layout.video_ad_view_layout, this);

        if(attrs != null) {
            styledAttributes = context
                    .obtainStyledAttributes(attrs, R.styleable.AdView);
        }

        this.context = context;
        if (context instanceof AppCompatActivity){
            appCompatActivity = (AppCompatActivity) context;
        }

        if (context instanceof Activity){
            hostActivity = (Activity) context;
        }

        contextRef = new WeakReference<>(context.getApplicationContext());


        // Every styled value is read before recycle() below, because a recycled TypedArray must
        // not be used again. The size defaults 15 and 12 are raw pixels, not sp, since
        // getDimensionPixelSize returns its default unchanged.
        if(styledAttributes != null) {
            displayHeader = styledAttributes
                    .getBoolean(R.styleable.AdView_displayHeader, false);
            displayFooter = styledAttributes
                    .getBoolean(R.styleable.AdView_displayFooter, false);
            showActionButton = styledAttributes
                    .getBoolean(R.styleable.AdView_showActionButton, false);
            videoAutoPlay = styledAttributes
                    .getBoolean(R.styleable.AdView_videoAutoPlay, false);
            tapToFullscreen = styledAttributes
                    .getBoolean(R.styleable.AdView_tapToFullscreen, false);
            headerTextSize = styledAttributes
                    .getDimensionPixelSize(R.styleable.AdView_headerTextSize, 15);
            footerTextSize = styledAttributes
                    .getDimensionPixelSize(R.styleable.AdView_footerTextSize, 12);
            headerTextColor = styledAttributes
                    .getColor(R.styleable.AdView_headerTextColor, ContextCompat.getColor(context, R.color.tva_textColorPrimary));
            footerTextColor = styledAttributes
                    .getColor(R.styleable.AdView_footerTextColor, ContextCompat.getColor(context, R.color.tva_textColorPrimary));

            String fontPath = styledAttributes
                    .getString(R.styleable.AdView_textFont);

            styledAttributes.recycle();

            // A font that cannot be loaded from assets is only logged; font then stays null and is
            // passed as is to applyTypeface.
            if (fontPath != null) {
                try {
                    font = Typeface.createFromAsset(context.getAssets(), fontPath);
                } catch (Exception e) {
                    DebugLog.error("AdView", e.getMessage());
                }
            }
        }

        // The guard leaves both dimensions at 0 if the result is null or has fewer than two
        // entries.
        int[] screeDim = DeviceUtils.getScreenSize(getContext());
        if (screeDim != null && screeDim.length > 1){
            screenWidth = screeDim[0];
            screenHeight = screeDim[1];
        }

        adsContainer = findViewById(R.id.rvAds);
        contentFeedContainer = findViewById(R.id.viewpager_content_feed);
        videoFeedRoot = findViewById(R.id.video_feed_root);
        errorMessageView = findViewById(R.id.tv_error_msg);
        wifiIcon = findViewById(R.id.icon_wifi);
        loadingIndicator = findViewById(R.id.loading_indicator);
        // override default values
        loadingIndicator.setIndicator(new BouncingDotsDrawable());
        // The dots take the header text colour resolved above, which is 0 when no XML attributes
        // were given.
        loadingIndicator.setIndicatorColor(headerTextColor);

        adsRecyclerView = findViewById(R.id.rvAds);
    }

    /**
     * Shows the no-connection text and the wifi icon but leaves the ad containers as they are,
     * unlike setErrorMessage.
     */
    public void showConnectionError(){
        loadingIndicator.setVisibility(View.GONE);
        errorMessageView.setText("Poor or No Internet Connection \n We are unable to load videos");
        errorMessageView.setVisibility(VISIBLE);
        wifiIcon.setVisibility(VISIBLE);
    }

    @Override
    public void onItemClick(int position, View v) {
        // Both checks use the application context. A tap opens the player only when the connection
        // is present and fast; otherwise the message callback and a dialog report the problem.
        if(NetworkUtils.isConnected(contextRef.get()) && NetworkUtils.isConnectionFast(contextRef.get())) {
            // Collects the tapped view's on-screen position and size, passed to the activity along
            // with the orientation and the tapped index.
            int[] location = new int[2];
            v.getLocationOnScreen(location);

            int orientation = getResources().getConfiguration().orientation;

            Intent intent = new Intent(contextRef.get(), AdViewActivity.class);
            // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from the
            // application context rather than from an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Bundle args = new Bundle();
            // The whole list is sent, not only the tapped item; the index entry identifies which
            // one was tapped.
            args.putSerializable("VIDEO_AD_DATA", videoAds);
            args.putInt("com.elvivia.vastad.discover.orientation", orientation);
            args.putInt("com.elvivia.vastad.discover.left", location[0]);
            args.putInt("com.elvivia.vastad.discover.top", location[1]);
            args.putInt("com.elvivia.vastad.discover.width", v.getWidth());
            args.putInt("com.elvivia.vastad.discover.height", v.getHeight());
            args.putInt("index", position);
            intent.putExtras(args);

            contextRef.get().startActivity(intent);

            // The ad unit URL fires only after the activity is launched, and only if setAdUnitUrl
            // supplied a URL. The system http.agent property supplies the User-Agent header.
            if(autoFireEnabled && adUnitUrl != null){
                String userAgent = System.getProperty("http.agent");
                fireAdUnitUrl(adUnitUrl, userAgent);
                autoFireEnabled = false;
            }
        }
        else{
            if(messageCallback != null){
                messageCallback.onMessage("Poor or limited internet connectivity, check network connection");
            }
            showNoInternetDialog();
        }
    }

    /**
     * Sends a GET to the ad unit URL and only logs the outcome; nothing is retried or reported to
     * callers.
     */
    public void fireAdUnitUrl(String unitUrl, String userAgent){
        DebugLog.debug("AdView", "firing ad unit url");
        AndroidNetworking.get(unitUrl)
                .setTag("AdView")
                .setPriority(Priority.HIGH)
                .addHeaders("User-Agent", userAgent)
                .build()
                .setAnalyticsListener(new AnalyticsListener() {
                    @Override
                    public void onReceived(long timeTakenInMillis, long bytesSent,
                                                   long bytesReceived, boolean isFromCache) {
                        DebugLog.debug("AdView", " timeTakenInMillis : " + timeTakenInMillis);
                        DebugLog.debug("AdView", " bytesSent : " + bytesSent);
                        DebugLog.debug("AdView", " bytesReceived : " + bytesReceived);
                        DebugLog.debug("AdView", " isFromCache : " + isFromCache);
                    }
                }).getAsOkHttpResponse(new OkHttpResponseListener() {
            @Override
            public void onResponse(Response response) {
                DebugLog.debug("AdView", response.toString());
            }

            @Override
            public void onError(ANError anError) {
                if (anError.getErrorCode() != 0) {
                    // received error from server
                    // error.getErrorCode() - the error code from server
                    // error.getErrorBody() - the error body from server
                    // error.getErrorDetail() - just an error detail
                    DebugLog.debug("AdView", "onError errorCode : " + anError.getErrorCode());
                    DebugLog.debug("AdView", "onError errorBody : " + anError.getErrorBody());
                    DebugLog.debug("AdView", "onError errorDetail : " + anError.getErrorDetail());
                } else {
                    DebugLog.debug("AdView", "onError errorDetail : " + anError.getErrorDetail());
                }
            }
        });
    }

    /**
     * Hides the loading and error views, then hands the list to the presentation chosen by
     * setAdViewLayout. With no layout set, only the views are hidden and the list is dropped. Each
     * call builds a fresh adapter for the grid or carousel.
     */
    public void loadAds(List<VideoData> elviviaVideos, final MessageCallback messageCallback){
        this.messageCallback = messageCallback;
        loadingIndicator.setVisibility(View.GONE);
        errorMessageView.setVisibility(GONE);
        if(layout != null) {
            switch (layout) {
                case DISCOVER_WALL:
                    discoverWallAdapter = new DiscoverAdapter(elviviaVideos, getContext());
                    adsRecyclerView.setAdapter(discoverWallAdapter);
                    discoverWallAdapter.setOnItemClickListener(AdView.this);
                    discoverWallAdapter.notifyDataSetChanged();
                    // Copied from the adapter rather than from elviviaVideos, so the intent carries
                    // what the adapter holds.
                    videoAds.clear();
                    videoAds.addAll(discoverWallAdapter.getVideos());
                    break;
                case CAROUSEL:
                    carouselAdapter = new LinearAdapter(elviviaVideos, getContext());
                    adsRecyclerView.setAdapter(carouselAdapter);
                    carouselAdapter.setOnItemClickListener(AdView.this);
                    carouselAdapter.notifyDataSetChanged();
                    videoAds.clear();
                    videoAds.addAll(carouselAdapter.getVideos());
                    break;
                // For the banner the order is setAds, then loadAd, bindAdValues and
                // initVideoPlayer, the same sequence onAttachedToWindow repeats after a detach.
                case VIDEO_FEED:
                    if (videoFeedView != null){
                        videoFeedView.setAds(elviviaVideos, adUnitUrl);
                        videoFeedView.loadAd();
                        videoFeedView.bindAdValues();
                        videoFeedView.initVideoPlayer();
                    }
                    break;
                // The content feed only receives the list. videoAds is not updated for this layout
                // or for the banner, so it keeps whatever a grid or carousel last stored.
                case CONTENT_FEED:
                    if (contentFeedView != null){
                        contentFeedView.setVideos(elviviaVideos);
                    }
                    break;
            }
        }
    }

    /**
     * showLoading and hideLoading toggle only the indicator. hideLoading uses INVISIBLE, so the
     * indicator keeps its space, whereas loadAds and the error paths use GONE.
     */
    public void showLoading(){
        loadingIndicator.setVisibility(VISIBLE);
    }

    public void hideLoading(){
        loadingIndicator.setVisibility(INVISIBLE);
    }

    /**
     * Builds the dialog on the context field, which holds the constructor's context rather than
     * the application context held by the view, since a dialog window needs an Activity. Any
     * failure to inflate, build or show the dialog is swallowed.
     */
    public void showNoInternetDialog(){
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);

            LayoutInflater inflater = (LayoutInflater) context.getSystemService
                    (Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.no_internet_dialog_layout, null);

            builder.setView(view);

            builder.setCancelable(true);
            builder.setPositiveButton("DISMISS", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });

            AlertDialog dialog = builder.create();
            dialog.show();
        }
        catch (Exception e){}
    }

    /**
     * Registers the scroll listener for as long as the view is attached. For the banner, a
     * reattachment after a detach reloads and restarts it before attachToWindow. The first
     * attachment skips the reload because wasDetached starts false.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        DebugLog.debug("AdView", "onAttachedToWindow");
        ViewTreeObserver observer = getViewTreeObserver();
        if (observer != null) {
            observer.addOnScrollChangedListener(this);
        }


        if (layout != null) {
            switch (layout) {
                case VIDEO_FEED:
                    if(wasDetached && videoFeedView != null){
                        videoFeedView.loadAd();
                        videoFeedView.bindAdValues();
                        videoFeedView.initVideoPlayer();
                    }
                    if(videoFeedView != null){
                        videoFeedView.attachToWindow();
                    }
                    break;
                case CONTENT_FEED:
                    if(contentFeedView != null){

                    }
                    break;
            }
        }

        // Cleared last, so the reload above runs only on the first attachment after each detach.
        wasDetached = false;
    }

    /**
     * True from a detach until the next attach completes.
     */
    private boolean wasDetached = false;

    /**
     * Re-arms auto-fire, marks the view as detached and removes the scroll listener added in
     * onAttachedToWindow, so a detached view gets no scroll callbacks.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        DebugLog.debug("AdView", "onDetachedFromWindow");

        autoFireEnabled = true;
        wasDetached = true;

        ViewTreeObserver observer = getViewTreeObserver();
        if (observer != null) {
            observer.removeOnScrollChangedListener(this);
        }


        if (layout != null) {
            switch (layout) {
                case VIDEO_FEED:
                    if (videoFeedView != null) {
                        videoFeedView.detachFromWindow();
                        // Resetting both flags makes the next fully visible scroll position start
                        // the player again.
                        contentInitialized = false;
                        contentPaused = false;
                    }
                    break;
                case CONTENT_FEED:
                    if(contentFeedView != null){

                    }
                    break;
            }
        }
    }

    /**
     * Repeats the view lookups from init when the AdView is inflated from XML, so the references
     * point to the children present once inflation finishes.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        adsContainer = findViewById(R.id.rvAds);
        contentFeedContainer = findViewById(R.id.viewpager_content_feed);
        videoFeedRoot = findViewById(R.id.video_feed_root);

        errorMessageView = findViewById(R.id.tv_error_msg);
        wifiIcon = findViewById(R.id.icon_wifi);
        loadingIndicator = findViewById(R.id.loading_indicator);
        // override default values
        loadingIndicator.setIndicator(new BouncingDotsDrawable());

        adsRecyclerView = findViewById(R.id.rvAds);
    }

    /**
     * Runs on every scroll in the window's view tree but acts only when a video banner exists. The
     * banner counts as in view when the visible part of its root is at least the AdView's height
     * minus 2 pixels. For a 600 px view, a visible height of 598 counts and 597 does not.
     */
    @Override
    public void onScrollChanged() {
        if (videoFeedView != null) {
            Rect rect = new Rect();
            int height = getHeight() - 2;

            boolean inView = videoFeedRoot.getGlobalVisibleRect(rect) && rect.height() >= height;
            if (inView){
                // Starts the player once per visibility period. Setting contentPaused to true
                // marks the banner as running, so leaving view will trigger a pause.
                if (!contentInitialized){
                    DebugLog.debug("AdView", "content initialized");
                    videoFeedView.initVideoPlayer();
                    contentInitialized = true;
                    contentPaused = true;
                }
            }
            else if (contentPaused){
                DebugLog.debug("AdView", "content paused");
                videoFeedView.pauseVideo();
                contentInitialized = false;
                contentPaused = false;
            }
         }
    }

    /**
     * Forwards focus changes to the video banner.
     */
    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        DebugLog.debug("AdView", "onWindowFocusChanged: "+ Boolean.toString(hasWindowFocus));

        if (layout != null) {
            switch (layout) {
                case VIDEO_FEED:
                    if (videoFeedView != null) {
                        videoFeedView.onWindowFocusChange(hasWindowFocus);
                    }
                    break;
                case CONTENT_FEED:
                    if(contentFeedView != null){

                    }
                    break;
            }
        }
    }

    public void setAdUnitUrl(String adUnitUrl) {
        this.adUnitUrl = adUnitUrl;
    }

    /**
     * Must be called before loadAds and with a non-null layout, because a switch on a null enum
     * throws. Each case makes its own container visible and records the layout for the lifecycle
     * callbacks.
     */
    public void setAdViewLayout(AdViewLayout layout){
        switch (layout){
            case DISCOVER_WALL:
                adsContainer.setVisibility(VISIBLE);
                this.layout = AdViewLayout.DISCOVER_WALL;
                // Two columns, scrolling vertically.
                layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
                adsRecyclerView.setHasFixedSize(true);
                adsRecyclerView.setLayoutManager(layoutManager);
                break;
            case CAROUSEL:
                adsContainer.setVisibility(View.VISIBLE);
                this.layout = AdViewLayout.CAROUSEL;
                // The carousel sets this view's own height to a fixed dimension, so layout params
                // must already exist, as they do once the view is inflated from XML or added to a
                // parent.
                int height = (int) contextRef.get().getResources().getDimension(R.dimen.carousal_height_small);
                getLayoutParams().height = height;
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
                adsRecyclerView.setHasFixedSize(true);
                adsRecyclerView.setLayoutManager(linearLayoutManager);
                break;
            case VIDEO_FEED:
                this.layout = AdViewLayout.VIDEO_FEED;
                videoFeedRoot.setVisibility(VISIBLE);

                ViewGroup.LayoutParams params = getLayoutParams();
                // The banner receives the constructor context and this view's layout params. It is
                // then configured with the styled values before layoutViews and attachToWindow.
                // tapToFullscreen is passed through setWasPlayed.
                videoFeedView = new VideoBannerView(context, videoFeedRoot, params);
                videoFeedView.setIsHeader(displayHeader);
                videoFeedView.setIsFooter(displayFooter);
                videoFeedView.setActionVisible(showActionButton);
                videoFeedView.setAutoPlay(videoAutoPlay);
                videoFeedView.setWasPlayed(tapToFullscreen);

                videoFeedView.setTitleSize(headerTextSize);
                videoFeedView.setDescSize(footerTextSize);
                videoFeedView.setTitleColor(headerTextColor);
                videoFeedView.setDescColor(footerTextColor);
                videoFeedView.applyTypeface(font);

                videoFeedView.layoutViews();
                videoFeedView.attachToWindow();
                break;
            case CONTENT_FEED:
                this.layout = AdViewLayout.CONTENT_FEED;
                contentFeedContainer.setVisibility(VISIBLE);
                // appCompatActivity is null here unless the constructor received an
                // AppCompatActivity.
                contentFeedView = new VideoFeedController(appCompatActivity, getContext(), contentFeedContainer, getLayoutParams());
                break;
        }
    }

    /**
     * Replaces all content with a message: the three content containers become INVISIBLE and the
     * wifi icon is hidden, unlike in showConnectionError.
     */
    public void setErrorMessage(String message){
        loadingIndicator.setVisibility(View.GONE);
        errorMessageView.setText(message);
        errorMessageView.setVisibility(VISIBLE);
        wifiIcon.setVisibility(View.GONE);

        videoFeedRoot.setVisibility(View.INVISIBLE);
        contentFeedContainer.setVisibility(View.INVISIBLE);
        adsContainer.setVisibility(View.INVISIBLE);
    }
}
