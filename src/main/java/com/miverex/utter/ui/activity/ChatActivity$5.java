package com.miverex.utter.ui.activity;

import com.miverex.utter.bot.ActiveChatHolder;
import com.miverex.utter.bot.ChatListController;
import com.miverex.utter.bot.ChatStore;

class ChatActivity$5 implements Runnable {
    final ChatActivity activity;
    final Long chatId;

    ChatActivity$5(ChatActivity activity, Long chatId) {
        this.activity = activity;
        this.chatId = chatId;
    }

    @Override
    public void run() {
        // The flag is cleared before refreshing, so one request causes one refresh.
        if (ActiveChatHolder.needsReload) {
            ActiveChatHolder.needsReload = false;
            ChatListController.getInstance().refreshChat(this.chatId);
            System.gc();
        }
        ChatStore manager = ChatStore.getInstance();
        // Sticker sets are loaded only while none are held yet.
        if (manager.isEmpty()) {
            manager.loadStickerSets(true);
        }
    }
}
