/*
 * Maps code points to sprite sheet numbers through a lazily built SparseIntArray over
 * Emojicon.pages(), then walks a Spannable code point by code point, putting an EmojiSpan over
 * each known emoji. numberOf builds the table on first use under the class lock; addEmojis looks
 * up every character through it.
 */
package com.miverex.emojicon;

import android.content.Context;
import android.text.Spannable;
import android.text.style.ImageSpan;
import android.util.SparseIntArray;

import com.miverex.emojicon.emoji.Emojicon;

/**
 * Replaces the emoji characters of a text with image spans cut from the sprite sheets.
 */
public final class EmojiconHandler {
    /**
     * A variation selector right after an emoji is covered by the same span, so the pair shows as
     * one image.
     */
    private static final int VARIATION_SELECTOR = 0xFE0F;
    private static SparseIntArray numbers;

    private EmojiconHandler() {
    }

    /**
     * Emoji number of page index i: people count from 1, every other page from 300 * page.
     */
    static int number(int page, int index) {
        // Example: page 0 index 0 is 1; page 2 index 5 is 605.
        return page == 0 ? index + 1 : page * 300 + index;
    }

    /**
     * The sheet number of a code point, or 0 when it is not in the table.
     */
    static synchronized int numberOf(int codePoint) {
        // Built once; synchronized keeps two first callers from filling it together. A code point
        // listed on two pages keeps the later number.
        if (numbers == null) {
            numbers = new SparseIntArray(1200);
            int[][] pages = Emojicon.pages();
            for (int p = 0; p < pages.length; p++)
                for (int i = 0; i < pages[p].length; i++) numbers.put(pages[p][i], number(p, i));
        }
        // SparseIntArray.get returns 0 for a missing key, which callers read as no emoji.
        return numbers.get(codePoint);
    }

    public static void addEmojis(Context context, Spannable text, int emojiSize, boolean replace) {
        addEmojis(context, text, emojiSize, 0, -1, replace);
    }

    /**
     * Covers text[start, start + length), or to the end when length is negative. With replace,
     * the emoji spans already in that range are removed first, as an edited text keeps its old
     * spans.
     */
    public static void addEmojis(Context context, Spannable text, int emojiSize, int start, int length, boolean replace) {
        // Example: for a text of length 10, start 4 with length 20 ends at 10, and length -1 ends
        // at 10 too.
        int end = length < 0 ? text.length() : Math.min(text.length(), start + length);
        if (replace) {
            for (EmojiSpan span : text.getSpans(start, end, EmojiSpan.class)) text.removeSpan(span);
        }
        for (int i = start; i < end; ) {
            // codePointAt joins a surrogate pair, so skip is 2 for emoji outside the basic plane
            // and the loop never splits one.
            int codePoint = Character.codePointAt(text, i);
            int skip = Character.charCount(codePoint);
            int number = numberOf(codePoint);
            if (number > 0) {
                if (i + skip < end && text.charAt(i + skip) == VARIATION_SELECTOR) skip++;
                // An emoji already covered by a span is left alone, so calls without replace do
                // not stack spans.
                if (text.getSpans(i, i + skip, EmojiSpan.class).length == 0) {
                    EmojiDrawable drawable = new EmojiDrawable(context.getResources(), number, emojiSize);
                    // ImageSpan measures by the drawable's bounds, so these set the span's width
                    // and line height.
                    drawable.setBounds(0, 0, emojiSize, emojiSize);
                    text.setSpan(new EmojiSpan(drawable), i, i + skip, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
            i += skip;
        }
    }

    static class EmojiSpan extends ImageSpan {
        EmojiSpan(EmojiDrawable drawable) {
            super(drawable, ALIGN_BOTTOM);
        }
    }
}
