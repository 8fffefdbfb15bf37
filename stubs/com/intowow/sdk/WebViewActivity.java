package com.intowow.sdk;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/** Stand-in for the Intowow SDK's in-app browser: shows the URL passed in the "mUrlPath" extra. */
public class WebViewActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        String url = getIntent().getStringExtra("mUrlPath");
        if (url != null) {
            webView.loadUrl(url);
        }
    }
}
