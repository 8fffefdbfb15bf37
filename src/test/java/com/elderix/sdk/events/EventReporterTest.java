/*
 * Checks that the reporter holds its events until flushDelay has passed on the main looper, then
 * posts them together as one JSON array. The two recorded ad requests are expected to be merged
 * into a single element.
 */
package com.elderix.sdk.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.elderix.sdk.config.AppConfig;
import com.elderix.sdk.settings.SdkSettings;
import com.intowow.sdk.InternalRequestInfo;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EventReporterTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @Test
    public void eventsAreBatchedAndFlushedAfterTheDelay() throws Exception {
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse());
        server.start(java.net.InetAddress.getByName("127.0.0.1"), 0);
        SdkSettings settings = new SdkSettings();
        settings.appKey = "app";
        settings.storedParams.put("url", server.url("/events").toString());
        AppConfig config = new AppConfig();
        config.flushDelay = 5000;
        EventReporter reporter = new EventReporter();
        // The handler is on the main looper, so the flush timer moves only when the test advances
        // that looper.
        reporter.init(new Handler(Looper.getMainLooper()), config, dir.getRoot(), settings, false);

        // Four calls are made, but the flushed array is expected to hold two elements: the close
        // event first, then one whose data gathers both recorded requests.
        reporter.sendClose(1200);
        reporter.sendVideoViewAd(new JSONObject().put("duration", 1000));
        InternalRequestInfo info = new InternalRequestInfo("splash");
        reporter.recordAdRequest("splash", "r1", 0, 0, 10, 1, "s", 5, 1, 0, -1, info);
        // Results for splash are expected to count 1 under key "19", the value this call passes in
        // fourth position.
        reporter.recordAdRequest("splash", "r2", 0, 19, 20, 2, "s", 5, 2, 0, -1, info);
        // 4000 ms is still short of the 5000 ms delay, so takeRequest waits 300 ms of real time
        // and returns null.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000));
        assertNull(server.takeRequest(300, TimeUnit.MILLISECONDS));

        // A further 1500 ms brings the total to 5500 ms, past the delay, so the flush fires.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        JSONArray events = new JSONArray(request.getBody().readUtf8());
        assertEquals(2, events.length());
        assertEquals("close", events.getJSONObject(0).getString("type"));
        JSONObject adRequest = events.getJSONObject(1).getJSONObject("data");
        assertEquals("{\"0\":[\"r1\",\"r2\"]}", adRequest.getJSONObject("requests").getJSONObject("splash").toString());
        assertEquals(1, adRequest.getJSONObject("results").getJSONObject("splash").getInt("19"));
        server.shutdown();
    }
}
