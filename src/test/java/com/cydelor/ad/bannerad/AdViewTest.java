/*
 * Tests the banner AdView against two-level slots. The listener stores the reported ad, and
 * onError fails the test outright, so a fallback between levels has to stay silent. The first case
 * falls back from a channel 7 level with key not-a-slot to the channel 5 level and checks that
 * destroy removes the ad's child view. The second checks, inside an Activity, that a level with an
 * empty key is skipped and channel 7 fills.
 */
package com.cydelor.ad.bannerad;

import static com.cydelor.ad.AdTestSupport.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Application;

import com.cydelor.ad.Ad;
import com.cydelor.ad.AdLoadError;
import com.cydelor.ad.AdListener;
import com.my.target.ads.MyTargetView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AdViewTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private Ad loaded;
    private final AdListener listener = new AdListener() {
        public void onLoaded(Ad ad) { loaded = ad; }
        // Any reported error fails the test at once, even one from a level that later falls back.
        public void onError(AdLoadError e) { fail(e.toString()); }
        public void onClicked(Ad ad) { }
        public void onShown(Ad ad) { }
    };

    @Test
    public void loadsTheSlotsBannerChannelPastAFailingOne() throws Exception {
        useConfig(app, config(slot(558, true, 0, info(7, 2, "not-a-slot", false, 0) + "," + info(5, 2, "mopub558", false, 0)))).shutdown();
        AdView view = new AdView(app, 558, AdSize.BANNER_320_50);
        view.setAdListener(listener);
        view.loadAd();
        waitFor(() -> loaded != null);
        // The listener receives the AdView itself, not the channel's inner view.
        assertSame(view, loaded);
        // The filled channel's view is added as the only child, and destroy removes it.
        assertEquals(1, view.getChildCount());
        view.destroy();
        assertEquals(0, view.getChildCount());
    }

    @Test
    public void aLevelWithAnEmptyKeyIsSkippedInAnActivity() throws Exception {
        useConfig(app, config(slot(559, true, 0, info(5, 2, "", false, 0) + "," + info(7, 2, "123", false, 0)))).shutdown();
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        // An Activity context is used here, with the view attached as content, unlike the
        // application context in the first test.
        AdView view = new AdView(screen, 559, AdSize.RECTANGLE_300_250);
        screen.setContentView(view);
        view.setAdListener(listener);
        view.loadAd();
        waitFor(() -> loaded != null);
        // The skipped channel 5 level leaves the channel 7 view as the child.
        assertTrue(view.getChildAt(0) instanceof MyTargetView);
    }
}
