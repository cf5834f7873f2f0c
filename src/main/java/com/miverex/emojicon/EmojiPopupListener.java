/*
 * Callback through which EmojiPopup reports soft keyboard open and close transitions.
 */
package com.miverex.emojicon;

/**
 * Soft keyboard events seen by the emoji popup: the keyboard opened with this height in px, or it
 * closed while the popup stood over it.
 */
public interface EmojiPopupListener {
    void onSizeChanged(int keyboardHeight);

    void onClosed();
}
