/*
 * A RelativeLayout that forwards its window attach and detach, window visibility, window focus and
 * ancestor visibility changes to one listener. It keeps its own attached flag, which
 * isWindowVisible and isAttachToWindow read, so queries stay consistent with the events the
 * listener saw.
 */
package com.elderix.sdk.ui.view;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * The container an ad view is attached to; it reports window attach, visibility and focus.
 */
public class ViewableView extends RelativeLayout {
    public interface ViewableViewListener {
        void onAttached();
        void onDetached();
        void onWindowVisibilityChanged(int visibility);
        void onWindowFocusChanged(boolean hasFocus);
        void onParentVisibilityChanged(View view, int visibility);
    }

    private ViewableViewListener listener;
    /**
     * Set after super in onAttachedToWindow and cleared after super in onDetachedFromWindow.
     */
    private boolean attached;

    public ViewableView(Context context) {
        super(context);
    }

    public void setViewableViewListener(ViewableViewListener l) {
        listener = l;
        // A listener set after attach hears onAttached at once, so it does not miss an event that
        // already happened.
        if (l != null && attached) {
            l.onAttached();
        }
    }

    public boolean isWindowVisible() {
        // A detached view counts as not visible whatever getWindowVisibility returns.
        return attached && getWindowVisibility() == VISIBLE;
    }

    public boolean isInParent() {
        return getParent() != null;
    }

    public boolean isAttachToWindow() {
        return attached;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
        if (listener != null) listener.onAttached();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        attached = false;
        if (listener != null) listener.onDetached();
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (listener != null) listener.onWindowVisibilityChanged(visibility);
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        if (listener != null) listener.onWindowFocusChanged(hasWindowFocus);
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Changes to this view itself are filtered out, so the listener hears only ancestors
        // becoming visible or hidden.
        if (listener != null && changedView != this) listener.onParentVisibilityChanged(changedView, visibility);
    }
}
