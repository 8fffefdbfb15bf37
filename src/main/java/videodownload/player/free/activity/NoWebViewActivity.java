/*
 * Screen that only sets the activity_no_webview layout after BaseActivity's own onCreate has run.
 */
package videodownload.player.free.activity;

import android.os.Bundle;

import videodownload.player.free.R;

/** Shown instead of the browser when the device has no WebView package installed. */
public class NoWebViewActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_no_webview);
    }
}
