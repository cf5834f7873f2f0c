/*
 * Caches the display density and a set of pixel sizes derived from fixed dp values; init must run
 * first, or dpToPx multiplies by zero.
 */
package com.miverex.emojicon;

import android.content.Context;

public class DensityHelper {
    private static float displayDensity;

    public static int sizeSmall;
    public static int sizeMedium;
    public static int sizeLarge;
    public static int sizeDefault;
    public static int sizeTall;
    public static int sizeWide;

    public static void init(Context c) {
        displayDensity = c.getResources().getDisplayMetrics().density;

        sizeSmall = dpToPx(20);
        sizeMedium = dpToPx(32);
        sizeLarge = dpToPx(42);
        sizeDefault = sizeLarge;
        sizeTall = dpToPx(70);
        sizeWide = dpToPx(70);

    }

    public static int dpToPx(float dp) {
        // Adding 0.5 before truncating rounds to the nearest pixel: 32 dp at density 1.33 gives
        // 42.56, plus 0.5 truncates to 43.
        return (int) (dp * displayDensity + 0.5f);
    }


}
