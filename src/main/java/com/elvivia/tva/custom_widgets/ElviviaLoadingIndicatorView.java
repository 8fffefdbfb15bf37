/*
 * Hosts one AnimatedDrawable. setIndicator makes this view the drawable's callback and sizes it to
 * the padded content area, onSizeChanged keeps those bounds current, and onDraw paints it.
 * updateAnimation starts the drawable only when the view is visible and attached. Visibility,
 * attach and detach events all go back through it, so the animation stops whenever the view is
 * hidden or detached.
 */
package com.elvivia.tva.custom_widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

/**
 * Shows an AnimatedDrawable (the bouncing dots) and runs it while the view is visible.
 */
public class ElviviaLoadingIndicatorView extends View {
    private AnimatedDrawable indicator;

    public ElviviaLoadingIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIndicator(AnimatedDrawable drawable) {
        // The old drawable is stopped and loses its callback, so it can no longer invalidate this
        // view.
        if (indicator != null) {
            indicator.stop();
            indicator.setCallback(null);
        }
        indicator = drawable;
        // setCallback routes the drawable's invalidate requests to this view; verifyDrawable must
        // also accept it for those redraws to happen.
        drawable.setCallback(this);
        // Before the first layout, width and height are 0, so these bounds may be empty or
        // negative; onSizeChanged sets them again once the size is known.
        drawable.setBounds(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        updateAnimation();
        invalidate();
    }

    public void setIndicatorColor(int color) {
        if (indicator != null) indicator.setColor(color);
        invalidate();
    }

    private void updateAnimation() {
        if (indicator == null) return;
        // Both conditions must hold: a visible view not yet attached, or an attached but hidden
        // one, keeps the animation stopped.
        if (getVisibility() == VISIBLE && isAttachedToWindow()) indicator.start();
        else indicator.stop();
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        return who == indicator || super.verifyDrawable(who);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (indicator != null) indicator.setBounds(getPaddingLeft(), getPaddingTop(), w - getPaddingRight(), h - getPaddingBottom());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (indicator != null) indicator.draw(canvas);
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        updateAnimation();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        updateAnimation();
    }

    @Override
    protected void onDetachedFromWindow() {
        // The drawable is stopped before the superclass detaches, so no animation keeps running
        // for a view that has left the window.
        if (indicator != null) indicator.stop();
        super.onDetachedFromWindow();
    }
}
