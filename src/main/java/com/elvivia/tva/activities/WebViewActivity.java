/*
 * Shows the page named by the "webUrl" intent extra in a NonLeakingWebView, with a progress bar
 * until loading reaches 100%. onCreate reads the URL, binds the progress bar and configures the
 * view, in that order, because setupWebView loads only a URL that has already been read. Pages get
 * JavaScript, DOM storage and an "Android" bridge with a toast method. Loads with SSL errors are
 * cancelled.
 */
package com.elvivia.tva.activities;

import android.content.Context;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.elvivia.tva.R;
import com.elvivia.tva.custom_widgets.NonLeakingWebView;
import com.elvivia.tva.utils.DebugLog;

import java.lang.reflect.Method;

public class WebViewActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String LOG_TAG = "WebViewActivity";
    private Context context;
    private ProgressBar progressBar;
    private NonLeakingWebView webView;
    private String webUrl;

    /**
     * Mirrors load progress into the bar. At 100 it makes the web view visible and removes the bar
     * from the layout.
     */
    private class ProgressChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int progress) {
            super.onProgressChanged(view, progress);
            DebugLog.debug(WebViewActivity.LOG_TAG, "webview progress : " + progress);
            if (WebViewActivity.this.progressBar != null) {
                WebViewActivity.this.progressBar.setProgress(progress);
                if (progress == 100) {
                    WebViewActivity.this.webView.setVisibility(View.VISIBLE);
                    WebViewActivity.this.progressBar.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Cancelling the handler abandons any load with a certificate error, so such pages are never
     * shown.
     */
    class PageClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler sslErrorHandler, SslError sslError) {
            super.onReceivedSslError(view, sslErrorHandler, sslError);
            DebugLog.debug(WebViewActivity.LOG_TAG, "on error :" + sslError);
            sslErrorHandler.cancel();
        }
    }

    private static class JsInterface {
        Context context;

        JsInterface(Context context) {
            this.context = context;
        }

        @JavascriptInterface
        public void showToast(String message) {
            Toast.makeText(this.context, message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * If the intent has no extras, the exception is caught, webUrl stays null and setupWebView
     * loads nothing.
     */
    private void readWebUrl() {
        try {
            this.webUrl = getIntent().getExtras().getString("webUrl");
            DebugLog.debug(LOG_TAG, "web url : " + this.webUrl);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void bindProgressBar() {
        this.progressBar = findViewById(R.id.webview_progress);
    }

    private void setupWebView() {
        try {
            this.webView = findViewById(R.id.webview);
            this.webView.setVerticalScrollBarEnabled(true);
            this.webView.setHorizontalScrollBarEnabled(true);
            this.webView.setWebChromeClient(new ProgressChromeClient());
            // The bridge is added only on API 17 and above, where only annotated methods are
            // exposed to JavaScript.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                this.webView.addJavascriptInterface(new JsInterface(this), "Android");
            }
            this.webView.bringToFront();
            WebSettings settings = this.webView.getSettings();
            settings.setJavaScriptEnabled(true);
            settings.setDomStorageEnabled(true);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                // Lets page media start playing without a user tap.
                settings.setMediaPlaybackRequiresUserGesture(false);
            }
            settings.setPluginState(WebSettings.PluginState.ON);
            settings.setAllowFileAccess(false);
            settings.setUseWideViewPort(true);
            settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
            settings.setCacheMode(WebSettings.LOAD_DEFAULT);
            // Mixed content is blocked on API 21 and later. Older versions try the same setter
            // through reflection, and when the method is missing, getMethod throws and the catch
            // logs it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
            } else {
                try {
                    Method method = WebSettings.class.getMethod("setMixedContentMode", int.class);
                    if (method == null) {
                        Log.e("WebSettings", "Error getting setMixedContentMode method");
                    } else {
                        method.invoke(this.webView.getSettings(), WebSettings.MIXED_CONTENT_NEVER_ALLOW);
                        Log.i("WebSettings", "Successfully set MIXED_CONTENT_NEVER_ALLOW");
                    }
                } catch (Exception e) {
                    Log.e("WebSettings", "Error calling setMixedContentMode: " + e.getMessage(), e);
                }
            }
            // The client is set before loadUrl so its SSL handling applies to the first load.
            this.webView.setWebViewClient(new PageClient());
            if (this.webUrl != null && !this.webUrl.isEmpty()) {
                this.webView.loadUrl(this.webUrl);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_web_view);
        this.context = this;
        readWebUrl();
        bindProgressBar();
        setupWebView();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onClick(View view) {
        this.webView = null;
        finish();
    }
}
