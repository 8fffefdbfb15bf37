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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import videodownload.player.free.activity.FlashActivity;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app under Robolectric as a launcher would: MyApp from the manifest, FlashActivity from the
 * MAIN intent, the main looper run until the main screen shows, a PNG of each screen in target/screens/.
 * With a URL (system property start.url, or the first argument of main) it then hands that URL to the
 * running app as a VIEW intent. Not a test: run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    private int screens;

    public static void main(String[] args) {
        if (args.length > 0) System.setProperty("start.url", args[0]);
        System.exit(JUnitCore.runClasses(Start.class).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        // A device has the system WebView package, which the browser checks for before it opens a page.
        android.content.pm.PackageInfo webView = new android.content.pm.PackageInfo();
        webView.packageName = "com.google.android.webview";
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()).installPackage(webView);
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("videodownload.player.free", FlashActivity.class.getName());
        Activity current = Robolectric.buildActivity(FlashActivity.class, launch).setup().get();
        ActivityController<? extends Activity> controller = null;
        for (int step = 0; step < 10; step++) {
            run(current, 1);
            Intent next = shadowOf(current).getNextStartedActivity();
            if (next == null || next.getComponent() == null) {
                tapNext(current.getWindow().getDecorView());
                continue;
            }
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            controller = Robolectric.buildActivity(type, next).setup();
            current = controller.get();
            System.out.println("Started " + type.getSimpleName());
            if (type.getSimpleName().equals("MainActivity")) break;
        }
        run(current, 2);
        String url = System.getProperty("start.url", "");
        if (!url.isEmpty() && controller != null) {
            Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            controller.newIntent(view);
            System.out.println("Handed " + url + " to " + current.getClass().getSimpleName());
            run(current, 3);
            android.webkit.WebView page = findWebView(current.getWindow().getDecorView());
            System.out.println("Page loaded: " + (page == null ? "none" : shadowOf(page).getLastLoadedUrl()));
        }
    }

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
        if (view.getId() == R.id.next && view.getGlobalVisibleRect(new android.graphics.Rect())) {
            System.out.println("Tapped NEXT");
            return view.performClick();
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) if (tapNext(group.getChildAt(i))) return true;
        }
        return false;
    }

    /** Runs the main looper for the given seconds of device time, then saves the screen. */
    private void run(Activity activity, int seconds) throws Exception {
        for (int i = 0; i < seconds * 10; i++) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        View root = activity.getWindow().getDecorView();
        int w = root.getWidth() > 0 ? root.getWidth() : 480, h = root.getHeight() > 0 ? root.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        File png = new File(dir, String.format("%02d-%s.png", ++screens, activity.getClass().getSimpleName()));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + png);
    }
}
