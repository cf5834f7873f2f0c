/*
 * Forwards a chat outbox read update to the active chat holder and then to the chat list
 * controller, both of them singletons.
 */
package com.miverex.utter.bot;

import org.drinkless.td.libcore.telegram.TdApi;

class ChatReadOutboxTask implements Runnable {
    final UpdateHandler owner;
    final TdApi.UpdateChatReadOutbox updateChatReadOutbox;

    ChatReadOutboxTask(UpdateHandler updateHandler, TdApi.UpdateChatReadOutbox updateChatReadOutbox) {
        this.owner = updateHandler;
        this.updateChatReadOutbox = updateChatReadOutbox;
    }

    @Override
    public void run() {
        // Both receive the same update object; the holder is updated before the list.
        ActiveChatHolder.getInstance().updateReadOutbox(updateChatReadOutbox);
        ChatListController.getInstance().updateReadOutbox(updateChatReadOutbox);
    }
}
