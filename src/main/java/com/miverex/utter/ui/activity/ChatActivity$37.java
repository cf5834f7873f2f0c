package com.miverex.utter.ui.activity;

import com.miverex.utter.bot.ActiveChatHolder;

class ChatActivity$37 implements Runnable {
    final ChatActivity activity;
    final String text;

    ChatActivity$37(ChatActivity activity, String text) {
        this.activity = activity;
        this.text = text;
    }

    @Override
    public void run() {
        // Subtitle text arriving after the chat has closed is dropped, not shown.
        if (ActiveChatHolder.isChatOpen()) {
            this.activity.subtitleView.setText(this.text);
        }
    }
}
