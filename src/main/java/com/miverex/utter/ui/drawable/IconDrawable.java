/*
 * Draws a round avatar as either a centre-cropped photo or white letters on a filled circle. draw
 * checks whether the BitmapShader is still for the current bitmap, rebuilds it if not, then scales
 * and places it each frame from the current bounds. getKByteCount gives a size for memory
 * accounting, with 1 for the letters-only case.
 */
package com.miverex.utter.ui.drawable;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

import com.miverex.utter.Dimens;
import com.miverex.utter.util.Fonts;

/**
 * A round avatar: the photo when bitmap is set, otherwise the letters on the colour. Views copy a
 * loaded icon's fields into the drawable they hold, so the shader is made again whenever the
 * bitmap is not the one it was made for.
 */
public class IconDrawable extends Drawable {
    /**
     * The avatar's left inset inside a row.
     */
    public static final int marginLeft = Dimens.chatAvatarMargin;

    /**
     * Public so a view can copy a loaded icon's bitmap, shader, matrix, letters and colour into
     * the drawable it holds.
     */
    public Bitmap bitmap;
    public BitmapShader shader;
    public Matrix matrix;
    public String letters;
    public int color;

    private final int size;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint letterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The bitmap the current shader was made for, compared by reference in draw.
     */
    private Bitmap shaded;

    public IconDrawable(int size) {
        this.size = size;
        letterPaint.setColor(0xffffffff);
        letterPaint.setTypeface(Fonts.medium);
        letterPaint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        // The circle is as wide as the bounds' shorter side and centred in them.
        float cx = b.exactCenterX(), cy = b.exactCenterY(), r = Math.min(b.width(), b.height()) / 2f;
        if (bitmap != null) {
            // A new shader is made when the bitmap was swapped or no shader was copied in; the
            // matrix is renewed with it.
            if (shaded != bitmap || shader == null) {
                shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
                matrix = new Matrix();
                shaded = bitmap;
            }
            // Centre-crop the photo into the circle.
            float scale = 2 * r / Math.min(bitmap.getWidth(), bitmap.getHeight());
            matrix.setScale(scale, scale);
            matrix.postTranslate(cx - bitmap.getWidth() * scale / 2, cy - bitmap.getHeight() * scale / 2);
            shader.setLocalMatrix(matrix);
            paint.setShader(shader);
            canvas.drawCircle(cx, cy, r, paint);
            return;
        }
        // The shader is removed first, or the letter circle would still be painted with the last
        // photo.
        paint.setShader(null);
        paint.setColor(color);
        canvas.drawCircle(cx, cy, r, paint);
        if (letters != null) {
            // Letter height is 80% of the radius, so it scales with the avatar size.
            letterPaint.setTextSize(r * 0.8f);
            // ascent is negative, so subtracting half of ascent plus descent moves the baseline
            // down until the letters sit centred on cy.
            canvas.drawText(letters, cx, cy - (letterPaint.ascent() + letterPaint.descent()) / 2, letterPaint);
        }
    }

    public int getKByteCount() {
        // Example: a 96 by 96 ARGB_8888 bitmap has 384 row bytes, so 36864 / 1024 + 1 = 37; the
        // added 1 keeps the result above zero.
        return bitmap == null ? 1 : bitmap.getRowBytes() * bitmap.getHeight() / 1024 + 1;
    }

    @Override
    public int getIntrinsicWidth() {
        return size;
    }

    @Override
    public int getIntrinsicHeight() {
        return size;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        letterPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        // Only the circle paint gets the filter; letters keep their white.
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Translucent, since everything outside the circle stays clear.
        return PixelFormat.TRANSLUCENT;
    }
}
