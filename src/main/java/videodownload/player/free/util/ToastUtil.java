/*
 * Shows toasts: plain short or long text toasts built on the application context, and three
 * custom-layout variants that differ only in the layout they inflate. The custom ones set their
 * text view's width to 204 dp, which needs ScreenUtil's density, so each calls initMetrics before
 * dpToPx.
 */
package videodownload.player.free.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import videodownload.player.free.R;

/**
 * Toast
 */

public class ToastUtil {

    /**
     * 长时间显示Toast
     *
     * @param text
     */
    public static void showLongToast(Context context, String text) {
        Toast.makeText(context.getApplicationContext(), text,
                Toast.LENGTH_LONG).show();
    }

    /**
     * 短时间显示Toast
     *
     * @param text
     */
    public static void showToast(Context context, String text) {
        Toast.makeText(context.getApplicationContext(), text,
                Toast.LENGTH_SHORT).show();
    }

    /**
     * 显示Toast
     *
     * @param resId
     */
    public static void showResourceToast(Context context, int resId) {
        Toast.makeText(
                context.getApplicationContext(),resId, Toast.LENGTH_SHORT)
                .show();
    }


    /**
     * 显示Toast
     *
     * @param text
     */
    public static void showNoticeToast(Context context, String text) {
        // Inflated without a parent, and only the width of the text view's layout params is
        // changed afterwards.
        View v = LayoutInflater.from(context).inflate(R.layout.toast, null);

        // The custom toast uses the passed context rather than the application context, and no
        // duration is set on it.
        Toast toast = new Toast(context);
        toast.setView(v);

        TextView textView = v.findViewById(R.id.toast_notice);
        ViewGroup.LayoutParams layoutParams = textView.getLayoutParams();
        // Without this call, a never-initialized ScreenUtil would give a width of 0. At density 3
        // the width is 204 × 3 + 0.5 = 612.5, truncated to 612 px.
        ScreenUtil.initMetrics(context);
        layoutParams.width = ScreenUtil.dpToPx(204f);
        textView.setLayoutParams(layoutParams);

        textView.setText(text);
        toast.show();
    }

    /**
     * 显示完成样式的Toast
     *
     * @param text
     */
    public static void showCompleteToast(Context context, String text) {
        View v = LayoutInflater.from(context).inflate(R.layout.toast_complete,
                null);

        Toast toast = new Toast(context);
        toast.setView(v);

        TextView textView = v.findViewById(R.id.toast_notice);
        ViewGroup.LayoutParams layoutParams = textView.getLayoutParams();
        ScreenUtil.initMetrics(context);
        layoutParams.width = ScreenUtil.dpToPx(204f);
        textView.setLayoutParams(layoutParams);

        textView.setText(text);
        toast.show();
    }

    /**
     * 显示未完成样式的Toast
     *
     * @param text
     */
    public static void showIncompleteToast(Context context, String text) {
        View v = LayoutInflater.from(context).inflate(
                R.layout.toast_nocomplete, null);

        Toast toast = new Toast(context);
        toast.setView(v);

        TextView textView = v.findViewById(R.id.toast_notice);
        ViewGroup.LayoutParams layoutParams = textView.getLayoutParams();
        ScreenUtil.initMetrics(context);
        layoutParams.width = ScreenUtil.dpToPx(204f);
        textView.setLayoutParams(layoutParams);

        textView.setText(text);
        toast.show();
    }
}
