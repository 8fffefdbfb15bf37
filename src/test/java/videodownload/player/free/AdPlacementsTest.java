/*
 * Robolectric tests that drive the app's screens and ad managers through each ad slot. They cover
 * the splash native ad in FlashActivity, the banners and interstitials in MainActivity, the gift
 * box and reloading on unlock. They also check what happens when a load fails, the device is
 * offline or the config disables every slot. Two tests serve their own ad config from a
 * MockWebServer through AdTestSupport and put the saved AdSdk adConfig back in a finally block, so
 * later tests see the usual config. Between steps the tests call LaunchTest.idle and read started
 * activities through LaunchTest.startedActivity.
 */
package videodownload.player.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static videodownload.player.free.LaunchTest.idle;
import static videodownload.player.free.LaunchTest.startedActivity;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cydelor.ad.AdSdk;
import com.cydelor.ad.AdTestSupport;
import com.cydelor.ad.bannerad.AdView;
import com.cydelor.ad.util.AdLimiter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

import okhttp3.mockwebserver.MockWebServer;

import videodownload.player.free.activity.FlashActivity;
import videodownload.player.free.activity.MainActivity;
import videodownload.player.free.ad.AdManager;
import videodownload.player.free.ad.NativeAdCache;
import videodownload.player.free.ad.gifbox.GiftView;
import videodownload.player.free.support.AppConfig;
import videodownload.player.free.view.BottomNavigationViewEx;

/** Each slot is filled by the ad-network stand-ins (stubs/adstubs) from the bundled ad config. */
@RunWith(RobolectricTestRunner.class)
public class AdPlacementsTest {

    @Before
    public void setUp() throws Exception {
        LaunchTest.awaitAdConfig();
        LaunchTest.installWebView();
        // AppConfig caches the preferences of the first Application; each test has a new one.
        Field prefs = AppConfig.class.getDeclaredField("prefs");
        prefs.setAccessible(true);
        // Setting the field to null on the singleton makes the next read take the current
        // Application's preferences, so values written in one test do not carry into the next.
        prefs.set(AppConfig.getInstance(), null);
    }

    private MainActivity startMain() {
        // setup() takes the activity through create, start and resume. idle(1500) then gives the
        // ads requested at start-up time to load before the caller asserts.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(1500);
        return main;
    }

    @Test
    public void splashAd557IsBoundAndTheAppGoesOnWhenItCloses() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("flashActivityShow", true).commit();
        FlashActivity flash = Robolectric.buildActivity(FlashActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        idle(1500);
        assertEquals(View.VISIBLE, flash.findViewById(R.id.cl_ad_layout).getVisibility());
        assertFalse(TextUtils.isEmpty(((TextView) flash.findViewById(R.id.tv_ad_title)).getText()));
        assertFalse(TextUtils.isEmpty(((TextView) flash.findViewById(R.id.tv_ad_button)).getText()));

        flash.findViewById(R.id.tv_ad_skip).performClick();
        idle(100);
        assertEquals(MainActivity.class.getName(), startedActivity(flash));
    }

    @Test
    public void splashAd557IsPreloadedAgainWhenTheUserUnlocks() {
        // Releasing slot 557 first empties the cache, so the unlock event has to start a fresh
        // load. The slot is loading right after the event and loaded after the wait, after which
        // AdManager no longer needs to load it.
        NativeAdCache.release(557);
        ((MyApp) RuntimeEnvironment.getApplication()).onEvent("user_present_event_bus");
        assertTrue(NativeAdCache.isLoading(557));
        idle(500);
        assertTrue(NativeAdCache.isLoaded(557));
        assertFalse(AdManager.getInstance().needLoad(557));
    }

    @Test
    public void homeBanner558AndCompletedTabBanner559AreShown() {
        MainActivity main = startMain();
        // The home banner is the first child of top_banner_50. Tapping the bottom tab at index 2
        // should put another AdView into downloaded_top_banner_250.
        assertTrue(((ViewGroup) main.findViewById(R.id.top_banner_50)).getChildAt(0) instanceof AdView);

        ((BottomNavigationViewEx) main.findViewById(R.id.bnve)).getBottomNavigationItemView(2).performClick();
        idle(1500);
        assertTrue(((ViewGroup) main.findViewById(R.id.downloaded_top_banner_250)).getChildAt(0) instanceof AdView);
    }

    @Test
    public void interstitial561IsShownOnATabChange() {
        MainActivity main = startMain();
        // Slot 561 must be loaded before the tab change. Showing the ad starts the ad activity and
        // consumes the loaded ad, so isLoaded turns false afterwards.
        assertTrue(AdManager.getInstance().isLoaded(561));
        ((BottomNavigationViewEx) main.findViewById(R.id.bnve)).getBottomNavigationItemView(1).performClick();
        assertEquals("adstubs.StandIn$Screen", startedActivity(main));
        assertFalse(AdManager.getInstance().isLoaded(561));
    }

    @Test
    public void interstitial560ExpiresAfterAnHourAndIsRequestedWhenTheBrowserTabShowsAgain() {
        MainActivity main = startMain();
        assertTrue(AdManager.getInstance().isLoaded(560));
        // Moving the saved load time back by one hour makes isLoaded report 560 as expired, so the
        // age check reads key_app_load_ad_time_560.
        AppConfig.getInstance().setLong("key_app_load_ad_time_560", System.currentTimeMillis() - 3600_000L);
        assertFalse(AdManager.getInstance().isLoaded(560));

        BottomNavigationViewEx nav = main.findViewById(R.id.bnve);
        nav.getBottomNavigationItemView(1).performClick();
        idle(100);
        // Leaving the browser tab and coming back to tab 0 must start a new request for 560. The
        // request is loading after 50 and loaded after 1500 more.
        nav.getBottomNavigationItemView(0).performClick();
        idle(50);
        assertTrue(AdManager.getInstance().isLoading(560));
        idle(1500);
        assertTrue(AdManager.getInstance().isLoaded(560));
    }

