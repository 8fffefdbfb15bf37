/*
 * Draws three dots side by side that pulse in size. createAnimators builds one repeating animator
 * per dot; each writes its current scale into the shared scales array and asks for a redraw, and
 * drawFrame reads that array to scale each dot around its own centre. The animators differ only in
 * start delay, so the dots shrink and regrow one after another.
 */
package com.elvivia.tva.custom_widgets;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.ArrayList;

/**
 * Bouncing dots drawable.
 */
public class BouncingDotsDrawable extends AnimatedDrawable {

    /**
     * One scale factor per dot, indexed 0 to 2; all start at 1, so the dots are drawn full size
     * before any animator updates them.
     */
    private float[] scales = new float[] { 1f, 1f, 1f };

    @Override
    public ArrayList<ValueAnimator> createAnimators() {
        ArrayList<ValueAnimator> animators = new ArrayList<>();
        final int[] delays = new int[] { 120, 240, 360 };
        for (int i = 0; i < 3; i++) {
            final int index = i;
            ValueAnimator scaleAnim = ValueAnimator.ofFloat(1f, 0.3f, 1f);
            scaleAnim.setDuration(750);
            scaleAnim.setRepeatCount(ValueAnimator.INFINITE);
            scaleAnim.setStartDelay(delays[index]);
            putUpdateListener(scaleAnim, new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    scales[index] = (Float) animation.getAnimatedValue();
                    refresh();
                }
            });
            animators.add(scaleAnim);
        }
        return animators;
    }

    @Override
    public void drawFrame(Canvas canvas, Paint paint) {
        // For a 100x60 rect: (60 - 8) / 6 ≈ 8.67, which drawCircle uses as the radius; centres sit
        // 2 × 8.67 + 4 apart, so x = 50 - 21.33 = 28.67 and the middle dot lands at 50, the
        // horizontal centre.
        float ballDiameter = (Math.min(getRectWidth(), getRectHeight()) - 8f) / 6f;
        float x = (getRectWidth() / 2) - (ballDiameter * 2f + 4f);
        float y = getRectHeight() / 2;
        for (int i = 0; i < 3; i++) {
            canvas.save();
            canvas.translate(x + i * ballDiameter * 2f + i * 4f, y);
            canvas.scale(scales[i], scales[i]);
            canvas.drawCircle(0f, 0f, ballDiameter, paint);
            canvas.restore();
        }
    }
}
