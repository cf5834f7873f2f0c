/*
 * Gives each avatar placement a fixed pixel size and top inset, both converted from dp by
 * Dimens.dp once, when the enum constants are created.
 */
package com.miverex.utter.icon;

import com.miverex.utter.Dimens;

/**
 * Where an avatar is shown: its size and, for rows that draw it themselves, its top inset.
 */
public enum IconScope {
    CHAT_LIST(52, 10), CHAT(40, 8), BOT_COMMAND(28, 0), TITLE(40, 0), USER(64, 0);

    private final int size, top;

    IconScope(int sizeDp, int topDp) {
        size = Dimens.dp(sizeDp);
        top = Dimens.dp(topDp);
    }

    public int getSize() {
        return size;
    }

    public int getTop() {
        return top;
    }
}
