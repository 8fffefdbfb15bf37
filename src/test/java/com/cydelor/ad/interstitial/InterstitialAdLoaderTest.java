/*
 * Tests how InterstitialAdLoader walks a slot's levels. A helper loads a slot and records each
 * callback as a word in one buffer, so one string assertion checks both outcome and count. The
 * cases cover falling through failing levels, reporting no fill after the last one, using up a
 * shown ad on several channels, reloading a sync group, and destroying a channel 9 level twice.
 * Each test first saves its config through useConfig.
 */
package com.cydelor.ad.interstitial;

import static com.cydelor.ad.AdTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.elvivia.tva.utils.NetworkUtils;

import okhttp3.mockwebserver.MockWebServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class InterstitialAdLoaderTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final StringBuilder events = new StringBuilder();

    /**
     * Builds a loader with a listener that appends a word per callback, then starts loading and
     * waits for the first word. The caller inspects events after it returns.
     */
    private InterstitialAdLoader load(int slot) throws Exception {
        InterstitialAdLoader loader = new InterstitialAdLoader(app, slot);
        loader.setListener(new AdCallback() {
            public void onLoaded() { events.append("loaded "); }
            public void onError(String e) { events.append("error "); }
            public void onShown() { events.append("shown "); }
            public void onClick() { }
            public void onDismissed() { }
            public void onImpression() { }
        });
        loader.load();
        waitFor(() -> events.length() > 0);
        return loader;
    }

    @Test
    public void fallsThroughToTheNextChannelThenShows() throws Exception {
        // The channel 1 level has an empty key and fails, so the channel 3 level has to fill with
        // no error reported.
        useConfig(app, config(slot(560, true, 0, info(1, 3, "", false, 0) + "," + info(3, 3, "g560", false, 0)))).shutdown();
        InterstitialAdLoader loader = load(560);
        assertEquals("loaded ", events.toString());
        assertTrue(loader.isReady());
        assertTrue(loader.show());
        loader.destroy();
    }

    @Test
    public void aWrongBaiduKeyIsReportedSoTheNextChannelLoads() throws Exception {
        // A non-numeric key on channel 11 has to end in a failure report, not a hang, so the next
        // level loads.
        useConfig(app, config(slot(561, true, 0, info(11, 3, "not-a-number", false, 0) + "," + info(3, 3, "g561", false, 0)))).shutdown();
        InterstitialAdLoader loader = load(561);
        assertEquals("loaded ", events.toString());
        assertTrue(loader.isReady());
    }

    @Test
    public void reportsNoFillPastTheLastChannel() throws Exception {
        useConfig(app, config(slot(562, true, 0, info(1, 3, "", false, 0)))).shutdown();
        InterstitialAdLoader loader = load(562);
        // With no level left, onError fires once and the loader holds nothing.
        assertEquals("error ", events.toString());
        assertFalse(loader.isReady());
    }

    @Test
    public void aShownAdIsUsedUp() throws Exception {
        // AltaMob, Intowow, Baidu and myTarget: the loader asks the channel whether its ad is ready.
        int[] channels = {2, 12, 11, 7};
        String slots = "";
        for (int i = 0; i < channels.length; i++) {
            // Slot ids 570 to 573, one per channel, each keyed by its slot id followed by 01, for
            // example 57001.
            slots += (i > 0 ? "," : "") + slot(570 + i, true, 0, info(channels[i], 3, (570 + i) + "01", false, 0));
        }
        useConfig(app, config(slots)).shutdown();
        StringBuilder stillReady = new StringBuilder();
        for (int i = 0; i < channels.length; i++) {
            events.setLength(0);
            InterstitialAdLoader loader = load(570 + i);
            assertEquals("loaded ", events.toString());
            assertTrue(loader.show());
            // After one show the loader must neither report ready nor show again. A channel that
            // does either is recorded, and the empty string asserted after the loop names none.
            if (loader.isReady() || loader.show()) stillReady.append(channels[i]).append(' ');
            loader.destroy();
        }
        assertEquals("", stillReady.toString());
    }

    @Test
    public void aSecondLoadRacesTheSyncGroupAgain() throws Exception {
        // Both levels share channel 3 with sync true, and waitTime is 100.
        useConfig(app, config(slot(575, true, 100, info(3, 3, "g575a", true, 0) + "," + info(3, 3, "g575b", true, 0)))).shutdown();
        InterstitialAdLoader loader = load(575);
        assertTrue(loader.show());
        events.setLength(0);
        // The same loader is loaded again after its ad was shown, and it has to reach onLoaded
        // once more.
        loader.load();
        waitFor(() -> events.length() > 0);
        assertEquals("loaded ", events.toString());
        assertTrue(loader.isReady());
        loader.destroy();
    }

    @Test
    public void destroyingAnElviviaLevelTwiceIsHarmless() throws Exception {
        // The server is kept running here, because the channel 9 level is pointed at its /elvivia
        // path through NetworkUtils.AD_SERVER_META.
        MockWebServer server = useConfig(app, config(slot(576, true, 0, info(9, 3, "el576", false, 0))));
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString(NetworkUtils.AD_SERVER_META, server.url("/elvivia").toString());
        InterstitialAdLoader loader = new InterstitialAdLoader(app, 576);
        // The two destroy calls follow load without waiting, and the test passes as long as
        // nothing throws.
        loader.load();
        loader.destroy();
        loader.destroy();
        server.shutdown();
    }
}
