package com.miverex.utter.ui.activity;

import com.miverex.emojicon.EmojiPopupListener;
import com.miverex.utter.util.AndroidUtil;

class ChatActivity$8 implements EmojiPopupListener {
    final ChatActivity activity;

    ChatActivity$8(ChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSizeChanged(int emojiSize) {
        // Stores the new emoji size app-wide.
        AndroidUtil.setEmojiSize(emojiSize);
    }

    @Override
    public void onClosed() {
        // Guarded so closing an already hidden popup does nothing.
        if (this.activity.emojiPopup.isShowing()) {
            this.activity.emojiPopup.dismiss();
        }
    }
}
