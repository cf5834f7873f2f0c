/*
 * Inserts a chat fetched by GetChatCallback as the top row of the chat list held by that
 * callback's controller, then releases the thread waiting on the latch.
 */
package com.miverex.utter.bot;

import com.miverex.utter.model.ChatEntry;

import java.util.concurrent.CountDownLatch;

class AddChatRunnable implements Runnable {
    final GetChatCallback owner;
    final ChatEntry chatEntry;
    final CountDownLatch latch;

    AddChatRunnable(GetChatCallback owner, ChatEntry chatEntry, CountDownLatch latch) {
        this.owner = owner;
        this.chatEntry = chatEntry;
        this.latch = latch;
    }

    @Override
    public void run() {
        // With no adapter the entry is not added, but the latch below is still counted down so the
        // waiting GetChatCallback does not block.
        if (this.owner.owner.owner.adapter != null) {
            this.owner.owner.owner.chats.add(0, chatEntry);
            this.owner.owner.owner.adapter.notifyDataSetChanged();
            // Jumps to the new top row only when the view already showed row 0 or 1.
            if (this.owner.owner.owner.firstVisiblePosition == 0 || this.owner.owner.owner.firstVisiblePosition == 1) {
                this.owner.owner.owner.layoutManager.scrollToPosition(0);
            }
        }
        this.latch.countDown();
    }
}
