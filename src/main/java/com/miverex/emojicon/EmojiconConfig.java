/*
 * Shared static sizes set by the activities and read by EmojiPopup, plus a holder that passes the
 * action tab on to a TabAction.
 */
package com.miverex.emojicon;

import android.view.View;

/**
 * Display sizes the keyboard lays out by, and the handler of the tab strip's action tab.
 */
public class EmojiconConfig {
    /** Screen width in px, kept by the activities. */
    public static int screenWidth;
    /** Width of one pager page in px; the sticker set strip slides by it. */
    public static int pageWidth;

    /**
     * EmojiPopup implements this and forwards it to its backspace listener.
     */
    public interface TabAction {
        void onTabAction(View view);
    }

    private final TabAction tabAction;

    public EmojiconConfig(TabAction tabAction) {
        this.tabAction = tabAction;
    }

    public TabAction getTabAction() {
        return tabAction;
    }
}
