/*
 * Holds the engage button's tap box as x, y, width and height.
 */
package com.elderix.sdk.model.property;

/** Tap box of the engage button, in units of a 720-wide base. */
public class EngageArea {
    /**
     * Stored unscaled; the caller scales them to the screen.
     */
    private final int x, y, width, height;

    public EngageArea(int x, int y, int width, int height) {
        this.x = x; this.y = y; this.width = width; this.height = height;
    }

    public int getX() { return x; }
    public int getY() { return y; }
    public int getWidth() { return width; }
    public int getHeight() { return height; }
}
