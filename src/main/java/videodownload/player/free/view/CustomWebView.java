package videodownload.player.free.view;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.MailTo;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ActionMode;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ViewParent;
import android.webkit.WebBackForwardList;
import android.webkit.WebHistoryItem;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.net.URISyntaxException;

import videodownload.player.free.R;
import videodownload.player.free.util.AppUtil;
import videodownload.player.free.util.ToastUtil;
import videodownload.player.free.util.WebEngineInitializer;

/**
 * WebView with a desktop/mobile user-agent switch and a custom text selection action mode.
 */

public class CustomWebView extends WebView {

    private Context context;

    /**
     * Restored by setPCWeb(false); it has to be captured before any desktop switch replaces the
     * settings' user agent.
     */
    private String defaultUserAgent;

    /**
     * Set by the inner callback when a mode starts, so a single tap can finish it; cleared on
     * destroy only below KitKat.
     */
    private ActionMode actionMode;
    /**
     * Both are set only below KitKat when the system selection callback arrives; otherwise the
     * detector stays null and onTouchEvent skips it.
     */
    private ActionMode.Callback actionModeCallback;

    private GestureDetector gestureDetector;

    private String lastUrl;

    public CustomWebView(Context context) {
        this(context, null);
    }

    public CustomWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        //obtain default user agent, for switch between desktop and mobile mode
        defaultUserAgent = getSettings().getUserAgentString();

        initialize(context);
    }

    @Override
    public void setOverScrollMode(int mode) {
        // Throwables whose stack trace shows a missing or unloadable WebView provider are printed
        // and swallowed; any other throwable is rethrown unchanged.
        try {
            super.setOverScrollMode(mode);
        } catch (Throwable e) {
            if (e.getCause() == null)
                e.toString();
            else
                e.getCause().toString();

            String stackTrace = Log.getStackTraceString(e);

            // Matches against the full stack trace text, so one of these failures nested as a
            // cause anywhere in the chain also counts.
            if (stackTrace.contains("android.content.pm.PackageManager$NameNotFoundException")
                    || stackTrace.contains("java.lang.RuntimeException: Cannot load WebView")
                    || stackTrace.contains("android.webkit.WebViewFactory$MissingWebViewPackageException: " +
                    "Failed to load WebView provider: No WebView installed"))
                e.printStackTrace();
            else
                throw e;
        }
    }

    /**
     * Initializes the WebView
     *
     * @param context the Context
     */
    private void initialize(Context context) {
        // The initializer is enabled before init runs on the given context.
        WebEngineInitializer.setEnabled(true);
        WebEngineInitializer.init(context);
    }

    /**
     * Set whether or not the WebView should display the desktop
     * version of the website.
     *
     * @param desktop whether or not the WebView should use the desktop user-agent
     */
    public void setPCWeb(boolean desktop) {
        WebSettings settings = getSettings();

        // true applies the fixed desktop string; false puts back defaultUserAgent. Neither branch
        // reloads the page.
        if (desktop) {
            final String DESKTOP_USER_AGENT = "Mozilla/5.0 (Windows NT 6.1; WOW64) " +
                    "AppleWebKit/537.36 (KHTML, like Gecko) Chrome/43.0.2357.134 Safari/537.36";
            settings.setUserAgentString(DESKTOP_USER_AGENT);
        } else {
            settings.setUserAgentString(defaultUserAgent);
        }
    }

    @Override
    public ActionMode startActionMode(ActionMode.Callback callback) {
        ViewParent parent = getParent();
        // A detached view has no parent to host the mode, so no selection menu appears.
        if (parent == null) {
            return null;
        }
        // Detects the platform's selection callback by a substring of its class name; on KitKat
        // and later nothing is stored.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT
                && callback.getClass().toString().contains("SelectActionModeCallback")) {
            actionModeCallback = callback;
            gestureDetector = new GestureDetector(context, new SingleTapListener());
        }
        // The incoming callback is never passed on; the parent always gets a fresh inner callback,
        // so the menu is menu_main.
        return parent.startActionModeForChild(this, new ActionModeCallback());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (gestureDetector != null) {
            // Every event goes to the detector first, but its result is ignored and super always
            // handles the event.
            gestureDetector.onTouchEvent(event);
        }
        return super.onTouchEvent(event);
    }

    private class ActionModeCallback implements ActionMode.Callback {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // Kept so SingleTapListener can end this mode later.
            actionMode = mode;
            mode.getMenuInflater().inflate(R.menu.menu_main, menu);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // false reports that the menu was not changed.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            // Any item just closes the mode, and the click is reported as not handled.
            mode.finish();
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // On KitKat and later, focus is cleared. Below KitKat, the saved system callback is
            // told the mode ended and the stored mode is dropped.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                clearFocus();
            } else {
                if (actionModeCallback != null) {
                    actionModeCallback.onDestroyActionMode(mode);
                }
                actionMode = null;
            }
        }
    }

    /**
     * single tap gesture
     */
    private class SingleTapListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // A tap while a selection mode is open finishes it and consumes the tap; otherwise the
            // tap passes on.
            if (actionMode != null) {
                actionMode.finish();
                return true;
            }
            return false;
        }
    }

    /**
     * 获取WebView历史列表的长度
     */
    public int getBackIndex() {
        // Works on a copy of the history. It logs each entry from newest to oldest and returns the
        // entry count, not an index: three visited pages give 3.
        WebBackForwardList backForwardList = copyBackForwardList();
        for (int i = backForwardList.getSize() - 1; i >= 0; i--) {
            WebHistoryItem item = backForwardList.getItemAtIndex(i);
            if (item != null) {
                Log.e("CustomWebView", "getBackIndex: " + item.getUrl());
            }
        }
        return backForwardList.getSize();
    }

    @Override
    public synchronized void loadUrl(String url) {
        // Null or whitespace-only input shows a toast and loads nothing.
        if (url == null || url.trim().isEmpty()) {
            ToastUtil.showResourceToast(context, R.string.toast_load_error);
            return;
        }
        url = (!url.contains("javascript:") && !url.contains("://")) ? AppUtil.formatUrl(context, url.trim()) : url;
        if (url.startsWith("mailto:")) {
            // The mailto: link is opened by an email app instead of loading. The current page is
            // reloaded whether or not an app was found.
            MailTo mailTo = MailTo.parse(url);
            Intent i = AppUtil.createEmailIntent(mailTo);
            try {
                context.startActivity(i);
            } catch (ActivityNotFoundException e) {
                ToastUtil.showResourceToast(context, R.string.toast_load_error);
            }
            reload();
            return;
        } else if (url.startsWith("intent://")) {
            try {
                // Clearing the component and the selector leaves resolution to intent filters, and
                // BROWSABLE limits it to apps that accept browser links. The selector API needs
                // ICE_CREAM_SANDWICH_MR1, hence the version check.
                Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setComponent(null);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                    intent.setSelector(null);
                }
                context.startActivity(intent);
            } catch (URISyntaxException e) {
                // Parse failures are only logged; in both catch paths nothing is loaded.
                Log.w("Browser", "Error parsing URL");
            } catch (ActivityNotFoundException e) {
                // No installed app takes the link.
                ToastUtil.showResourceToast(context, R.string.toast_load_error);
            }
            return;
        }
        Log.e("customwebview", "loadUrl: " + url);

        // Recorded just before the real load, so it holds the formatted URL.
        lastUrl = url;
        super.loadUrl(url);
    }

    public String getLastUrl() {
        // null until some URL has passed every check in loadUrl.
        return lastUrl;
    }
}
