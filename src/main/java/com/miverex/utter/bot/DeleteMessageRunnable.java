package com.miverex.utter.bot;

import android.util.Log;

import com.crashlytics.android.Crashlytics;

import java.util.concurrent.CountDownLatch;

class DeleteMessageRunnable implements Runnable {

    final ActiveChatHolder owner;
    final Integer messageId;
    final CountDownLatch latch;

    DeleteMessageRunnable(ActiveChatHolder owner, Integer messageId, CountDownLatch latch) {
        this.owner = owner;
        this.messageId = messageId;
        this.latch = latch;
    }

    @Override
    public void run() {
        try {
            if (ActiveChatHolder.isChatOpen()) {
                // messageId is used as a list position here. intValue() selects remove(int), so
                // the row at that index is removed rather than an equal element.
                owner.items.remove(messageId.intValue());
                owner.adapter.notifyItemRemoved(messageId);
            }
        } catch (Exception e) {
            Log.e(ActiveChatHolder.TAG, "deleteMessageFromChat", e);
            Crashlytics.logException(e);
        } finally {
            // The finally releases the latch even when the removal throws.
            latch.countDown();
        }
    }
}
