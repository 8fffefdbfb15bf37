/*
 * Robolectric tests of the browser part of MainActivity, reached through its BrowserFragment. They
 * cover the address bar, history suggestions, search engines, shortcuts, up to ten windows, the
 * right-hand menu, WebViewClient and WebChromeClient behaviour, and the SSL warning screen. Each
 * test serves pages from a local MockWebServer, runs Rx io work on the test thread and drives the
 * main looper by hand. The helpers type(), click() and menu() each end by idling, so the fragment
 * has handled the action before the test reads WebView shadows, toasts or started activities.
 */
package videodownload.player.free;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.GeolocationPermissions;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.ListView;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import java.time.Duration;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import videodownload.player.free.activity.HelpActivity;
import videodownload.player.free.activity.MainActivity;
import videodownload.player.free.activity.SeetingActivity;
import videodownload.player.free.database.HistoryService;
import videodownload.player.free.entity.History;
import videodownload.player.free.fragment.BrowserFragment;
import videodownload.player.free.fragment.WebViewFragment;
import videodownload.player.free.safe.ssl.SSLDialog;
import videodownload.player.free.util.AppSettings;
import videodownload.player.free.view.CustomWebView;

/** The browser screen of MainActivity: address bar, shortcuts, windows, right menu, page, SSL. */
@RunWith(RobolectricTestRunner.class)
public class BrowserTest {
    private MockWebServer server;
    private MainActivity activity;
    private BrowserFragment browser;
    private String page;

    @Before
    public void setUp() throws Exception {
        // Anything the fragment schedules on Schedulers.io() runs on the calling thread and has
        // finished when that call returns.
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        server = new MockWebServer();
        server.start();
        page = server.url("/page.html").toString();
        Context app = org.robolectric.RuntimeEnvironment.getApplication();
        // A package named com.google.android.webview is registered with the shadow package manager
        // before MainActivity is built.
        PackageInfo webview = new PackageInfo();
        webview.packageName = "com.google.android.webview";
        shadowOf(app.getPackageManager()).installPackage(webview);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        browser = (BrowserFragment) activity.getSupportFragmentManager().findFragmentByTag(BrowserFragment.class.getName());
        // The loop runs until getNextStartedActivity returns null. This consumes every activity
        // started during set-up, so each test's first read sees only its own intents.
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // drops the start-up requests (storage permission)
        }
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
        RxJavaPlugins.reset();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void type(String text) {
        // Focus, text and then the keyboard's Go action act as a user would. The trailing idle
        // runs the work that the action posts.
        browser.searchInput.requestFocus();
        browser.searchInput.setText(text);
        browser.searchInput.onEditorAction(EditorInfo.IME_ACTION_GO);
        idle();
    }

    private CustomWebView web() {
        // onEditFinished returns the current window's CustomWebView, which the tests inspect
        // through Robolectric's WebView shadow.
        return browser.onEditFinished();
    }

