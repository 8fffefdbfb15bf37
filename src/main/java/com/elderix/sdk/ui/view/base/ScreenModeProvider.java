/*
 * Reports whether a view is in normal or full-screen mode and accepts size updates.
 */
package com.elderix.sdk.ui.view.base;

public interface ScreenModeProvider {
    ScreenMode getScreenMode();

    void onSizeUpdate(double width, double height);

    enum ScreenMode {NORMAL, FULL_SCREEN}
}
