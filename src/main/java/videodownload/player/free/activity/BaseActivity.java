/*
 * Base for the app's screens. onCreate styles the status bar, applies the saved language to the
 * resources, points AppConfig at the application context, joins NetworkReceiver's listeners and
 * creates a handler that holds the activity weakly. Subclasses call super.onCreate before
 * setContentView, so their layouts inflate under the chosen locale. Messages sent through handler
 * reach dispatchMessage, which subclasses override, and the network and download callbacks are
 * left empty for them to fill. The listener added in onCreate is removed in onDestroy.
 */
package videodownload.player.free.activity;

import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.cydelor.common.eventcollector.CommonActivity;

import java.lang.ref.WeakReference;
import java.util.Locale;

import me.jessyan.autosize.internal.CustomAdapt;

import videodownload.player.free.MyApp;
import videodownload.player.free.R;
import videodownload.player.free.support.AppConfig;
import videodownload.player.free.receiver.NetworkReceiver;
import videodownload.player.free.util.LanguagePrefs;
import videodownload.player.free.util.StatusBarUtils;

public class BaseActivity extends CommonActivity implements CustomAdapt, NetworkReceiver.NetworkListener {

    private long startTime;
    public Handler handler = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyStatusBarStyle();
        onClose(android.R.color.transparent);
        // The locale is applied here, before any subclass calls setContentView, so views inflated
        // afterwards already use the saved language.
        onRefresh();
        initCommon();

        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.RSSI_CHANGED_ACTION);
        startTime = System.currentTimeMillis();
    }

    private void initCommon() {
        AppConfig.getInstance().context = getApplicationContext();
        // This registration is undone by removeListener in onDestroy, so the two calls must stay
        // paired.
        NetworkReceiver.addListener(this);
        // handler stays null until this runs. FlashActivity passes it to its ad controller, which
        // posts to it.
        handler = new WeakActivityHandler(this);
    }

    // Forwards messages to the activity without keeping it alive.
    public static class WeakActivityHandler extends Handler{
        private WeakReference<BaseActivity> activityRef;
        public WeakActivityHandler(BaseActivity activity) {
            activityRef = new WeakReference<>(activity);
        }
        @Override
        public void handleMessage(Message msg) {
            BaseActivity activity = activityRef.get();
            if (activity != null){
                activity.dispatchMessage(msg);
            }
        }
    }
    /**
     * Does nothing by default. Subclasses override it to act on messages sent through handler.
     */
    protected void dispatchMessage(Message msg){

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        NetworkReceiver.removeListener(this);
        super.onDestroy();
    }

    @Override
    public void onAddVideo() {

    }

    @Override
    public void onNetworkChanged(NetworkReceiver.NetworkType type) {
    }

    @Override
    public void onDownloadComplete(int size) {
    }

    /**
     * Reapplies the saved language and rebuilds the activity so every view is inflated again under
     * it. It then flags the language change on MyApp.
     */
    public void refreshAdPosition() {
        onRefresh();
        recreate();
        MyApp.getInstance().setLanguageChange(true);
    }

    public void onRefresh() {

        // Languages stored with a region ("hi-rIN", "in-rID", "pt-rBR") are split into language
        // and country. Any other value is used as the language alone, so "de" gives Locale("de").
        // A null or empty value leaves the configuration untouched.
        String type = LanguagePrefs.getLanguage(this);
        if (type != null && ! "".equals(type)) {
            Locale locale = null;
            if (type.equals("hi-rIN")){
                locale = new Locale("hi", "IN");
            }else if (type.equals("in-rID")){
                locale = new Locale("in", "ID");
            }else if (type.equals("pt-rBR")) {
                locale = new Locale("pt", "BR");
            }else {
                locale = new Locale(type);
            }

            Resources resources = getResources();
            DisplayMetrics metrics = resources.getDisplayMetrics();
            Configuration config = resources.getConfiguration();
            config.locale = locale;
            resources.updateConfiguration(config, metrics);
        }

    }

    /**
     * AutoSize scales layouts against a 640 dp design size measured on the screen height, since
     * isBaseOnWidth returns false.
     */
    @Override
    public float getSizeInDp() {
        return 640.0F;
    }

    @Override
    public boolean isBaseOnWidth() {
        return false;
    }

    @Override
    public void onStopDownload() {

    }

    public void applyStatusBarStyle() {
        // On API 23 and up, content is laid out under a white status bar with dark icons. On 19 to
        // 22 the status bar is only made translucent, and below 19 nothing changes.
        if (Build.VERSION.SDK_INT >= 23) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            StatusBarUtils.setStatusBarColor(this, R.color.white);
            return;
        }
        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    public void onClose(int colorRes) {
        ViewGroup decorView = (ViewGroup) getWindow().getDecorView();
    }
}
