/*
 * Moves an updated chat to the top for UpdateChatRunnable: the row at position is removed and the
 * given entry is inserted at row 0, then its latch is released.
 */
package com.miverex.utter.bot;

import com.miverex.utter.model.ChatEntry;

import java.util.concurrent.CountDownLatch;

class MoveChatToTopRunnable implements Runnable {
    final UpdateChatRunnable owner;
    final Integer position;
    final ChatEntry chatEntry;
    final CountDownLatch latch;

    MoveChatToTopRunnable(UpdateChatRunnable owner, Integer position, ChatEntry chatEntry, CountDownLatch latch) {
        this.owner = owner;
        this.position = position;
        this.chatEntry = chatEntry;
        this.latch = latch;
    }

    @Override
    public void run() {
        // Guards against a list that shrank since the index was read; the latch is counted down
        // even when nothing moves.
        if (this.owner.owner.adapter != null && this.owner.owner.chats.size() > this.position) {
            // intValue() selects List.remove(int), removing by index; passing the Integer would
            // call remove(Object) and remove by equality instead.
            this.owner.owner.chats.remove(this.position.intValue());
            this.owner.owner.chats.add(0, this.chatEntry);
            this.owner.owner.adapter.notifyDataSetChanged();

            // Scrolls to the top only when the view was already at row 0 or 1.
            if (this.owner.owner.firstVisiblePosition == 0 || this.owner.owner.firstVisiblePosition == 1) {
                this.owner.owner.layoutManager.scrollToPosition(0);
            }
        }
        this.latch.countDown();
    }
}
