/*
 * Static device helpers: unit conversions from the display metrics, screen size and Android ID
 * lookups, and a video cache directory. clearCache resolves that directory through
 * getVideoCacheDir and sweeps it with clearOldFiles. The sweep deletes each entry last modified
 * more than two whole days ago. Old directories are first cleared of their own old entries, then
 * deleted.
 */
package com.elvivia.tva.utils;

import android.content.Context;
import android.content.res.Resources;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class DeviceUtils {

    public static float pxToSp(Context context,float px) {

        Resources r = context.getResources();
        DisplayMetrics metrics = r.getDisplayMetrics();
        // Divides by the font scale density; 42 px at scaledDensity 3 gives 14 sp.
        return px / metrics.scaledDensity;
    }


    public static int dpToPx(float dp, Context context){
        Resources r = context.getResources();
        DisplayMetrics metrics = r.getDisplayMetrics();
        // Scales against the 160 dpi baseline and truncates; 16 dp at 480 dpi gives 48 px, and 1.5
        // dp at 240 dpi gives 2.25, cast to 2.
        return (int) (dp * (metrics.densityDpi / 160f));
    }

    public static float pxToDp(float px, Context context){
        Resources r = context.getResources();
        DisplayMetrics metrics = r.getDisplayMetrics();
        // Inverse of dpToPx without rounding; 48 px at 480 dpi gives 16.0.
        return px / (metrics.densityDpi / 160f);
    }



    static private long elapsedTime(Date from, Date to, TimeUnit unit) {
        long diffInMillis = to.getTime() - from.getTime();
        // TimeUnit.convert truncates, so 71 hours counts as 2 days.
        return unit.convert(diffInMillis, TimeUnit.MILLISECONDS);

    }

    static public File getVideoCacheDir(Context context) {
        try{
            // The directory is a sibling of the external cache directory with "_vid_ai" added to
            // its path, not a child; a failed mkdir still returns the File.
            String path = context.getExternalCacheDir().getAbsolutePath() + "_vid_ai";
            File dir = new File(path);
            dir.mkdir();
            Log.d("isOk", "" + dir.exists());
            return dir;
        }catch (Exception ex){
            ex.printStackTrace();
            // String.valueOf: Log throws on a null message, which is what a Dalvik NPE carries.
            Log.e("Elvivia", String.valueOf(ex.getMessage()));
        }

        // Reached only when the try block threw, as when no external storage is mounted and the
        // external cache directory is null. Builds the "_vid_ai" sibling of the internal cache
        // directory instead, without creating it.
        String path = context.getCacheDir().getAbsolutePath() + "_vid_ai";
        return new File(path);
    }

    static public void clearCache(Context context) throws IOException {
        clearOldFiles(getVideoCacheDir(context));
    }



    static private void clearOldFiles(File cacheDir) throws IOException {
        if (!cacheDir.exists()) {
            return;
        }



        File[] files = cacheDir.listFiles();
        // listFiles returns null when the path is not a directory or cannot be read.
        if (files != null) {
            for (File file : files) {
                if (isOlderThanTwoDays(file.lastModified())) {
                    deleteOldFile(file);
                }
            }
        }
    }

    public static boolean isOlderThanTwoDays(long timestamp) {
        try {
            // Needs more than 2 after truncation: 71 hours gives 2 and is kept, 72 hours gives 3
            // and is deleted; future timestamps give a negative value and are kept.
            return (elapsedTime(new Date(timestamp), new Date(System.currentTimeMillis()), TimeUnit.DAYS) > 2);

        } catch (Exception e) {
            // Any failure counts as not old, so the file is kept.
            e.printStackTrace();
            return false;
        }
    }

    static private void deleteOldFile(File file) throws IOException {
        // Anything that is not a plain file is treated as a directory and emptied of its old
        // entries before removal.
        if (file.isFile() && file.exists()) {
            deleteOrThrow(file);
        } else {
            clearOldFiles(file);
            deleteOrThrow(file);
        }
    }

    static private void deleteOrThrow(File file) throws IOException {
        // A file that is already gone is not an error, but a failed delete throws and aborts the
        // rest of the sweep.
        if(file.exists()) {
            boolean isDeleted = file.delete();
            if (!isDeleted) {
                throw new IOException(String.format("File %s can't be deleted", file.getAbsolutePath()));
            }
        }
    }

    public static int[] getScreenSize(Context context) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();

        // Returns width then height, in pixels, from the current display metrics.
        return new int[]{displayMetrics.widthPixels, displayMetrics.heightPixels};
    }

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }



    public DeviceUtils() {
    }


}
