/*
 * Plays an ad video in a VideoView and reports tracking URLs as playback moves on. The MediaPlayer
 * callbacks drive the flow: onPrepared stores the player, sizes the view and starts a Timer that
 * polls the position every 250 ms to fire start and quartile events, while onCompletion and
 * onError hand off to the PlaybackListener. The event URL map, the reporter, the watched-seconds
 * value and the timer are static, so every instance shares them, and constructing a new instance
 * replaces the reporter. Public pause, resume, mute, stop and release methods fire their own
 * events through the same synchronized processTrackingEvent.
 */
package com.elvivia.tva.custom_widgets;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.StrictMode;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.elvivia.tva.utils.DebugLog;
import com.elvivia.tva.enums.TRACKING_EVENTS_TYPE;
import com.elvivia.tva.sdk.TimeSpentReporter;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

/**
 * Video view that plays a vast video and fires its tracking events.
 */
public class VideoPlayer extends VideoView implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener {
    private static String userAgent;
    private int videoHeight;
    private int videoWidth;
    private boolean fillScreen;
    private int fillHeight;
    private int aspectWidth;
    private int aspectHeight;
    private static final String TAG = "VideoPlayer";
    private int playbackPosition = 0;
    private static TimeSpentReporter trackingClient;
    /**
     * Shared by all instances; it is filled by setTrackingEventMap and emptied by releasePlayer,
     * and processTrackingEvent removes one-shot entries from it as they fire.
     */
    private static HashMap<TRACKING_EVENTS_TYPE, Vector<String>> trackingEvents = new HashMap<TRACKING_EVENTS_TYPE, Vector<String>>();
    /**
     * Written by the timer thread in ProgressTimerTask and read when timeSpentViewing is reported.
     */
    private static double secondsWatched;
    private static Timer quartileTimer = null;

    private int quartileStep = 0;
    private boolean pausedByUser = false;
    private MediaPlayer mediaPlayer;
    private PlaybackListener listener;
    /**
     * listener is dereferenced without a null check in onPrepared, onCompletion and onError, so
     * setListener has to be called before the video is prepared.
     */
    public interface PlaybackListener{
        void onReady();
        void onFinished();
        void onFailure();
    }

    private boolean replayed = false;
    private boolean errorOccurred = false;

