/*
 * Two static calls set up the process-wide cookie state that every WebView shares. One toggles
 * cookie acceptance on the CookieManager singleton; the other creates the sync manager used on old
 * platforms.
 */
package videodownload.player.free.util;

import android.content.Context;
import android.os.Build;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

/**
 * Prepares the web engine's shared state before a CustomWebView is used: cookie acceptance and,
 * before Lollipop, the cookie sync manager.
 */
public class WebEngineInitializer {

    public static void setEnabled(boolean enabled) {
        CookieManager.getInstance().setAcceptCookie(enabled);
    }

    public static void init(Context context) {
        // From API 21 cookies persist without the sync manager, so it is created only below that
        // level, and there it must exist before it is used.
        if (Build.VERSION.SDK_INT < 21) {
            CookieSyncManager.createInstance(context);
        }
    }
}
