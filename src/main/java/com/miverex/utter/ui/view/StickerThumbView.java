/*
 * Draws a sticker drawable scaled to fit inside a 10% margin of the cell and centred in it.
 * setDrawable sets the drawable on the UI thread directly, while updateImage posts it there and
 * drops it if no sticker has been set.
 */
package com.miverex.utter.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import org.drinkless.td.libcore.telegram.TdApi;

/**
 * Sticker grid cell: the sticker's thumbnail fitted and centred in the cell. The image arrives
 * either at bind time or later from the loader through updateImage.
 */
public class StickerThumbView extends View implements ImageUpdatable {
    private volatile Drawable drawable;
    private TdApi.Sticker sticker;

    public StickerThumbView(Context context) {
        super(context);
    }

    public void setSticker(TdApi.Sticker sticker) {
        this.sticker = sticker;
    }

    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
        invalidate();
    }

    @Override
    public void updateImage(final BitmapDrawable drawable, boolean... notConsumeRequest) {
        post(new Runnable() {
            @Override
            public void run() {
                if (sticker != null) setDrawable(drawable);
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable d = drawable;
        if (d == null) return;
        int w = d.getIntrinsicWidth(), h = d.getIntrinsicHeight();
        int pad = getWidth() / 10;
        // A 100 px cell and a 256x128 image give pad 10 and scale min(80/256, 80/128) = 0.3125, so
        // the image is 80x40 at (10, 30, 90, 70); a drawable without an intrinsic size keeps scale
        // 1.
        float scale = w > 0 && h > 0 ? Math.min((getWidth() - 2f * pad) / w, (getHeight() - 2f * pad) / h) : 1;
        int dw = (int) (w * scale), dh = (int) (h * scale);
        d.setBounds((getWidth() - dw) / 2, (getHeight() - dh) / 2, (getWidth() + dw) / 2, (getHeight() + dh) / 2);
        d.draw(canvas);
    }
}
