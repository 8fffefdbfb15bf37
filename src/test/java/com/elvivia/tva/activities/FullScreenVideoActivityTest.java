package com.elvivia.tva.activities;

import android.app.Application;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;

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
        assertTrue(server.await("video1.mp4"));

        ready(player);
        assertTrue(server.await("track/impression1"));
        for (int i = 0; i < 100 && !VideoAdController.getProxyCache().isCached(videos.get(0).videoUrl); i++) Thread.sleep(20);

        activity.onSwipeUp();
        assertEquals(server.base() + "/video2.mp4", shadowOf(player).getVideoURIString());
        activity.onSwipeDown();
        assertTrue(shadowOf(player).getVideoURIString().startsWith("file:"));

        ready(player);
        player.muteAudio(true);
        player.pauseVideo();
        player.resumeVideo();
        assertTrue(server.await("track/mute1"));
        assertTrue(server.await("track/pause1"));
        assertTrue(server.await("track/resume1"));
        SlidingUpPanelLayout panel = activity.findViewById(R.id.sliding_layout);
        panel.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
        assertTrue(server.await("track/click1"));
        assertEquals(server.base() + "/landing.html", shadowOf((android.webkit.WebView) activity.findViewById(R.id.webview)).getLastLoadedUrl());

        activity.findViewById(R.id.icon_close).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bottom_type_bar).getVisibility());
        activity.findViewById(R.id.icon_close).performClick();
        assertTrue(activity.isFinishing());
        assertTrue(server.await("track/skip1"));
        assertTrue(server.await("track/timeSpentViewing1?timeSpentViewing="));
    }
}
