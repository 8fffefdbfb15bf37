/*
 * Shows a native ad as a splash overlay with a five-second countdown that closes it. load inflates
 * the layout from a view stub and wires the skip button. With network it starts the countdown;
 * without network it hides the overlay and sends 36867 to the handler. show requests the ad if
 * needed, sizes the media area from the screen width and asks AdManager to bind the ad. Once the
 * ad shows, the countdown stops and revealAd runs no earlier than one second after creation.
 * closeAd runs on skip, countdown end, pause or destroy; it stops timers, hides the overlay,
 * notifies the handler and resets the ad.
 */
package videodownload.player.free.ad.splash;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.ViewStubCompat;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydelor.ad.nativead.NativeAdViewHolder;
import com.cydelor.common.utils.NetworkUtils;
import com.cydelor.common.utils.ScreenUtils;

import java.util.Timer;
import java.util.TimerTask;

import videodownload.player.free.R;
import videodownload.player.free.ad.AdManager;
import videodownload.player.free.ad.NativeAdCache;
import videodownload.player.free.support.TaskExecutor;

public class NativeFlashAd extends AdController {
    private Timer timer;
    private ConstraintLayout adLayout;
    private ViewStubCompat viewStub;
    private ImageView logoIcon;
    private View adView;
    private TextView skipButton;
    private RelativeLayout skinLayout;
    private TimerTask timerTask;
    /**
     * Drops by one each second on the handler's thread, and closeAd runs when it reaches zero.
     * onShow stops the timer, so the auto-close applies only while no ad has been shown.
     */
    private int countdown = 5;
    /**
     * Set by closeAd. revealAd checks it so a late reveal cannot make a closed ad visible again.
     */
    private boolean closed = false;

    public NativeFlashAd(Activity activity, Handler handler) {
        super(activity, handler);
    }

