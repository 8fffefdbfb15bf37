/*
 * Draws a circular countdown whose arc grows with elapsed time. A Handler on the main looper
 * drives it in 100 ms ticks: start posts the first tick, and each tick adds to progress and
 * redraws until progress reaches the duration. finish then marks the timer finished and notifies
 * the listener, after which a cross is drawn and a click calls onRestart. setProgress clears the
 * finished flag so start can run again, and release also drops the listener.
 */
package com.elderix.sdk.ui.view.timer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * The skip button: a ring that fills over the non-skippable time, with the seconds left inside.
 */
public class ProgressTimer extends View {
    public interface Listener {
        void onRestart();

        void onFinished();
    }

    private static final int TICK_MS = 100;
    private final long duration;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Listener listener;
    /**
     * Elapsed milliseconds. Ticks add whole TICK_MS steps, so with a 250 ms duration progress ends
     * at 300, and onDraw clamps it.
     */
    private int progress;
    private boolean running, finished;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!running) return;
            progress += TICK_MS;
            invalidate();
            if (progress >= duration) {
                finish();
            } else {
                handler.postDelayed(this, TICK_MS);
            }
        }
    };

    public ProgressTimer(Context context, int size, long durationMs) {
        super(context);
        // A negative duration becomes zero, which makes start finish at once and onDraw draw a
        // full ring.
        this.duration = Math.max(0, durationMs);
        setMinimumWidth(size);
        setMinimumHeight(size);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (finished && listener != null) listener.onRestart();
            }
        });
    }

    public void setListener(Listener l) {
        listener = l;
    }

    public void setProgress(int ms) {
        progress = ms;
        finished = false;
        invalidate();
    }

    public void start() {
        if (running || finished) return;
        running = true;
        // If progress already meets the duration, for example after setProgress(5000) on a 5000 ms
        // timer, the timer finishes at once without waiting a tick.
        if (progress >= duration) finish(); else handler.postDelayed(tick, TICK_MS);
    }

    public void stop() {
        running = false;
        handler.removeCallbacks(tick);
    }

    public void release() {
        stop();
        listener = null;
    }

    public boolean isFinished() {
        return finished;
    }

    private void finish() {
        running = false;
        finished = true;
        invalidate();
        if (listener != null) listener.onFinished();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float s = Math.min(getWidth(), getHeight()), w = s / 10f;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0x99000000);
        canvas.drawCircle(s / 2, s / 2, s / 2, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(w);
        paint.setColor(Color.WHITE);
        oval.set(w, w, s - w, s - w);
        // The arc starts at the top (-90 degrees) and sweeps 360 degrees times the elapsed
        // fraction, so 2500 of 5000 ms gives 180. A zero duration draws the full ring instead of
        // dividing by zero.
        canvas.drawArc(oval, -90, duration == 0 ? 360 : 360f * Math.min(progress, duration) / duration, false, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(s / 2.5f);
        paint.setTextAlign(Paint.Align.CENTER);
        // The seconds round up: 4100 ms left shows 5, and 1 ms left still shows 1.
        String text = finished ? "\u00d7" : String.valueOf((duration - progress + 999) / 1000);
        canvas.drawText(text, s / 2, s / 2 - (paint.ascent() + paint.descent()) / 2, paint);
    }
}
