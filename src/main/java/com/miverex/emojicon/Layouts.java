/*
 * Integer identifiers of layout resources, kept as compile-time constants.
 */
package com.miverex.emojicon;

public final class Layouts {
    public static final int emojicons = 2130968621;
    public static final int tab_emoji_item = 2130968648;
}
