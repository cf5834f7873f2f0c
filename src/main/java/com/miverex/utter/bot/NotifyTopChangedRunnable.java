/*
 * Redraws row 0 for UpdateChatRunnable when the updated chat is already on top, then releases its
 * latch, even without an adapter.
 */
package com.miverex.utter.bot;

import java.util.concurrent.CountDownLatch;

class NotifyTopChangedRunnable implements Runnable {
    final UpdateChatRunnable owner;
    final CountDownLatch latch;

    NotifyTopChangedRunnable(UpdateChatRunnable owner, CountDownLatch latch) {
        this.owner = owner;
        this.latch = latch;
    }

    @Override
    public void run() {
        if (this.owner.owner.adapter != null) {
            this.owner.owner.adapter.notifyItemChanged(0);
        }
        this.latch.countDown();
    }
}
