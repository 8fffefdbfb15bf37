/*
 * Wraps a WebView for a web ad: configure turns on JavaScript and DOM storage, call invokes a
 * named window function, and release blanks and destroys the view. call needs JavaScript on, so
 * configure must run on the view's settings first.
 */
package com.elderix.sdk.ui.component;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.webkit.WebSettings;
import android.webkit.WebView;

/** Calls the web ad's page-level JavaScript hooks (onResume, onPause) and tears the page down. */
public class JsBridge {
    public interface Callback {
        void onRelease();
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void configure(WebSettings settings) {
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
    }

    public void call(WebView webView, String fn) {
        if (webView != null) {
            // The guard makes a page without the hook a no-op; fn is inserted as is, so it must be
            // a plain property name.
            webView.evaluateJavascript("window." + fn + " && window." + fn + "();", null);
        }
    }

    /** Blanks the page, then destroys the web view on the handler and reports back. */
    public void release(Handler handler, final WebView webView, final Callback callback) {
        if (webView != null) webView.loadUrl("about:blank");
        Runnable r = new Runnable() {
            @Override
            public void run() {
                if (webView != null) webView.destroy();
                if (callback != null) callback.onRelease();
            }
        };
        if (handler != null) handler.post(r); else r.run();
    }
}
