/*
 * The start test builds the first activity from a launcher or VIEW intent, then creates any
 * services that launch asked for. It then loops: run the looper and save a screen, follow the next
 * started activity, or tap the help pager's NEXT when nothing was started. It stops once
 * MainActivity is current or after ten steps. With a URL, download then acts out the page load and
 * the user's taps in that MainActivity. The screens counter numbers every PNG that run writes, so
 * the files sort in the order the screens were reached.
 */
package videodownload.player.free;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import videodownload.player.free.activity.FlashActivity;
import videodownload.player.free.activity.MainActivity;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app under Robolectric as a launcher would: MyApp from the manifest, FlashActivity from the
 * MAIN intent, the services the app starts created after it as on a device, the main looper run until the main
 * screen shows, a PNG of each screen in target/screens/. With a URL (system property start.url, or the first
 * argument of main) MainActivity is launched with it as a VIEW intent instead, as another app opening a link while
 * the app is not running, and the videos that page loads are downloaded and shown in the Downloading tab.
 * Not a test: run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    /**
     * Increased before each save and used as a two-digit prefix. For example, the third screen,
     * taken on MainActivity, is saved as "03-MainActivity.png".
     */
    private int screens;

    public static void main(String[] args) {
        // JUnit creates the test instance itself and cannot pass arguments to it, so the URL
        // travels as a system property.
        if (args.length > 0) System.setProperty("start.url", args[0]);
        // Exit status 0 when the run succeeded, 1 otherwise.
        System.exit(JUnitCore.runClasses(Start.class).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        // A device has the system WebView package, which the browser checks for before it opens a page.
        android.content.pm.PackageInfo webView = new android.content.pm.PackageInfo();
        webView.packageName = "com.google.android.webview";
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()).installPackage(webView);
        // An empty default selects the launcher path.
        String url = System.getProperty("start.url", "");
        // With a URL, another app opens that link while the app is not running: MainActivity, its handler, comes first.
        Intent launch = url.isEmpty() ? new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("videodownload.player.free", FlashActivity.class.getName())
                : new Intent(Intent.ACTION_VIEW, Uri.parse(url)).setClassName("videodownload.player.free", MainActivity.class.getName());
        // This class matches the component set on launch just above.
        Class<? extends Activity> first = url.isEmpty() ? FlashActivity.class : MainActivity.class;
        Activity current = Robolectric.buildActivity(first, launch).setup().get();
        // Only after setup has the first activity asked for its services to start, so they can be
        // created now.
        createStartedServices();
        // At most ten steps; the loop stops as soon as the current activity is MainActivity.
        for (int step = 0; step < 10 && !(current instanceof MainActivity); step++) {
            run(current, 1);
            Intent next = shadowOf(current).getNextStartedActivity();
            // When nothing was started, as on the first-run help pages, NEXT is tapped and the
            // same activity is run again on the next step.
            if (next == null || next.getComponent() == null) {
                tapNext(current.getWindow().getDecorView());
                continue;
            }
            // asSubclass throws ClassCastException if the started component is not an Activity.
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            // Building from the started intent carries over its action and extras. The previous
            // activity is left as it is.
            current = Robolectric.buildActivity(type, next).setup().get();
            System.out.println("Started " + type.getSimpleName());
        }
        // Two more seconds let the main screen settle before its screen is saved.
        run(current, 2);
        if (!url.isEmpty()) {
            android.webkit.WebView page = findWebView(current.getWindow().getDecorView());
            System.out.println("Page loaded: " + (page == null ? "none" : shadowOf(page).getLastLoadedUrl()));
            // With no WebView found, nothing is downloaded.
            if (page != null) download(current, page, url);
        }
    }

    /** Creates the services the app has started, as a device does once the launched activity is created. */
    private static void createStartedServices() throws Exception {
        // getNextStartedService removes each intent it returns, so the loop ends once the queue is
        // empty. Each service is created and sent one start command with flags 0 and start id 1.
        for (Intent s; (s = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            Robolectric.buildService(Class.forName(s.getComponent().getClassName()).asSubclass(android.app.Service.class), s)
                    .create().startCommand(0, 1);
        }
    }

    /**
     * Plays the device WebView's part of the page load (start, each resource the page names, finish), then a
     * person's: download button, select all, download, Downloading tab.
     */
    private void download(Activity main, android.webkit.WebView page, String url) throws Exception {
        shadowOf(main.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // a device has free storage (4 GB here); the app refuses a video larger than 8 times what is free
        org.robolectric.shadows.ShadowStatFs.registerStats(android.os.Environment.getExternalStorageDirectory(), 1 << 20, 1 << 20, 1 << 20);
        // This is the client the app set on its WebView. Since nothing is really loaded, its
        // callbacks are called here directly.
        android.webkit.WebViewClient client = shadowOf(page).getWebViewClient();
        client.onPageStarted(page, url, null);
        String html;
        // The page is fetched for real through java.net.URL. At most 1 << 20 bytes (1 MiB) are
        // read, and anything past that is ignored.
        try (java.io.InputStream in = new java.net.URL(url).openStream()) {
            html = new String(in.readNBytes(1 << 20), java.nio.charset.StandardCharsets.UTF_8);
        }
        java.util.regex.Matcher src = java.util.regex.Pattern.compile("src=[\"']([^\"']+)").matcher(html);
        while (src.find()) client.onLoadResource(page, new java.net.URL(new java.net.URL(url), src.group(1)).toString());
        client.onPageFinished(page, url);
        // About three seconds of real time, idling the main looper between sleeps so that results
        // posted back from those threads run.
        for (int i = 0; i < 30; i++) { // the app checks each resource on its own thread
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        main.findViewById(R.id.download_fb).performClick();
        android.widget.PopupWindow popup = shadowOf(main.getApplication()).getLatestPopupWindow();
        if (popup == null) { // the button opens the list only when the page loaded a video
            System.out.println("No video found on the page");
            return;
        }
        View list = popup.getContentView();
        // Runs the looper for a second so the list in the popup is filled before its buttons are
        // clicked.
        run(main, 1);
        list.findViewById(R.id.tv_select_all).performClick();
        list.findViewById(R.id.download_pop).performClick();
        ((android.support.design.widget.BottomNavigationView) main.findViewById(R.id.bnve)).setSelectedItemId(R.id.downloading);
        run(main, 2);
        android.widget.ListView rows = main.findViewById(R.id.downloadsList);
        // Prints 0 when the list has no adapter yet.
        System.out.println("Downloading tab rows: " + (rows.getAdapter() == null ? 0 : rows.getAdapter().getCount()));
    }

    /**
     * Depth-first in child order; returns null when there is no WebView.
     */
    private static android.webkit.WebView findWebView(View view) {
        if (view instanceof android.webkit.WebView) return (android.webkit.WebView) view;
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                android.webkit.WebView found = findWebView(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Taps the help pager's NEXT button on the page in view, as a person reading the help would. */
    private static boolean tapNext(View view) {
        // Taps only a NEXT view that is actually visible on screen, so NEXT buttons on help pages
        // out of view are skipped.
        if (view.getId() == R.id.next && view.getGlobalVisibleRect(new android.graphics.Rect())) {
            System.out.println("Tapped NEXT");
            return view.performClick();
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            // Stops at the first button that was tapped, so each call clicks at most one.
            for (int i = 0; i < group.getChildCount(); i++) if (tapNext(group.getChildAt(i))) return true;
        }
        return false;
    }

    /** Runs the main looper for the given seconds of device time, then saves the screen. */
    private void run(Activity activity, int seconds) throws Exception {
        // Advances the clock in 100 ms steps, ten per second; for example, 2 seconds is 20 steps.
        // Each step runs the tasks that fall due within it.
        for (int i = 0; i < seconds * 10; i++) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        View root = activity.getWindow().getDecorView();
        // If the decor view has not been laid out yet, a 480×800 bitmap is used.
        int w = root.getWidth() > 0 ? root.getWidth() : 480, h = root.getHeight() > 0 ? root.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        File png = new File(dir, String.format("%02d-%s.png", ++screens, activity.getClass().getSimpleName()));
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + png);
    }
}
