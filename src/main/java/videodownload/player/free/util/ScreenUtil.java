/*
 * Caches display metrics in static fields and builds small layout helpers on them: dp-to-pixel
 * conversion, placing a popup below or above an anchor, and reading a string attribute while
 * resolving an "@id" reference to a string resource. Callers must run initMetrics with a Context
 * before dpToPx or the getters, otherwise they see zeros.
 */
package videodownload.player.free.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

/**
 * 工具
 */
public class ScreenUtil {
    private static int screenWidth;
    private static int screenHeight;
    private static float density;
    private static int densityDpi;
    private static int statusBarHeight;
    private static int navigationBarHeight;

    public  static void initMetrics( Context context) {
        // Metrics are read again while any of the first five fields is still zero.
        // navigationBarHeight is not part of the check and stays 0 when the system has no such
        // dimen.
        if (screenWidth == 0 || screenHeight == 0 || density == 0
                || densityDpi == 0 || statusBarHeight == 0) {
            if (context == null) {
                return;
            }
            DisplayMetrics displayMetrics = new DisplayMetrics();
            ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(displayMetrics);
            screenWidth = displayMetrics.widthPixels;
            screenHeight = displayMetrics.heightPixels;
            density = displayMetrics.density;
            densityDpi = displayMetrics.densityDpi;
            statusBarHeight = context.getResources().getDimensionPixelSize(context.getResources().getIdentifier("status_bar_height", "dimen", "android"));
            int identifier = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
            if (identifier > 0) {
                navigationBarHeight = context.getResources().getDimensionPixelSize(identifier);
            }
        }
    }

    public static int[] calculatePopupPosition(Context context, View anchorView, View popupView) {
        int[] popupViewPosition = new int[2];
        int[] anchorViewPosition = new int[2];
        anchorView.getLocationOnScreen(anchorViewPosition);
        int anchorViewHeight = anchorView.getHeight();
        initMetrics(context);
        int screenHeight = getScreenHeight();
        int screenWidth = getScreenWidth();
        popupView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int popupHeight = popupView.getMeasuredHeight();
        int popupWidth = popupView.getMeasuredWidth();
        //判断需要向上弹出还是向下弹出显示
        boolean isNeedShowUp = (screenHeight - anchorViewPosition[1] - anchorViewHeight < popupHeight);
        if (isNeedShowUp) {
            popupViewPosition[0] = screenWidth - popupWidth;
            popupViewPosition[1] = anchorViewPosition[1] - popupHeight;
        } else {
            popupViewPosition[0] = screenWidth - popupWidth;
            popupViewPosition[1] = anchorViewPosition[1] + anchorViewHeight;
        }
        return popupViewPosition;
    }

    public static String getTextAttribute(Context context, AttributeSet attrs) {
        return resolveStringAttribute(context, attrs, "text");
    }

    public static String resolveStringAttribute(Context context, AttributeSet attrs, String name) {
        String value = findAttributeValue(context, attrs, name);
        // A value such as "@123" is treated as a resource id and replaced by that string; a
        // non-numeric reference or a failing lookup leaves the raw attribute text.
        if (!TextUtils.isEmpty(value) && value.startsWith("@")) {
            int resourceId = parseIntOr(value.substring(1), -1);
            if (resourceId != -1) {
                try {
                    value = context.getString(resourceId);
                } catch (Exception ignored) {
                }
            }
        }
        return value;
    }

    /**
     * Trims before parsing; empty, null or non-numeric text gives the fallback.
     */
    public static int parseIntOr(String value, int or) {
        try {
            if (!TextUtils.isEmpty(value)) {
                return Integer.parseInt(value.trim());
            }
            return or;
        } catch (Exception e) {
            return or;
        }
    }

    /**
     * Returns the value of the first attribute whose name equals name exactly, or null when attrs
     * is null or has no such attribute.
     */
    public static String findAttributeValue(Context context, AttributeSet attrs, String name) {
        if (attrs != null) {
            for (int i = 0; i < attrs.getAttributeCount(); ++i) {
                String attributeName = attrs.getAttributeName(i);
                if (!TextUtils.isEmpty(attributeName) && attributeName.equals(name)) {
                    return attrs.getAttributeValue(i);
                }
            }
        }
        return null;
    }

    /**
     * Rounds half up for positive values: with density 2.75, 10 dp gives 27.5 + 0.5 = 28 px.
     * Before initMetrics the density is 0, so every result is 0.
     */
    public static int dpToPx(float dp) {
        return (int) (dp * density + 0.5F);
    }

    public static int getScreenWidth() {
        return screenWidth;
    }

    public static int getScreenHeight() {
        return screenHeight;
    }
}