    @Override
    public void show() {
        // The listener set by the builder receives the result of this request.
        if (AdManager.getInstance().needLoad(557)) {
            AdManager.getInstance().requestAd(557, "start_app_channel", adListener);
        }


        // Must run after load, because adLayout is assigned there; the builder calls the two in
        // that order.
        int width = activity.getWindowManager().getDefaultDisplay().getWidth();
        View fl_native_img = adLayout.findViewById(R.id.rl_ad_img);
        ViewGroup.LayoutParams layoutParams = fl_native_img.getLayoutParams();
        // The media keeps a 36:19 width-to-height ratio: width 1080 gives 570 pixels. The outer
        // container adds twice 4.5 dp to that.
        int adImageHeight = (int) (width * 19f / 36f);
        layoutParams.height = adImageHeight + 2 * ScreenUtils.dpToPx(activity, 4.5f);
        adLayout.findViewById(R.id.fl_native_img).getLayoutParams().height = adImageHeight;

        NativeAdViewHolder nativeAdViewHolder = new NativeAdViewHolder.Builder(adLayout)
                .title(R.id.tv_ad_title)
                .icon(R.id.iv_ad_icon)
                .mediaView(R.id.fl_native_img)
                .body(R.id.tv_ad_desc)
                .callToAction(R.id.tv_ad_button)
                .adChoices(R.id.fb_adchoicesrootview)
                .build();
        AdManager.getInstance().showNativeAd(557, nativeAdViewHolder, new NativeAdCache.AdShowListener() {
            @Override
            public void onShow() {
                handler.sendEmptyMessage(36865);
                // After one second, the fallback icon is shown only if the ad's icon view still
                // has no drawable.
                final ImageView iv_ad_icon = adLayout.findViewById(R.id.iv_ad_icon);
                adLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (iv_ad_icon.getDrawable() == null) {
                            adLayout.findViewById(R.id.iv_ad_icon_2).setVisibility(View.VISIBLE);
                        } else {
                            adLayout.findViewById(R.id.iv_ad_icon_2).setVisibility(View.INVISIBLE);
                        }
                    }
                }, 1000);
                // From here the ad stays until it is skipped, paused or destroyed.
                stopTimers();
                logTimestamp();
                // The splash stays hidden for at least one second after construction. Shown at 300
                // ms, revealAd is posted with a 700 ms delay; shown at 1200 ms, it runs at once.
                long elapsed = System.currentTimeMillis() - createdTime;

                if (elapsed >= 1000) {
                    revealAd();
                } else {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            revealAd();
                        }
                    }, 1000 - elapsed);
                }


            }

            @Override
            public void onClick() {

            }
        });
    }


    /** Views may be touched only on the UI thread, so the blur task hands this back to it. */
    private final Runnable hideSkin = new Runnable() {
        @Override
        public void run() {
            skinLayout.setVisibility(View.GONE);
        }
    };

    private void revealAd() {
        // The delayed reveal may arrive after the activity began finishing, and then its views are
        // left alone.
        if (activity.isFinishing()) {
            return;
        }

        if (!closed) {
            logoIcon.setVisibility(View.VISIBLE);
            adLayout.setVisibility(View.VISIBLE);
        }
        // The blur runs only on API 18 and up; older versions just drop the skin layer with no
        // blurred background.
        if (Build.VERSION_CODES.JELLY_BEAN_MR2 <= Build.VERSION.SDK_INT) {
            if (!closed) {

                final FrameLayout frameLayout = adLayout.findViewById(R.id.fl_native_img);
                // The snapshot is taken on the UI thread; only the copy and the blur run on the
                // executor.
                frameLayout.setDrawingCacheEnabled(true);
                frameLayout.buildDrawingCache(true);
                final Bitmap drawingCache = frameLayout.getDrawingCache();
                TaskExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        if (drawingCache != null) {
                            // The copy is made first because disabling the drawing cache next
                            // discards the cached bitmap.
                            Bitmap bitmap = Bitmap.createBitmap(drawingCache);
                            frameLayout.setDrawingCacheEnabled(false);
                            if (bitmap != null) {
                                final ImageView blurView = adLayout.findViewById(R.id.iv_ad_blur_bg);
                                final Bitmap blurred = BlurHelper.blurBitmap(activity, bitmap);
                                /*
                                 * When blur ended, we hide the skin layer.
                                 */
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        blurView.setImageBitmap(blurred);
                                        skinLayout.setVisibility(View.GONE);
                                    }
                                });
                            } else {
                                android.util.Log.d("MainPageNativeFlashAdCo", "-----bitmap-- null");
                                // Every failure path still hides the skin layer, so the ad is not
                                // left covered.
                                activity.runOnUiThread(hideSkin);
                            }
                        } else {
                            android.util.Log.d("MainPageNativeFlashAdCo", "-----drawingCache-- null");
                            activity.runOnUiThread(hideSkin);
                        }
                    }
                });
            }
        } else {
            skinLayout.setVisibility(View.GONE);
        }
    }

    private void startCountdown() {
        // Existing instances are reused. stopTimers nulls both because a cancelled Timer or
        // TimerTask cannot be scheduled again.
        if (timer == null) {
            timer = new Timer();
        }
        if (timerTask == null) {
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    // The timer thread only posts to the handler, so countdown changes and closeAd
                    // run on the handler's thread.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            countdown--;
                            if (countdown == 0) {
                                closeAd();
                            }
                        }
                    });
                }
            };
        }
        // The first tick comes after one second, then one each second. Starting at 5, the fifth
        // tick reaches zero and closes the ad.
        timer.schedule(timerTask, 1000, 1000);
    }

    @Override
    @SuppressLint("RestrictedApi")
    public void load() {
        // Inflating replaces the stub in the activity's hierarchy, so this inflation works once
        // per stub.
        viewStub = activity.findViewById(R.id.vsc_home_page_ads_launch_view);
        viewStub.setLayoutResource(R.layout.layout_start_up);
        adView = viewStub.inflate();
        // A click listener makes the overlay clickable, so it consumes taps before they reach
        // views beneath it.
        adView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        adLayout = adView.findViewById(R.id.cl_ad_layout);
        skinLayout = adView.findViewById(R.id.rl_ad_skin);
        logoIcon = adView.findViewById(R.id.ad_logo_icon);
        skipButton = adView.findViewById(R.id.tv_ad_skip);

        View.OnClickListener skipAdClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeAd();
            }
        };
        skipButton.setOnClickListener(skipAdClickListener);

        // Without network no countdown starts, and the handler gets the same final message that
        // closeAd sends.
        if (NetworkUtils.isNetworkAvailable(activity.getApplicationContext())) {
            adView.setVisibility(View.VISIBLE);
            startCountdown();
            setShown(true);
        } else {

            adView.setVisibility(View.GONE);
            setShown(false);
            handler.sendEmptyMessage(36867);
        }
    }

    @Override
    public void pause() {
        super.pause();
        // Pausing dismisses the splash; the closed check stops a repeated pause from sending the
        // close messages again.
        if (!closed) {
            closeAd();
        }
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unlike pause, this calls closeAd even when the ad is already closed, so the messages and
        // the reset happen again.
        closeAd();
    }

    @Override
    public boolean isClosed() {
        return closed;
    }

    private void stopTimers() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
    }

    /**
     * Timers stop first so no pending tick calls closeAd again. The ad with id 557 is then reset
     * and re-requested without a listener, and its listeners are detached last.
     */
    private void closeAd() {
        stopTimers();

        adView.setVisibility(View.GONE);
        handler.sendEmptyMessage(36866);
        closed = true;
        handler.sendEmptyMessage(36867);
        AdManager.getInstance().resetAd(557);
        if (AdManager.getInstance().needLoad(557)) {
            AdManager.getInstance().requestAd(557, "destroy_ad_channel", null);
        }

        NativeAdCache.detachListeners(557);

    }

}
