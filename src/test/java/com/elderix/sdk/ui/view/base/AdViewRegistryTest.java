/*
 * Builds every splash ad type through the registry, each in a fresh fixture, and checks that it
 * logs a show and an impression and presents its content. VPAID and web types must contain a web
 * view, other video types must log video start and progress, and image types must add child views.
 * A second test drives the web ad's WebViewClient and checks how it opens links after the page has
 * finished.
 */
package com.elderix.sdk.ui.view.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.elderix.sdk.ElderixFixture;
import com.elderix.sdk.model.type.AdType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AdViewRegistryTest {
    @Test
    public void eachAdTypeShowsAndPlays() throws Exception {
        for (AdType type : new AdType[]{AdType.SPLASH2_VIDEO_GENERAL, AdType.SPLASH2_VIDEO_VAST, AdType.SPLASH2_VIDEO_ENDCARD,
                AdType.SPLASH2_VIDEO_VPAID, AdType.SPLASH2_VIDEO_VPAID_ENDCARD, AdType.SPLASH2_IMAGE_GENERAL_L,
                AdType.SPLASH2_IMAGE_GENERAL_P, AdType.SPLASH2_WEBVIEW}) {
            ElderixFixture f = new ElderixFixture();
            f.show(type);
            f.play(1000);
            assertTrue(type + " " + f.events, f.saw("onShow") && f.saw("onImpression"));
            // VPAID and web types are matched first, so they are checked for a web view and never
            // reach the video branch.
            if (type.name().contains("VPAID") || type == AdType.SPLASH2_WEBVIEW) {
                assertNotNull(type.name(), findWebView(f.container));
            } else if (AdType.isVideo(type)) {
                assertTrue(type + " " + f.events, f.saw("onVideoStart") && f.saw("onProgress"));
            } else {
                assertTrue(f.container.getChildCount() > 0);
            }
        }
    }

    @Test
    public void webAdOpensALinkAfterThePageSettled() throws Exception {
        ElderixFixture f = new ElderixFixture();
        f.show(AdType.SPLASH2_WEBVIEW);
        WebView web = findWebView(f.container);
        WebViewClient client = shadowOf(web).getWebViewClient();
        // onPageFinished is called by hand, and 1500 ms then pass before any link is tried.
        client.onPageFinished(web, "about:blank");
        f.play(1500);
        assertTrue(client.shouldOverrideUrlLoading(web, "market://details?id=example.app"));
        assertEquals("market://details?id=example.app", shadowOf(f.activity).getNextStartedActivity().getDataString());
        assertTrue(client.shouldOverrideUrlLoading(web, "www.example.org/offer"));
        assertEquals("http://www.example.org/offer", shadowOf(f.activity).getNextStartedActivity().getDataString());
        assertTrue(f.events.toString(), f.saw("onClick"));
    }

    /**
     * A depth-first search in child order that returns the first WebView found, or null when there
     * is none.
     */
    static WebView findWebView(android.view.View v) {
        if (v instanceof WebView) return (WebView) v;
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                WebView w = findWebView(g.getChildAt(i));
                if (w != null) return w;
            }
        }
        return null;
    }
}
