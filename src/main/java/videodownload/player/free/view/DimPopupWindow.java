/*
 * Extends PopupWindow, bound to an Activity, so it can set itself up as a full-width, 255dp-tall,
 * focusable popup with a translucent dark background. It can also change the activity window's
 * alpha to dim what lies behind it. showPopup, setWindowAlpha and dismiss all return without
 * acting while the activity is null or finishing, and dismiss restores full opacity before
 * closing.
 */
package videodownload.player.free.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import videodownload.player.free.util.ScreenUtil;

public class DimPopupWindow extends PopupWindow {

    private Activity activity;

    public DimPopupWindow(Activity context) {
        this(context, null);
    }

    public DimPopupWindow(Activity context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DimPopupWindow(Activity context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.activity = context;
        // Sets up screen metrics before showPopup converts 255dp through ScreenUtil.dpToPx.
        ScreenUtil.initMetrics(context);
    }

    public void showPopup(View contentView) {
        if (activity == null || (activity != null && activity.isFinishing())) {
            return;
        }
        setContentView(contentView);
        setWidth(-1);// 宽度充满屏幕
        setHeight(ScreenUtil.dpToPx(255));// 高度255dp
        setFocusable(true);// 获取焦点
        // The 0x7e alpha byte is 126 of 255, so the black background is about half opaque.
        setBackgroundDrawable(new ColorDrawable(0x7e000000));
        setTouchable(true);// 设置popupWindow可点击
        setOutsideTouchable(true);// 设置popupWindow外部可点击
    }

    public void setWindowAlpha(float alpha) {
        if (activity == null || (activity != null && activity.isFinishing())) {
            return;
        }
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        // alpha runs from 0 (transparent) to 1 (opaque) and applies to the whole activity window,
        // not to the popup alone.
        params.alpha = alpha;
        activity.getWindow().setAttributes(params);
    }

    @Override
    public void dismiss() {
        // When the activity is finishing, super.dismiss is skipped too.
        if (activity == null || (activity != null && activity.isFinishing())) {
            return;
        }
        setWindowAlpha(1.0f);// 恢复透明度
        super.dismiss();
    }
}
