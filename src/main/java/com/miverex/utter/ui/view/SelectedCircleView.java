/*
 * Draws a filled circle with a stroked tick, sized to the smaller side of the view, and tracks a
 * checked flag that also decides visibility. check and uncheck switch at once, cancelling any
 * running scale animation. toggle animates the scale and, once a shrink ends, hides the view only
 * if it is still unchecked.
 */
package com.miverex.utter.ui.view;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import com.miverex.utter.ui.listener.AnimatorEndListener;

/**
 * Filled selection circle with a tick, drawn over an UnselectedCircleView. Checked means shown.
 * toggle and animateSelection flip the state with a scale animation; the media grid also shrinks
 * the selected photo to 75%.
 */
public class SelectedCircleView extends View {
    private static final int DURATION = 150;
    private final Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint tick = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private boolean checked;

    public SelectedCircleView(Context context) {
        super(context);
        fill.setColor(0xff68ade1);
        tick.setColor(0xffffffff);
        tick.setStyle(Paint.Style.STROKE);
        tick.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    public void check() {
        animate().cancel();
        checked = true;
        setVisibility(VISIBLE);
    }

    public void uncheck() {
        animate().cancel();
        checked = false;
        setVisibility(GONE);
    }

    public void showCircle() {
        check();
    }

    public void hideCircle() {
        uncheck();
    }

    public void animateSelection(MediaView mediaView) {
        toggle(mediaView);
    }

    /**
     * Flips the state: the circle grows from 0 or shrinks away, and the given views scale to 0.75
     * when checked and back to 1 when not.
     */
    public void toggle(View... scaled) {
        if (!checked) {
            check();
            setScaleX(0);
            setScaleY(0);
            // Clears the listener, since the animator keeps the last one set and would otherwise
            // run the hide callback after this grow.
            animate().scaleX(1).scaleY(1).setDuration(DURATION).setListener(null).start();
        } else {
            animate().cancel();
            checked = false;
            animate().scaleX(0).scaleY(0).setDuration(DURATION).setListener(new AnimatorEndListener() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // Guards against a toggle back to checked before the shrink ends, which must
                    // leave the circle visible.
                    if (!checked) setVisibility(GONE);
                }
            }).start();
        }
        // Runs after the flag flips, so the views shrink to 75% on a check and return to full size
        // on an uncheck.
        for (View v : scaled) v.animate().scaleX(checked ? 0.75f : 1).scaleY(checked ? 0.75f : 1).setDuration(DURATION).start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth(), h = getHeight();
        float r = Math.min(w, h) / 2f;
        canvas.drawCircle(w / 2, h / 2, r, fill);
        path.reset();
        // The tick points scale with r: a 40 px view (r 20) gives (11, 20), (18, 27) and (29, 14).
        path.moveTo(w / 2 - r * 0.45f, h / 2);
        path.lineTo(w / 2 - r * 0.1f, h / 2 + r * 0.35f);
        path.lineTo(w / 2 + r * 0.45f, h / 2 - r * 0.3f);
        canvas.drawPath(path, tick);
    }
}
