/*
 * Drives FullScreenVideoActivity against the fixture: the first video's request, its caching by
 * the proxy, the tracking pings for player actions, navigation, the landing-page panel and
 * closing. ready() simulates the VideoPlayer finishing preparation and is shared with
 * AdViewActivityTest. Each call must come after the player's URL is set and again after navigation
 * changes it. Helpers open the activity with given ads, and sampleVideos starts the fixture. A
 * thread count lets a test check that preparing twice keeps one quartile timer.
 */
package com.elvivia.tva.activities;

import android.app.Application;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;

import com.elvivia.tva.AdServerFixture;
import com.elvivia.tva.R;
import com.elvivia.tva.custom_widgets.VideoPlayer;
import com.elvivia.tva.sdk.VideoAdController;
import com.elvivia.tva.sliding_up_panel.SlidingUpPanelLayout;
import com.elvivia.tva.utils.AppPreferences;
import com.elvivia.tva.vast.VASTParser;
import com.elvivia.tva.vast.VideoData;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The full-screen player: video through the cache, tracking, next/previous, panel, close. */
@RunWith(RobolectricTestRunner.class)
public class FullScreenVideoActivityTest {
    private AdServerFixture server;

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    /**
     * Registers 4000 ms of media with no preparation delay for the player's current URL in
     * ShadowMediaPlayer. A real MediaPlayer can then prepare it, and is handed to the
     * VideoPlayer's own OnPreparedListener.
     */
    static void ready(VideoPlayer player) throws Exception {
        String url = shadowOf(player).getVideoURIString();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(4000, 0));
        MediaPlayer mp = new MediaPlayer();
        mp.setDataSource(url);
        mp.prepare();
        shadowOf(player).getOnPreparedListener().onPrepared(mp);
    }

    @Test
    public void playsTracksAndNavigates() throws Exception {
        server = new AdServerFixture().start();
        Application app = RuntimeEnvironment.getApplication();
        new AppPreferences(app).setGaId("test-gaid");
        new VideoAdController(app, null);
        ArrayList<VideoData> videos = VASTParser.fillVideoDataFromVast(VASTParser.createVastFromString(server.file("vast.xml")));
        Bundle extras = new Bundle();
        extras.putSerializable("VIDEO_AD_DATA", videos);
        FullScreenVideoActivity activity = Robolectric.buildActivity(FullScreenVideoActivity.class,
                new Intent(app, FullScreenVideoActivity.class).putExtras(extras)).setup().get();
        VideoPlayer player = activity.findViewById(R.id.video_player);
        assertEquals(server.base() + "/video1.mp4", shadowOf(player).getVideoURIString());
        // The player's first load of the video reaches the server.
        assertTrue(server.await("video1.mp4"));

        ready(player);
        assertTrue(server.await("track/impression1"));
        // Waits up to 100 rounds of 20 ms for the proxy cache to hold the first video, so that
        // swiping back to it plays a local copy.
        for (int i = 0; i < 100 && !VideoAdController.getProxyCache().isCached(videos.get(0).videoUrl); i++) Thread.sleep(20);

        activity.onSwipeUp();
        assertEquals(server.base() + "/video2.mp4", shadowOf(player).getVideoURIString());
        activity.onSwipeDown();
        // Back on the first ad, which is now cached, the player gets a file: URI instead of the
        // server URL.
        assertTrue(shadowOf(player).getVideoURIString().startsWith("file:"));

        // The URL changed, so the player has to be prepared again before its actions are tracked.
        ready(player);
        player.muteAudio(true);
        player.pauseVideo();
        player.resumeVideo();
        // Each action sends its own ping, named after the action and suffixed with the ad's
        // number.
        assertTrue(server.await("track/mute1"));
        assertTrue(server.await("track/pause1"));
        assertTrue(server.await("track/resume1"));
        SlidingUpPanelLayout panel = activity.findViewById(R.id.sliding_layout);
        // Expanding the panel counts as a click and loads the ad's landing page, served here as
        // landing.html.
        panel.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
        assertTrue(server.await("track/click1"));
        assertEquals(server.base() + "/landing.html", shadowOf((android.webkit.WebView) activity.findViewById(R.id.webview)).getLastLoadedUrl());
        // The advertiser's page reads no local files and loads no plain-HTTP parts into an HTTPS page.
        WebSettings settings = ((android.webkit.WebView) activity.findViewById(R.id.webview)).getSettings();
        assertFalse(settings.getAllowFileAccess());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, settings.getMixedContentMode());

        // The first close only collapses the expanded panel, bringing back the bottom bar; the
        // second finishes the activity and sends the skip and viewing-time pings.
        activity.findViewById(R.id.icon_close).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bottom_type_bar).getVisibility());
        activity.findViewById(R.id.icon_close).performClick();
        assertTrue(activity.isFinishing());
        assertTrue(server.await("track/skip1"));
        // Includes the query, because recorded paths keep it and the viewing time travels as a
        // parameter.
        assertTrue(server.await("track/timeSpentViewing1?timeSpentViewing="));
    }

    /**
     * Opens the activity with the given ads in the same extra key that the SDK uses.
     */
    private FullScreenVideoActivity open(ArrayList<VideoData> videos) {
        Bundle extras = new Bundle();
        extras.putSerializable("VIDEO_AD_DATA", videos);
        Application app = RuntimeEnvironment.getApplication();
        return Robolectric.buildActivity(FullScreenVideoActivity.class,
                new Intent(app, FullScreenVideoActivity.class).putExtras(extras)).setup().get();
    }

    /**
     * Also starts the fixture, so tests that use it must call it before touching server.
     */
    private ArrayList<VideoData> sampleVideos() throws Exception {
        server = new AdServerFixture().start();
        Application app = RuntimeEnvironment.getApplication();
        new AppPreferences(app).setGaId("test-gaid");
        new VideoAdController(app, null);
        return VASTParser.fillVideoDataFromVast(VASTParser.createVastFromString(server.file("vast.xml")));
    }

    /**
     * Counts live threads named with the "Timer-" prefix that java.util.Timer gives by default;
     * the count covers the whole JVM, so tests compare it with a baseline.
     */
    private static int liveTimers() {
        int n = 0;
        for (Thread t : Thread.getAllStackTraces().keySet()) if (t.isAlive() && t.getName().startsWith("Timer-")) n++;
        return n;
    }

    @Test
    public void quartilesAreTrackedByOneTimerThatResumeStartsAgain() throws Exception {
        VideoPlayer player = open(sampleVideos()).findViewById(R.id.video_player);
        ready(player);
        // Baseline after the first prepare, when one quartile timer is running.
        int timers = liveTimers();
        // Prepared again, as when the surface is recreated: the new timer replaces the old one.
        ready(player);
        // Allows up to one second for the replaced timer's thread to end.
        for (int i = 0; i < 100 && liveTimers() > timers; i++) Thread.sleep(10);
        assertEquals(timers, liveTimers());

        // Paused by the user, the window regains focus, then the video is resumed and plays on.
        player.pauseVideo();
        player.onWindowFocusChanged(true);
        player.resumeVideo();
        // 1200 ms of the 4000 ms video is past the 1000 ms quarter mark, so the firstQuartile ping
        // is due.
        player.seekTo(1200);
        assertTrue(server.await("track/firstQuartile1"));
    }

    @Test
    public void anAdWithoutClickThroughCollapsesItsPanelToTheHiddenBar() throws Exception {
        ArrayList<VideoData> videos = sampleVideos();
        // With no index extra the player shows this first ad, now without a click-through.
        videos.get(0).videoClickThrough = null;
        FullScreenVideoActivity activity = open(videos);
        ready((VideoPlayer) activity.findViewById(R.id.video_player));
        SlidingUpPanelLayout panel = activity.findViewById(R.id.sliding_layout);
        panel.setPanelState(SlidingUpPanelLayout.PanelState.DRAGGING);
        panel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.bottom_type_bar).getVisibility());
    }
}
