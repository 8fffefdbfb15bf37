/*
 * Runs a VPAID creative inside a WebView. setup stores the script path, ad parameters and options
 * and adds this object to the page as VpaidBridge. load builds the page that fetches the script
 * and calls initAd. play, trackEvent and release then send JavaScript into that page. The
 * creative's AdLoaded event comes back through onAdLoaded, which hands it to the listener on the
 * handler's thread.
 */
package com.elderix.sdk.player.vpaid;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.webkit.JavascriptInterface;
import android.widget.RelativeLayout;

import com.elderix.sdk.ui.player.PlayerOptions;
import com.elderix.sdk.ui.view.CEWebView;

import org.json.JSONObject;

/**
 * Runs a VPAID creative in a web view: a page loads the creative's script, calls its
 * initAd/startAd, and the creative's AdLoaded comes back through a JavaScript bridge.
 * trackEvent hands an event name (AdVideoStart, AdClickThru, ...) to the page.
 */
public class VpaidPlayer {
    public interface VideoPlayerListener {
        void onPrepared();
    }

    /**
     * onAdLoaded posts through it, because WebView calls bridge methods on a background thread.
     */
    private final Handler handler;
    private CEWebView webView;
    private String vpaidUrl, adParameters;
    private PlayerOptions options;
    private float durationSec;
    private VideoPlayerListener listener;

    public VpaidPlayer(Handler handler) {
        this.handler = handler;
    }

    @SuppressLint({"AddJavascriptInterface", "JavascriptInterface"})
    public void setup(Context context, String vpaidUrl, String adParameters, CEWebView webView, PlayerOptions options, JSONObject extras) {
        this.vpaidUrl = vpaidUrl;
        this.adParameters = adParameters;
        this.webView = webView;
        this.options = options;
        // The page reaches this object as window.VpaidBridge; only methods marked
        // @JavascriptInterface can be called from the page.
        webView.addJavascriptInterface(this, "VpaidBridge");
    }

    public void updateDuration(float seconds) {
        durationSec = seconds;
    }

    public void setLayout(Context context, RelativeLayout.LayoutParams params) {
        // Only width and height are copied; rules and margins in params are not.
        if (webView != null) webView.setLayoutParams(new RelativeLayout.LayoutParams(params.width, params.height));
    }

    public void setListener(VideoPlayerListener l) {
        listener = l;
    }

    /** Loads the page that runs the creative with the given media file. */
    public void load(String videoUrl) {
        // quote makes a JavaScript string literal with its quotes and escapes; null parameters
        // become an empty string.
        String params = JSONObject.quote(adParameters == null ? "" : adParameters);
        String html = "<html><body style='margin:0;background:#000'><div id='slot'></div>"
                + "<video id='v' style='width:100%;height:100%' src=" + JSONObject.quote(String.valueOf(videoUrl)) + "></video>"
                + "<script src=" + JSONObject.quote("file://" + vpaidUrl) + "></script><script>"
                + "var ad=window.getVPAIDAd&&getVPAIDAd();"
                + "function vpaidEvent(n){window.lastVpaidEvent=n;}"
                + "if(ad){ad.subscribe(function(){VpaidBridge.onAdLoaded();},'AdLoaded');"
                + "ad.initAd(innerWidth,innerHeight,'normal',-1,{AdParameters:" + params + "},"
                + "{slot:document.getElementById('slot'),videoSlot:document.getElementById('v')});}"
                + "</script></body></html>";
        webView.loadDataWithBaseURL("file:///", html, "text/html", "utf-8", null);
    }

    public void play() {
        // The "ad&&" guard leaves the page quiet when the script made no ad; options.muted also
        // sets the ad volume to 0.
        eval("ad&&ad.startAd();" + (options != null && options.muted ? "ad&&ad.setAdVolume(0);" : ""));
    }

    public void trackEvent(String event) {
        // The page only records the name in window.lastVpaidEvent.
        eval("vpaidEvent(" + JSONObject.quote(event) + ");");
    }

    public void release() {
        eval("ad&&ad.stopAd();");
        // With the listener cleared, an AdLoaded that arrives late reaches no one.
        listener = null;
    }

    private void eval(String js) {
        // evaluateJavascript must run on the WebView's UI thread.
        if (webView != null) webView.evaluateJavascript(js, null);
    }

    @JavascriptInterface
    public void onAdLoaded() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onPrepared();
            }
        });
    }
}
