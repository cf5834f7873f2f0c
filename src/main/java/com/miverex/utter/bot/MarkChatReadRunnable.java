/*
 * Marks one chat read in the chat list. The read state of its entry is recomputed, its unread
 * count is set to zero, its row is laid out again, and that position is redrawn. Nothing happens
 * when no entry has that chat id.
 */
package com.miverex.utter.bot;

import com.miverex.utter.model.ChatEntry;
import com.miverex.utter.ui.view.DialogView;
import com.miverex.utter.util.ChatUtils;

class MarkChatReadRunnable implements Runnable {
    final ChatListController owner;
    final long chatId;

    MarkChatReadRunnable(ChatListController owner, long chatId) {
        this.owner = owner;
        this.chatId = chatId;
    }

    @Override
    public void run() {
        // Takes the chatIndexes lock so the id lookup and the row refresh use the same position.
        // sendState is computed before the unread count is zeroed.
        synchronized (owner.chatIndexes) {
            ChatEntry item = owner.findEntryByChatId(this.chatId);
            if (item != null) {
                item.sendState = ChatUtils.getReadState(item.chat);
                item.chat.unreadCount = 0;
                DialogView.layoutItem(item);
                owner.refreshItemAt(item.position);
            }
        }
    }
}
