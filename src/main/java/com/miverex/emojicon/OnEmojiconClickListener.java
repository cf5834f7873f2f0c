/*
 * Callback EmojiPopup calls with each emoji tapped in its grids.
 */
package com.miverex.emojicon;

import com.miverex.emojicon.emoji.Emojicon;

public interface OnEmojiconClickListener {
    void onEmojiconClicked(Emojicon emojicon);
}
