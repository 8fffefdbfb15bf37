package com.cydelor.ad.bannerad;

import static com.cydelor.ad.AdTestSupport.*;
import static org.junit.Assert.*;

import android.app.Application;

import com.cydelor.ad.Ad2;
import com.cydelor.ad.AdError2;
import com.cydelor.ad.AdListener2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AdViewTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private Ad2 loaded;

    @Test
    public void loadsTheSlotsBannerChannelPastAFailingOne() throws Exception {
        useConfig(app, config(slot(558, true, 0, info(7, 2, "not-a-slot", false, 0) + "," + info(5, 2, "mopub558", false, 0)))).shutdown();
        AdView view = new AdView(app, 558, AdSize.BANNER_320_50);
        view.setAdListener(new AdListener2() {
            public void onLoaded(Ad2 ad) { loaded = ad; }
            public void onError(AdError2 e) { fail(e.toString()); }
            public void onClicked(Ad2 ad) { }
            public void onShown(Ad2 ad) { }
        });
        view.loadAd();
        waitFor(() -> loaded != null);
        assertSame(view, loaded);
        assertEquals(1, view.getChildCount());
        view.destroy();
        assertEquals(0, view.getChildCount());
    }
}
