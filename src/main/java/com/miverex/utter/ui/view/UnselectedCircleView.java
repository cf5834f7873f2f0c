/*
 * Draws a stroked ring inset from the smaller side of the view, adding a soft shadow when it is
 * built to sit over an image.
 */
package com.miverex.utter.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

/**
 * Empty selection ring. Over a photo (onImage) it is white with a dark halo; over a plain row it
 * is grey.
 */
public class UnselectedCircleView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public UnselectedCircleView(Context context, boolean onImage) {
        super(context);
        paint.setStyle(Paint.Style.STROKE);
        float d = getResources().getDisplayMetrics().density;
        paint.setStrokeWidth(2 * d);
        paint.setColor(onImage ? 0xffffffff : 0xffc4c4c4);
        if (onImage) {
            // The software layer lets the paint's shadow layer render on the circle.
            setLayerType(LAYER_TYPE_SOFTWARE, null);
            paint.setShadowLayer(d, 0, 0, 0x66000000);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float r = Math.min(getWidth(), getHeight()) / 2f;
        // Insetting by 1.5 stroke widths leaves room for half the stroke plus the halo, e.g. a 48
        // px view at density 2 gets radius 24 - 6 = 18.
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, r - paint.getStrokeWidth() * 1.5f, paint);
    }
}
