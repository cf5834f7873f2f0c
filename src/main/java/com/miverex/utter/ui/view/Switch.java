/*
 * Draws a switch from one float, position, which sets where the thumb sits and blends the track
 * and thumb colours between their off and on values. A click flips checked, reports it to the
 * listener at once and lets an ObjectAnimator slide position over 150 ms. The public getPosition
 * and setPosition exist for that animator, which finds them by the property name.
 */
package com.miverex.utter.ui.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Two-state toggle: a rounded track with a round thumb. A tap while enabled flips it with a short
 * slide and reports the new state; setCheckedImmediately only sets the state.
 */
public class Switch extends View implements View.OnClickListener {

    public interface OnCheckedChangeListener {
        void onCheckedChanged(Switch _switch, boolean isChecked);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF track = new RectF();
    private boolean checked;
    /** Thumb position, 0 at the left (off) to 1 at the right (on). */
    private float position;
    private OnCheckedChangeListener listener;

    public Switch(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
    }

    public void setCheckedImmediately(boolean checked) {
        this.checked = checked;
        position = checked ? 1 : 0;
        invalidate();
    }

    @Override
    public void onClick(View v) {
        checked = !checked;
        // With one value given, the animator starts from getPosition, so a click during a slide
        // reverses from where the thumb is.
        ObjectAnimator.ofFloat(this, "position", checked ? 1 : 0).setDuration(150).start();
        if (listener != null) listener.onCheckedChanged(this, checked);
    }

    public void setPosition(float position) {
        this.position = position;
        invalidate();
    }

    public float getPosition() {
        return position;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Redraws because the thumb colour depends on isEnabled.
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float d = getResources().getDisplayMetrics().density;
        setMeasuredDimension(resolveSize((int) (40 * d), widthMeasureSpec), resolveSize((int) (24 * d), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = getHeight(), w = getWidth();
        float trackH = h * 0.6f;
        // The track is 60% of the height with fully rounded ends. The thumb's radius is half the
        // height and its centre runs from r to w - r, e.g. w 80, h 48 and position 0.5 give x 40.
        track.set(0, (h - trackH) / 2, w, (h + trackH) / 2);
        paint.setColor(blend(0xffb2b2b2, 0xffa0cbed, position));
        canvas.drawRoundRect(track, trackH / 2, trackH / 2, paint);
        float r = h / 2;
        paint.setColor(isEnabled() ? blend(0xfff1f1f1, 0xff5b95c2, position) : 0xffbdbdbd);
        canvas.drawCircle(r + (w - 2 * r) * position, r, r, paint);
    }

    private static int blend(int from, int to, float f) {
        // Alpha is forced opaque and each of the three low bytes is mixed linearly, e.g. channels
        // 0x00 and 0xff at f 0.5 give 127.
        int c = 0xff000000;
        for (int s = 0; s < 24; s += 8)
            c |= (int) (((from >> s) & 0xff) * (1 - f) + ((to >> s) & 0xff) * f) << s;
        return c;
    }
}
