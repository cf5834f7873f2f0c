/*
 * Round button drawn by hand: a filled circle with a drop shadow and a bitmap icon centred on it,
 * dimmed slightly while pressed. setButtonColor builds both paints and switches the view to a
 * software layer. Only the one-argument constructor calls it, so with the other constructors a
 * colour must be set before the first draw. onDraw also needs the icon bitmap, which comes from a
 * BitmapDrawable.
 */
package com.miverex.utter.ui.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class FloatingActionButton extends AbstractScaleAnimatedView {
    private Paint fillPaint;
    private Bitmap iconBitmap;
    private Paint bitmapPaint;

    public FloatingActionButton(Context context) {
        super(context);
        setButtonColor(0xffffffff);
    }

    public FloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FloatingActionButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(21)
    public FloatingActionButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setFloatingActionButtonColor(int color) {
        setButtonColor(color);
    }

    public void setFloatingActionButtonDrawable(Drawable drawable) {
        // Only a BitmapDrawable is accepted; its bitmap is taken out and drawn directly.
        iconBitmap = ((BitmapDrawable) drawable).getBitmap();
        invalidate();
    }

    public void setButtonColor(int color) {
        setWillNotDraw(false);
        // A software layer is needed for the shadow layer on the circle to render.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setColor(color);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setShadowLayer(5.0f, 0.0f, 1.5f, Color.argb(100, 0, 0, 0));
        bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas g) {
        setClickable(true);
        // The radius is width / 2.6, so a 130 px wide view gives 50 and leaves room inside the
        // view for the shadow.
        g.drawCircle(getWidth() >> 1, getHeight() >> 1, (float) (getWidth() / 2.6), fillPaint);
        // The shift binds after the subtraction, so this centres the icon at (width - iconWidth) /
        // 2.
        g.drawBitmap(iconBitmap, getWidth() - iconBitmap.getWidth() >> 1, getHeight() - iconBitmap.getHeight() >> 1, bitmapPaint);
    }

    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        // Alpha drops to 0.95 on press and returns to 1 on release or cancel; click handling stays
        // with the superclass.
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            setAlpha(1.0f);
        } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
            setAlpha(0.95f);
        }
        return super.onTouchEvent(event);
    }
}
