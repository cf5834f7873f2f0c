/*
 * Forwards a chat inbox read update to the active chat holder and then to the chat list
 * controller, both of them singletons.
 */
package com.miverex.utter.bot;

import org.drinkless.td.libcore.telegram.TdApi;

class ChatReadInboxTask implements Runnable {
    final UpdateHandler owner;
    final TdApi.UpdateChatReadInbox updateChatReadInbox;

    ChatReadInboxTask(UpdateHandler updateHandler, TdApi.UpdateChatReadInbox updateChatReadInbox) {
        this.owner = updateHandler;
        this.updateChatReadInbox = updateChatReadInbox;
    }

    @Override
    public void run() {
        // Both receive the same update object; the holder is updated before the list.
        ActiveChatHolder.getInstance().updateReadInbox(updateChatReadInbox);
        ChatListController.getInstance().updateReadInbox(updateChatReadInbox);
    }
}
