package com.miverex.utter.ui.activity;

import com.miverex.emojicon.OnEmojiconClickListener;
import com.miverex.emojicon.emoji.Emojicon;

class ChatActivity$9 implements OnEmojiconClickListener {
    final ChatActivity activity;

    ChatActivity$9(ChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onEmojiconClicked(Emojicon emojicon) {
        // Inserts at the selection start. Any selected text is kept, and the emoji goes before it.
        int start = this.activity.messageInput.getSelectionStart();
        this.activity.messageInput.getText().insert(start, emojicon.getEmoji());
    }
}
