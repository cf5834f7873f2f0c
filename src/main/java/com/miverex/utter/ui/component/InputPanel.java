/*
 * Draws the voice-level circle behind an anchor view inside this input row. A recorder calls
 * setCurrVoiceRadius with each new level, which stores the radius and redraws; onDraw then finds
 * the anchor's centre in this panel's coordinates and paints the circle before the children are
 * drawn.
 */
package com.miverex.utter.ui.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * The chat's input row. While a voice message is recorded, a circle whose radius follows the
 * voice level is drawn behind the view set by setVoiceAnchor.
 */
public class InputPanel extends RelativeLayout {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private View voiceAnchor;
    private int voiceRadius;

    public InputPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        // ARGB colour: alpha 0x33 keeps the circle faint so the anchor and text stay readable
        // above it.
        paint.setColor(0x3368ADE1);
        // A ViewGroup skips onDraw unless this is cleared, and the circle would never show.
        setWillNotDraw(false);
    }

    public void setVoiceAnchor(View anchor) {
        voiceAnchor = anchor;
    }

    /** 0 hides the circle. */
    public void setCurrVoiceRadius(int radius) {
        voiceRadius = radius;
        // Redraws at once so the circle follows every level change.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (voiceRadius > 0 && voiceAnchor != null) {
            // The anchor may sit in a nested layout, so its offsets are summed up to this view.
            float cx = voiceAnchor.getWidth() / 2f, cy = voiceAnchor.getHeight() / 2f;
            // The anchor must sit inside this panel; the walk stops only on reaching it. Example:
            // anchor width 48 at left 10 in a child at left 200 gives cx = 24 + 10 + 200 = 234.
            for (View v = voiceAnchor; v != this; v = (View) v.getParent()) {
                cx += v.getLeft();
                cy += v.getTop();
            }
            canvas.drawCircle(cx, cy, voiceRadius, paint);
        }
    }
}
