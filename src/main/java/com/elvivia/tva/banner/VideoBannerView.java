/*
 * Runs a video ad banner inside a supplied LinearLayout. It picks a random ad from the list given
 * to setAds, fills in its text and images, points the VideoPlayer at a proxy-cache or direct URL,
 * and plays, pauses or rotates ads in response to player callbacks, taps and window focus. The
 * expected order is: setAds and the header, footer, autoplay and action flags first, then
 * layoutViews, then resetPlayer. resetPlayer can be called directly or reached through a true
 * Boolean on the bus once attachToWindow has registered this object. resetPlayer runs loadAd,
 * bindAdValues and initVideoPlayer, and onReady later decides whether playback starts. The flags
 * videoStarted, canStart, muted and impressionsSent carry state between these steps. Taps either
 * open the ad's click-through and fire its tracking URLs, or hand the ad list and index to the
 * full-screen activity.
 */
package com.elvivia.tva.banner;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.interfaces.AnalyticsListener;
import com.androidnetworking.common.Priority;
import com.androidnetworking.interfaces.OkHttpResponseListener;
import com.androidnetworking.error.ANError;
import com.danikula.videocache.HttpProxyCacheServer;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.elvivia.tva.R;
import com.elvivia.tva.activities.FullScreenVideoActivity;
import com.elvivia.tva.activities.WebViewActivity;
import com.elvivia.tva.custom_widgets.CircularImageView;
import com.elvivia.tva.custom_widgets.VideoPlayer;
import com.elvivia.tva.utils.AppPreferences;
import com.elvivia.tva.utils.DebugLog;
import com.elvivia.tva.utils.DeviceUtils;
import com.elvivia.tva.utils.NetworkUtils;
import com.elvivia.tva.enums.TRACKING_EVENTS_TYPE;
import com.elvivia.tva.sdk.BusProvider;
import com.elvivia.tva.sdk.TimeSpentReporter;
import com.elvivia.tva.sdk.VideoAdController;
import com.elvivia.tva.vast.VideoData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.Vector;

import okhttp3.Response;

/**
 * This is not a View itself. It wraps views found in the layout passed to the constructor, handles
 * their taps, and receives the player's ready, finished and failure callbacks.
 */
public class VideoBannerView implements View.OnClickListener, VideoPlayer.PlaybackListener {

    public static final String TAG = "b";

    private Context context;
    private VideoData currentAd;
    /**
     * These are dp values converted from the layout params' pixel sizes. layoutViews tests
     * MATCH_PARENT separately instead of relying on these numbers for that case.
     */
    private float bannerHeight,bannerWidth;
    /**
     * loadAd sets this to either a proxy URL or the ad's raw URL, and initVideoPlayer reads it. It
     * stays null until an ad is loaded, and initVideoPlayer returns early while it is null.
     */
    private String videoSource;
    private VideoPlayer videoPlayer;
    private ViewGroup.LayoutParams layoutParams;
    private RelativeLayout header, footer, videoContainer;
    private ImageView thumbnail,  playIcon, volumeIcon, expandIcon;
    private ProgressBar progressBar;
    private AppPreferences prefs;
    /**
     * muted starts true, so the first playback is silent. videoStarted makes initVideoPlayer
     * resume rather than prepare again. loadAd resets impressionsSent, so impressions fire once
     * for each ad that is picked.
     */
    private boolean videoCached, muted = true, videoStarted, impressionsSent, isHeader,
            isFooter, autoPlay, wasPlayed, actionVisible;
    private CircularImageView brandImage;
    private TextView titleView, sponsoredView, descView;
    /**
     * The list is empty until setAds supplies one, and loadAd does nothing while it is empty.
     */
    private ArrayList<VideoData> videoList = new ArrayList();
    /**
     * This is static, so every instance shares it, and each constructor overwrites it with the
     * same system property.
     */
    private static String userAgent;
    /**
     * The feed URL is requested at most once per instance, on the first inline start or on the
     * first full-screen play tap.
     */
    public  boolean feedPending = true;
    /**
     * This is the position of currentAd in videoList. The full-screen activity receives it as the
     * "index" extra.
     */
    private int currentIndex;
    private String feedUrl;
    /**
     * loadAd replaces this for every ad, and it stays null until loadAd has picked one.
     */
    private TimeSpentReporter trackingFirer;
    private FrameLayout overlay;
    private Button actionButton;
    private HttpProxyCacheServer proxyCache;
    /**
     * Leaving for full screen clears this, so startVideo does nothing until resetPlayer sets it
     * again.
     */
    private boolean canStart = true;
    private LinearLayout rootView;

