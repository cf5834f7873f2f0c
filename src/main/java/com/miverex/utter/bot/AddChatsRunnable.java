/*
 * Appends one page of entries built by LoadChatsRunnable and signals the adapter, then releases
 * the latch the loader awaits before rebuilding indexes.
 */
package com.miverex.utter.bot;

import java.util.List;
import java.util.concurrent.CountDownLatch;

class AddChatsRunnable implements Runnable {
    final LoadChatsRunnable owner;
    final List list;
    final CountDownLatch latch;

    AddChatsRunnable(LoadChatsRunnable owner, List list, CountDownLatch latch) {
        this.owner = owner;
        this.list = list;
        this.latch = latch;
    }

    @Override
    public void run() {
        // Rows are appended even when no adapter is attached.
        owner.owner.chats.addAll(this.list);
        if (owner.owner.adapter != null) {
            owner.owner.adapter.onItemsAdded();
        }
        this.latch.countDown();
    }
}
