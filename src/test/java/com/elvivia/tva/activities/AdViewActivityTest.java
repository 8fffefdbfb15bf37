/*
 * Drives AdViewActivity with the ads parsed from the fixture's vast.xml, put into the intent as a
 * tapped tile would put them. The first test checks the starting index, swiping back, the web
 * view's mixed-content setting and pull-to-dismiss. The second checks that an ad without a
 * click-through hides the bottom bar when its panel collapses. FullScreenVideoActivityTest.ready
 * stands in for the player finishing its preparation, which triggers impression tracking. Each
 * test starts its own fixture, and tearDown stops it.
 */
package com.elvivia.tva.activities;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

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

import java.time.Duration;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The player opened from a tapped tile: starts at that video, swipes, pull down closes it. */
@RunWith(RobolectricTestRunner.class)
public class AdViewActivityTest {
    /**
     * Assigned at the start of each test and stopped in tearDown, so every test has a fresh port
     * and an empty paths list.
     */
    private AdServerFixture server;

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    @Test
    public void playsFromTheTappedTileAndClosesOnPull() throws Exception {
        server = new AdServerFixture().start();
        Application app = RuntimeEnvironment.getApplication();
        new AppPreferences(app).setGaId("test-gaid");
        new VideoAdController(app, null);
        // Read through file(), so the video and tracking URLs in the VAST point at this test's
        // server.
        ArrayList<VideoData> videos = VASTParser.fillVideoDataFromVast(VASTParser.createVastFromString(server.file("vast.xml")));
        Bundle extras = new Bundle();
        extras.putSerializable("VIDEO_AD_DATA", videos);
        // Index 1 selects the second ad, so the player must open video2.mp4 rather than the first
        // video.
        extras.putInt("index", 1);
        extras.putInt("com.elvivia.vastad.discover.width", 200);
        extras.putInt("com.elvivia.vastad.discover.height", 300);
        AdViewActivity activity = Robolectric.buildActivity(AdViewActivity.class,
                new Intent(app, AdViewActivity.class).putExtras(extras)).setup().get();
        VideoPlayer player = activity.findViewById(R.id.video_player);
        assertEquals(server.base() + "/video2.mp4", shadowOf(player).getVideoURIString());
        // Once prepared, the second ad's impression ping reaches the server.
        FullScreenVideoActivityTest.ready(player);
        assertTrue(server.await("track/impression2"));
        // An HTTPS advertiser page loads no plain-HTTP parts.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, ((WebView) activity.findViewById(R.id.webview)).getSettings().getMixedContentMode());

        // From index 1 a swipe down goes back to the first video; the second swipe at index 0
        // keeps it there, so the list does not wrap.
        activity.onSwipeDown();
        assertEquals(server.base() + "/video1.mp4", shadowOf(player).getVideoURIString());
        activity.onSwipeDown();
        assertEquals(server.base() + "/video1.mp4", shadowOf(player).getVideoURIString());

        // Three seconds of simulated looper time let work posted or delayed after the dismiss run
        // before isFinishing is checked.
        activity.onPullDismiss(400);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anAdWithoutClickThroughCollapsesItsPanelToTheHiddenBar() throws Exception {
        server = new AdServerFixture().start();
        Application app = RuntimeEnvironment.getApplication();
        new AppPreferences(app).setGaId("test-gaid");
        new VideoAdController(app, null);
        ArrayList<VideoData> videos = VASTParser.fillVideoDataFromVast(VASTParser.createVastFromString(server.file("vast.xml")));
        // No index extra is given, so the player opens this first ad, now without a click-through.
        videos.get(0).videoClickThrough = null;
        Bundle extras = new Bundle();
        extras.putSerializable("VIDEO_AD_DATA", videos);
        AdViewActivity activity = Robolectric.buildActivity(AdViewActivity.class,
                new Intent(app, AdViewActivity.class).putExtras(extras)).setup().get();
        FullScreenVideoActivityTest.ready((VideoPlayer) activity.findViewById(R.id.video_player));
        SlidingUpPanelLayout panel = activity.findViewById(R.id.sliding_layout);
        // Moves through DRAGGING to COLLAPSED as a drag would, so the collapse is seen as a state
        // change.
        panel.setPanelState(SlidingUpPanelLayout.PanelState.DRAGGING);
        panel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        // The bar must be INVISIBLE specifically, not GONE.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.bottom_type_bar).getVisibility());
    }
}
