/*
 * Fetches a VAST document from the ad server that the app's meta-data names and turns it into
 * VideoData. It then renders an AdView in each AdViewLayout inside a Robolectric activity, drawing
 * each screen to a PNG under target. Unlike the tests it starts no local server, so one must
 * already listen at that URL. It runs from main or as a JUnit test.
 */
package com.elvivia.tva;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.elvivia.tva.callbacks.AdResponseListener;
import com.elvivia.tva.entities.Response;
import com.elvivia.tva.sdk.AdDataService;
import com.elvivia.tva.sdk.AdView;
import com.elvivia.tva.sdk.VideoAdController;
import com.elvivia.tva.utils.AppPreferences;
import com.elvivia.tva.utils.NetworkUtils;
import com.elvivia.tva.vast.VAST;
import com.elvivia.tva.vast.VASTParser;
import com.elvivia.tva.vast.VideoData;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Example: places an AdView in a screen in each of its four layouts (discover wall, carousel,
 * inline video banner, content feed), filled with the VAST of the ad-server stand-in that the
 * manifest meta-data com.elvivia.tva.AD_SERVER names (start stubs/adserver first). Each screen is
 * saved as target/elvivia-adview-<layout>.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AdViewExample {
    public static void main(String[] args) {
        // Exit status 0 only when every test passes, so scripts can check the result.
        System.exit(JUnitCore.runClasses(AdViewExample.class).wasSuccessful() ? 0 : 1);
    }

    /**
     * Written by the listener's onVastResponse and polled by the wait loop below.
     */
    private VAST vast;

    @Test
    public void placeAdViews() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // An advertising id is stored and a controller created before any request, as the tests
        // also do before loading ads.
        new AppPreferences(app).setGaId("example-gaid");
        new VideoAdController(app, null);
        // The configured URL ends in /image for the placement reply, and replacing that last
        // segment addresses the VAST file beside it; a URL not ending in /image is used unchanged.
        String vastUrl = NetworkUtils.adServerUrl(app).replaceFirst("/image$", "/vast.xml");
        System.out.println("VAST from " + vastUrl);
        new AdDataService(new AdResponseListener() {
            public void onParentResponse(Response response) { }
            public void handleParentResponse(Response response) { }
            public void onVastLoaded(String vastDoc) { }
            public void onVastResponse(VAST v) { vast = v; }
            public void onConnectionError(String message) { System.out.println("error: " + message); }
        }).requestVast(vastUrl, false, "AdViewExample");
        // The VAST arrives through the listener, so this runs the main looper for up to 500 rounds
        // of 10 ms, about five seconds.
        for (int i = 0; i < 500 && vast == null; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Stops with a clear message instead of rendering views with no ads.
        if (vast == null) throw new IllegalStateException("no VAST from " + vastUrl + " (is the stand-in running?)");
        List<VideoData> videos = VASTParser.fillVideoDataFromVast(vast);
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // Each layout gets a fresh root as the content view, so earlier AdViews are no longer on
        // screen.
        for (AdView.AdViewLayout layout : AdView.AdViewLayout.values()) {
            LinearLayout root = new LinearLayout(host);
            host.setContentView(root);
            AdView view = new AdView(host);
            // The carousel wraps its content's height; the other layouts get a fixed 900 px.
            root.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    layout == AdView.AdViewLayout.CAROUSEL ? ViewGroup.LayoutParams.WRAP_CONTENT : 900));
            view.setAdViewLayout(layout);
            view.loadAds(videos, null);
            // About 1.5 seconds of idling lets the views load their ads before the screen is
            // drawn.
            for (int i = 0; i < 150; i++) {
                shadowOf(android.os.Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            View screen = host.getWindow().getDecorView();
            // Math.max(1, …) keeps both sides at least one pixel, since createBitmap rejects a
            // zero width or height from a decor view that was never laid out.
            Bitmap bitmap = Bitmap.createBitmap(Math.max(1, screen.getWidth()), Math.max(1, screen.getHeight()), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            // DISCOVER_WALL becomes target/elvivia-adview-discover_wall.png; the target directory
            // must already exist or the stream cannot be opened.
            File out = new File("target/elvivia-adview-" + layout.name().toLowerCase() + ".png");
            try (FileOutputStream stream = new FileOutputStream(out)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            }
            System.out.println(layout + ": " + videos.size() + " ads shown, screen saved to " + out);
        }
    }
}
