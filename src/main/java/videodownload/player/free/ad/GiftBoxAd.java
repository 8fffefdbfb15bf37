/*
 * Drives a gift-box button that opens an interstitial ad. refreshView hides the button when the ad
 * slot is disabled; otherwise it shows an animated box and makes this object the click handler. A
 * tap opens a full-screen loading dialog, arms a 15-second timeout and starts loading. The ad is
 * shown only if the dialog is still open when it loads, and the dialog closes one second after the
 * ad appears. The handler, timeoutTask and loadingDialog are shared by these steps, and any
 * dismissal of the dialog stops the loading animation and cancels the pending timeout.
 */
package videodownload.player.free.ad;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.cydelor.ad.AdSdk;
import com.cydelor.ad.interstitial.AdCallback;
import com.cydelor.ad.interstitial.InterstitialAdLoader;
import com.cydelor.common.eventcollector.EventCollector;

import java.util.HashMap;

import videodownload.player.free.R;
import videodownload.player.free.ad.gifbox.GiftView;
import videodownload.player.free.util.PageUtil;
import videodownload.player.free.util.ToastUtil;

public class GiftBoxAd implements View.OnClickListener {
    protected GiftView giftView;
    private Activity activity;
    private View adView;
    private Dialog loadingDialog = null;
    /**
     * Each frame here is used for two refreshes in a row; the position in the cycle is kept in the
     * "giftbox" preference.
     */
    private int[] animFrames = new int[]{
            R.drawable.anim_box,
    };
    private int adSlotId = 0;
    private boolean imageUpdating = false;
    protected InterstitialAdLoader interstitialAd = null;
    private SharedPreferences prefs;

    public GiftBoxAd(Activity activity, View adView) {
        this.activity = activity;
        this.adView = adView;
        // Fixed slot id, used both for the disabled check and for every interstitial loader.
        adSlotId = 562;
        prefs = activity.getSharedPreferences("GiftBox", Context.MODE_PRIVATE);
        refreshView();
    }

