/*
 * Turns a seconds count into an m:ss string; Locale.US fixes the digits.
 */
package com.miverex.utter.util;

import java.util.Locale;

public final class FormatUtils {
    /**
     * Seconds as "m:ss", e.g. 75 gives "1:15".
     */
    public static String formatProgress(int seconds) {
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }
}
