/*
 * Removes the item at a zero-based position from the open chat's list and its adapter, then
 * releases the latch.
 */
package com.miverex.utter.bot;

import java.util.concurrent.CountDownLatch;

class RemoveItemTask implements Runnable {

    final ActiveChatHolder model;
    final Integer position;
    final CountDownLatch latch;

    RemoveItemTask(ActiveChatHolder model, Integer position, CountDownLatch latch){
        this.model = model;
        this.position = position;
        this.latch = latch;
    }

    @Override
    public void run() {
        if(ActiveChatHolder.isChatOpen()){
            // The int cast makes List.remove act by index rather than by matching object.
            model.items.remove((int) position);
            model.adapter.notifyItemRemoved(position);
        }
        latch.countDown();
    }
}
