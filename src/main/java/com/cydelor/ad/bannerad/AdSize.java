/*
 * Two banner sizes; AdView turns widthDp and heightDp into pixels with the screen density, e.g.
 * 320 dp at density 3 gives 960 px.
 */
package com.cydelor.ad.bannerad;

/**
 * Size of a banner AdView, in dp.
 */
public enum AdSize {
    BANNER_320_50(320, 50),
    RECTANGLE_300_250(300, 250);

    public final int widthDp;
    public final int heightDp;

    AdSize(int widthDp, int heightDp) {
        this.widthDp = widthDp;
        this.heightDp = heightDp;
    }
}