    @Test
    public void anInterstitialRequestThatFailsReportsFailureToItsCaller() throws Exception {
        // adConfig is read by reflection so that the finally block can restore the config this
        // test replaces.
        Field field = AdSdk.class.getDeclaredField("adConfig");
        field.setAccessible(true);
        Object saved = field.get(AdSdk.getInstance());
        // Slot 562 with an empty key: its one network fails to load.
        final Application app = RuntimeEnvironment.getApplication();
        // AdTestSupport.server serves the config under the api code empty-slot, and init makes
        // AdSdk fetch it.
        MockWebServer server = AdTestSupport.server(app, "empty-slot", AdTestSupport.config(AdTestSupport.slot(562, true, 0, AdTestSupport.info(1, 3, "", false, 0))));
        AdSdk.getInstance().init(app);
        // Waits for the config itself: a stand-in on the manifest's port may answer the api code.
        AdTestSupport.waitFor(() -> AdSdk.getInstance().getAdInfos(562) != null && AdSdk.getInstance().getAdInfos(562).length == 1);
        try {
            // A one-element array lets the anonymous callback record which method ran. It stays
            // null if neither is called.
            final String[] result = {null};
            AdManager.getInstance().requestSplashAd(app, 562, "home_presenter_channel", new AdManager.LoadCallback() {
                @Override
                public void onLoaded() {
                    result[0] = "loaded";
                }

                @Override
                public void onFailed() {
                    result[0] = "failed";
                }
            });
            idle(500);
            // The failure has to reach the caller through onFailed, and slot 562 must not be left
            // marked as loaded.
            assertEquals("failed", result[0]);
            assertFalse(AdManager.getInstance().isLoaded(562));
        } finally {
            server.shutdown();
            field.set(AdSdk.getInstance(), saved);
        }
    }

    @Test
    public void giftBox562ShowsTheLoadingDialogThenTheAd() {
        MainActivity main = startMain();
        View gift = main.findViewById(R.id.giftbox_btn);
        assertEquals(View.VISIBLE, gift.getVisibility());
        gift.performClick();
        // Clicking the gift box shows a dialog at once, holding the giftbox_loading GiftView. Once
        // slot 562 loads, the ad activity is started.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNotNull((GiftView) dialog.findViewById(R.id.giftbox_loading));
        idle(1500);
        assertEquals("adstubs.StandIn$Screen", startedActivity(main));
    }

    @Test
    public void anOfflineNativeLoadReportsFailureInsteadOfStayingInLoading() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing the active network makes the device look offline. reload must then call
        // onFailed before it returns, clear the loading state and leave 557 needing a load.
        shadowOf(cm).setActiveNetworkInfo(null);
        final boolean[] failed = {false};
        NativeAdCache.reload(RuntimeEnvironment.getApplication(), 557, new NativeAdCache.AdLoadListener() {
            @Override
            public void onLoaded() {
            }

            @Override
            public void onFailed() {
                failed[0] = true;
            }
        });
        assertTrue(failed[0]);
        assertFalse(NativeAdCache.isLoading(557));
        assertTrue(AdManager.getInstance().needLoad(557));
    }

    @Test
    public void disabledSlotsShowNothingAndTheAppGoesOn() throws Exception {
        Field field = AdSdk.class.getDeclaredField("adConfig");
        field.setAccessible(true);
        Object saved = field.get(AdSdk.getInstance());
        StringBuilder slots = new StringBuilder();
        // Builds a comma-separated list of six disabled slots, 557 through 562, each with an empty
        // network list. The comma goes before every slot except the first.
        for (int slot = 557; slot <= 562; slot++) {
            slots.append(slot > 557 ? "," : "").append(AdTestSupport.slot(slot, false, 0, ""));
        }
        // Served from a local server, so a reply of any ad server the app's setting reaches cannot
        // replace this config in the middle of the test.
        final Application app = RuntimeEnvironment.getApplication();
        MockWebServer server = AdTestSupport.server(app, "disabled-slots", AdTestSupport.config(slots.toString()));
        AdSdk.getInstance().init(app);
        // The saved api code reading disabled-slots shows that this config, and not the bundled
        // one, is now in effect.
        AdTestSupport.waitFor(() -> "disabled-slots".equals(AdLimiter.getSavedApiCode(app)));
        try {
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                    .putBoolean("flashActivityShow", true).commit();
            FlashActivity flash = Robolectric.buildActivity(FlashActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
            // With every slot disabled, the splash screen shows no ad and starts MainActivity
            // straight away, with no idle needed.
            assertEquals(MainActivity.class.getName(), startedActivity(flash));

            assertTrue(AdSdk.getInstance().isAdDisabled(562));
            MainActivity main = startMain();
            assertTrue(AdSdk.getInstance().isAdDisabled(562));
            // Slot 562 is checked both before and after MainActivity starts, so starting the
            // activity does not re-enable the slot, and the gift box button stays hidden.
            assertEquals(View.GONE, main.findViewById(R.id.giftbox_btn).getVisibility());
        } finally {
            server.shutdown();
            field.set(AdSdk.getInstance(), saved);
        }
    }
}
