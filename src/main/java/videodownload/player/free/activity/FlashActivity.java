/*
 * Entry screen that decides whether to show a splash ad and the help pages before opening
 * MainActivity. loadSplashAd builds an AdController only for a MAIN launch with network when ad
 * 557 is not disabled; otherwise the screen leaves for MainActivity at once. With an ad, a first
 * launch shows four help pages and records the "flashActivityShow" preference. Later launches wait
 * for the controller's callbacks or its messages on handler before leaving. isFlashShown is read
 * before the preference is written, so it stays false for the whole first launch and none of those
 * paths opens MainActivity then.
 */
package videodownload.player.free.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;

import com.cydelor.ad.AdSdk;
import com.cydelor.common.eventcollector.EventCollector;
import com.cydelor.common.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import videodownload.player.free.R;
import videodownload.player.free.adapter.PageAdapter;
import videodownload.player.free.ad.NativeAdCache;
import videodownload.player.free.ad.splash.AdController;
import videodownload.player.free.fragment.HelpFragment;
import videodownload.player.free.view.MyViewPager;

public class FlashActivity extends BaseActivity {

    private boolean isStartAppShown = false;
    private boolean isFlashShown;
    private boolean isLaunchViewHidden = false;
    private AdController adController;

    public MyViewPager viewPager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // True only when a previous launch has already shown the help pages.
        isFlashShown = sharedPreferences.getBoolean("flashActivityShow", false);
        // With no ad, MainActivity opens even on a first launch and the help pages are skipped.
        if (!loadSplashAd()) {
            goToMain();
        } else if (!isFlashShown){
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);

            viewPager = findViewById(R.id.my_viewpager);
            ArrayList<Fragment> list = new ArrayList<>();

            HelpFragment fragment1 = HelpFragment.newInstance(0);
            fragment1.setup(0, viewPager);
            list.add(fragment1);

            HelpFragment fragment2 = HelpFragment.newInstance(1);
            fragment2.setup(1, viewPager);
            list.add(fragment2);

            HelpFragment fragment3 = HelpFragment.newInstance(2);
            fragment3.setup(2, viewPager);
            list.add(fragment3);

            HelpFragment fragment4 = HelpFragment.newInstance(3);
            fragment4.setup(3, viewPager);
            list.add(fragment4);

            PageAdapter pageAdapter = new PageAdapter(getSupportFragmentManager(), list);
            viewPager.setAdapter(pageAdapter);
            viewPager.setEnableScroll(true);
            viewPager.setOffscreenPageLimit(2);

            SharedPreferences.Editor edit = sharedPreferences.edit();
            edit.putBoolean("flashActivityShow", true);
            edit.commit();
        }
    }

    private boolean loadSplashAd() {
        String action = getIntent().getAction();
        // Only a MAIN action with a working network gets past this check. Other launches return
        // false without logging.
        if (!TextUtils.isEmpty(action) && action.equals("android.intent.action.MAIN") && NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            //加载广告
            Map<String, String> eventParams = new HashMap<>(1);
            // The "splash_ad_switch" event records "on" or "off" from this check, and only the
            // "on" branch returns true.
            if (!AdSdk.getInstance().isAdDisabled(557)) {
                adController = new AdController.AdControllerBuilder()
                        .withActivity(this, true)
                        .withHandler(handler)
                        .withAdListener(new NativeAdCache.AdLoadListener() {
                            @Override
                            public void onLoaded() {
                                Log.d("UfotoAdSdk", "---isisLaunchViewHide--- " + isLaunchViewHidden);
                                Log.d("UfotoAdSdk", "---isStartAppShown--- " + isStartAppShown);
                                // Leaves on load only if the launch view is hidden, nothing was
                                // shown at start, and help was seen on an earlier launch.
                                if (isLaunchViewHidden) {
                                    if (!isStartAppShown && isFlashShown) {
                                        goToMain();
                                    }
                                }
                            }

                            @Override
                            public void onFailed() {
                                // A failed load leaves at once, again only if an earlier launch
                                // showed help.
                                if (isFlashShown){
                                    goToMain();
                                }
                            }
                        }).build();
                eventParams.put("switch", "on");
                EventCollector.logEvent(getApplicationContext(), "splash_ad_switch", eventParams);
                return true;
            }else {
                eventParams.put("switch", "off");
                EventCollector.logEvent(getApplicationContext(), "splash_ad_switch", eventParams);
            }
        }
        return false;
    }


    private void goToMain() {
        startActivity(new Intent(FlashActivity.this, MainActivity.class));
        finish();
    }

    // Messages posted by the splash ad controller through handler.
    @Override
    protected void dispatchMessage(Message msg) {
        super.dispatchMessage(msg);

        // Codes posted through handler only update state flags. 36867 leaves for the main screen
        // only if help was seen on an earlier launch.
        switch (msg.what) {
            case 36865:
                // Once set, onLoaded no longer opens MainActivity.
                isStartAppShown = true;
                break;
            case 36866:
                // onLoaded opens MainActivity only after this flag is set.
                isLaunchViewHidden = true;
                break;
            case 36867:
                if (isFlashShown){
                    goToMain();
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes the activity first. The controller is then shut down unless
        // it is missing or already closed.
        super.onBackPressed();
        if (adController == null || adController.isClosed()) {
            return;
        } else {
            adController.onDestroy();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (adController != null) {
            // The ad is paused each time the screen stops.
            adController.pause();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // onStop has closed the ad already in the usual order; it is closed here only if still open
        if (adController != null) {
            // markDestroyed is called on any existing controller, closed or not.
            adController.markDestroyed();
            if (!adController.isClosed()) {
                adController.onDestroy();
            }
        }
    }
}