    private WebViewFragment page() {
        // currentIndex counts windows from 1 while webFragments is 0-based, so window 1 is
        // webFragments.get(0).
        return browser.webFragments.get(browser.currentIndex - 1);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private void menu(int position) {
        ListView list = activity.findViewById(R.id.rightMenu_listview);
        // With a null view, performItemClick passes the position as both position and id, as a tap
        // on that row would.
        list.performItemClick(null, position, position);
        idle();
    }

    @Test
    public void addressBarLoadsSearchesSuggestsRefreshesAndNavigates() {
        // A fresh history list holding one entry for the page gives the suggestion adapter
        // something to match.
        HistoryService.historyList = new CopyOnWriteArrayList<>();
        HistoryService.historyList.add(new History(1, "", "Page", page));
        browser.searchInput.requestFocus();
        browser.searchInput.setText(page.substring(7, 14));
        idle();
        assertEquals(1, browser.searchInput.getAdapter().getCount());
        assertEquals(page, browser.searchInput.getAdapter().getItem(0));

        type(page);
        assertEquals(page, shadowOf(web()).getLastLoadedUrl());
        type("cat videos");
        // Text that is not a URL becomes a Google search with spaces encoded as +. Once
        // search_engine is set to 3, the same path produces a Bing search.
        assertEquals("https://www.google.com/search?q=cat+videos", shadowOf(web()).getLastLoadedUrl());
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("search_engine", "3").commit();
        type("cat");
        assertEquals("https://www.bing.com/search?q=cat", shadowOf(web()).getLastLoadedUrl());

        click(R.id.rl_refresh);
        // The two pushed entries give the WebView a history before the back and forward buttons
        // are pressed. Each button invokes the WebView once.
        assertEquals(1, shadowOf(web()).getReloadInvocations());
        shadowOf(web()).pushEntryToHistory(page);
        shadowOf(web()).pushEntryToHistory("https://www.bing.com/search?q=cat");
        click(R.id.iv_nav_back);
        assertEquals(1, shadowOf(web()).getGoBackInvocations());
        click(R.id.iv_nav_next);
        assertEquals(1, shadowOf(web()).getGoForwardInvocations());
    }

    @Test
    public void shortcutsOpenTheirSites() {
        click(R.id.dmotion_shortcut);
        assertEquals("https://www.dailymotion.com", shadowOf(web()).getLastLoadedUrl());
        // Home is pressed between the shortcuts so the second one opens from the start screen.
        click(R.id.iv_nav_home);
        click(R.id.fb_shortcut);
        assertEquals("https://m.facebook.com", shadowOf(web()).getLastLoadedUrl());
    }

    @Test
    public void windowsOpenSwitchCloseAndCount() {
        type(page);
        WebViewFragment first = page();
        for (int i = 2; i <= 10; i++) {
            // Nine clicks add windows 2 to 10, so the menu button reads 10. An eleventh attempt
            // leaves windowCount at 10 and shows the limit toast.
            click(R.id.iv_add_tab);
        }
        assertEquals("10", browser.menuButton.getText().toString());
        click(R.id.iv_add_tab);
        assertEquals(10, browser.windowCount);
        assertEquals(activity.getString(R.string.label_limit), ShadowToast.getTextOfLatestToast());

        ListView tabs = activity.findViewById(R.id.tab_listview);
        // Row 0 of the tab list is window 1. Choosing it sets currentIndex back to 1 and puts the
        // first page's view into web_window, visible.
        tabs.performItemClick(null, 0, 0);
        idle();
        assertEquals(1, browser.currentIndex);
        assertSame(first, page());
        assertEquals(R.id.web_window, ((View) first.getView().getParent()).getId());
        assertEquals(View.VISIBLE, web().getVisibility());

        // onClose takes a 0-based position. Closing 9, the tenth window, brings both the count and
        // the button label down to 9.
        browser.onClose(9);
        idle();
        assertEquals(9, browser.windowCount);
        assertEquals("9", browser.menuButton.getText().toString());
    }

    @Test
    public void homeAndCloseActOnTheirOwnWindow() {
        // The three windows load a, b and c. Choosing row 1 of the tab list makes the second
        // window current before Home is pressed.
        String a = server.url("/a").toString(), b = server.url("/b").toString(), c = server.url("/c").toString();
        type(a);
        WebViewFragment first = page();
        click(R.id.iv_add_tab);
        type(b);
        WebViewFragment second = page();
        click(R.id.iv_add_tab);
        type(c);
        WebViewFragment third = page();
        ListView tabs = activity.findViewById(R.id.tab_listview);
        tabs.performItemClick(null, 1, 1);
        idle();
        assertSame(second, page());

        // Home in window 2 of 3 closes that window's page and blanks its label
        click(R.id.iv_nav_home);
        assertFalse(second.isAdded());
        assertTrue(first.isAdded());
        assertTrue(third.isAdded());
        assertEquals("", browser.labels.get(1).getTitle());
        assertEquals(c, browser.labels.get(2).getTitle());

        // Closing window 1 while window 2 is current keeps window 2 current
        browser.onClose(0);
        idle();
        assertFalse(first.isAdded());
        assertEquals(1, browser.currentIndex);
        assertEquals("", browser.labels.get(0).getTitle());
        assertSame(third, browser.webFragments.get(1));
    }

    @Test
    public void pageSettingsAndItsViewMadeAgain() {
        type(page);
        // The page's WebView settings must not let file URLs read other files or other origins.
        assertFalse(web().getSettings().getAllowFileAccessFromFileURLs());
        assertFalse(web().getSettings().getAllowUniversalAccessFromFileURLs());

        // The page's view is made again: it holds one WebView, and the one before is destroyed
        WebViewFragment p = page();
        CustomWebView old = web();
        android.support.v4.app.FragmentManager fm = browser.getChildFragmentManager();
        // Using commitNow for the detach and the attach runs the view teardown and the rebuild
        // synchronously, so the checks that follow see the new view.
        fm.beginTransaction().detach(p).commitNow();
        fm.beginTransaction().attach(p).commitNow();
        android.view.ViewGroup frame = p.getView().findViewById(R.id.frame_webview);
        assertEquals(1, frame.getChildCount());
        assertSame(p.webView, frame.getChildAt(0));
        assertTrue(shadowOf(old).wasDestroyCalled());
    }

    @Test
    public void linkWithNoAppToOpenItShowsTheLoadError() {
        shadowOf(activity.getApplication()).checkActivities(true);
        type("intent://scan/#Intent;scheme=zxing;package=com.example.none;end");
        assertEquals(activity.getString(R.string.toast_load_error), ShadowToast.getTextOfLatestToast());
        // The reset stops the second assertion from passing on the first toast.
        ShadowToast.reset();
        type("mailto:someone@example.com");
        assertEquals(activity.getString(R.string.toast_load_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rightMenuItems() {
        type(page);
        int windows = browser.windowCount;
        // Menu rows by position: 2 copies the URL, 3 shares it through a chooser and 1 bookmarks
        // it. 6 toggles desktop mode, 4 shows the tab layout with the History label and 5 selects
        // its second tab. 7 opens settings, 8 opens help and 0 adds a window.
        menu(2);
        ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(page, cm.getPrimaryClip().getItemAt(0).getText().toString());
        menu(3);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertEquals(page, ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        menu(1);
        assertEquals(activity.getString(R.string.collection_success), ShadowToast.getTextOfLatestToast());

        menu(6);
        // Desktop mode switches the user agent to a Windows one and saves pc_web_mode. The
        // label_pc checkbox shows as ticked when the adapter redraws row 6.
        assertTrue(web().getSettings().getUserAgentString().contains("Windows NT"));
        ListView list = activity.findViewById(R.id.rightMenu_listview);
        View row = list.getAdapter().getView(6, null, list);
        assertTrue(((CheckBox) row.findViewById(R.id.label_pc)).isChecked());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("pc_web_mode", false));

        menu(4);
        assertEquals(View.VISIBLE, browser.tabLayout.getVisibility());
        assertEquals(activity.getString(R.string.history), browser.labels.get(browser.currentIndex - 1).getTitle());
        menu(5);
        assertEquals(1, browser.tabLayout.getSelectedTabPosition());
        menu(7);
        assertEquals(SeetingActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        menu(8);
        assertEquals(HelpActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        menu(0);
        // menu(0) runs last, so the earlier items all act on the page's window, and it must add
        // exactly one window.
        assertEquals(windows + 1, browser.windowCount);
    }

    @Test
    public void pageTimeoutLinksFullscreenUploadAndGeolocation() throws Exception {
        type(page);
        WebViewClient client = shadowOf(web()).getWebViewClient();
        // Advancing the looper 11 seconds after onPageStarted, with no onPageFinished, lets the
        // page's timeout fire and show the failure toast.
        client.onPageStarted(web(), page, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertEquals(activity.getString(R.string.toast_webview_fail), ShadowToast.getTextOfLatestToast());

        String fallback = server.url("/fallback").toString();
        assertTrue(client.shouldOverrideUrlLoading(web(), "intent://scan/#Intent;scheme=zxing;package=com.example.none;S.browser_fallback_url="
                + Uri.encode(fallback) + ";end"));
        assertEquals(fallback, shadowOf(web()).getLastLoadedUrl());
        Intent dial = new Intent(Intent.ACTION_VIEW, Uri.parse("tel:123"));
        ResolveInfo ri = new ResolveInfo();
        ri.activityInfo = new ActivityInfo();
        ri.activityInfo.packageName = "com.example.dialer";
        ri.activityInfo.name = "Dialer";
        // Once a dialer resolves tel:123, the URL is handed to that app instead of the WebView.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(dial, ri);
        assertTrue(client.shouldOverrideUrlLoading(web(), "tel:123"));
        assertEquals(Uri.parse("tel:123"), shadowOf(activity).getNextStartedActivity().getData());

        WebChromeClient chrome = shadowOf(web()).getWebChromeClient();
        // Showing a fullscreen custom view adds it to my_web_fragment and turns the screen to
        // landscape. Hiding it restores portrait.
        chrome.onShowCustomView(new View(activity), () -> { });
        assertEquals(1, ((android.view.ViewGroup) page().getView().findViewById(R.id.my_web_fragment)).getChildCount());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        chrome.onHideCustomView();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // as on a device, the public Pictures folder lies inside external storage (the provider's root)
        ShadowEnvironment.setExternalStorageDirectory(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getParentFile().toPath());
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), ri);
        Uri[][] got = new Uri[1][];
        // With null params, onShowFileChooser starts a chooser for result with request code 257.
        // The chooser's first extra intent is the camera, writing to a content Uri. The Uri
        // returned as RESULT_OK data reaches the callback as a one-element array.
        chrome.onShowFileChooser(web(), value -> got[0] = value, null);
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(257, chooser.requestCode);
        Intent camera = ((Intent[]) chooser.intent.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS))[0];
        assertEquals("content", ((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getScheme());
        Uri picked = Uri.parse("content://media/1");
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(picked));
        assertArrayEquals(new Uri[]{picked}, got[0]);
        Uri[] single = new Uri[1];
        // openFileChooser(ValueCallback) is looked up on the client's own class and called by
        // reflection. This single-file path uses request code 263 and hands back one Uri rather
        // than an array.
        java.lang.reflect.Method open = chrome.getClass().getMethod("openFileChooser", ValueCallback.class);
        open.setAccessible(true);
        open.invoke(chrome, (ValueCallback<Uri>) value -> single[0] = value);
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(263, pick.requestCode);
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals(picked, single[0]);

        boolean[] allowed = new boolean[1];
        // The geolocation prompt is answered at once, with allow set to true.
        chrome.onGeolocationPermissionsShowPrompt(page, (origin, allow, retain) -> allowed[0] = allow);
        assertTrue(allowed[0]);
    }

    @Test
    public void sslErrorAsksThroughTheCertificateScreen() {
        type(page);
        WebViewClient client = shadowOf(web()).getWebViewClient();
        final String[] answer = new String[1];
        // The handler records whether proceed or cancel was called. Every later onReceivedSslError
        // reuses this same handler.
        SslErrorHandler handler = new SslErrorHandler() {
            @Override public void proceed() { answer[0] = "proceed"; }
            @Override public void cancel() { answer[0] = "cancel"; }
        };
        SslError error = new SslError(SslError.SSL_UNTRUSTED,
                new SslCertificate("CN=localhost, O=Test", "CN=Test CA", "2020-01-01 00:00:00+0000", "2030-01-01 00:00:00+0000"), page);

        // While the warning is enabled, an SSL error starts SSLDialog instead of being decided at
        // once. The dialog is built from that intent, and Cancel reaches handler.cancel().
        client.onReceivedSslError(web(), handler, error);
        Intent ask = shadowOf(activity).getNextStartedActivity();
        assertEquals(SSLDialog.class.getName(), ask.getComponent().getClassName());
        SSLDialog dialog = Robolectric.buildActivity(SSLDialog.class, ask).setup().get();
        dialog.findViewById(R.id.btn_cancel).performClick();
        assertEquals("cancel", answer[0]);

        client.onReceivedSslError(web(), handler, error);
        dialog = Robolectric.buildActivity(SSLDialog.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        // In the second round, text_continue_tip fills the issued-to rows with the certificate
        // details. Confirm, then continue with never-remind ticked, calls proceed and turns the
        // SSL warning off.
        dialog.findViewById(R.id.text_continue_tip).performClick();
        assertTrue(((android.view.ViewGroup) dialog.findViewById(R.id.layout_issued_to)).getChildCount() > 0);
        dialog.findViewById(R.id.btn_confirm).performClick();
        ((CheckBox) dialog.findViewById(R.id.cb_never_remind)).setChecked(true);
        dialog.findViewById(R.id.btn_continue).performClick();
        assertEquals("proceed", answer[0]);
        assertFalse(AppSettings.getInstance().isSslWarningEnabled());

        answer[0] = null;
        // With the warning off, a third error gets proceed at once and no activity is started.
        client.onReceivedSslError(web(), handler, error);
        assertEquals("proceed", answer[0]);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
