/*
 * Integer resource identifiers for dimension values, kept as compile-time constants.
 */
package com.miverex.emojicon;

public final class Dimens {
    public static final int keyboard_height = 2131165253;
    public static final int item_touch_helper_max_drag_scroll_per_frame = 2131165252;
}
