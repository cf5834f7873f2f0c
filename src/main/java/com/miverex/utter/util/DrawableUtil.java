/*
 * Forwards drawable lookups by resource id to FileUtils.getDrawable.
 */
package com.miverex.utter.util;

import android.graphics.drawable.Drawable;

public final class DrawableUtil {
    public static Drawable getDrawable(int resId) {
        return FileUtils.getDrawable(resId);
    }
}
