/*
 * Static helpers for screen code, forwarding to Dimens and Fonts: dp conversion (dp and dpToPx are
 * the same call), string lookup, clamping, a one-shot layout callback, and a shared keyboard
 * height that other classes read.
 */
package com.miverex.utter.util;

import android.graphics.Typeface;
import android.view.View;
import android.view.ViewTreeObserver;

import com.miverex.utter.Dimens;

/**
 * UI helpers of the settings and chat screens; typefaces and units are the app's (Fonts).
 */
public final class AndroidUtil {
    public static final Typeface textTypeface = Fonts.regular, titleTypeface = Fonts.medium, typeface = Fonts.regular;

    public static int dp(float value) {
        return Dimens.dp(value);
    }

    public static int dpToPx(float value) {
        return Dimens.dp(value);
    }

    public static String getString(int resId) {
        return Fonts.getString(resId);
    }

    public static float clamp(float value, float min, float max) {
        // When min exceeds max, max wins: clamp(5, 4, 3) returns 3.
        return Math.min(Math.max(value, min), max);
    }

    /**
     * Runs r once, after the view's next layout.
     */
    public static void runOnGlobalLayout(final View view, final Runnable r) {
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed before r runs, so a layout that r itself triggers cannot run it again.
                view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                r.run();
            }
        });
    }

    /**
     * The soft keyboard's height as the emoji keyboard last reported it; the
     * emoji span size in text is Dimens.emojiSize.
     */
    public static volatile int keyboardHeight;

    /**
     * The field is volatile, so a value set here is seen by readers on any thread.
     */
    public static void setKeyboardHeight(int size) {
        keyboardHeight = size;
    }
}
