/*
 * Drives the native and interstitial loaders through whole channel lifecycles, recording every
 * listener callback in one list so the order can be asserted. Each test first loads a slot config
 * through useConfig and shuts the server down as soon as the config is saved. The native test
 * builds a view holder from a two-view layout and waits for the title to be filled. The
 * interstitial test shows the ad, drives the screen it starts, and checks the counts logged when
 * the loader is destroyed.
 */
package com.cydelor.ad;

import static com.cydelor.ad.AdTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import adstubs.StandIn;

/** Channel adapters reporting to the loaders, with the ad networks' stand-ins (stubs/). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ChannelWaterfallTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Object> events = new ArrayList<>();

    @Test
    public void nativeWaterfallRendersTheFilledChannelAndReportsItsClick() throws Exception {
        // Facebook with an empty placement fails, myTarget fills.
        useConfig(app, config(slot(9001, true, 0, info(1, 1, "", false, 0) + "," + info(7, 1, "9001", false, 0)))).shutdown();
        // Native ad rendering gets a real Activity, so the views below are made with it.
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout root = new LinearLayout(screen);
        TextView title = new TextView(screen), cta = new TextView(screen);
        // Ids 1 and 2 are the ones the holder builder maps to the title and the call to action.
        title.setId(1);
        cta.setId(2);
        root.addView(title);
        root.addView(cta);
        screen.setContentView(root);
        NativeAdLoader loader = new NativeAdLoader(app, 9001);
        loader.setListener(new AdListener() {
            public void onLoaded(Ad ad) { events.add(ad); }
            public void onError(AdLoadError error) { events.add(error); }
            public void onClicked(Ad ad) { events.add("click"); }
            public void onShown(Ad ad) { events.add("shown"); }
        });
        loader.loadAd();
        // The holder is handed over right after loadAd, before any ad has arrived, so the loader
        // renders once a channel fills.
        loader.renderAd(new NativeAdViewHolder.Builder(root).title(1).callToAction(2).build());
        waitFor(() -> title.getText().length() > 0);

        // Exactly one event: the failing first channel produces no onError, and only the filled
        // channel reports onLoaded.
        assertEquals(1, events.size());
        assertTrue(events.get(0) instanceof TargetNativeAd);
        // The filled channel writes its placement key into the title view.
        assertEquals("myTarget ad 9001", title.getText().toString());
        cta.performClick();
        // A click on the call-to-action view reaches onClicked.
        assertEquals("click", events.get(1));
    }

    @Test
    public void interstitialChannelShowsAndReportsImpressionClickAndClose() throws Exception {
        // A single level on channel 3 with ad type 3 and key admob_9002.
        useConfig(app, config(slot(9002, true, 0, info(3, 3, "admob_9002", false, 0)))).shutdown();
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
        waitFor(() -> !events.isEmpty());
        // The first event is onLoaded, and isReady confirms the loader holds an ad.
        assertTrue(loader.isReady());

        assertTrue(loader.show());
        // show starts an activity. Robolectric records the intent instead of launching it, so the
        // test builds the StandIn.Screen from that intent.
        Intent shown = shadowOf(app).getNextStartedActivity();
        ActivityController<StandIn.Screen> screen = Robolectric.buildActivity(StandIn.Screen.class, shown).setup();
        ViewGroup content = screen.get().findViewById(android.R.id.content);
        ((ViewGroup) content.getChildAt(0)).getChildAt(1).performClick();
        screen.get().finish();
        // Finishing the screen and running it through destroy produces onDismissed, the last
        // expected event.
        screen.pause().stop().destroy();

        assertEquals(Arrays.asList("loaded", "shown", "impression", "click", "dismissed"), events);
        loader.destroy(); // hands the level's counts to the app's event log
        String log = ShadowLog.getLogsForTag("EventCollector").get(0).msg;
        // The first EventCollector log line has to start with the level's key and carry one show
        // and one click.
        assertTrue(log, log.startsWith("admob_9002 ") && log.contains("show=1") && log.contains("click=1"));
    }
}
