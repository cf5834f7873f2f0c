package com.miverex.emojicon;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Draws a line for each tab which indicates the selected position.
 */
public class SlidingTabStrip extends LinearLayout {

    private final int bottomBorderHeight;
    private final Paint bottomBorderPaint;

    private final int indicatorThickness;
    private final Paint indicatorPaint;

    private final int dividerColor;

    private final SimpleTabColorizer defaultColorizer;
    private TabColorizer customColorizer;

    private int selectedPosition;
    private float positionOffset;

    SlidingTabStrip(Context context) {
        this(context, null);
    }

    SlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);

        // LinearLayout skips onDraw by default, so without this line the indicator would never be
        // drawn.
        setWillNotDraw(false);

        final float density = getResources().getDisplayMetrics().density;

        TypedValue outValue = new TypedValue();
        context.getTheme().resolveAttribute(android.R.attr.colorForeground, outValue, true);
        final int themeForegroundColor = outValue.data;

        // 0.15 * 255 = 38.25, which is truncated to alpha 38. That fits in a byte without going
        // negative.
        dividerColor = withAlpha(themeForegroundColor, (byte) (0.15f * 255));

        defaultColorizer = new SimpleTabColorizer();
        defaultColorizer.setColors(0xFF33B5E5);

        // The height is 0, so the bottom border rectangle drawn in onDraw is empty.
        bottomBorderHeight = (int) (0 * density);
        bottomBorderPaint = new Paint();
        bottomBorderPaint.setColor(dividerColor);

        // 3dp, for example 6px at density 2.
        indicatorThickness = (int) (3 * density);
        indicatorPaint = new Paint();
    }

    /**
     * Set the custom {@link TabColorizer} to be used.
     *
     * @param customTabColorizer -
     */
    void setCustomTabColorizer(TabColorizer customTabColorizer) {
        customColorizer = customTabColorizer;
        // Redraws so the new colors show at once.
        invalidate();
    }

    /**
     * Sets the colors to be used for indicating the selected tab. These colors are treated as a
     * circular array. Providing one color will mean that all tabs are indicated with the same color.
     *
     * @param colors -
     */
    void setSelectedIndicatorColors(int... colors) {
        // Make sure that the custom colorizer is removed
        customColorizer = null;
        // The array is used as given. It must hold at least one color, or getIndicatorColor
        // divides by zero.
        defaultColorizer.setColors(colors);
        invalidate();
    }

    void setScrollPosition(int position, float positionOffset) {
        selectedPosition = position;
        this.positionOffset = positionOffset;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        final int height = getHeight();
        final int childCount = getChildCount();
        final TabColorizer colorizer = customColorizer != null ? customColorizer : defaultColorizer;

        // Thick colored underline below the current selection
        if (childCount > 0) {
            // selectedPosition must be below childCount. getChildAt returns null otherwise, and
            // reading its edges would fail.
            View selectedTitle = getChildAt(selectedPosition);
            int left = selectedTitle.getLeft();
            int right = selectedTitle.getRight();
            int color = colorizer.getIndicatorColor(selectedPosition);

            // Interpolates only while moving toward an existing next tab. The last tab draws at
            // its own edges.
            if (positionOffset > 0f && selectedPosition < (getChildCount() - 1)) {
                int nextColor = colorizer.getIndicatorColor(selectedPosition + 1);
                if (color != nextColor) {
                    // The offset is the weight of the next color: at 0.25, the result is a quarter
                    // next and three quarters current.
                    color = blendColors(nextColor, color, positionOffset);
                }

                // Draw the selection partway between the tabs
                View nextTitle = getChildAt(selectedPosition + 1);
                // Linear interpolation between the two tabs: a left of 100, a next left of 260 and
                // an offset of 0.25 give 140.
                left = (int) (positionOffset * nextTitle.getLeft() +
                        (1.0f - positionOffset) * left);
                right = (int) (positionOffset * nextTitle.getRight() +
                        (1.0f - positionOffset) * right);
            }

            indicatorPaint.setColor(color);

            canvas.drawRect(left, height - indicatorThickness, right,
                    height, indicatorPaint);
        }

        // Thin underline along the entire bottom edge
        canvas.drawRect(0, height - bottomBorderHeight, getWidth(), height, bottomBorderPaint);

    }

    /**
     * Set the alpha value of the {@code color} to be the given {@code alpha} value.
     *
     * @param color -
     * @param alpha -
     * @return -
     */
    private static int withAlpha(int color, byte alpha) {
        // The resulting color keeps the RGB of the input and replaces only its alpha.
        return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
    }

    /**
     * Blend {@code color1} and {@code color2} using the given ratio.
     *
     * @param ratio of which to blend. 1.0 will return {@code color1}, 0.5 will give an even blend,
     *              0.0 will return {@code color2}.
     * @return math
     */
    private static int blendColors(int color1, int color2, float ratio) {
        // The result is always fully opaque, because the inputs' alpha is dropped. Each channel is
        // truncated, not rounded.
        final float inverseRatio = 1f - ratio;
        float r = (Color.red(color1) * ratio) + (Color.red(color2) * inverseRatio);
        float g = (Color.green(color1) * ratio) + (Color.green(color2) * inverseRatio);
        float b = (Color.blue(color1) * ratio) + (Color.blue(color2) * inverseRatio);
        return Color.rgb((int) r, (int) g, (int) b);
    }

}
