/*
 * Removes one row from the open chat's list and releases a waiting thread. The stored value is
 * used as a list position, since intValue() selects remove(int). The latch is counted down even
 * when no chat is open.
 */
package com.miverex.utter.bot;

import java.util.concurrent.CountDownLatch;

class RemoveMessageRunnable implements Runnable {

    final ActiveChatHolder owner;
    final Integer messageId;
    final CountDownLatch latch;

    RemoveMessageRunnable(final ActiveChatHolder owner, final Integer messageId, final CountDownLatch countDownLatch) {
        this.owner = owner;
        this.messageId = messageId;
        this.latch = countDownLatch;
    }

    @Override
    public void run() {
        if (ActiveChatHolder.isChatOpen()) {
            owner.items.remove(messageId.intValue());
            owner.adapter.notifyItemRemoved(messageId);
        }
        latch.countDown();
    }
}
