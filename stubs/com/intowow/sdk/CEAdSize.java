package com.intowow.sdk;

import android.content.Context;

/** Stand-in for the Intowow SDK's CEAdSize: an ad size in px; FULL (-1) fills the parent, AUTO (-2) follows the content. */
public class CEAdSize {
    public static final int FULL = -1, AUTO = -2;
    private final int width, height;

    public CEAdSize(Context context, int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() { return width; }
    public int getHeight() { return height; }
    public boolean isFullWidth() { return width == FULL; }
    public boolean isFullHeight() { return height == FULL; }
    public boolean isAutoWidth() { return width == AUTO; }
    public boolean isAutoHeight() { return height == AUTO; }
}
