/*
 * Static helpers that the browser screens call with a Context. They cover chooser-based sharing
 * and clipboard copying, and a desktop-mode flag and a search-engine choice read from the default
 * preferences. They also turn address-bar text into a loadable URL, clear the WebView cache and
 * cookies, and build an email intent from a mailto link. Plain-file downloads are handed to
 * DownloadEnqueuer.
 */
package videodownload.player.free.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.MailTo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Patterns;
import android.webkit.CookieManager;
import android.webkit.URLUtil;
import android.webkit.WebView;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import videodownload.player.free.R;
import videodownload.player.free.download.DownloadEnqueuer;

/**
 * Browser helpers: typed text to URL, sharing and copying links, desktop mode, cache and cookies.
 */
public class AppUtil {

    private static boolean isDebugMode;
    private static boolean isSilent;
    @SuppressLint("StaticFieldLeak")
    private static Context appContext;
    private static boolean isInitialized;

    public static void shareLink(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, url);
        // Wrapped in a chooser titled with R.string.share, so the user picks the target app each
        // time.
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.share)));
    }

    public static void shareDomain(Context context, String domain) {
        shareLink(context, domain);
    }

    public static void copyLink(Context context, String url) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // Replaces the clipboard's primary clip; "link" is the clip's label, and the URL is its
        // content.
        cm.setPrimaryClip(ClipData.newPlainText("link", url));
    }

    public static void copyPath(Context context, String path) {
        copyLink(context, path);
    }

    public static boolean loadPcWebMode(Context context) {
        // Defaults to false, so pages load in mobile mode until savePcWebMode(true) is called.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pc_web_mode", false);
    }

    public static void savePcWebMode(boolean pcMode, Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("pc_web_mode", pcMode).apply();
    }

    public static boolean isValidDomain(String domain) {
        // Matches the whole string against Android's DOMAIN_NAME pattern, so text with a scheme or
        // a path fails.
        return Patterns.DOMAIN_NAME.matcher(domain).matches();
    }

    /**
     * A URL is kept, an address like "example.com" gets a scheme, and any other text becomes a
     * query to the search engine chosen in settings ("search_engine": 2 Baidu, 3 Bing, 5 Google,
     * 7 the custom domain in "engine_custom").
     */
    public static String formatUrl(Context context, String text) {
        if (URLUtil.isValidUrl(text) || text.startsWith("mailto:")) {
            return text;
        }
        // Space-free text that WEB_URL matches, such as example.com, gets an http scheme added by
        // guessUrl.
        if (!text.contains(" ") && Patterns.WEB_URL.matcher(text).matches()) {
            return URLUtil.guessUrl(text);
        }
        String query;
        try {
            // Spaces become + and reserved characters become %XX; for example, "cat videos"
            // becomes cat+videos.
            query = URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            query = text;
        }
        android.content.SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        switch (prefs.getString("search_engine", "5")) {
            case "2":
                return "https://www.baidu.com/s?wd=" + query;
            case "3":
                return "https://www.bing.com/search?q=" + query;
            case "7":
                return "https://" + prefs.getString("engine_custom", "www.google.com") + "/search?q=" + query;
            default:
                return "https://www.google.com/search?q=" + query;
        }
    }

    public static void clearCache(Context context) {
        // A throwaway WebView is made only to clear the shared WebView cache, disk files included
        // because of true. Building a WebView requires the UI thread.
        new WebView(context).clearCache(true);
        File[] files = context.getCacheDir().listFiles();
        // listFiles returns null when the cache directory cannot be read, and then only the
        // WebView cache is cleared.
        if (files != null) {
            for (File f : files) {
                deleteRecursively(f);
            }
        }
    }

    private static void deleteRecursively(File f) {
        // Children are deleted first, because a directory must be empty before delete succeeds.
        // For a plain file listFiles returns null, so only the file itself is deleted.
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                deleteRecursively(c);
            }
        }
        f.delete();
    }

    public static void clearCookies(Context context) {
        CookieManager cookieManager = CookieManager.getInstance();
        // API 21 added the asynchronous removeAllCookies, and flush writes the change to storage.
        // Older versions use the synchronous removeAllCookie.
        if (Build.VERSION.SDK_INT >= 21) {
            cookieManager.removeAllCookies(null);
            cookieManager.flush();
        } else {
            cookieManager.removeAllCookie();
        }
    }

    /**
     * Hands a non-video file to the system download list, saved under Downloads.
     */
    public static void startDownload(Activity activity, String url, String contentDisposition, String mimeType) {
        // Derives the name from the URL, the Content-Disposition header and the MIME type; for
        // example, a URL ending in /doc.pdf gives doc.pdf.
        String fileName = URLUtil.guessFileName(url, contentDisposition, mimeType);
        DownloadEnqueuer.DownloadRequest request = new DownloadEnqueuer.DownloadRequest(Uri.parse(url))
                .setMimeType(mimeType).setTitle(fileName).setVisibleInDownloadsUi(true)
                .setDestinationInPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
        // When the request marks itself invalid, the user sees a load-error toast and nothing is
        // enqueued.
        if (request.invalid) {
            ToastUtil.showResourceToast(activity, R.string.toast_load_error);
            return;
        }
        // Each call makes a new enqueuer bound to this activity's content resolver and package
        // name.
        new DownloadEnqueuer(activity.getContentResolver(), activity.getPackageName()).enqueue(request);
    }

    /**
     * Builds an ACTION_SEND intent from a mailto link. The message/rfc822 type asks for apps that
     * handle email messages.
     */
    public static Intent createEmailIntent(MailTo mailTo) {
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        // EXTRA_EMAIL takes an array, so the single To value is wrapped. CC is passed as the plain
        // string that getCc returns.
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{mailTo.getTo()});
        emailIntent.putExtra(Intent.EXTRA_TEXT, mailTo.getBody());
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, mailTo.getSubject());
        emailIntent.putExtra(Intent.EXTRA_CC, mailTo.getCc());
        emailIntent.setType("message/rfc822");
        return emailIntent;
    }

    public static Context getAppContext() {
        return appContext;
    }
}
