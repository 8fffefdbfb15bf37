package com.cydelor.common.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Thread and screen helpers. Background work runs on one shared thread, in the order it was
 * submitted. runOnMain queues the task on the main looper even when called from the main thread.
 */
public class ScreenUtils {
    private static final ExecutorService BACKGROUND = Executors.newSingleThreadExecutor();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void runOnBackground(Runnable r) {
        BACKGROUND.execute(r);
    }

    public static void runOnMain(Runnable r) {
        MAIN.post(r);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Same rounding as DensityUtils: 33 dp at density 1.5 gives 50 px.
     */
    public static int dpToPx(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
