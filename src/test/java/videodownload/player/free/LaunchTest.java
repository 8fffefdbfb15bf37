/*
 * Drives the app's launch path and main screen under Robolectric: the splash activity's first-run
 * help pager and second-run handoff, the bottom tabs, and links that arrive as VIEW intents. Each
 * test builds a real activity and moves the main looper's clock ahead with idle. It then checks
 * what the activity started, using the shadow's queue of started activities, or what its WebView
 * was told to load. setUp waits for the ad SDK's config before every test, so each launch starts
 * with that config already read. The static helpers at the end find the badge and the WebView by
 * their type rather than by an id.
 */
package videodownload.player.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.cydelor.ad.AdSdk;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import q.rorbin.badgeview.QBadgeView;
import videodownload.player.free.activity.FlashActivity;
import videodownload.player.free.activity.MainActivity;
import videodownload.player.free.adapter.PageAdapter;
import videodownload.player.free.fragment.BrowserFragment;
import videodownload.player.free.fragment.DownloadingFragment;
import videodownload.player.free.util.PrefsHelper;
import videodownload.player.free.view.BottomNavigationViewEx;
import videodownload.player.free.view.MyViewPager;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    /** Waits until the ad SDK has read its bundled config, which it does on a background thread. */
    static void awaitAdConfig() throws InterruptedException {
        // Waits at most 200 rounds of 10 ms, about two seconds of real time. Each round also idles
        // the main looper, so anything the SDK posts back to the main thread runs. After the last
        // round the method returns whether or not a config was read.
        for (int i = 0; i < 200 && AdSdk.getInstance().getAdConfig() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static void idle(long ms) {
        // The main looper is paused, so tasks posted with a delay run only when the clock is
        // moved. idleFor moves it ahead by ms and runs every task that falls due in that time,
        // with no real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Robolectric has no WebView package; the browser tab sends the user away without one. */
    static void installWebView() {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.google.android.webview";
        // Registering a PackageInfo with the shadow package manager is enough for a lookup by this
        // package name to succeed.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    static String startedActivity(android.app.Activity a) {
        // getNextStartedActivity takes the intent off the shadow's queue. A later call therefore
        // sees only activities started afterwards, and gets null when nothing new was started.
        Intent next = shadowOf(a).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Before
    public void setUp() throws Exception {
        awaitAdConfig();
    }

    @Test
    public void firstRunShowsTheHelpPagerAndItsLastPageOpensMain() {
        FlashActivity flash = Robolectric.buildActivity(FlashActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        idle(100);
        MyViewPager pager = flash.findViewById(R.id.my_viewpager);
        // Four help pages, so index 3, used below, is the last one.
        assertEquals(4, pager.getAdapter().getCount());
        // The first-run flag is already written on this launch, which is what sends the next
        // launch down the path in the second test.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(flash).getBoolean("flashActivityShow", false));

        // The splash ad closing does not leave the help pages on the first run.
        flash.findViewById(R.id.tv_ad_skip).performClick();
        idle(100);
        // Null means nothing was started. It also leaves the queue empty for the check after the
        // NEXT click.
        assertNull(startedActivity(flash));

        // Passing false jumps straight to the page with no scroll animation, so the fragment at
        // index 3 has its view after one idle.
        pager.setCurrentItem(3, false);
        idle(100);
        ((PageAdapter) pager.getAdapter()).getItem(3).getView().findViewById(R.id.next).performClick();
        assertEquals(MainActivity.class.getName(), startedActivity(flash));
        assertTrue(flash.isFinishing());
    }

    @Test
    public void secondRunSkipsHelpAndGoesToMainWhenTheSplashAdCloses() {
        // commit writes synchronously, so the flag is stored before the activity reads preferences
        // while it is being built.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("flashActivityShow", true).commit();
        FlashActivity flash = Robolectric.buildActivity(FlashActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        idle(100);
        // On a second run the help pager never gets an adapter.
        assertNull(((MyViewPager) flash.findViewById(R.id.my_viewpager)).getAdapter());
        // The splash also does not move on by itself within 100 ms; only the ad closing does.
        assertNull(startedActivity(flash));

        flash.findViewById(R.id.tv_ad_skip).performClick();
        idle(100);
        assertEquals(MainActivity.class.getName(), startedActivity(flash));
    }

    @Test
    public void withoutTheLauncherActionItGoesStraightToMain() {
        // An intent with no action takes the path other than the launcher's.
        FlashActivity flash = Robolectric.buildActivity(FlashActivity.class, new Intent()).setup().get();
        assertEquals(MainActivity.class.getName(), startedActivity(flash));
        // On that path the first-run flag is never written.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(flash).getBoolean("flashActivityShow", false));
    }

    @Test
    public void bottomTabsSwitchFragmentsAndResyncStoredBadges() {
        installWebView();
        // PrefsHelper is set up with the application before a value is stored through it.
        PrefsHelper.initPrefs(RuntimeEnvironment.getApplication());
        PrefsHelper.putPreference("downloadingNumber", 2); // stale: no download runs
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(300);
        BottomNavigationViewEx nav = main.findViewById(R.id.bnve);
        // The badge shows 0 although 2 was stored, so the badge follows the live count rather than
        // the stale preference.
        assertEquals(0, badgeOf(nav.getBottomNavigationItemView(1)).getBadgeNumber()); // the manager's count

        // Item 1 is the downloading tab, as the selected-id check below confirms.
        nav.getBottomNavigationItemView(1).performClick();
        idle(100);
        FragmentManager fm = main.getSupportFragmentManager();
        assertEquals(R.id.downloading, nav.getSelectedItemId());
        // Both fragments are still found by their class-name tags: switching tabs hides one and
        // shows the other instead of replacing it.
        assertFalse(fm.findFragmentByTag(DownloadingFragment.class.getName()).isHidden());
        assertTrue(fm.findFragmentByTag(BrowserFragment.class.getName()).isHidden());
    }

    @Test
    public void viewIntentOpensItsUrlInTheBrowserTab() {
        installWebView();
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.example.com/clip.html"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, view).setup().get();
        // 500 ms of looper time lets the browser tab create its WebView and call loadUrl.
        idle(500);
        WebView web = findWebView(main.getWindow().getDecorView());
        // The shadow records the last URL passed to loadUrl; nothing is fetched.
        assertEquals("https://www.example.com/clip.html", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void fileUrlIsOpenedOnlyAfterConfirmation() {
        installWebView();
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("file:///sdcard/page.html"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, view).setup().get();
        idle(500);
        // While the confirmation dialog waits for an answer, no WebView has been created.
        assertNull(findWebView(main.getWindow().getDecorView()));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The agree button is looked up in the dialog's own window, not in the activity's.
        dialog.getWindow().getDecorView().findViewById(R.id.dialog_agree).performClick();
        idle(500);
        assertEquals("file:///sdcard/page.html", shadowOf(findWebView(main.getWindow().getDecorView())).getLastLoadedUrl());
    }

    /**
     * Searches only the direct children of the tab item view and returns the first QBadgeView, or
     * null when the item has no badge.
     */
    static QBadgeView badgeOf(ViewGroup item) {
        for (int i = 0; i < item.getChildCount(); i++) {
            if (item.getChildAt(i) instanceof QBadgeView) return (QBadgeView) item.getChildAt(i);
        }
        return null;
    }

    /**
     * Depth-first search in child order. It returns the first WebView under v, or null when the
     * tree has none.
     */
    static WebView findWebView(View v) {
        if (v instanceof WebView) return (WebView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                WebView w = findWebView(((ViewGroup) v).getChildAt(i));
                if (w != null) return w;
            }
        }
        return null;
    }
}
