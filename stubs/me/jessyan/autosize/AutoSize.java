package me.jessyan.autosize;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.DisplayMetrics;

/**
 * Stand-in for AndroidAutoSize's AutoSize: sets the activity's density so that the screen's width
 * (or height) measures the design size in dp. A size of 0 or less takes the design size from the
 * manifest meta-data design_width_in_dp / design_height_in_dp.
 */
public final class AutoSize {
    private AutoSize() {
    }

    public static void autoConvertDensity(Activity activity, float sizeInDp, boolean isBaseOnWidth) {
        if (sizeInDp <= 0) {
            sizeInDp = designSize(activity, isBaseOnWidth ? "design_width_in_dp" : "design_height_in_dp");
            if (sizeInDp <= 0) throw new IllegalStateException("design size meta-data missing in AndroidManifest.xml");
        }
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        float density = (isBaseOnWidth ? metrics.widthPixels : metrics.heightPixels) / sizeInDp;
        float scaled = density * (metrics.scaledDensity / metrics.density);
        metrics.density = density;
        metrics.scaledDensity = scaled;
        metrics.densityDpi = (int) (density * 160);
        DisplayMetrics appMetrics = activity.getApplication().getResources().getDisplayMetrics();
        appMetrics.density = density;
        appMetrics.scaledDensity = scaled;
        appMetrics.densityDpi = metrics.densityDpi;
    }

    private static int designSize(Activity activity, String key) {
        try {
            ApplicationInfo info = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
            Bundle meta = info.metaData;
            return meta == null ? 0 : meta.getInt(key, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
