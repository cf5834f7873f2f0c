/*
 * Removes the item at a one-based position from the open chat's list and its adapter, then
 * releases the latch.
 */
package com.miverex.utter.bot;

import java.util.concurrent.CountDownLatch;

class RemoveItemOffsetTask implements Runnable {

    final ActiveChatHolder model;
    final Integer position;
    final CountDownLatch latch;

    RemoveItemOffsetTask(ActiveChatHolder model, Integer position, CountDownLatch latch){
        this.model = model;
        this.position = position;
        this.latch = latch;
    }

    @Override
    public void run() {
        if(ActiveChatHolder.isChatOpen()){
            // The position is one-based here, the list is zero-based
            model.items.remove((int)position - 1);
            model.adapter.notifyItemRemoved(position - 1);
        }
        // Runs even when no chat is open, so the waiting thread is released either way.
        latch.countDown();
    }
}
