/*
 * Null-tolerant string helpers for initials, emptiness checks and one-line previews; each returns
 * a value instead of throwing on null.
 */
package com.miverex.utter.util;

public final class StringUtils {
    /**
     * Upper-case first letters of the first two words: "Anna Lee" gives "AL", "Anna" gives "A".
     */
    public static String getInitials(String name) {
        StringBuilder initials = new StringBuilder(2);
        if (name != null) {
            // Trimming first keeps split from yielding an empty leading word; code points keep
            // surrogate-pair letters whole; null or blank names give "".
            for (String word : name.trim().split("\\s+")) {
                if (word.length() > 0 && initials.length() < 2) {
                    initials.appendCodePoint(Character.toUpperCase(word.codePointAt(0)));
                }
            }
        }
        return initials.toString();
    }

    public static boolean hasText(String text) {
        // Unlike isNotEmpty, a whitespace-only string such as "  " is false here.
        return text != null && text.trim().length() > 0;
    }

    public static boolean isNotEmpty(CharSequence text) {
        return text != null && text.length() > 0;
    }

    /**
     * Message text as a one-line preview.
     */
    public static CharSequence prepareText(String text) {
        return text == null ? "" : text.replace('\n', ' ');
    }
}
