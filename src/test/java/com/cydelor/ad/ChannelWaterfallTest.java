package com.cydelor.ad;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydelor.ad.interstitial.AdCallback;
import com.cydelor.ad.interstitial.InterstitialAdLoader;
import com.cydelor.ad.nativead.NativeAdLoader;
import com.cydelor.ad.nativead.NativeAdViewHolder;
import com.cydelor.ad.nativead.TargetNativeAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import adstubs.StandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Channel adapters of com.cydelor.ad through the loaders, with the ad SDKs' stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class ChannelWaterfallTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Object> events = new ArrayList<>();

    /** Makes the config the SDK would have fetched the active one. */
    private static void useConfig(String slotJson) throws Exception {
        Field f = AdSdk.class.getDeclaredField("adConfig");
        f.setAccessible(true);
        f.set(AdSdk.getInstance(), new AdConfig("{\"code\":200,\"data\":[" + slotJson + "]}", 1));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void nativeWaterfallPassesFailingChannelAndRendersNextOne() throws Exception {
        // Facebook with an empty placement fails, myTarget fills.
        useConfig("{\"slotId\":9001,\"enable\":true,\"adInfoList\":["
                + "{\"channelId\":1,\"adTypeId\":1,\"advertiseKey\":\"\"},"
                + "{\"channelId\":7,\"adTypeId\":1,\"advertiseKey\":\"9001\"}]}");
        LinearLayout root = new LinearLayout(app);
        TextView title = new TextView(app), cta = new TextView(app);
        title.setId(1);
        cta.setId(2);
        root.addView(title);
        root.addView(cta);
        NativeAdLoader loader = new NativeAdLoader(app, 9001);
        loader.setListener(new AdListener2() {
            public void onLoaded(Ad2 ad) { events.add(ad); }
            public void onError(AdError2 error) { events.add(error); }
            public void onClicked(Ad2 ad) { events.add("click"); }
            public void onShown(Ad2 ad) { events.add("shown"); }
        });
        loader.loadAd();
        loader.renderAd(new NativeAdViewHolder.Builder(root).title(1).callToAction(2).build());
        idle();

        assertEquals(1, events.size());
        assertTrue(events.get(0) instanceof TargetNativeAd);
        assertEquals("myTarget ad 9001", title.getText().toString());
        cta.performClick();
        assertEquals("click", events.get(1));
    }

    @Test
    public void interstitialChannelLoadsShowsAndReportsClickAndClose() throws Exception {
        useConfig("{\"slotId\":9002,\"enable\":true,\"adInfoList\":["
                + "{\"channelId\":3,\"adTypeId\":3,\"advertiseKey\":\"admob_9002\"}]}");
        InterstitialAdLoader loader = new InterstitialAdLoader(app, 9002);
        loader.setListener(new AdCallback() {
            public void onLoaded() { events.add("loaded"); }
            public void onError(String error) { events.add(error); }
            public void onShown() { events.add("shown"); }
            public void onClick() { events.add("click"); }
            public void onDismissed() { events.add("dismissed"); }
            public void onImpression() { events.add("impression"); }
        });
        loader.load();
        idle();
        assertTrue(loader.isReady());

        assertTrue(loader.canShow());
        Intent shown = shadowOf(app).getNextStartedActivity();
        ActivityController<StandIn.Screen> screen = Robolectric.buildActivity(StandIn.Screen.class, shown).setup();
        ViewGroup content = screen.get().findViewById(android.R.id.content);
        ((ViewGroup) content.getChildAt(0)).getChildAt(1).performClick();
        screen.get().finish();
        screen.pause().stop().destroy();

        assertEquals(Arrays.asList("loaded", "shown", "impression", "click", "dismissed"), events);
    }
}
