package com.cydelor.ad.interstitial;

import static com.cydelor.ad.AdTestSupport.*;
import static org.junit.Assert.*;

import android.app.Application;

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
        useConfig(app, config(slot(560, true, 0, info(1, 3, "", false, 0) + "," + info(3, 3, "g560", false, 0)))).shutdown();
        InterstitialAdLoader loader = load(560);
        assertEquals("loaded ", events.toString());
        assertTrue(loader.isReady());
        assertTrue(loader.canShow());
        loader.destroy();
    }

    @Test
    public void aWrongBaiduKeyIsReportedSoTheNextChannelLoads() throws Exception {
        useConfig(app, config(slot(561, true, 0, info(11, 3, "not-a-number", false, 0) + "," + info(3, 3, "g561", false, 0)))).shutdown();
        InterstitialAdLoader loader = load(561);
        assertEquals("loaded ", events.toString());
        assertTrue(loader.isReady());
    }

    @Test
    public void reportsNoFillPastTheLastChannel() throws Exception {
        useConfig(app, config(slot(562, true, 0, info(1, 3, "", false, 0)))).shutdown();
        InterstitialAdLoader loader = load(562);
        assertEquals("error ", events.toString());
        assertFalse(loader.isReady());
    }
}
