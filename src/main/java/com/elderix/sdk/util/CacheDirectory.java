/*
 * Lazily creates one shared instance that makes a folder under the app's internal files directory
 * and keeps its absolute path with a trailing separator, so callers can append file names
 * directly.
 */
package com.elderix.sdk.util;

import android.content.Context;

import java.io.File;

/** Where the ad files (videos, images, VPAID scripts) are stored: a folder in the app's files. */
public class CacheDirectory {
    private static CacheDirectory instance;
    private final String path;

    private CacheDirectory(Context c) {
        File dir = new File(c.getFilesDir(), "elderix_ads");
        dir.mkdirs();
        path = dir.getAbsolutePath() + File.separator;
    }

    public static synchronized CacheDirectory getInstance(Context c) {
        if (instance == null) instance = new CacheDirectory(c.getApplicationContext());
        return instance;
    }

    /** The folder path, ending with a separator. */
    public String getPath() {
        return path;
    }
}
