package com.elvivia.tva.custom_widgets;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Base for drawables that need to animate.
 */
public abstract class AnimatedDrawable extends Drawable implements Animatable {
    /**
     * Points at the shared empty Rect until onBoundsChange. Width and height read 0 before then.
     */
    protected Rect bounds = EMPTY_BOUNDS;
    private static final Rect EMPTY_BOUNDS = new Rect();

    private ArrayList<ValueAnimator> animators;
    private boolean animatorsCreated;
    /**
     * Listeners are only stored here. startAnimators attaches them, and stopAnimators removes
     * them, so a restart attaches them again.
     */
    private HashMap<ValueAnimator, ValueAnimator.AnimatorUpdateListener> updateListeners = new HashMap<>();
    private Paint paint;
    private int alpha = 255;

    public AnimatedDrawable() {
        paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
    }

    /**
     * Configure the animators.
     */
    public abstract ArrayList<ValueAnimator> createAnimators();

    /**
     * Actually draw the drawable. This method should not be involved with
     * animations or the like, rather it should just draw the next frame in an
     * animation sequence (if the current state is not an animated state).
     */
    public abstract void drawFrame(Canvas canvas, Paint paint);

    /**
     * Set the color to draw with.
     *
     * @param color The color to draw with.
     */
    public void setColor(int color) {
        paint.setColor(color);
    }

    /**
     * Set the boundaries of the rectangle that this drawable should cover.
     */
    public void setRect(int left, int top, int right, int bottom) {
        bounds = new Rect(left, top, right, bottom);
    }

    public void putUpdateListener(ValueAnimator animator, ValueAnimator.AnimatorUpdateListener listener) {
        updateListeners.put(animator, listener);
    }

    public void updateRect(Rect bounds) {
        setRect(bounds.left, bounds.top, bounds.right, bounds.bottom);
    }

    /**
     * Refresh/redraw the Drawable
     */
    public void refresh() {
        invalidateSelf();
    }

    public int getRectWidth() {
        return bounds.width();
    }

    public int getRectHeight() {
        return bounds.height();
    }

    @Override
    public void draw(Canvas canvas) {
        drawFrame(canvas, paint);
    }

    @Override
    public int getAlpha() {
        return alpha;
    }

    @Override
    public int getOpacity() {
        // Frames (the dots) are drawn over a transparent background.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public boolean isRunning() {
        // Only the first animator is checked. An empty list reports not running.
        if (animators == null) {
            return false;
        }
        for (ValueAnimator animator : animators) {
            return animator.isRunning();
        }

        return false;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        updateRect(bounds);
    }

    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        // Ignore this...
    }

    @Override
    public void start() {
        // createAnimators runs at most once per drawable. Later starts reuse the same animators.
        ensureAnimators();
        if (animators == null) {
            return;
        }
        if (hasStartedAnimator()) { // Already started, do not restart
            return;
        }
        startAnimators();
        invalidateSelf();
    }

    @Override
    public void stop() {
        stopAnimators();
    }

    private void startAnimators() {
        for (int i = 0; i < animators.size(); i++) {
            ValueAnimator animator = animators.get(i);
            ValueAnimator.AnimatorUpdateListener updateListener = updateListeners.get(animator);
            if (updateListener != null)
                animator.addUpdateListener(updateListener);
            animator.start();
        }
    }

    /**
     * End the animation of any item in the animation set.
     */
    private void stopAnimators() {
        if (animators != null) {
            for (ValueAnimator animator : animators) {
                // Listeners are removed before end(), so the jump to the final value does not
                // trigger a refresh. Animators never started are skipped.
                if (animator != null && animator.isStarted()) {
                    animator.removeAllUpdateListeners();
                    animator.end();
                }
            }
        }
    }

    /**
     * Ensures that the animators are populated.
     */
    private void ensureAnimators() {
        if (!animatorsCreated) {
            animators = createAnimators();
            animatorsCreated = true;
        }
    }

    /**
     * Determines if the first animator has already been started.
     */
    private boolean hasStartedAnimator() {
        // Only the first animator decides. An empty list counts as not started.
        for (ValueAnimator animator : animators) {
            return animator.isStarted();
        }
        return false;
    }
}
