package com.miverex.utter.ui.activity;

import com.miverex.utter.R;
import com.miverex.utter.bot.ActiveChatHolder;

class ChatActivity$34 implements Runnable {
    final ChatActivity activity;

    ChatActivity$34(ChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Skipped when no chat is open. The menu must already be inflated here.
        if (ActiveChatHolder.isChatOpen()) {
            this.activity.menu.findItem(R.id.action_clear_leave_group).setVisible(false);
        }
    }
}
