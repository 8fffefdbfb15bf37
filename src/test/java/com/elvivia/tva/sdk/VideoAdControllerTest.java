package com.elvivia.tva.sdk;

import android.app.Application;
import android.content.Intent;

import com.cydelor.ad.interstitial.AdCallback;
import com.cydelor.ad.interstitial.ElviviaInterstitialAd;
import com.elvivia.tva.AdServerFixture;
import com.elvivia.tva.activities.DiscoverActivity;
import com.elvivia.tva.activities.FullScreenVideoActivity;
import com.elvivia.tva.utils.AppPreferences;
import com.elvivia.tva.vast.VideoData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app's channel 9: ElviviaInterstitialAd preloads through VideoAdController, then shows. */
@RunWith(RobolectricTestRunner.class)
public class VideoAdControllerTest {
    private AdServerFixture server;
    private final List<String> events = new ArrayList<>();
    private final AdCallback callback = new AdCallback() {
        public void onLoaded() { events.add("loaded"); }
        public void onError(String error) { events.add("error " + error); }
        public void onShown() { events.add("shown"); }
        public void onClick() { }
        public void onDismissed() { }
        public void onImpression() { }
    };

    @Before
    public void setUp() throws Exception {
        server = new AdServerFixture().start();
        // A device that already has its advertising id stored.
        new AppPreferences(RuntimeEnvironment.getApplication()).setGaId("test-gaid");
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    private ElviviaInterstitialAd loadAd() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ElviviaInterstitialAd ad = new ElviviaInterstitialAd(app, "placement-1");
        ad.setListener(callback);
        ad.loadAd();
        assertTrue(server.paths + " " + events, server.await("vast.xml"));
        for (int i = 0; i < 200 && !ad.isAdLoaded(); i++) { AdServerFixture.idle(); Thread.sleep(10); }
        return ad;
    }

    @Test
    public void fullScreenCreativeOpensTheFullScreenPlayer() throws Exception {
        ElviviaInterstitialAd ad = loadAd();
        assertTrue(ad.isAdLoaded());
        assertTrue(server.paths.get(0).startsWith("/elvivia/image?requestParams="));
        assertTrue(server.paths.get(0).contains("test-gaid"));
        assertTrue(ad.showAd());
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(FullScreenVideoActivity.class.getName(), started.getComponent().getClassName());
        List<VideoData> videos = (List<VideoData>) started.getSerializableExtra("VIDEO_AD_DATA");
        assertEquals(server.base() + "/video1.mp4", videos.get(0).videoUrl);
        assertTrue(events.contains("shown"));
        assertTrue(server.await("track/child-adunit"));
    }

    @Test
    public void otherCreativesOpenTheDiscoverScreen() throws Exception {
        server.creativeType = "Video Discover Wall";
        ElviviaInterstitialAd ad = loadAd();
        assertTrue(ad.showAd());
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(DiscoverActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("placement-1", started.getStringExtra("placementId"));
    }
}
