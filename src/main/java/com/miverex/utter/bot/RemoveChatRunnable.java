/*
 * Removes one chat's row for RemoveChatEntryRunnable, using the position stored in the entry, and
 * reports that single removal to the adapter.
 */
package com.miverex.utter.bot;

import com.miverex.utter.model.ChatEntry;

import java.util.concurrent.CountDownLatch;

class RemoveChatRunnable implements Runnable {
    final RemoveChatEntryRunnable owner;
    final ChatEntry chat;
    final CountDownLatch latch;

    RemoveChatRunnable(RemoveChatEntryRunnable owner, ChatEntry chat, CountDownLatch latch) {
        this.owner = owner;
        this.chat = chat;
        this.latch = latch;
    }

    @Override
    public void run() {
        // position is an int, so remove works by index. The latch is counted down even when this
        // guard skips the removal.
        if (this.owner.controller.adapter != null && this.owner.controller.chats.size() > this.chat.position) {
            this.owner.controller.chats.remove(this.chat.position);
            this.owner.controller.adapter.notifyItemRemoved(this.chat.position);
        }
        this.latch.countDown();
    }
}
