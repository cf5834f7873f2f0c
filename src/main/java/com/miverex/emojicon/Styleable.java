/*
 * Attribute array with a single entry, and that entry's index for reading the emoji size.
 */
package com.miverex.emojicon;

/**
 * The Emojicon styleable (attr emojiconSize) held as literal values, like Ids. The attr id must
 * match the packaged resources.
 */
public final class Styleable {
    public static final int[] Emojicon = {0x7f010000};
    public static final int Emojicon_emojiconSize = 0;
}
