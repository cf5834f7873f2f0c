/*
 * Draws one emoji by cutting a 50-by-50 pixel cell out of a shared sprite-sheet bitmap and scaling
 * it into a square of the requested size. The constructor picks the sheet and the cell once; draw
 * only copies that region.
 */
package com.miverex.emojicon;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

public class EmojiDrawable extends Drawable {

    private static final Paint paint =
            new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private Bitmap bitmap;
    private RectF bounds = new RectF();
    private Rect sourceRect = new Rect();

    public EmojiDrawable(Resources res, int emojiNumber, final int size) {
        final EmojiBitmapCache cache = EmojiBitmapCache.getInstance();
        // Each sheet covers a block of 300 numbers, and any number from 1200 up falls to the
        // symbols sheet; for example, 305 gives subcategory 1 and local index 5.
        int subcategory = emojiNumber / 300;
        int local;
        switch (subcategory) {
            case 0: // People
                // Only this block subtracts 1, so emoji number 1 maps to the first cell.
                local = emojiNumber - 1;
                bitmap = cache.getBitmap(res, Drawables.people);
                break;
            case 1: // Nature
                local = emojiNumber - 300;
                bitmap = cache.getBitmap(res, Drawables.nature);
                break;
            case 2: // Objects
                local = emojiNumber - 600;
                bitmap = cache.getBitmap(res, Drawables.objects);
                break;
            case 3: // Places
                local = emojiNumber - 900;
                bitmap = cache.getBitmap(res, Drawables.places);
                break;
            default: // Symbols
                local = emojiNumber - 1200;
                bitmap = cache.getBitmap(res, Drawables.symbols);
                break;
        }

        // Cells run left to right, eight per row: local 19 is row 2, column 3, giving the source
        // rectangle from (150,100) to (200,150).
        int row = local / 8;
        int column = local % 8;

        sourceRect.set(column * 50, row * 50, column * 50 + 50, row * 50 + 50);
        // Drawing always uses this square at the origin, and onBoundsChange only passes new bounds
        // to the superclass, so setBounds does not move or resize the image.
        bounds.set(0, 0, size, size);
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {

    }

    @Override
    public int getOpacity() {
        return PixelFormat.UNKNOWN;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawBitmap(bitmap, sourceRect, bounds, paint);
    }
}
