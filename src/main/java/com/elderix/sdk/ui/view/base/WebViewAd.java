/*
 * Shows an ad's HTML tag asset in a WebView inside the container, with a white cover and a
 * progress bar over it while a page loads. PageClient sets pageLoading and shows the cover when a
 * page starts. When the page finishes, it clears the flag and posts timeoutTask one second later,
 * which hides the cover, sets timedOut and calls onTimeout. Before timedOut, navigations stay
 * inside the WebView; afterwards each one counts as a click and opens in an external activity.
 * Pause and resume reach the page through JsBridge, and destroy lets the bridge release the
 * WebView before the base class is destroyed.
 */
package com.elderix.sdk.ui.view.base;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.elderix.sdk.util.ViewUtils;
import com.elderix.sdk.model.AdFormat;
import com.elderix.sdk.model.AdModel;
import com.elderix.sdk.model.asset.AdAsset;
import com.elderix.sdk.model.asset.AdAssetType;
import com.elderix.sdk.ui.component.JsBridge;
import com.elderix.sdk.ui.view.ViewableView;
import com.elderix.sdk.ui.view.AdViewLayout;

public class WebViewAd extends BaseAdView {
    protected WebView webView = null;
    protected View cover = null;
    protected ProgressBar loadingBar = null;
    protected JsBridge jsBridge = null;
    protected boolean resumed = false;
    /**
     * True from onPageStarted until onPageFinished. timeoutTask returns early while it is true, so
     * a page that starts loading again is not cut short.
     */
    protected boolean pageLoading = false;
    /**
     * Once set, this never goes back to false, so every later navigation is handled as a click.
     */
    protected boolean timedOut = false;
    protected Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            if (pageLoading) {
                return;
            }

            timedOut = true;
            setLoadingVisibility(View.GONE);

            onTimeout();
        }
    };

    public WebViewAd(Context context, AdFormat format, AdModel model, AdViewFactory.ViewCallback callback) {
        super(context, format, model, callback);
    }

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    public void attachView(ViewableView container) {
        super.attachView(container);

        jsBridge = new JsBridge();

        RelativeLayout.LayoutParams webViewLayoutParams = null;
        String webViewHtml = null;
        PageClient webViewClient = null;
        WebSettings settings = null;

        container.setBackgroundColor(Color.BLACK);
        // The web view and the cover share one layout-params object, so the cover lies exactly
        // over the web view, centred in the container.
        final int width = getCardWidth();
        final int height = getCardHeight();

        // webview
        webViewLayoutParams = new RelativeLayout.LayoutParams(width, height);
        webViewLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        {
            // Assumes the TAG asset exists and is an AdAsset; its content is the HTML loaded below
            // with a null base URL.
            AdAsset asset = (AdAsset) adModel.getAsset(AdAssetType.TAG);
            webViewHtml = asset.getContent();
        }

        webView = new WebView(context);
        settings = webView.getSettings();

        // The bridge gets the settings before JavaScript is enabled and before the content is
        // loaded.
        jsBridge.configure(settings);
        webViewClient = new PageClient();
        webView.setWebViewClient(webViewClient);
        webView.setLayoutParams(webViewLayoutParams);
        webView.getSettings().setJavaScriptEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // From API 17 on, media in the page may start playing without a user tap.
            webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        }
        webView.loadDataWithBaseURL(null, webViewHtml, "text/html", "utf-8", null);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);

        // white cover shown over the webview while the page loads
        cover = new View(context);
        cover.setBackgroundColor(Color.WHITE);
        cover.setLayoutParams(webViewLayoutParams);

        // loading progress bar
        RelativeLayout.LayoutParams loadingLayoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        loadingLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        loadingBar = new ProgressBar(context);
        // Fixed id for the progress bar.
        loadingBar.setId(10001);
        loadingBar.setLayoutParams(loadingLayoutParams);
        loadingBar.setVisibility(View.GONE);

        ViewUtils.addViews(container,
                webView,
                cover,
                loadingBar,
                createAdView(true, -1));
    }

    protected boolean handleUrl(final WebView view, String url) {
        // Any navigation cancels a pending timeout. If a redirect comes within the second after a
        // page finishes, timedOut stays false and the WebView loads it itself. The next
        // onPageFinished then posts the timeout again.
        handler.removeCallbacks(timeoutTask);

        // once the page has settled, navigation counts as a click and opens outside
        if (timedOut) {
            clickListener.onClick(view);
            openExternal(url);
            return true;
        }

        return false;
    }

    private void openExternal(String url) {
        try {
            url = Uri.parse(url).getScheme() != null ? url : "http://" + url;
            final Uri webUri = Uri.parse(url);
            Intent webIntent = new Intent(Intent.ACTION_VIEW, webUri);
            // NEW_TASK is set because the context is not necessarily an Activity.
            webIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            context.startActivity(webIntent);
        } catch (Exception ex) {
            // no-op
        }
    }

    protected void setLoadingVisibility(int visibility) {
        if (cover != null) {
            cover.setVisibility(visibility);
        }

        if (loadingBar != null) {
            loadingBar.setVisibility(visibility);
        }
    }

    @Override
    public boolean resume() {
        // The page gets onResume only when the base class actually resumed, and the base's false
        // result is passed on.
        if (!super.resume()) {
            return false;
        }

        this.resumed = true;
        jsBridge.call(webView, "onResume");
        return true;
    }

    @Override
    public boolean pause() {
        if (!super.pause()) {
            return false;
        }

        this.resumed = false;
        jsBridge.call(webView, "onPause");
        return true;
    }

    @Override
    public void destroy() {
        // Release is handed to the bridge, and the base class is destroyed only from the bridge's
        // callback, after the web view reference is cleared.
        jsBridge.release(handler, webView, new JsBridge.Callback() {
            @Override
            public void onRelease() {
                releaseWebView();
            }
        });
    }

    private void releaseWebView() {
        webView = null;
        super.destroy();
    }

    public int getContentWidth() {
        return getCardWidth();
    }

    public int getContentHeight() {
        return getCardHeight();
    }

    @Override
    public View getBodyView() {
        return webView;
    }

    @Override
    protected AdViewLayout createAdView(boolean addBorder, int color) {
        AdViewLayout adView = super.createAdView(addBorder, color);
        RelativeLayout.LayoutParams adViewLayoutParams = (RelativeLayout.LayoutParams) adView.getLayoutParams();
        // A rule value of 0 removes ALIGN_PARENT_TOP, so the ad view is pinned to the bottom edge.
        adViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
        adViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        ViewUtils.bindAdIcon(handler, adView, appInfo, "bottom_ad_icon.png");
        return adView;
    }

    /**
     * Hook called once the page has settled a second after loading, once per page finish; here it
     * does nothing.
     */
    protected void onTimeout() {
        
    }

    private class PageClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return handleUrl(view, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            pageLoading = false;
            // Waits 1000 ms after the page finishes before treating the page as settled and hiding
            // the cover.
            handler.postDelayed(timeoutTask, 1000);
        }

        @Override
        public void onPageStarted(WebView view, String url, final Bitmap favicon) {
            // The cover and progress bar appear for every page start, including navigations that
            // stay inside the WebView.
            pageLoading = true;
            setLoadingVisibility(View.VISIBLE);
        }
    }
}
