/*
 * Shows a VPAID video ad with an end card in the fixture. It then checks that its web view loads
 * the script and receives a click event in JavaScript, and that the callback logs onClick.
 */
package com.elderix.sdk.ui.view.ad;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.webkit.WebView;

import com.elderix.sdk.ElderixFixture;
import com.elderix.sdk.model.type.AdType;
import com.elderix.sdk.ui.view.base.AdVideoView;
import com.elderix.sdk.ui.view.base.VideoCardView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VideoAdPresenterTest {
    @Test
    public void vpaidCreativeGetsItsEvents() throws Exception {
        ElderixFixture f = new ElderixFixture();
        VideoCardView ad = (VideoCardView) f.show(AdType.SPLASH2_VIDEO_VPAID_ENDCARD);
        // The view with id 200 is expected to be the ad's WebView.
        WebView web = (WebView) f.container.findViewById(200);
        // The page loaded with a base URL is expected to reference the script file the fixture
        // wrote.
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("vpaid.js"));
        ad.onClicked();
        // A click is expected to reach the creative as AdClickThru through evaluated JavaScript.
        assertTrue(shadowOf(web).getLastEvaluatedJavascript().contains("AdClickThru"));
        assertTrue(f.saw("onClick"));
    }
}
