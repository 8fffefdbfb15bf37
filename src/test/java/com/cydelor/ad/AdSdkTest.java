/*
 * Robolectric tests of how the SDK obtains its ad config at startup. Each test starts from a reset
 * singleton with a key registered under 9, calls init and polls until state appears. One test runs
 * with no network and relies on the config bundled as an asset. The other serves an api code and a
 * config from a local server, then checks the request sequence, the saved reply on a second start,
 * and that an unchanged api code triggers no second config fetch.
 */
package com.cydelor.ad;

import static com.cydelor.ad.AdTestSupport.*;
import static org.junit.Assert.*;

import android.app.Application;

import com.cydelor.ad.util.AdLimiter;

import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AdSdkTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        resetSdk(app);
        AdSdk.getInstance().putAdvertiseKey(9, "test-admob-app");
    }

    @Test
    public void offlineFirstRunUsesTheAssetConfig() throws Exception {
        offline(app);
        AdSdk.getInstance().init(app);
        waitFor(() -> AdSdk.getInstance().getAdConfig() != null);

        // Every slot from 557 to 562 has to come enabled and with at least one ad level from the
        // bundled config.
        for (int slot = 557; slot <= 562; slot++) {
            assertFalse(AdSdk.getInstance().isAdDisabled(slot));
            assertTrue(AdSdk.getInstance().getAdInfos(slot).length > 0);
        }
        assertEquals(1, AdSdk.getInstance().getAdInfos(557)[0].channelId);
        // A slot id absent from the config counts as disabled.
        assertTrue(AdSdk.getInstance().isAdDisabled(999));
    }

    @Test
    public void newApiCodeFetchesConfigAndSwitchesAndKeepsThem() throws Exception {
        // Slot 557 is enabled with channel 3, and slot 562 is disabled. The asserts below check
        // that both facts reached the SDK.
        String cfg = config(slot(557, true, 0, info(3, 1, "g", false, 0)) + "," + slot(562, false, 0, info(1, 3, "f", false, 0)));
        MockWebServer server = server(app, "code-2", cfg);
        AdSdk.getInstance().init(app);
        // Waiting on the saved code, not on any config, makes sure the server's reply has been
        // processed before the asserts run.
        waitFor(() -> "code-2".equals(AdLimiter.getSavedApiCode(app)));

        assertEquals(3, AdSdk.getInstance().getAdInfos(557)[0].channelId);
        assertTrue(AdSdk.getInstance().isAdDisabled(562));
        RecordedRequest first = server.takeRequest();
        assertTrue(first.getPath().startsWith("/ad/apicode?pkg=" + app.getPackageName()));
        // The config and switch calls may arrive in either order, so their paths are joined before
        // matching.
        String paths = server.takeRequest().getPath() + " " + server.takeRequest().getPath();
        assertTrue(paths, paths.contains("/ad/config?") && paths.contains("apiCode=code-2") && paths.contains("/ad/switch?"));

        // The reply is kept: a later run starts from it, and the same api code fetches nothing more.
        resetSdk(app);
        AdSdk.getInstance().init(app);
        // Four requests in all: apicode, config and switch from the first run, plus apicode from
        // the second.
        waitFor(() -> server.getRequestCount() >= 4 && AdSdk.getInstance().getAdConfig() != null);
        // The pause gives a stray config request time to arrive before the count is checked.
        Thread.sleep(200);
        assertTrue(server.takeRequest().getPath().startsWith("/ad/apicode?"));
        assertEquals(4, server.getRequestCount());
        // Channel 3 is still seen on the second run, so the saved reply was used.
        assertEquals(3, AdSdk.getInstance().getAdInfos(557)[0].channelId);
        server.shutdown();
    }
}
