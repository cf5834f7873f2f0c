/*
 * Draws a 270-degree arc whose start angle follows the uptime clock, redrawing every animation
 * frame while the running flag is set and ending the frame loop once it is cleared. The flag is
 * volatile and written on the calling thread, while visibility and the redraw are posted to the UI
 * thread. updateVisibility uses mode: mode 1 makes the view INVISIBLE while stopped, and any other
 * mode keeps it VISIBLE.
 */
package com.miverex.utter.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * Indeterminate spinner: an arc turning once a second while running. In mode 0 the view is
 * always shown; in mode 1 it is shown only while running. start/stop may be called from any
 * thread.
 */
public class CircleProgressView extends View {
    private static final int SIZE_DP = 40;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private volatile boolean running;
    private int mode;

    /**
     * setMode runs first, so a mode-1 view begins INVISIBLE until the update posted by
     * startProgress shows it.
     */
    public CircleProgressView(Context context, int mode, boolean start) {
        super(context);
        init();
        setMode(mode);
        if (start) startProgress();
    }

    /**
     * Inflated views keep mode 0 and never start by themselves.
     */
    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(0xff68ade1);
        paint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
    }

    public void setMode(int mode) {
        this.mode = mode;
        updateVisibility();
    }

    public void startProgress() {
        running = true;
        post(new Runnable() {
            @Override
            public void run() {
                updateVisibility();
                invalidate();
            }
        });
    }

    public void stopProgress() {
        running = false;
        post(new Runnable() {
            @Override
            public void run() {
                updateVisibility();
                invalidate();
            }
        });
    }

    private void updateVisibility() {
        setVisibility(mode == 1 && !running ? INVISIBLE : VISIBLE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 40 dp at density 2 asks for 80 px; resolveSize lets an exact spec override that and an
        // at-most spec cap it.
        int size = (int) (SIZE_DP * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!running) return;
        float inset = paint.getStrokeWidth();
        int size = Math.min(getWidth(), getHeight());
        // Insetting by the stroke width keeps the stroke inside the view, and the offset centres
        // the square, e.g. a 60x40 view gets a 40 px square shifted 10 px right.
        oval.set(inset, inset, size - inset, size - inset);
        oval.offset((getWidth() - size) / 2f, (getHeight() - size) / 2f);
        // uptime % 1000 times 0.36 maps one second onto 360 degrees, so 250 ms gives 90.
        float start = SystemClock.uptimeMillis() % 1000 * 0.36f;
        canvas.drawArc(oval, start, 270, false, paint);
        // Requests the next frame; once running is false the early return above skips this and the
        // loop ends.
        postInvalidateOnAnimation();
    }
}
