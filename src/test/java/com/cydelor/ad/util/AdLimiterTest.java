/*
 * Checks the two gates that hold back ads: a slot's show period kept by AdConfig and the per-entry
 * show count kept by AdLimiter. It also checks that DebugLog.reportError posts a form body to a
 * mock server set up by the support helpers.
 */
package com.cydelor.ad.util;

import static com.cydelor.ad.AdTestSupport.*;
import static org.junit.Assert.*;

import android.app.Application;

import com.cydelor.ad.AdConfig;
import com.cydelor.ad.AdSdk;
import com.cydelor.ad.server.AdItem;

import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AdLimiterTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void showPeriodAndDailyLimitHoldBackRequests() throws Exception {
        AdConfig config = new AdConfig(config("{\"slotId\":560,\"enable\":true,\"showPeriod\":30,\"adInfoList\":["
                + info(3, 3, "g", false, 2) + "]}"), 1);
        assertTrue(config.isShowAllowed(app, 560));
        // Saving the show period makes the very next check fail, since the slot's period of 30
        // cannot have passed.
        config.saveShowPeriod(app, 560);
        assertFalse(config.isShowAllowed(app, 560));

        // A bare AdInfo with limit 2: the first recorded show leaves it under the limit, the
        // second reaches it. The count is kept per slot, so slot 561 is still allowed.
        AdItem.AdInfo info = new AdItem.AdInfo();
        info.limit = 2;
        assertFalse(AdLimiter.isOverLimit(app, 560, info));
        AdLimiter.recordShow(app, 560, info);
        assertFalse(AdLimiter.isOverLimit(app, 560, info));
        AdLimiter.recordShow(app, 560, info);
        assertTrue(AdLimiter.isOverLimit(app, 560, info));
        assertFalse(AdLimiter.isOverLimit(app, 561, info));
    }

    @Test
    public void reportErrorSendsTheDeviceReportToTheServer() throws Exception {
        // The SDK is reset before the mock server is made, so that reportError sends to that
        // server.
        resetSdk(app);
        MockWebServer server = server(app, "c", config(""));
        DebugLog.reportError(7, "boom");
        RecordedRequest request = server.takeRequest(5, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals("/ad/error", request.getPath());
        String body = request.getBody().readUtf8();
        // The form body carries the type first and the message under slotKey, followed by the
        // network type and, later, the package name.
        assertTrue(body, body.startsWith("type=7&slotKey=boom&networkType=") && body.contains("&pkg=" + app.getPackageName()));
        server.shutdown();
    }
}
