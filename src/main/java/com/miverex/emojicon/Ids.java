/*
 * Integer view identifiers kept as compile-time constants, used where code needs to look up a view
 * by id.
 */
package com.miverex.emojicon;

public final class Ids {
    public static final int emojis_pager = 2131558654;
    public static final int item_touch_helper_previous_elevation = 2131558425;
    public static final int sliding_tabs = 2131558652;
    public static final int sticker_micro_thumb_list = 2131558653;
    public static final int tab_item_text = 2131558733;
}
