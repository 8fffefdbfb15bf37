/*
 * Runs as a JUnit test or from main, taking each splash ad type through a full show in its own
 * fixture and sending one event per type through one shared reporter. The reporter posts to the
 * main looper, so nothing is sent while the loop runs. A single advance of flushDelay after the
 * loop releases one batched request to the mock server, and the server has one response queued for
 * it.
 */
package com.elderix.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.elderix.sdk.config.AppConfig;
import com.elderix.sdk.events.EventReporter;
import com.elderix.sdk.events.RequestType;
import com.elderix.sdk.model.type.AdType;
import com.elderix.sdk.settings.SdkSettings;
import com.elderix.sdk.ui.view.base.AdViewController;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.InetAddress;
import java.time.Duration;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

/**
 * The library's example. Each ad type is created through AdViewRegistry from a local video and
 * image, shown in a screen, tapped, paused for a while, resumed, played to the end and destroyed;
 * the events its callback receives are printed and handed to an EventReporter, whose flush (after
 * its delay) goes to a local server and is printed too.
 * Run: mvn -q test-compile exec:exec@run -Dmain=com.elderix.sdk.ElderixExample
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ElderixExample {
    /**
     * Exits with 0 only if every test in the class passed.
     */
    public static void main(String[] args) {
        System.exit(org.junit.runner.JUnitCore.runClasses(ElderixExample.class).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void showEachAdType() throws Exception {
        MockWebServer server = new MockWebServer();
        // One empty response is enough, because all of the events are expected to leave in a
        // single flush.
        server.enqueue(new MockResponse());
        // Port 0 lets the system pick a free port, so the URL is read from the server only after
        // it starts.
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        SdkSettings settings = new SdkSettings();
        settings.appKey = "example";
        // The reporter finds its endpoint under the stored parameter "url".
        settings.storedParams.put("url", server.url("/events").toString());
        AppConfig config = new AppConfig();
        config.flushDelay = 2000;
        EventReporter reporter = new EventReporter();
        // With a handler on the main looper, the delayed flush runs only when the test advances
        // that looper; a temporary directory holds the reporter's files.
        reporter.init(new Handler(Looper.getMainLooper()), config, java.nio.file.Files.createTempDirectory("elderix").toFile(), settings, false);

        for (AdType type : new AdType[]{AdType.SPLASH2_VIDEO_GENERAL, AdType.SPLASH2_VIDEO_VAST, AdType.SPLASH2_VIDEO_ENDCARD,
                AdType.SPLASH2_VIDEO_VPAID, AdType.SPLASH2_VIDEO_VPAID_ENDCARD, AdType.SPLASH2_IMAGE_GENERAL_L,
                AdType.SPLASH2_IMAGE_GENERAL_P, AdType.SPLASH2_WEBVIEW}) {
            // A new fixture per type keeps each type's activity and event list apart.
            ElderixFixture f = new ElderixFixture();
            AdViewController ad = f.show(type);
            // 1.5 s of play, a click, 1.5 s paused, then resume and a full VIDEO_MS so the video
            // reaches its end before stop and destroy.
            f.play(1500);
            ((com.elderix.sdk.ui.view.base.BaseAdView) ad).onClicked();
            ad.pause();
            f.play(1500);
            ad.resume();
            f.play(ElderixFixture.VIDEO_MS);
            ad.onStop();
            ad.destroy();
            System.out.println(type + ": " + f.events);
            // The events printed for the type are sent as one VIDEO_VIEW event, tagged with the
            // type's name.
            reporter.sendAdEvent(RequestType.VIDEO_VIEW, new JSONObject().put("ad_type", type.name()).put("events", f.events.toString()));
        }
        // Advancing by exactly flushDelay fires the queued flush; takeRequest then waits up to 5
        // seconds of real time for it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(config.flushDelay));
        System.out.println("EventReporter flushed: " + server.takeRequest(5, TimeUnit.SECONDS).getBody().readUtf8());
        server.shutdown();
    }
}