    /**
     * rootView must be a LinearLayout because it is cast to one. Any exception during lookup is
     * printed and swallowed, so fields after the failing step stay null.
     */
    public VideoBannerView(Context context, View rootView, ViewGroup.LayoutParams layoutParams) {

        try {

            this.context = context;
            this.layoutParams = layoutParams;
            this.rootView = (LinearLayout) rootView;

            bannerHeight = DeviceUtils.pxToDp(this.layoutParams.height, this.context);
            bannerWidth = DeviceUtils.pxToDp(this.layoutParams.width, this.context);

            header = rootView.findViewById(R.id.header);
            footer = rootView.findViewById(R.id.footer);
            videoContainer = rootView.findViewById(R.id.video_container);

            brandImage = rootView.findViewById(R.id.civ_brand);
            titleView = rootView.findViewById(R.id.tv_title);
            sponsoredView = rootView.findViewById(R.id.tv_sponsored);
            descView = rootView.findViewById(R.id.tv_desc);

            videoPlayer = rootView.findViewById(R.id.video_player);
            videoPlayer.setListener(this);
            // The raw pixel height and width are passed in that order, height first.
            videoPlayer.setAspectRatio(this.layoutParams.height, this.layoutParams.width);

            overlay = rootView.findViewById(R.id.frame_overlay);
            progressBar = rootView.findViewById(R.id.progressbar);

            thumbnail = rootView.findViewById(R.id.iv_video_thumbnail);
            // The thumbnail stays hidden until onReady shows it as a poster, when the video does
            // not start by itself.
            thumbnail.setVisibility(View.GONE);

            playIcon = rootView.findViewById(R.id.icon_play);
            volumeIcon = rootView.findViewById(R.id.icon_volume);
            expandIcon = rootView.findViewById(R.id.icon_expand);
            actionButton = rootView.findViewById(R.id.btn_action);

            playIcon.setOnClickListener(this);
            volumeIcon.setOnClickListener(this);
            expandIcon.setOnClickListener(this);
            videoContainer.setOnClickListener(this);
            actionButton.setOnClickListener(this);

            // This is read again on each start or play tap when the feed is fetched, and
            // handleClick and fireUrls send it with every tracking request.
            userAgent = System.getProperty("http.agent");
            prefs = new AppPreferences(this.context);

            DebugLog.debug(TAG,"Banner height in dp :"+bannerHeight);
            DebugLog.debug(TAG,"Banner width :"+bannerWidth);

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Null or empty URLs are ignored. FLAG_ACTIVITY_NEW_TASK is set because the context may not be
     * an Activity. A failure to start, for example when no app handles the URL, is caught.
     */
    private void openUrl(String urlString){

        try {

            DebugLog.debug(TAG, "url " + urlString);

            if (urlString != null && !urlString.isEmpty()) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlString));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }

        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Navigation happens first and the tracking URLs are fired afterwards. A null tracking list is
     * logged and the method returns after navigating.
     */
    private void handleClick(String clickThroughURL,List<String> clickTrackingURLs,int isWebView){

        try {

            // 1 opens the click-through inside the in-app web view
            if(isWebView == 1){

                Intent intent = new Intent(context, WebViewActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Bundle bundle = new Bundle();
                // WebViewActivity reads the page address from the "webUrl" extra.
                bundle.putString("webUrl", clickThroughURL);
                intent.putExtras(bundle);
                context.startActivity(intent);

            }else
                openUrl(clickThroughURL);

            if (clickTrackingURLs == null) {
                DebugLog.debug(TAG, "\turl list is null");
                return;
            }

            // Each URL goes through the current ad's TimeSpentReporter with the shared user agent.
            for (String url : clickTrackingURLs) {
                DebugLog.verbose(TAG, "\tfiring click tracking url:" + url);
                trackingFirer.reportUrl(url, userAgent);
            }

        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * processImpressions uses this to fire impression URLs, and a null list is only logged.
     */
    private void fireUrls(List<String> urlList) {

        DebugLog.debug(TAG, "entered fireUrls");

        if (urlList != null) {
            for (String url : urlList) {
                DebugLog.verbose(TAG, "\tfiring url:" + url);
                trackingFirer.reportUrl(url, userAgent);
            }
        } else {
            DebugLog.debug(TAG, "\turl list is null");
        }

    }


    /**
     * Registering on the Otto bus lets onEventStartVideo receive posted Boolean events. It should
     * be paired with detachFromWindow.
     */
    public void attachToWindow(){
        DebugLog.debug(TAG, "onAttachedToWindow");
        try {
            BusProvider.getBus().register(this);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * The player is stopped only if playback began. The two try blocks are separate so the flag
     * reset and the bus unregister still happen if stopVideo throws.
     */
    public void detachFromWindow(){

        DebugLog.debug(TAG, "onDetachedFromWindow");

        try {
            if(videoPlayer!=null && videoStarted){
                videoPlayer.stopVideo(true);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        try {

            // Clearing this makes the next initVideoPlayer prepare the player again instead of
            // trying to resume one that was stopped.
            videoStarted = false;
            BusProvider.getBus().unregister(this);

        }catch (Exception e){
            e.printStackTrace();
        }

    }


    /**
     * Otto dispatches by parameter type, so any Boolean posted on the bus arrives here. Only true
     * triggers a reset, and false is ignored.
     */
    @Subscribe
    public void onEventStartVideo(Boolean value) {
        if (value) {
            resetPlayer();
        }
    }

    /**
     * The order matters. loadAd picks currentAd and videoSource, bindAdValues reads currentAd, and
     * initVideoPlayer reads videoSource. canStart is re-enabled here after a full-screen visit.
     */
    public void resetPlayer() {
        DebugLog.debug(TAG, "resetPlayer");
        canStart = true;
        videoStarted = false;
        loadAd();
        bindAdValues();
        initVideoPlayer();
    }

    /**
     * The size tier is chosen from the dp size, and within a tier isHeader and isFooter choose
     * which bars show. Both flags must therefore be set before this runs. With a MATCH_PARENT
     * height only visibility changes, and the container keeps the height the parent gives it.
     */
    public void layoutViews() {

        DebugLog.debug(TAG, "setUpView");

        // Tier 1 needs both dimensions at 300 dp or more, or MATCH_PARENT. For a 320x300 dp banner
        // with header and footer, each bar gets 60 dp and the video area gets 300 - 120 = 180 dp.
        if ((layoutParams.height == ViewGroup.LayoutParams.MATCH_PARENT || bannerHeight >= 300) &&
                (layoutParams.width == ViewGroup.LayoutParams.MATCH_PARENT || bannerWidth >= 300)) {

            DebugLog.debug(TAG, "match parent or >= 300");
            // match parent or 300+

            if (isHeader && isFooter) {
                DebugLog.debug(TAG, "isHeader or isFooter");

                if (header == null || footer == null || videoContainer == null)
                    return;

                header.setVisibility(View.VISIBLE);
                footer.setVisibility(View.VISIBLE);
                // Tier 1 allows three lines of description whenever the footer is shown.
                descView.setLines(3);

                if (layoutParams.height == ViewGroup.LayoutParams.MATCH_PARENT) {
                    return;
                }

                header.getLayoutParams().height = DeviceUtils.dpToPx(60, context);
                footer.getLayoutParams().height = DeviceUtils.dpToPx(60, context);
                // The dp value is converted back to pixels for the child's layout params. A banner
                // height under 120 dp cannot reach this tier unless the height is MATCH_PARENT,
                // and that case returned earlier.
                videoContainer.getLayoutParams().height = DeviceUtils.dpToPx(bannerHeight - 120, context);

            } else if (isHeader && !isFooter) {
                DebugLog.debug(TAG, "isHeader or !isFooter");

                if (header == null || footer == null || videoContainer == null)
                    return;

                header.setVisibility(View.VISIBLE);
                footer.setVisibility(View.GONE);

                if (layoutParams.height == ViewGroup.LayoutParams.MATCH_PARENT) {
                    return;
                }

                header.getLayoutParams().height = DeviceUtils.dpToPx(60, context);
                // With only the header shown, the video gets the rest of the height. For example,
                // 300 dp gives a 60 dp bar and a 240 dp video area.
                videoContainer.getLayoutParams().height = DeviceUtils.dpToPx(bannerHeight - 60, context);

            } else if (!isHeader && isFooter) {
                DebugLog.debug(TAG, "!isHeader or isFooter");

                if (header == null || footer == null || videoContainer == null)
                    return;

                header.setVisibility(View.GONE);
                footer.setVisibility(View.VISIBLE);
                descView.setLines(3);

                if (layoutParams.height == ViewGroup.LayoutParams.MATCH_PARENT) {
                    return;
                }

                footer.getLayoutParams().height = DeviceUtils.dpToPx(60, context);
                // This mirrors the header-only case, with the single 60 dp bar at the bottom.
                videoContainer.getLayoutParams().height = DeviceUtils.dpToPx(bannerHeight - 60, context);

            } else if (!isHeader && !isFooter) {
                DebugLog.debug(TAG, "!isHeader or !isFooter");

                if (header == null || footer == null || videoContainer == null)
                    return;

                header.setVisibility(View.GONE);
                footer.setVisibility(View.GONE);
                // With no bars, the video area takes the whole banner height.
                videoContainer.getLayoutParams().height = DeviceUtils.dpToPx(bannerHeight, context);
            }


        } else if ((layoutParams.height == ViewGroup.LayoutParams.MATCH_PARENT || bannerHeight >= 150) &&
                (layoutParams.width == ViewGroup.LayoutParams.MATCH_PARENT || bannerWidth >= 150)) {

            // Tier 2 is reached when either dimension is under 300 dp but both are at least 150 dp
            // or MATCH_PARENT. Here the bars shrink to 50 dp, the brand image to 40 dp and the
            // description to two lines.
            DebugLog.debug(TAG, ">= 150");
            // less than 300 but greater or equal 150

            if (isHeader && isFooter) {
                DebugLog.debug(TAG, "isHeader or isFooter");

                if (header == null || footer == null || videoContainer == null)
                    return;

                footer.setVisibility(View.VISIBLE);
                footer.getLayoutParams().height = DeviceUtils.dpToPx(50, context);
                descView.setLines(2);

                // The header is shown only if the height is at least 220 dp and the width at least
                // 200 dp. A 250x250 dp banner gets 50 + 50 dp bars and a 150 dp video area. A
                // 250x180 dp banner gets no header and a 200 dp video area. With a MATCH_PARENT
                // height, here and below, the video area keeps the height it was laid out with.
                if (layoutParams.height == ViewGroup.LayoutParams.MATCH_PARENT ||
                        bannerHeight >= 220) {
                    if (layoutParams.width == ViewGroup.LayoutParams.MATCH_PARENT ||
                            bannerWidth >= 200) {
                        header.setVisibility(View.VISIBLE);
                        brandImage.getLayoutParams().height = DeviceUtils.dpToPx(40, context);
                        brandImage.getLayoutParams().width = DeviceUtils.dpToPx(40, context);
                        header.getLayoutParams().height = DeviceUtils.dpToPx(50, context);
                        if (layoutParams.height != ViewGroup.LayoutParams.MATCH_PARENT)
                            videoContainer.getLayoutParams().height = DeviceUtils.dpToPx(bannerHeight - 100, context);
                    } else {
                        header.setVisibility(View.GONE);
                        if (layoutParams.height != ViewGroup.LayoutParams.MATCH_PARENT)
                            videoContainer.getLayoutParams().height = DeviceUtils.dpToPx(bannerHeight - 50, context);
                    }
                } else {
                    header.setVisibility(View.GONE);
                    videoContainer.getLayoutParams().height = DeviceUtils.dpToPx(bannerHeight - 50, context);
                }

            } else if (isHeader && !isFooter) {
                DebugLog.debug(TAG, "isHeader or !isFooter");

                if (header == null || footer == null || videoContainer == null)
                    return;

                header.setVisibility(View.VISIBLE);
                footer.setVisibility(View.GONE);
                // The header keeps a 40x40 dp brand image inside a 50 dp bar. For example, a 200
                // dp tall banner leaves 150 dp for the video.
                brandImage.getLayoutParams().height = DeviceUtils.dpToPx(40, context);
                brandImage.getLayoutParams().width = DeviceUtils.dpToPx(40, context);
                header.getLayoutParams().height = DeviceUtils.dpToPx(50, context);
                if (layoutParams.height != ViewGroup.LayoutParams.MATCH_PARENT)
                    videoContainer.getLayoutParams().height = DeviceUtils.dpToPx(bannerHeight - 50, context);

            } else if (!isHeader && isFooter) {
                DebugLog.debug(TAG, "!isHeader or isFooter");

                if (header == null || footer == null || videoContainer == null)
                    return;

                header.setVisibility(View.GONE);
                footer.setVisibility(View.VISIBLE);
                footer.getLayoutParams().height = DeviceUtils.dpToPx(50, context);
                descView.setLines(2);
                // With a MATCH_PARENT height the footer is still sized, but the video area is left
                // as laid out.
                if (layoutParams.height != ViewGroup.LayoutParams.MATCH_PARENT)
                    videoContainer.getLayoutParams().height = DeviceUtils.dpToPx(bannerHeight - 50, context);

            } else if (!isHeader && !isFooter) {
                DebugLog.debug(TAG, "!isHeader or !isFooter");

                if (header == null || footer == null || videoContainer == null)
                    return;

                header.setVisibility(View.GONE);
                footer.setVisibility(View.GONE);
                videoContainer.getLayoutParams().height = DeviceUtils.dpToPx(bannerHeight, context);
            }


        } else {
            // Tier 3 applies when either dimension is under 150 dp and not MATCH_PARENT. Both bars
            // are hidden whatever the flags say, and the video fills the banner height.
            DebugLog.debug(TAG, "less than 150");

            if (header == null || footer == null || videoContainer == null)
                return;

            header.setVisibility(View.GONE);
            footer.setVisibility(View.GONE);
            videoContainer.getLayoutParams().height = DeviceUtils.dpToPx(bannerHeight, context);
        }
    }

    /**
     * currentAd must already be set by loadAd. The description line shows the ad title with its
     * HTML markup stripped, and the title line shows the brand name or a fixed fallback.
     */
    public void bindAdValues(){

        DebugLog.debug(TAG, "setAdDisplayValues");

        descView.setText(currentAd.getAdTitle() != null && currentAd.getAdTitle().length() > 0 ?
                Html.fromHtml(currentAd.getAdTitle()).toString().trim() : "");

        RequestCreator creator;

        // The brand image comes from the static VideoAdController.searchImage, so every banner
        // shows the same one. The bundled logo is used when that value is empty, and also on load
        // error.
        if (VideoAdController.searchImage != null && !VideoAdController.searchImage.isEmpty()) {
            creator = Picasso.with(context).load(VideoAdController.searchImage)
                    .error(R.drawable.logo);
        } else {
            creator = Picasso.with(context).load(R.drawable.logo);
        }


        creator.into(brandImage);

        titleView.setText(currentAd.getBrandName() != null && !currentAd.getBrandName().isEmpty() ?
                Html.fromHtml(currentAd.getBrandName().trim()) : "Elvivia TV");

        // The action button is hidden when the ad lacks a click-through URL or an action name.
        // Otherwise it shows the action text, but becomes visible only if setActionVisible enabled
        // it.
        if (currentAd.videoClickThrough == null || currentAd.videoClickThrough.isEmpty()
                || currentAd.actionName == null || currentAd.actionName.isEmpty()) {
            actionButton.setVisibility(View.GONE);
        } else {
            actionButton.setText(Html.fromHtml(currentAd.actionName.trim()));

            if (actionVisible) {
                actionButton.setVisibility(View.VISIBLE);
            }

        }

        // With a width of 0, Picasso's resize scales to the target height and keeps the aspect
        // ratio. A non-positive height, such as MATCH_PARENT or WRAP_CONTENT, falls back to the
        // screen height in pixels.
        Picasso.with(context)
                .load(currentAd.getIconUrl())
                .resize(0, layoutParams.height > 0 ? layoutParams.height : context.getResources().getDisplayMetrics().heightPixels)
                .into(thumbnail);

        thumbnail.bringToFront();

        // The expand and volume icons are hidden until startVideo shows them for an ad that is
        // actually playing.
        expandIcon.setVisibility(View.INVISIBLE);
        volumeIcon.setVisibility(View.INVISIBLE);
    }

    /**
     * The method does nothing when no ads are set, so currentAd and videoSource keep their
     * previous values. Exceptions, including one from a missing proxy cache, are printed and
     * swallowed.
     */
    public void loadAd() {

        try {

            if (videoList != null && videoList.size() > 0) {

                int max = videoList.size();
                int min = 0;
                Random r = new Random();
                // Subtracting and adding min, which is 0, changes nothing, so the index is uniform
                // over the list. With 3 ads it is 0, 1 or 2, and the ad just shown can be picked
                // again.
                currentIndex = r.nextInt(max - min) + min;

                impressionsSent = false;
                currentAd = videoList.get(currentIndex);

                if (prefs.isVideoCaching()) {

                    proxyCache = VideoAdController.getProxyCache();

                    // A cached video sets videoCached, which lets initVideoPlayer fade straight in
                    // without the progress bar. An uncached video still plays through the proxy
                    // URL, so it is cached while it streams.
                    if (proxyCache != null && proxyCache.isCached(currentAd.videoUrl)) {
                        DebugLog.debug(TAG, "video cached");
                        videoCached = true;
                        videoSource = proxyCache.getProxyUrl(currentAd.videoUrl);
                    } else {
                        DebugLog.debug(TAG, "video not cached");
                        playIcon.setVisibility(View.INVISIBLE);
                        videoCached = false;
                        proxyCache = VideoAdController.getProxyCache();
                        videoSource = proxyCache.getProxyUrl(currentAd.videoUrl);
                    }

                } else {
                    DebugLog.debug(TAG, "caching disabled");
                    videoSource = currentAd.videoUrl;
                }

                // The player receives the ad's time-based tracking map for this ad. openFullScreen
                // later copies it back out of the player.
                videoPlayer.setTrackingEventMap(currentAd.timeTrackingEvents);

                DebugLog.debug(TAG, "video url : " + currentAd.videoUrl);

                // Each ad gets a new reporter, which click and impression URLs are then sent
                // through.
                trackingFirer = new TimeSpentReporter();

                Picasso.with(context)
                        .load(currentAd.getIconUrl())
                        .resize(0, layoutParams.height > 0 ? layoutParams.height : context.getResources().getDisplayMetrics().heightPixels)
                        .into(thumbnail);

                thumbnail.bringToFront();

            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * The player is started only while canStart is set. Playback is marked as started, the poster
     * and play icon are hidden, and the player controls are shown and brought above the video.
     */
    public void startVideo() {

        DebugLog.debug(TAG, "inside startVideo");

        try {

            if (canStart && videoPlayer != null) {

                videoPlayer.playVideo();
                hideProgressBar();
                fadeInVideoView();
                videoStarted = true;

                playIcon.setVisibility(View.GONE);
                thumbnail.setVisibility(View.GONE);
                expandIcon.setVisibility(View.VISIBLE);
                volumeIcon.setVisibility(View.VISIBLE);

                expandIcon.bringToFront();
                volumeIcon.bringToFront();
                playIcon.bringToFront();

                // The feed URL is requested on the first successful start, and feedPending
                // prevents any repeat for this instance.
                if (feedPending && feedUrl != null) {
                    fetchFeed(feedUrl, System.getProperty("http.agent"));
                    feedPending = false;
                }

                DebugLog.debug(TAG, "isMuted " + Boolean.toString(muted));

                // The stored mute choice is re-applied on every start, so a rotated or replayed ad
                // keeps what the user chose. The argument here is false, whereas toggleVolume
                // passes true.
                if (muted) {
                    videoPlayer.muteAudio(false);
                    muted = true;
                    volumeIcon.setImageResource(R.drawable.ic_volume_off);
                } else {
                    videoPlayer.unmuteAudio(false);
                    muted = false;
                    volumeIcon.setImageResource(R.drawable.ic_volume_high);
                }

                // Impressions fire only on the first start of each loaded ad.
                processImpressions();
            }else{
                // With no player, the view is looked up again and the listener reattached, but
                // nothing plays until startVideo is called again.
                if(videoPlayer == null) {
                    videoPlayer = rootView.findViewById(R.id.video_player);
                    videoPlayer.setListener(this);
                }
            }

        }catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * This only prepares the source. Playback begins later from onReady, or from a play tap.
     */
    public void initVideoPlayer() {

        DebugLog.debug(TAG, "initVideoPlayer");

        try{

        // While a video is marked as started, this only resumes it, and resumeVideo checks that
        // the player is fully visible.
        if (videoStarted) {
            DebugLog.debug(TAG, "initVideoPlayer - resume");
            resumeVideo();
            return;
        }

        if(prefs == null || videoSource == null || videoPlayer == null)
            return;

        // With caching on, a cached video only fades the overlay out, while an uncached one shows
        // the progress bar fading in over 700 ms. The player receives the proxy URL as a String
        // here and the raw URL as a Uri in the other branch.
        if (prefs.isVideoCaching() && videoPlayer != null) {

            playIcon.setVisibility(View.INVISIBLE);
            thumbnail.setVisibility(View.GONE);

            if (videoCached) {
                fadeInVideoView();
            } else {
                showProgressBar(700);
            }

            videoPlayer.setVideoUrl(videoSource);

        } else {
            DebugLog.debug(TAG, "caching disabled");
            showProgressBar(700);
            Uri uri = Uri.parse(videoSource);
            videoPlayer.setVideoUrl(uri);
        }

        videoPlayer.requestFocus();

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Pausing is skipped when nothing is playing.
     */
    public void pauseVideo() {
        if (videoPlayer != null && videoPlayer.isPlaying()) {
            videoPlayer.pauseVideo();
        }
    }

    /**
     * The video resumes only when the player is entirely on screen. For a 400 px tall player
     * scrolled halfway out, the visible rect is 200 px high, which is not equal to 400, so it
     * stays paused.
     */
    public void resumeVideo() {

        if (videoPlayer != null) {
            Rect rect = new Rect();
            if (videoPlayer.getLocalVisibleRect(rect)) {
                if (rect.height() == videoPlayer.getHeight()) {
                    videoPlayer.resumeVideo();
                }
            }
        }
    }

    /**
     * When a started video gains focus, resumeVideo runs with its visibility check, and when it
     * loses focus the video is paused. When no video has started, nothing happens either way.
     */
    public void onWindowFocusChange(boolean hasWindowFocus){

        DebugLog.debug(TAG, "onWindowFocusChanged: " + Boolean.toString(hasWindowFocus));

        if (hasWindowFocus && videoStarted) {
            if (hasWindowFocus) {
                DebugLog.debug(TAG, "hasWindowFocus-resume video...");
                resumeVideo();
            } else {
                DebugLog.debug(TAG, "hasWindowFocus-pause video...");
                pauseVideo();
            }
        } else {
            DebugLog.debug(TAG, "hasWindowFocus-resetPlayer...");
            if(!videoStarted){
                return;
            }
            DebugLog.debug(TAG, "hasWindowFocus-resetPlayer pause...");
            pauseVideo();
        }
    }

    /**
     * Each view id is tested independently, and the player and currentAd must be set before taps
     * arrive.
     */
    public void onClick(View v) {

        if (v.getId() == R.id.icon_volume) {
            toggleVolume();
        }

        if (v.getId() == R.id.icon_play) {

            // A play tap after an earlier play without autoplay goes to full screen from the
            // beginning and fetches the feed once. Otherwise the video starts inline, and autoPlay
            // is set so later onReady calls after rotation start on their own.
            if (wasPlayed && !autoPlay) {
                openFullScreenNoDuration();

                if (feedPending && feedUrl != null) {
                    fetchFeed(feedUrl, System.getProperty("http.agent"));
                    feedPending = false;
                }

            } else {
                startVideo();
                autoPlay = true;
            }

        }

        if (v.getId() == R.id.icon_expand) {
            DebugLog.debug(TAG, "expand icon clicked");
            // The player processes its expand event before its position is read. That position is
            // then passed to full screen, which resumes from it.
            videoPlayer.processExpandEvent();
            openFullScreen(videoPlayer.getCurrentPosition());
            hideProgressBar();
        }

        if (v.getId() == R.id.video_container) {
            DebugLog.debug(TAG, "root container clicked");
            // A tap on the video area opens the ad only when it has a click-through URL and a
            // tracking list.
            if (currentAd.videoClickThrough != null && !currentAd.videoClickThrough.isEmpty()
                    && currentAd.videoClickTracking != null) {
                handleClick(currentAd.videoClickThrough, currentAd.videoClickTracking,currentAd.isWebview);
            }
        }

        if (v.getId() == R.id.btn_action) {
            // The action button forwards the current ad's click data. bindAdValues shows it only
            // when the ad has a click-through URL and an action name.
            handleClick(currentAd.videoClickThrough, currentAd.videoClickTracking,currentAd.isWebview);
        }
    }

    /**
     * The overlay fades from opaque to clear over 500 ms and is set GONE at the end, which reveals
     * the player underneath. Exceptions here are swallowed silently.
     */
    private void fadeInVideoView() {

        try {

            DebugLog.debug(TAG, "fadeInVideoView");

            if (overlay != null) {

                Animation animation = new AlphaAnimation(1.0f, 0.0f);
                animation.setInterpolator(new AccelerateInterpolator());
                animation.setDuration(500);

                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        overlay.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        overlay.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });

                overlay.startAnimation(animation);
            }

        } catch (Exception e) {
        }

    }

    /**
     * The overlay is shown at once to cover the player. The progress bar fades in over millis only
     * while videoCached is false, and startVideo, onReady or the expand tap hide it again.
     */
    private void showProgressBar(int millis) {

        DebugLog.debug(TAG, "showProgressBar");

        try {

            if (overlay != null) {
                overlay.setVisibility(View.VISIBLE);
            }

            if (progressBar != null && !videoCached) {

                Animation animation = new AlphaAnimation(0f, 1f);
                animation.setInterpolator(new AccelerateInterpolator());
                animation.setDuration(millis);

                animation.setAnimationListener(new Animation.AnimationListener() {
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

                progressBar.startAnimation(animation);
            }

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void hideProgressBar() {

        try {

            DebugLog.debug(TAG, "hideProgressBar");
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * This flips muted and the icon together. startVideo reads the flag, so the choice carries
     * over to the next ad.
     */
    private void toggleVolume() {
        if (videoPlayer != null) {

            if (muted) {
                videoPlayer.unmuteAudio(true);
                muted = false;
                volumeIcon.setImageResource(R.drawable.ic_volume_high);
            } else {
                videoPlayer.muteAudio(true);
                muted = true;
                volumeIcon.setImageResource(R.drawable.ic_volume_off);
            }
        }
    }

    /**
     * Playback starts by itself only when autoPlay is set and the player is fully visible. In
     * every other case, including a player scrolled off screen, the poster and play icon are shown
     * so a tap can start it.
     */
    @Override
    public void onReady() {
        DebugLog.debug(TAG, "onPreparedMedia");

        Rect rect = new Rect();

        if (autoPlay && videoPlayer.getLocalVisibleRect(rect)) {

                if (rect.height() == videoPlayer.getHeight()) {

                    startVideo();

                } else {
                    hideProgressBar();
                    fadeInVideoView();
                    thumbnail.setVisibility(View.VISIBLE);
                    playIcon.setVisibility(View.VISIBLE);
                    playIcon.bringToFront();
                }

            } else {
                hideProgressBar();
                fadeInVideoView();
                thumbnail.setVisibility(View.VISIBLE);
                playIcon.setVisibility(View.VISIBLE);
                playIcon.bringToFront();
            }

    }

    /**
     * Rotates to another random ad, which can be the same one. With a single ad in the list, the
     * same source is retried. As in onFinished, videoStarted is cleared so initVideoPlayer prepares
     * the chosen ad instead of resuming the failed one.
     */
    @Override
    public void onFailure() {
        videoStarted = false;
        loadAd();
        bindAdValues();
        initVideoPlayer();
    }

    /**
     * A finished video rotates to another random ad. With autoPlay set, that ad starts by itself
     * once it is ready, provided it is fully visible.
     */
    @Override
    public void onFinished() {
        videoStarted = false;
        loadAd();
        bindAdValues();
        initVideoPlayer();
    }

    /**
     * This sends a high-priority GET with the given User-Agent header. The tag lets
     * AndroidNetworking cancel the request by tag. The response and any errors are only logged,
     * and the body is never read.
     */
    public void fetchFeed(String feedUrl, String userAgent) {

        AndroidNetworking.get(feedUrl)
                .setTag("VideoFeedView")                       // adding a tag
                .setPriority(Priority.HIGH)
                .addHeaders("User-Agent", userAgent)
                .build()
                .setAnalyticsListener(new AnalyticsListener() {
                    @Override
                    public void onReceived(long timeTakenInMillis, long bytesSent, long bytesReceived, boolean isFromCache) {
                        DebugLog.debug(TAG, " timeTakenInMillis : " + timeTakenInMillis);
                        DebugLog.debug(TAG, " bytesSent : " + bytesSent);
                        DebugLog.debug(TAG, " bytesReceived : " + bytesReceived);
                        DebugLog.debug(TAG, " isFromCache : " + isFromCache);
                    }
                })
                .getAsOkHttpResponse(new OkHttpResponseListener() {
                    @Override
                    public void onError(ANError anError) {

                        // An error code of 0 means no server response arrived, so the code and
                        // body are logged only when a server replied.
                        if (anError.getErrorCode() != 0) {
                            DebugLog.debug(TAG, "onError errorCode : " + anError.getErrorCode());
                            DebugLog.debug(TAG, "onError errorBody : " + anError.getErrorBody());

                        }

                        DebugLog.debug(TAG, "onError errorDetail : " + anError.getErrorDetail());
                    }

                    @Override
                    public void onResponse(Response response) {
                        DebugLog.debug(TAG, response.toString());
                    }
                });
    }

    /**
     * A null or empty list is ignored, which keeps the previous list and feed URL. The list must
     * be an ArrayList because it is cast to one. It is stored by reference and later put into the
     * full-screen bundle as a Serializable.
     */
    public void setAds(List<VideoData> videoList, String feedUrl) {
        if (videoList != null && videoList.size() > 0) {
            this.feedUrl = feedUrl;
            this.videoList = (ArrayList<VideoData>) videoList;
        }
    }

    public void setTitleColor(int color) {
        if (titleView != null) {
            titleView.setTextColor(color);
        }
    }

    /**
     * The size is given in pixels and converted to sp, because TextView.setTextSize(float) takes
     * sp.
     */
    public void setTitleSize(int size) {
        if (titleView != null) {
            titleView.setTextSize(DeviceUtils.pxToSp(context, size));
        }
    }

    /**
     * The action button shares the description's text color.
     */
    public void setDescColor(int color) {
        if (descView != null) {
            descView.setTextColor(color);
        }

        if(actionButton!=null){
            actionButton.setTextColor(color);
        }

    }

    public void setDescSize(int size) {
        if (descView != null) {
            descView.setTextSize(DeviceUtils.pxToSp(context, size));
        }
    }

    /**
     * layoutViews reads this flag, so it must be set before layoutViews runs.
     */
    public void setIsHeader(boolean isHeader){
        this.isHeader = isHeader;
    }

    public void setIsFooter(boolean isFooter){
        this.isFooter = isFooter;
    }

    /**
     * autoPlay decides in onReady whether a ready video starts by itself, and in onClick whether a
     * play tap opens full screen.
     */
    public void setAutoPlay(boolean autoPlay){
        this.autoPlay = autoPlay;
    }

    /**
     * Together with autoPlay being false, this sends play taps to full screen instead of inline
     * playback.
     */
    public void setWasPlayed(boolean wasPlayed){
        this.wasPlayed = wasPlayed;
    }

    /**
     * The button is shown only when the banner is at least 200 dp wide, or MATCH_PARENT, and the
     * flag is set. For example, a 180 dp wide banner hides it.
     */
    public void setActionVisible(final boolean actionVisible) {
        this.actionVisible = actionVisible;
        if (actionButton != null && ((layoutParams.width == ViewGroup.LayoutParams.MATCH_PARENT
                ||bannerWidth>=200) && this.actionVisible)) {
            actionButton.setVisibility(View.VISIBLE);
        }else{
            actionButton.setVisibility(View.GONE);
        }
    }

    /**
     * The typeface is applied only when all three text views and the typeface are present.
     * Otherwise nothing changes.
     */
    public void applyTypeface(Typeface typeface) {

        try {
            if (titleView != null && descView != null && actionButton != null && typeface != null) {
                titleView.setTypeface(typeface);
                descView.setTypeface(typeface);
                actionButton.setTypeface(typeface);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Without a fast connection, a dialog is shown and the banner is left as it is.
     */
    private void openFullScreen(int duration) {

        if (!NetworkUtils.isConnected(context) || !NetworkUtils.isConnectionFast(context)) {
            showNoInternetDialog();
            return;
        }

        // The tracking map is copied into a new HashMap before releasePlayer. The activity
        // therefore gets the events as they stood at expand time.
        HashMap<TRACKING_EVENTS_TYPE, Vector<String>> tempTrackingEvents = new HashMap<>(videoPlayer.getTrackingEventMap());
        videoPlayer.releasePlayer();

        // canStart is cleared, so startVideo ignores calls until resetPlayer runs after the return
        // from full screen.
        videoStarted = false;
        canStart = false;

        Intent intent = new Intent(context, FullScreenVideoActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Bundle bundle = new Bundle();
        bundle.putSerializable("VIDEO_AD_DATA", videoList);
        bundle.putInt("index", currentIndex);
        // The duration extra holds the player's current position, so full-screen playback
        // continues from that point.
        bundle.putInt("duration", duration);
        bundle.putBoolean("isFromVideoFeed", true);
        bundle.putSerializable("trackingEvents", tempTrackingEvents);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * Unlike openFullScreen, this passes no position or tracking extras and does not release the
     * inline player.
     */
    private void openFullScreenNoDuration() {

        if (!NetworkUtils.isConnected(context) || !NetworkUtils.isConnectionFast(context)) {
            showNoInternetDialog();
            return;
        }

        videoStarted = false;
        canStart = false;

        Intent intent = new Intent(context, FullScreenVideoActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Bundle bundle = new Bundle();
        bundle.putSerializable("VIDEO_AD_DATA", videoList);
        bundle.putInt("index", currentIndex);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * The flag holds until loadAd picks the next ad, so restarts of the same ad do not report
     * impressions again.
     */
    private void processImpressions(){
        DebugLog.debug(TAG, "entered processImpressions");
        if (!impressionsSent) {
            DebugLog.debug(TAG, "inside entered processImpressions");
            fireUrls(currentAd.impressionEvents);
            impressionsSent = true;
        }
    }

    /**
     * The dialog can be dismissed with the back button or its button. An exception from show(),
     * for example with a context that has no window, is swallowed.
     */
    public void showNoInternetDialog() {

        try {

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            View dialogView = inflater.inflate(R.layout.no_internet_dialog_layout, null);
            alertDialogBuilder.setView(dialogView);
            alertDialogBuilder.setCancelable(true)
                    .setPositiveButton("DISMISS", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();

        } catch (Exception e) {

        }
    }

}
