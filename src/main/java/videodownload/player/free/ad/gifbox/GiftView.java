/*
 * Custom view that draws a stroked box over the centre half of its area and, while an animator
 * exists, a white quarter arc that turns once per second. startLoading replaces any earlier
 * animator with an endless 0 to 360 animation whose updates store the angle and request a redraw.
 * stopLoading cancels it and clears the field, which hides the arc from the next draw on. The
 * stroke is 6 density-independent pixels wide.
 */
package videodownload.player.free.ad.gifbox;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/** Loading view of the gift box dialog: a box with a turning arc while the ad loads. */
public class GiftView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private ValueAnimator animator;
    private float angle;

    public GiftView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(6 * getResources().getDisplayMetrics().density);
    }

    public void startLoading(Activity activity) {
        // Stopping first means a second call never leaves two animators writing angle.
        stopLoading();
        animator = ValueAnimator.ofFloat(0, 360);
        animator.setDuration(1000);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator a) {
                angle = (float) a.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    public void stopLoading() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Insetting the rect by the stroke width keeps the arc's stroke inside the view's bounds.
        float inset = paint.getStrokeWidth();
        rect.set(inset, inset, getWidth() - inset, getHeight() - inset);
        paint.setColor(0xFFE53935);
        canvas.drawRect(rect.left + rect.width() / 4, rect.top + rect.height() / 4, rect.right - rect.width() / 4, rect.bottom - rect.height() / 4, paint);
        if (animator != null) {
            paint.setColor(Color.WHITE);
            canvas.drawArc(rect, angle, 90, false, paint);
        }
    }
}