    public void refreshView() {
        // When the SDK reports the slot as disabled, the button is hidden and gets no click
        // listener.
        if (AdSdk.getInstance().isAdDisabled(adSlotId)) {
            if (adView != null) {
                this.adView.setVisibility(View.GONE);
            }
            return;
        }
        if (adView != null) {
            if (adView instanceof ImageView) {
                if (showBackground && null != adView) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        adView.setBackgroundResource(R.drawable.ripple_round_preeditor_bg);
                    } else {
                        adView.setBackgroundResource(R.drawable.design_white_point);
                    }
                }
                ImageView imageView = (ImageView) adView;
                if (!imageUpdating) {
                    // Worked example with the one frame: a stored 0 shows frame 0 and saves 1. A
                    // stored 1 shows frame 1/2 = 0 and, since 2 reaches animFrames.length * 2,
                    // saves 0. A stored value at or above that limit skips setting the image and
                    // saves 0.
                    int index = prefs.getInt("giftbox", 0);
                    if (index >= 0 && index < animFrames.length * 2) {
                        imageView.setImageResource(animFrames[index / 2]);
                    }
                    index++;
                    prefs.edit().putInt("giftbox", index >= animFrames.length * 2 ? 0 : index).apply();
                }
                // The view's drawable must be an AnimationDrawable, or this cast throws
                // ClassCastException. A null drawable casts to null and is skipped.
                AnimationDrawable anim = (AnimationDrawable) imageView.getDrawable();
                if (anim != null) {
                    anim.start();
                }
            }
            adView.setVisibility(View.VISIBLE);
            adView.setOnClickListener(this);
        }
    }

    /**
     * Created during construction, so it posts to the Looper of the thread that built this object.
     */
    private Handler handler = new Handler();

    /**
     * A new dialog is built on each tap that opens one. Its dismiss listener routes every way of
     * closing it, including the one in timeoutTask, through dismissLoading.
     */
    private void createDialog() {
        loadingDialog = new Dialog(activity, R.style.Theme_dialog_giftbox);
        loadingDialog.setContentView(R.layout.show_ad_fresh);
        loadingDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        loadingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                dismissLoading();
            }
        });
        giftView = loadingDialog.findViewById(R.id.giftbox_loading);
    }

    private void loadAd() {
        // Destroys any earlier loader first, so only one load can deliver callbacks into this
        // object.
        releaseAd();
        interstitialAd = new InterstitialAdLoader(activity, adSlotId);
        interstitialAd.setListener(new AdCallback() {


            @Override
            public void onLoaded() {
                // The loader is null if reset ran between the load and this callback.
                if (interstitialAd == null) {
                    return;
                }
                // The ad is shown only while the loading dialog is still open. If the user has
                // closed it, nothing is shown.
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    if (interstitialAd.isReady()) {
                        try {
                            // show() can throw IllegalStateException; it is caught and printed so
                            // the callback still returns normally.
                            interstitialAd.show();
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            @Override
            public void onError(String s) {
                // A load error takes the timeout path at once: the pending 15-second post is
                // removed and the same task is posted to run next.
                handler.removeCallbacks(timeoutTask);
                handler.post(timeoutTask);
            }

            @Override
            public void onShown() {
                // The loading dialog is closed one second after the ad appears, and only if it is
                // still open.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                    }
                }, 1000);
            }

            @Override
            public void onClick() {
            }


            @Override
            public void onDismissed() {

            }

            @Override
            public void onImpression() {

            }
        });
        interstitialAd.load();

    }

    /**
     * Shared failure path for both the 15-second timeout and onError: it shows a toast, stops the
     * animation, and closes the dialog only while the activity is still alive. isDestroyed exists
     * only from JELLY_BEAN_MR1, so older versions check isFinishing instead.
     */
    private Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            ToastUtil.showResourceToast(activity, R.string.giftbox_loadads_error);
            if (null != giftView) {
                giftView.stopLoading();
            }
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    if (!activity.isDestroyed() && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                } else {
                    if (!activity.isFinishing() && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Runs from the dialog's dismiss listener. It returns true once a dialog has been created and
     * false before the first tap.
     */
    protected boolean dismissLoading() {
        if (loadingDialog != null) {
            giftView.stopLoading();
            handler.removeCallbacks(timeoutTask);
            return true;
        }
        return false;
    }

    /**
     * Destroys the current loader and clears any view animation on the button. The dialog and the
     * timeout are left as they are.
     */
    public void reset() {
        releaseAd();
        clearAnimation();
    }

    private void releaseAd() {
        if (null != interstitialAd) {
            interstitialAd.destroy();
            interstitialAd = null;
        }
    }


    private boolean showBackground = true;

    public void clearAnimation() {
        if (adView != null) {
            adView.clearAnimation();
        }
    }

    @Override
    public void onClick(View v) {
        if (activity.isFinishing()) {
            return;
        }
        // A tap while the dialog is open acts as a close toggle.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        } else {
            createDialog();
            // Without a network only a toast appears; the newly created dialog is never shown and
            // no load starts.
            if (!PageUtil.isNetworkAvailable(activity.getApplicationContext())) {
                ToastUtil.showResourceToast(activity, R.string.sns_msg_network_unavailable);
                return;
            }
            loadingDialog.show();
            giftView.startLoading(activity);
            // The timeout is armed before loading, so a load that never calls back still ends the
            // wait after 15 seconds.
            handler.removeCallbacks(timeoutTask);
            handler.postDelayed(timeoutTask, 15 * 1000);
            // Failures in event logging are swallowed so they cannot stop the ad load below.
            try {
                HashMap<String, String> map = new HashMap<>();
                EventCollector.logEvent(activity.getApplicationContext(), "giftbox_button_click", map);

            } catch (Exception e) {
            }
            loadAd();
        }
    }
}
