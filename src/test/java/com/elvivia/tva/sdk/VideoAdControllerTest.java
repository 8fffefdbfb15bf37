/*
 * Loads interstitials on slot 9 through InterstitialAdLoader against the fixture, then checks
 * which screen show() starts. setUp starts a fresh fixture and stores an advertising id. loadAd
 * installs the slot config, loads, and waits first for the VAST file the fixture names and then
 * for a listener event. The events list keeps the order of callbacks. Tests change the fixture's
 * creativeType or vast before loading to steer the reply; others drive VideoAdController directly
 * or run on an Application without external storage.
 */
package com.elvivia.tva.sdk;

import android.app.Application;
import android.content.Intent;

import com.cydelor.ad.interstitial.AdCallback;
import com.cydelor.ad.interstitial.InterstitialAdLoader;
import com.elvivia.tva.AdServerFixture;
import com.elvivia.tva.R;
import com.elvivia.tva.activities.DiscoverActivity;
import com.elvivia.tva.activities.FullScreenVideoActivity;
import com.elvivia.tva.custom_widgets.VideoPlayer;
import com.elvivia.tva.utils.AppPreferences;
import com.elvivia.tva.vast.VideoData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static com.cydelor.ad.AdTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app's channel 9 through InterstitialAdLoader: ElviviaInterstitialAd preloads through VideoAdController, then shows. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VideoAdControllerTest {
    private AdServerFixture server;
    /**
     * Only loaded, error, shown and dismissed are recorded, so exact-list assertions never see
     * clicks or impressions.
     */
    private final List<String> events = new ArrayList<>();
    private final AdCallback callback = new AdCallback() {
        public void onLoaded() { events.add("loaded"); }
        public void onError(String error) { events.add("error " + error); }
        public void onShown() { events.add("shown"); }
        public void onClick() { }
        public void onDismissed() { events.add("dismissed"); }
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

    private InterstitialAdLoader loadAd() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Applies a config whose only slot, 9, names placement-1; the object useConfig returns is
        // shut down right away.
        useConfig(app, config(slot(9, true, 0, info(9, 3, "placement-1", false, 0)))).shutdown();
        InterstitialAdLoader ad = new InterstitialAdLoader(app, 9);
        ad.setListener(callback);
        ad.load();
        // Waits for the file named by vast, so a test that changes vast waits for its own name; on
        // failure the message lists paths and events.
        assertTrue(server.paths + " " + events, server.await(server.vast));
        // Then up to 200 rounds of 10 ms for the first callback.
        for (int i = 0; i < 200 && events.isEmpty(); i++) { AdServerFixture.idle(); Thread.sleep(10); }
        return ad;
    }

    @Test
    public void fullScreenCreativePlaysTheSampleVideoAndReportsItsClose() throws Exception {
        InterstitialAdLoader ad = loadAd();
        assertTrue(ad.isReady());
        // The first request is the placement reply, whose requestParams query carries the stored
        // advertising id.
        assertTrue(server.paths.get(0).startsWith("/elvivia/image?requestParams="));
        assertTrue(server.paths.get(0).contains("test-gaid"));
        assertTrue(ad.show());
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(FullScreenVideoActivity.class.getName(), started.getComponent().getClassName());
        List<VideoData> videos = (List<VideoData>) started.getSerializableExtra("VIDEO_AD_DATA");
        assertEquals(server.base() + "/video1.mp4", videos.get(0).videoUrl);
        assertTrue(events.contains("shown"));
        assertTrue(server.await("track/child-adunit"));
        // The player's request for the sample video is answered (the cache holds it), and the close reaches the listener.
        FullScreenVideoActivity screen = Robolectric.buildActivity(FullScreenVideoActivity.class, started).setup().get();
        // Waits up to two seconds for the proxy cache to hold the video the player asked for.
        for (int i = 0; i < 200 && !VideoAdController.getProxyCache().isCached(videos.get(0).videoUrl); i++) Thread.sleep(10);
        assertTrue(VideoAdController.getProxyCache().isCached(videos.get(0).videoUrl));
        screen.findViewById(R.id.icon_close).performClick();
        // The dismissal must be the last callback the listener gets.
        assertEquals("dismissed", events.get(events.size() - 1));
    }

    @Test
    public void aReplyThatIsNotVastEndsInTheListenersError() throws Exception {
        // The placement names an HTML page as its VAST, so the reply cannot be parsed and the only
        // event is the error.
        server.vast = "landing.html";
        assertFalse(loadAd().isReady());
        assertEquals("[error No fill.]", events.toString());
    }

    @Test
    public void otherCreativesOpenTheDiscoverScreen() throws Exception {
        // image.json now names a Discover Wall creative, so show() opens the discover screen
        // rather than the player.
        server.creativeType = "Video Discover Wall";
        InterstitialAdLoader ad = loadAd();
        assertTrue(ad.show());
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(DiscoverActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("placement-1", started.getStringExtra("placementId"));
    }

    @Test
    public void theDiscoverScreenFetchesTheAdThatAFreshPlacementReplyNames() throws Exception {
        server.creativeType = "Video Discover Wall";
        assertTrue(loadAd().show());
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The stored reply is over half an hour old; the server's new one names another VAST.
        new AppPreferences(RuntimeEnvironment.getApplication()).putTimestamp("placement-1", 0);
        // The query is stripped when serving, so vast.xml is returned, but the recorded path keeps
        // "?fresh" and tells this request apart from the first.
        server.vast = "vast.xml?fresh";
        Robolectric.buildActivity(DiscoverActivity.class, started).setup();
        assertTrue(server.paths.toString(), server.await("vast.xml?fresh"));
    }

    @Test
    public void withoutDynamicPlacementSetDisplayAdsOpensTheDiscoverScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // No loader or config: the controller is driven directly with a placement id.
        VideoAdController controller = new VideoAdController(app, null);
        controller.setPlacementId("placement-1");
        controller.displayAds();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(DiscoverActivity.class.getName(), started.getComponent().getClassName());
        // The default is true, so false proves the extra was sent and set to false.
        assertFalse(started.getBooleanExtra("dynamicPlacement", true));
    }

    /** A device with no external storage mounted: it has no external cache directory. */
    public static class NoExternalStorage extends Application {
        @Override
        public File getExternalCacheDir() {
            // null, as on a device with no external storage mounted.
            return null;
        }
    }

    @Test
    @Config(application = NoExternalStorage.class)
    public void withoutExternalStorageTheFullScreenAdStillPlays() throws Exception {
        // The video cache an earlier case built would hide the one this device gets.
        ReflectionHelpers.setStaticField(VideoAdController.class, "proxyCache", null);
        assertTrue(loadAd().show());
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        FullScreenVideoActivity screen = Robolectric.buildActivity(FullScreenVideoActivity.class, started).setup().get();
        // With no external cache directory the player still gets the ad's server URL.
        assertEquals(server.base() + "/video1.mp4", shadowOf((VideoPlayer) screen.findViewById(R.id.video_player)).getVideoURIString());
    }
}
