/*
 * Common base for the canvas-drawn rows: gives them the layout slot for the current orientation,
 * the row width for each slot and the status drawables they all draw. The icons are built once in
 * static fields from path-drawn Glyphs and rounded GradientDrawable shapes, so every row shares
 * the same instances.
 */
package com.miverex.utter.ui.view;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.DisplayMetrics;
import android.view.View;

import com.miverex.utter.util.Fonts;

/**
 * Base of the rows drawn on a canvas (chat list, messages). Rows are laid out in advance for two
 * slots: 0 for the portrait width and 2 for the landscape width; the slot in use follows the
 * current orientation. Also holds the status icons the rows share.
 */
public abstract class AbstractChatView extends View {
    /**
     * The not-read and not-sent entries are aliases of the accept and send icon and size, not
     * separate drawables.
     */
    protected static final int acceptIconSize = Fonts.dpToPx(14);
    protected static final int sendIconSize = Fonts.dpToPx(14);
    protected static final int notReadIconSize = acceptIconSize;
    protected static final int notSentIconSize = sendIconSize;

    private static final int BLUE = 0xff68ade1, GREY = 0xffb2b2b2;
    /**
     * Shared by every row: a Drawable has one bounds, so each row must set bounds just before
     * drawing one of these.
     */
    protected static final Drawable acceptIcon = new Glyph(Glyph.CHECK, BLUE);
    protected static final Drawable sendIcon = new Glyph(Glyph.CLOCK, GREY);
    protected static final Drawable notReadDrawable = acceptIcon;
    protected static final Drawable notSentDrawable = sendIcon;
    protected static final Drawable muteIcon = new Glyph(Glyph.MUTE, GREY);
    /**
     * All shapes get a 12dp corner radius; it rounds the rectangle and has no effect on the ovals.
     */
    protected static final Drawable newMessageIcon = shape(GradientDrawable.RECTANGLE, BLUE);
    protected static final Drawable errorIcon = shape(GradientDrawable.OVAL, 0xffe25050);
    protected static final Drawable pinnedIcon = shape(GradientDrawable.OVAL, GREY);

    public AbstractChatView(Context context) {
        super(context);
    }

    /**
     * The slot of the current orientation: 2 in landscape, 0 otherwise.
     */
    public int getOrientatedIndex() {
        // Any orientation other than landscape, including undefined, maps to slot 0.
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? 2 : 0;
    }

    /**
     * The slot passed, or 0 when none is: a layout pass for slot 0 then lays out slot 2 too.
     */
    public static int resolveOrientatedIndex(int... index) {
        // Example: resolveOrientatedIndex() gives 0 and resolveOrientatedIndex(2) gives 2; any
        // further values are ignored.
        return index.length > 0 ? index[0] : 0;
    }

    /**
     * Width of a full-width row in a slot.
     */
    public static int getWidthForIndex(int index) {
        DisplayMetrics m = Resources.getSystem().getDisplayMetrics();
        // Taken from the system display metrics, so it ignores window insets and the current
        // rotation: a 1080 by 1920 screen gives 1080 for slot 0 and 1920 for slot 2.
        return index == 2 ? Math.max(m.widthPixels, m.heightPixels) : Math.min(m.widthPixels, m.heightPixels);
    }

    public static int getItemRight(int index) {
        // The right edge of a row equals the full width of its slot.
        return getWidthForIndex(index);
    }

    /**
     * The row's position as set by setTag(position), or "" before the first bind.
     */
    public String getItemViewTag() {
        // Read as text so it can be compared with the tag strings passed to image loaders.
        return getTag() != null ? getTag().toString() : "";
    }

    private static Drawable shape(int shape, int color) {
        GradientDrawable d = new GradientDrawable();
        d.setShape(shape);
        d.setColor(color);
        d.setCornerRadius(Fonts.dpToPx(12));
        return d;
    }

    /**
     * Small status marks drawn with a path: a tick (sent, not read), a clock (not sent yet) and a
     * speaker (muted).
     */
    private static class Glyph extends Drawable {
        /**
         * Type codes for draw; any value other than CHECK or CLOCK draws the speaker.
         */
        static final int CHECK = 0, CLOCK = 1, MUTE = 2;
        private final int type;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path path = new Path();

        Glyph(int type, int color) {
            this.type = type;
            paint.setColor(color);
            // The speaker is a filled shape; the tick and clock are stroked lines, so the stroke
            // width and round caps apply only to them.
            paint.setStyle(type == MUTE ? Paint.Style.FILL : Paint.Style.STROKE);
            paint.setStrokeWidth(Fonts.dpToPx(1.5f));
            paint.setStrokeCap(Paint.Cap.ROUND);
        }

        @Override
        public void draw(Canvas canvas) {
            Rect b = getBounds();
            // All points are fractions of the bounds, so the marks scale to any size the row sets.
            float w = b.width(), h = b.height(), x = b.left, y = b.top;
            path.reset();
            if (type == CHECK) {
                // For 20 by 20 bounds at 0,0 the tick runs (3, 11) to (8, 16) to (17, 5).
                path.moveTo(x + w * 0.15f, y + h * 0.55f);
                path.lineTo(x + w * 0.4f, y + h * 0.8f);
                path.lineTo(x + w * 0.85f, y + h * 0.25f);
            } else if (type == CLOCK) {
                // A circle of 40% of the shorter side, then hands from a quarter height down to
                // the centre and across to 70% width.
                path.addCircle(b.exactCenterX(), b.exactCenterY(), Math.min(w, h) * 0.4f, Path.Direction.CW);
                path.moveTo(b.exactCenterX(), y + h * 0.25f);
                path.lineTo(b.exactCenterX(), b.exactCenterY());
                path.lineTo(x + w * 0.7f, b.exactCenterY());
            } else {
                // A closed outline: a box from 10% to 35% width between 35% and 65% height,
                // widening to a cone that spans 10% to 90% height at 70% width.
                path.moveTo(x + w * 0.1f, y + h * 0.35f);
                path.lineTo(x + w * 0.35f, y + h * 0.35f);
                path.lineTo(x + w * 0.7f, y + h * 0.1f);
                path.lineTo(x + w * 0.7f, y + h * 0.9f);
                path.lineTo(x + w * 0.35f, y + h * 0.65f);
                path.lineTo(x + w * 0.1f, y + h * 0.65f);
                path.close();
            }
            canvas.drawPath(path, paint);
        }

        @Override
        public void setAlpha(int alpha) {
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
        }

        @Override
        public int getOpacity() {
            // Translucent, as the marks cover only part of their bounds.
            return PixelFormat.TRANSLUCENT;
        }
    }
}
