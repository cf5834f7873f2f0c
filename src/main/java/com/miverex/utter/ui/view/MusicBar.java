/*
 * Draws a player strip with a square touch zone at each end, as wide as the view is tall, the
 * ellipsized track name between them and a 2 dp progress line along the bottom edge. The state
 * setters only write volatile fields, and nothing is redrawn until updateView posts an invalidate.
 * A gesture is claimed only if it goes down on a button zone, and the listener picked then runs on
 * the up.
 */
package com.miverex.utter.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.miverex.utter.R;
import com.miverex.utter.util.Fonts;

/**
 * Now-playing bar: play/pause button at the left, the track name, a close button at the right and
 * the progress (percent) as a line along the bottom. Touches elsewhere go to the parent. The
 * setters may run on any thread; updateView redraws.
 */
public class MusicBar extends View {
    private final Drawable playIcon, pauseIcon, closeIcon;
    private final TextPaint namePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint();
    /**
     * Starts empty, which isEmpty reports until setName is called.
     */
    private volatile String name = "";
    private volatile float progress;
    private volatile boolean playing;
    private OnClickListener playListener, closeListener;
    /**
     * The listener chosen at down for the current gesture, or null when there is none.
     */
    private OnClickListener pressed;

    public MusicBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        playIcon = getResources().getDrawable(R.mipmap.ic_play);
        pauseIcon = getResources().getDrawable(R.mipmap.ic_pause);
        closeIcon = getResources().getDrawable(R.mipmap.ic_close);
        namePaint.setTypeface(Fonts.regular);
        namePaint.setColor(0xff222222);
        namePaint.setTextSize(15 * getResources().getDisplayMetrics().scaledDensity);
        progressPaint.setColor(0xff68ade1);
        setBackgroundColor(0xfff5f5f5);
    }

    public void setPaused() {
        playing = false;
    }

    public void setPlaying() {
        playing = true;
    }

    /** @param progress 0 to 100 */
    public void setProgress(float progress) {
        this.progress = progress;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isEmpty() {
        return name.length() == 0;
    }

    public void updateView() {
        postInvalidate();
    }

    public void setOnPlayClickListener(OnClickListener listener) {
        playListener = listener;
    }

    public void setOnCloseClickListener(OnClickListener listener) {
        closeListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int h = getHeight();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The left square is play and the right square is close; a down in between returns
                // false, so the parent gets the gesture.
                pressed = event.getX() < h ? playListener : event.getX() > getWidth() - h ? closeListener : null;
                return pressed != null;
            case MotionEvent.ACTION_UP:
                // Falls through to the cancel case to clear pressed; the click fires wherever the
                // finger lifts.
                if (pressed != null) pressed.onClick(this);
            case MotionEvent.ACTION_CANCEL:
                pressed = null;
                return true;
        }
        // Other actions, such as moves, keep the gesture only while a button is held.
        return pressed != null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth(), h = getHeight();
        drawCentered(canvas, playing ? pauseIcon : playIcon, 0, h);
        drawCentered(canvas, closeIcon, w - h, h);
        CharSequence text = TextUtils.ellipsize(name, namePaint, w - 2 * h, TextUtils.TruncateAt.END);
        Paint.FontMetrics fm = namePaint.getFontMetrics();
        // The baseline (h - ascent - descent) / 2 centres the glyph box, e.g. h 100, ascent -20
        // and descent 5 give 57.5.
        canvas.drawText(text, 0, text.length(), h, (h - fm.ascent - fm.descent) / 2, namePaint);
        float line = 2 * getResources().getDisplayMetrics().density;
        // The width scales with the percent: 40 on a 500 px bar fills 200 px.
        canvas.drawRect(0, h - line, w * progress / 100, h, progressPaint);
    }

    private static void drawCentered(Canvas canvas, Drawable d, int left, int size) {
        int dw = d.getIntrinsicWidth(), dh = d.getIntrinsicHeight();
        // Centres the icon's intrinsic size in the square that starts at left, e.g. size 100 and a
        // 48 px icon span 26 to 74 across.
        d.setBounds(left + (size - dw) / 2, (size - dh) / 2, left + (size + dw) / 2, (size + dh) / 2);
        d.draw(canvas);
    }
}