    public VideoPlayer(Context context, AttributeSet attrs)
    {

        super(context, attrs);

        this.setOnPreparedListener(this);
        this.setOnCompletionListener(this);
        this.setOnErrorListener(this);

        // Each new instance overwrites the static reporter and user agent that every instance
        // uses.
        trackingClient = new TimeSpentReporter();

        userAgent = System.getProperty("http.agent");
        try {

            // Lifts all StrictMode thread restrictions for the thread building this view, on API
            // levels above GINGERBREAD; any failure is swallowed.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                StrictMode.setThreadPolicy(policy);
            }
        } catch (Exception ex) {
            //nothing fatal here.
        }
    }

    private static void fireUrls(List<String> urls) {
        if (urls != null) {
            for (String url : urls) {
                DebugLog.verbose(TAG, "\tfiring url:" + url);
                trackingClient.reportUrl(url, userAgent);
            }
        } else {
            DebugLog.debug(TAG, "\turl list is null");
        }
    }

    /**
     * Synchronized because it is called both from the timer thread and from UI callbacks, and all
     * of them touch the shared map. timeSpentViewing sends only the first URL, with secondsWatched
     * rounded up (or 0). Other types fire every URL in their list; start, the quartiles and
     * complete are then removed, so each fires at most once per map. Pause, resume, mute and
     * similar types stay and fire again on each call.
     */
    private static synchronized void processTrackingEvent(TRACKING_EVENTS_TYPE type) {
        try {
            DebugLog.info(TAG, "entered Processing Event: " + type);

            if (type.equals(TRACKING_EVENTS_TYPE.timeSpentViewing)) {
                List<String> timeSpentUrls = trackingEvents.get(type);
                DebugLog.debug(TAG,"videoview duration :"+ secondsWatched);
                if (timeSpentUrls != null && timeSpentUrls.size() > 0) {
                    if (secondsWatched > 0)
                        trackingClient.reportTimeSpent(timeSpentUrls.get(0), (int) Math.ceil(secondsWatched), userAgent);
                    else
                        trackingClient.reportTimeSpent(timeSpentUrls.get(0), 0, userAgent);
                }
            } else {
                if (trackingEvents.get(type)!= null) {
                    fireUrls(trackingEvents.get(type));
                    if (type.equals(TRACKING_EVENTS_TYPE.start) || type.equals(TRACKING_EVENTS_TYPE.firstQuartile) || type.equals(TRACKING_EVENTS_TYPE.midpoint) || type.equals(TRACKING_EVENTS_TYPE.thirdQuartile) || type.equals(TRACKING_EVENTS_TYPE.complete)) {
                        trackingEvents.remove(type);
                    }
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Runs every 250 ms on the Timer thread and holds the view weakly. Its own quartile counter
     * advances by at most one step per tick, once the played percentage reaches 25 × quartile.
     * Each new task starts at the quartile it was given, but events already fired have left the
     * map, so firing them again finds no URLs.
     */
    private static final class ProgressTimerTask extends TimerTask {
        WeakReference<VideoView> viewRef;
        int duration;
        int quartile;
        public ProgressTimerTask(VideoView view, int duration, int quartile){
            viewRef = new WeakReference<>(view);
            this.duration = duration;
            this.quartile = quartile;
        }
        @Override
        public void run() {
            double videoDurationPercent;
            int pos = 0;
            try {
                if (viewRef != null && viewRef.get().getCurrentPosition()>=0) {
                    pos = viewRef.get().getCurrentPosition();
                }
                // A zero position returns early, so start is not reported until playback has
                // actually moved.
                if(pos==0){ return;}
                // Integer arithmetic: duration 20000 ms and pos 5100 give 510000 / 20000 = 25,
                // which meets step 1 and fires firstQuartile; secondsWatched becomes 0.25 × 20 =
                // 5.0.
                videoDurationPercent = ((pos * 100) / duration);
                secondsWatched = (videoDurationPercent / 100) * (duration / 1000);
            }catch(Exception ex) {
                DebugLog.warning(TAG,"mediaPlayer.getCurrentPosition exception: "+ex.getMessage());
                this.cancel();
                return;
            }
            if(videoDurationPercent>=(QUARTILE_STEP*quartile) ){
                if (quartile==0){
                    DebugLog.info(TAG, "Video at start: (" + videoDurationPercent + "%)");
                    processTrackingEvent(TRACKING_EVENTS_TYPE.start);
                }else if (quartile==1){
                    DebugLog.info(TAG, "Video at first quartile: (" + videoDurationPercent + "%)");
                    processTrackingEvent(TRACKING_EVENTS_TYPE.firstQuartile);
                }else if (quartile==2){
                    DebugLog.info(TAG, "Video at midpoint: (" + videoDurationPercent + "%)");
                    processTrackingEvent(TRACKING_EVENTS_TYPE.midpoint);
                }else if (quartile==3){
                    DebugLog.info(TAG, "Video at third quartile: (" + videoDurationPercent + "%)");
                    processTrackingEvent(TRACKING_EVENTS_TYPE.thirdQuartile);
                }else if (quartile==4){
                    DebugLog.info(TAG, "Video at third quartile: (" + videoDurationPercent + "%)");
                    cancelQuartileTimer();
                }

                quartile++;
            }
        }
    }

    private static final int QUARTILE_STEP = 25;
    private static void cancelQuartileTimer() {
        if(quartileTimer!=null) {
            quartileTimer.cancel();
            quartileTimer = null;
        }
    }

    private void updateLayoutParams(){

        if (fillScreen){
            RelativeLayout.LayoutParams layoutParams;
            // Both branches fill the parent and centre in it; a portrait video also pins to all
            // four parent edges.
            if (videoHeight > videoWidth){
                // portait video
                layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            }else{
                // landscape video
                layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            }
            setLayoutParams(layoutParams);
            requestLayout();
        }
    }

    private void startQuartileTimer() {
        DebugLog.debug(TAG, "entered startQuartileTimer");
        if(replayed) {
            DebugLog.debug(TAG, "ending quartileTimer becuase the video has been replayed");
            return;
        }
        // mediaPlayer must already be set, which is why onPrepared stores it before calling this.
        int duration = mediaPlayer.getDuration();
        // A player prepared again (new source or surface) replaces the running timer.
        cancelQuartileTimer();
        //initialize our quartileTracker timer
        quartileTimer = new Timer();
        quartileTimer.scheduleAtFixedRate(new ProgressTimerTask(this, duration, quartileStep), 0, 250); //Quarter second zero milli delay
    }

    /**
     * Maps a 0–100 level onto a logarithmic curve: volume = 1 - ln(100 - level) / ln(100). Level 0
     * gives 0, level 100 hits the zero-numerator branch and gives 1, and level 50 gives about 1 -
     * 0.849 = 0.151.
     */
    private void setVolume(float level){
        float numerator = 100 - level;
        try {
            double logNumerator;
            if (numerator > 0) {
                logNumerator = Math.log(numerator);
            } else {
                logNumerator = 0;
            }

            float volume = (float) (1 - ((logNumerator) / (Math.log(100))));

            if (mediaPlayer != null) {
                mediaPlayer.setVolume(volume, volume);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the aspectRatio of the vast ad.
     *
     * @param width  aspectWidth
     * @param height aspectHeight
     */
    public void setAspectRatio(int width, int height) {

        aspectWidth = width;
        aspectHeight = height;
    }

    /**
     * Resumes playback from the saved position, and quartile polling if it was stopped.
     */
    public void resumeVideo(){
        if (mediaPlayer != null) {
            try{
                processTrackingEvent(TRACKING_EVENTS_TYPE.resume);
                // Starts the player first and then seeks back to the position pauseVideo saved;
                // the timer is restarted only if focus handling or a stop had cancelled it.
                start();
                seekTo(playbackPosition);
                pausedByUser = false;
                if (quartileTimer == null) startQuartileTimer();
                DebugLog.debug(TAG, "resumeVideo: " + playbackPosition);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }


    /**
     * Determines if the videoView should be stretched to
     * take up the area on the encapsulating container.
     * @param fillScreen if the vastVideoView should fill the screen.
     * @param fillHeight the height to fill.
     */
    public void setFillScreen(boolean fillScreen, int fillHeight) {
        this.fillScreen = fillScreen;
        this.fillHeight = fillHeight;
    }

    @Override

    public void onCompletion(MediaPlayer mp) {
        try {


            // The player is released only if it still reports playing.
            if (mp.isPlaying()) {
                mp.stop();
                mp.reset();
                mp.release();

            }
            playbackPosition = 0;
            cancelQuartileTimer();
            // Time spent is reported before complete, using the last secondsWatched the timer
            // stored.
            processTrackingEvent(TRACKING_EVENTS_TYPE.timeSpentViewing);
            processTrackingEvent(TRACKING_EVENTS_TYPE.complete);
            listener.onFinished();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        DebugLog.debug(TAG, "onPrepared");
        if (mediaPlayer != null) {
            videoHeight = mediaPlayer.getVideoHeight();
            videoWidth = mediaPlayer.getVideoWidth();
        }

        updateLayoutParams();
        this.mediaPlayer = mediaPlayer;
        // The listener hears onReady before quartile polling begins.
        listener.onReady();
        startQuartileTimer();

        DebugLog.debug(TAG, "video Height: " + videoHeight);
        DebugLog.debug(TAG, "video width: " + videoWidth);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {

        DebugLog.error(TAG, "Shutting down Activity due to Media Player errors: WHAT:" + what + ": EXTRA:" + extra + ":");
        errorOccurred = true;
        listener.onFailure();

        // Returning true marks the error as handled, so MediaPlayer does not go on to call
        // onCompletion.
        return true;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        DebugLog.debug(TAG, "onAttachedToWindow");
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        DebugLog.debug(TAG, "onDetachedFromWindow");
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // Fits the video's aspect ratio inside the space offered. A 1920x1080 video given
        // 1000x1000 has 1920×1000 > 1080×1000, so height becomes 1080×1000/1920 = 562 and the
        // width stays 1000.
        int width = getDefaultSize(videoWidth, widthMeasureSpec);
        int height = getDefaultSize(videoHeight, heightMeasureSpec);
        DebugLog.info(TAG, "onMeasure");
        if (videoWidth > 0 && videoHeight > 0) {
            if (videoWidth * height > videoHeight * width) {
                DebugLog.info(TAG, "video too tall, correcting");
                height = (videoHeight * width) / videoWidth;

            } else if (videoWidth * height < videoHeight * width) {

                DebugLog.info(TAG, "video too wide, correcting");
                width = (videoWidth * height) / videoHeight;
            } else {
                DebugLog.info(TAG, "aspect ratio is correct: " + width + "/" + height + "=" + aspectHeight + "/" + aspectWidth);
            }
        }
        DebugLog.info(TAG, "setting size: " + width + 'x' + height);

        setMeasuredDimension(width, height);
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {

        super.onWindowFocusChanged(hasWindowFocus);

        DebugLog.debug(TAG, "onWindowFocusChanged: " + Boolean.toString(hasWindowFocus));

        if (hasWindowFocus) {
            // When focus returns, a user-paused video is paused again and quartile polling stops
            // until resumeVideo.
            if (pausedByUser) {
                this.pause();
                cancelQuartileTimer();
            }
        }
    }

    /**
     * Stops the given videoPlayer
     */
    public void stopVideo (boolean sendEvent){
        DebugLog.debug(TAG, "onStop: " + Boolean.toString(sendEvent));

        try {
                //stop any playing video
                cancelQuartileTimer();
                // With sendEvent, time spent and skip are reported before the player is torn down,
                // while secondsWatched still holds the last polled value.
                if(sendEvent) {
                    processTrackingEvent(TRACKING_EVENTS_TYPE.timeSpentViewing);
                    processTrackingEvent(TRACKING_EVENTS_TYPE.skip);
                }
                playbackPosition = 0;
                stopPlayback();
                if (mediaPlayer != null)
                {
                    mediaPlayer.stop();
                    mediaPlayer.reset();
                    mediaPlayer.release();
                }


        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Pauses the VideoView VideoPlayback.
     */
    public void pauseVideo() {
        try {
            if (mediaPlayer != null) {
                // The saved position is what resumeVideo seeks back to; the quartile timer keeps
                // running and simply sees an unchanged position.
                playbackPosition = mediaPlayer.getCurrentPosition();
                mediaPlayer.pause();
                pausedByUser = true;
                if(!replayed) {
                    processTrackingEvent(TRACKING_EVENTS_TYPE.pause);
                }
                DebugLog.debug(TAG, "pauseVideo: " + playbackPosition);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Mutes the volume on the player.
     */
    public void muteAudio(boolean report){
        setVolume(0);

        // The mute event is reported only when a player exists and report is true; the volume call
        // itself is skipped inside setVolume when there is no player.
        if(mediaPlayer!=null && report) {
            processTrackingEvent(TRACKING_EVENTS_TYPE.mute);
        }
    }

    /**
     * Resets the saved position and starts the player.
     */
    public void playVideo(){
        DebugLog.debug(TAG, "play");
        // Clears the saved position but does not seek, so the player continues from wherever it
        // is.
        playbackPosition = 0;
        if (mediaPlayer != null) {
            mediaPlayer.start();
        }

    }

    /**
     * returns the volume to max.
     */
    public void unmuteAudio(boolean report){
        setVolume(100);

        if(mediaPlayer!=null && report) {
            processTrackingEvent(TRACKING_EVENTS_TYPE.unmute);
        }
    }

    public void releasePlayer(){
        try {

            playbackPosition = 0;
            cancelQuartileTimer();
            stopPlayback();
            if (mediaPlayer != null)
            {
                mediaPlayer.stop();
                mediaPlayer.reset();
                mediaPlayer.release();
            }
            // Clearing the shared map silences further tracking for every instance until
            // setTrackingEventMap is called again.
            trackingEvents.clear();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void processExpandEvent(){
        DebugLog.debug(TAG, "entered processExpandEvent()");
        processTrackingEvent(TRACKING_EVENTS_TYPE.playerExpand);
    }

    public void cleanUpMediaPlayer() {
        DebugLog.debug(TAG, "entered cleanUpMediaPlayer ");
        try {
            if (this.isPlaying()){
                stopPlayback();
            }
            // Detaches the callbacks and drops the player reference, so later calls that check
            // mediaPlayer do nothing.
            this.setOnCompletionListener(null);
            this.setOnErrorListener(null);
            this.setOnPreparedListener(null);
            if (mediaPlayer != null){
                mediaPlayer = null;
            }
            if (quartileTimer!= null) {
                quartileTimer.cancel();
                quartileTimer = null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void setTrackingEventMap(HashMap<TRACKING_EVENTS_TYPE, Vector<String>> trackingEvents) {
        // Replaces the shared map's contents for all instances; the URL Vectors themselves are the
        // caller's objects, not copies.
        VideoPlayer.trackingEvents.clear();
        VideoPlayer.trackingEvents.putAll(trackingEvents);
    }

    public HashMap<TRACKING_EVENTS_TYPE, Vector<String>> getTrackingEventMap(){
        // Returns the live shared map, which processTrackingEvent and releasePlayer keep changing.
        return VideoPlayer.trackingEvents;
    }

    public void setVideoUrl(String uriString){
        this.setVideoURI(Uri.parse(uriString));
        // Requests focus right after setting the source, so the view is focused as it loads.
        requestFocus();
    }
    public void setVideoUrl(Uri uri){
        this.setVideoURI(uri);
        requestFocus();
    }

    public void setListener(PlaybackListener listener) {
        this.listener = listener;
    }
}
