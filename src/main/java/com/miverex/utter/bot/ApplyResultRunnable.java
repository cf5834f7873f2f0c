package com.miverex.utter.bot;

import com.miverex.utter.model.chat.ChatMessageItem;

class ApplyResultRunnable implements Runnable {
    final BotDescriptionFormatter manager;
    final ChatMessageItem result;

    ApplyResultRunnable(BotDescriptionFormatter manager, ChatMessageItem result) {
        this.manager = manager;
        this.result = result;
    }

    @Override
    public void run() {
        // Opens the result's chat; only its chatId is used.
        manager.openChat(result.chatId, true);
    }
}
