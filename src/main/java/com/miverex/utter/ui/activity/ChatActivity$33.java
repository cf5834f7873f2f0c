package com.miverex.utter.ui.activity;

import com.miverex.utter.bot.ActiveChatHolder;

class ChatActivity$33 implements Runnable {
    final ChatActivity activity;
    final long chatId;
    final int count;

    ChatActivity$33(ChatActivity activity, long chatId, int count) {
        this.activity = activity;
        this.chatId = chatId;
        this.count = count;
    }

    @Override
    public void run() {
        // Ignored when the chat is no longer active or hasBotCommands is still null. A count of
        // zero hides the commands button, and the menu is rebuilt either way.
        if (ActiveChatHolder.getInstance().isActive(this.chatId) && this.activity.hasBotCommands != null) {
            this.activity.hasBotCommands = this.count > 0;
            this.activity.supportInvalidateOptionsMenu();
            if (this.activity.hasBotCommands) {
                this.activity.botCommandsButton.setVisibility(0);
            } else {
                this.activity.botCommandsButton.setVisibility(8);
            }
        }
    }
}
