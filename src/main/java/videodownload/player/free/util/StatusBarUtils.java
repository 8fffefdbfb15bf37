/*
 * Colours an activity window's status bar from a colour resource.
 */
package videodownload.player.free.util;

import android.app.Activity;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.view.WindowManager;

/** Status bar colouring for the app's screens. */
public class StatusBarUtils {
    /** Sets the status bar to the given colour resource (API 21 and up; no effect below). */
    public static void setStatusBarColor(Activity activity, int colorRes) {
        if (Build.VERSION.SDK_INT >= 21) {
            // The translucent flag has to be cleared and the system-bar-background flag set, or
            // the window does not draw the colour passed to setStatusBarColor.
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity, colorRes));
        }
    }
}
