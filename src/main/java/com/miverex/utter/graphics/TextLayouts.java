/*
 * Builds a text Layout limited to a line count, using StaticLayout.Builder on Android M and newer
 * and the older constructor before that.
 */
package com.miverex.utter.graphics;

import android.os.Build;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;

public final class TextLayouts {
    /**
     * A layout of at most maxLines lines, cut with an ellipsis at where; null text is empty and a
     * width below 0 counts as 0.
     */
    public static Layout createLayout(CharSequence text, TextPaint paint, int width, TextUtils.TruncateAt where, int maxLines) {
        if (text == null) {
            text = "";
        }
        width = Math.max(width, 0);
        // The builder applies both the ellipsis and the line cap.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return StaticLayout.Builder.obtain(text, 0, text.length(), paint, width)
                    .setEllipsize(where).setMaxLines(maxLines).build();
        }
        // Before M only single-line text is ellipsized; with more lines the old constructor lays
        // out all the text with no line cap.
        if (maxLines == 1) {
            text = TextUtils.ellipsize(text, paint, width, where);
        }
        return new StaticLayout(text, paint, width, Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false);
    }
}
