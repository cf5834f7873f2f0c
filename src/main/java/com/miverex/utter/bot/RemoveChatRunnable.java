package com.miverex.utter.bot;

import com.miverex.utter.model.ChatEntry;

import java.util.concurrent.CountDownLatch;

/**
 * Removes the row at chat.position. The latch is counted down even when the removal is skipped, so
 * the waiting thread always resumes.
 */
class RemoveChatRunnable implements Runnable {
    final LoadChatRunnable owner;
    final ChatEntry chat;
    final CountDownLatch latch;

    RemoveChatRunnable(LoadChatRunnable owner, ChatEntry chat, CountDownLatch latch) {
        this.owner = owner;
        this.chat = chat;
        this.latch = latch;
    }

    @Override
    public void run() {
        if (this.owner.owner.adapter != null && this.owner.owner.chats.size() > this.chat.position) {
            this.owner.owner.chats.remove(this.chat.position);
            this.owner.owner.adapter.notifyItemRemoved(this.chat.position);
        }
        this.latch.countDown();
    }
}
