/*
 * Forwards the non-empty check to StringUtils, so both give identical results.
 */
package com.miverex.utter.util;

public final class TextUtil {
    public static boolean isNotEmpty(CharSequence text) {
        return StringUtils.isNotEmpty(text);
    }
}
