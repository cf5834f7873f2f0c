/*
 * Puts a newly arrived message at index 0 of the open chat's list, with an optional date header
 * just below it. It scrolls to the top when the user was already near it, and releases a waiting
 * thread through the latch.
 */
package com.miverex.utter.bot;

import java.util.concurrent.CountDownLatch;

import com.miverex.utter.model.ChatListItem;
import com.miverex.utter.model.chat.DateHeaderItem;

class InsertMessageRunnable implements Runnable {

    final ActiveChatHolder owner;
    final DateHeaderItem header;
    final ChatListItem message;
    final CountDownLatch latch;

    InsertMessageRunnable(ActiveChatHolder owner, DateHeaderItem header, ChatListItem message, CountDownLatch latch) {
        this.owner = owner;
        this.header = header;
        this.message = message;
        this.latch = latch;
    }

    @Override
    public void run() {
        if (ActiveChatHolder.isChatOpen()) {
            if(header != null) {
                // The header goes in first and the message in front of it, leaving the message at
                // 0 and its header at 1. Both are reported as one two-row insertion.
                owner.items.add(0, header);
                owner.items.add(0, message);
                owner.adapter.notifyItemRangeInserted(0, 2);
            }else{
                owner.items.add(0, message);
                owner.adapter.notifyItemInserted(0);
            }

            // The view scrolls only when the first visible row was 0 or 1. A user reading older
            // messages keeps their place.
            if (owner.firstVisiblePosition <= 1) {
                owner.recyclerView.scrollToPosition(0);
                owner.updateScrollDownButton(owner.scrollDownButton, 0);
            }
        }
        latch.countDown();
    }
}
