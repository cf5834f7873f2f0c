/*
 * Each size is converted from dp once, when the class loads, through Dimens.dp at the display's
 * density.
 */
package com.miverex.utter;

/**
 * Pixel sizes of the settings screen's collapsing header.
 */
public final class Constants {
    public static final int FAB_SIZE = Dimens.dp(56), FAB_MARGIN = Dimens.dp(16),
            PARALLAX_TITLE_OFFSET = Dimens.dp(40), PARALLAX_MARGIN = Dimens.dp(16),
            PARALLAX_ICON_OFFSET_X = Dimens.dp(12), PARALLAX_ICON_OFFSET_Y = Dimens.dp(36),
            TITLE_MARGIN_COLLAPSED = Dimens.dp(16), TITLE_MARGIN_EXPANDED = Dimens.dp(88);
}
