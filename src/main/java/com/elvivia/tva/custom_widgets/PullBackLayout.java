/*
 * Sends every touch to a ViewDragHelper that can capture any child and move it only vertically;
 * DragCallback turns the drag into PullBackCallback calls. A capture reports onPullStart and each
 * move reports progress. On release, the code chooses dismissal, a swipe up, a swipe down or a
 * cancel, and settles the child back to the top-left unless it was dismissed. computeScroll drives
 * that settle animation frame by frame.
 */
package com.elvivia.tva.custom_widgets;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Lets the user drag its content vertically: pulled down past a third of the height it is
 * dismissed; a short fling up or down asks for the next or the previous video; anything else
 * springs back.
 */
public class PullBackLayout extends FrameLayout {
    public interface PullBackCallback {
        void onPullStart();

        void onPullProgress(float progress);

        void onPullCancel();

        void onPullDismiss(int top);

        void onSwipeUp();

        void onSwipeDown();
    }

    private final ViewDragHelper dragHelper;
    private final float minFlingVelocity;
    private PullBackCallback callback;

    public PullBackLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A sensitivity of 1/8 multiplies the touch slop by 8, so a finger must travel further
        // before a drag starts.
        dragHelper = ViewDragHelper.create(this, 1f / 8f, new DragCallback());
        // 400 dp per second converted to pixels; at density 2.0, a fling must exceed 800 px/s.
        minFlingVelocity = 400 * getResources().getDisplayMetrics().density;
    }

    public void setCallback(PullBackCallback callback) {
        this.callback = callback;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        dragHelper.processTouchEvent(ev);
        // Returning true keeps the events after ACTION_DOWN coming, so the helper sees the whole
        // drag.
        return true;
    }

    @Override
    public void computeScroll() {
        if (dragHelper.continueSettling(true)) ViewCompat.postInvalidateOnAnimation(this);
    }

    private class DragCallback extends ViewDragHelper.Callback {
        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            return true;
        }

        @Override
        public int getViewVerticalDragRange(View child) {
            return getHeight();
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            // The top is held between minus a quarter of the height and the full height; for a
            // height of 1200 px, the child can move from -300 to 1200.
            return Math.max(-getHeight() / 4, Math.min(top, getHeight()));
        }

        @Override
        public void onViewCaptured(View capturedChild, int activePointerId) {
            if (callback != null) callback.onPullStart();
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            // Progress reaches 1 at a third of the height in either direction: with a height of
            // 1200 px, top 200 gives 0.5, and top 400 or -400 gives 1. The zero-height guard
            // avoids dividing by zero.
            if (callback != null && getHeight() > 0) callback.onPullProgress(Math.min(1f, Math.abs(top) * 3f / getHeight()));
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            int top = releasedChild.getTop();
            // Dismissal is checked first and ignores velocity; the child is not settled back, so
            // it stays where it was released.
            if (top > getHeight() / 3) {
                if (callback != null) callback.onPullDismiss(top);
                return;
            }
            // settleCapturedViewAt only starts the animation; invalidate leads to computeScroll,
            // which carries it on. This happens even when no callback is set.
            dragHelper.settleCapturedViewAt(0, 0);
            invalidate();
            if (callback == null) return;
            // A fast upward fling, or a release above an eighth of the height, counts as a swipe
            // up; with a height of 1200 px, top -160 reports onSwipeUp with no fling at all.
            if (yvel < -minFlingVelocity || top < -getHeight() / 8) callback.onSwipeUp();
            else if (yvel > minFlingVelocity) callback.onSwipeDown();
            else callback.onPullCancel();
        }
    }
}
