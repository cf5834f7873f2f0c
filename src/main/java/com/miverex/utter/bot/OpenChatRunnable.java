/*
 * Opens, from posted work, the chat that a picked message result belongs to.
 */
package com.miverex.utter.bot;

import com.miverex.utter.model.chat.ChatMessageItem;

class OpenChatRunnable implements Runnable {
    final BotManager manager;
    final ChatMessageItem result;

    OpenChatRunnable(BotManager manager, ChatMessageItem result) {
        this.manager = manager;
        this.result = result;
    }

    @Override
    public void run() {
        // Opens the result's chat; only its chatId is used.
        manager.openChat(result.chatId, true);
    }
}
