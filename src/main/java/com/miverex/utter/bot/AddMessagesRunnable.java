/*
 * Appends a batch of loaded history rows to the open chat's list. On the first load it also
 * refreshes the visible items, posts update event 24 for a bot chat left with exactly one row, and
 * reports that the history has loaded.
 */
package com.miverex.utter.bot;

import java.util.List;
import java.util.concurrent.CountDownLatch;

import com.miverex.utter.model.UpdateEvent;

class AddMessagesRunnable implements Runnable {
    final ActiveChatHolder owner;
    final List items;
    final CountDownLatch latch;

    AddMessagesRunnable(final ActiveChatHolder owner, final List items,
                        final CountDownLatch countDownLatch) {
        this.owner = owner;
        this.items = items;
        this.latch = countDownLatch;
    }

    @Override
    public void run() {
        if (owner.adapter != null)
            owner.items.addAll(items);

        if (owner.isFirstLoad) owner.updateVisibleItems();

        if (owner.adapter != null) {
            owner.adapter.onItemsAdded();
        }
        if (owner.isFirstLoad) { //first load

            if (owner.chatEntry != null)
                if (owner.chatEntry.isBot && owner.items.size() == 1) //bot chat holding a single item
                    owner.notifyObservers(new UpdateEvent(24, null));

            ActiveChatHolder.getInstance().onHistoryLoaded();
        }
        // The latch is counted down on every normal path, so the waiting thread is released even
        // when no adapter was attached.
        latch.countDown();
    }
}
