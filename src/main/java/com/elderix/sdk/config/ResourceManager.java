/*
 * Loads a drawable bundled in the app's own resources from an asset file name. One shared instance
 * resolves the name to a resource id through the app package.
 */
package com.elderix.sdk.config;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * The SDK's bundled images, looked up by file name: "replay_nm.png" and "shadow_left.9.png" are
 * the drawables replay_nm and shadow_left.
 */
public class ResourceManager {
    private static ResourceManager instance;
    private final Context context;

    private ResourceManager(Context context) {
        this.context = context;
    }

    public static synchronized ResourceManager getInstance(Context c) {
        // Holds the application context, so the shared instance never keeps an Activity alive;
        // contexts passed on later calls are ignored.
        if (instance == null) instance = new ResourceManager(c.getApplicationContext());
        return instance;
    }

    /** The image, or null when it is not bundled. */
    public Drawable getDrawable(String fileName) {
        // Cuts at the first dot, so "a.b.png" gives "a"; a name with no dot is used whole.
        String name = fileName.substring(0, fileName.indexOf('.') < 0 ? fileName.length() : fileName.indexOf('.'));
        int id = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
        // getIdentifier returns 0 when no drawable has that name.
        return id == 0 ? null : context.getResources().getDrawable(id, context.getTheme());
    }
}
