/*
 * Removes the row at a given position from the open chat's list for a thread waiting on the latch.
 * Nothing is removed when no chat is open. Failures are logged and sent to Crashlytics, and the
 * finally block releases the waiter in every case.
 */
package com.miverex.utter.bot;

import android.util.Log;

import com.crashlytics.android.Crashlytics;

import java.util.concurrent.CountDownLatch;

class DeleteMessageRunnable implements Runnable {

    final ActiveChatHolder owner;
    final Integer position;
    final CountDownLatch latch;

    DeleteMessageRunnable(ActiveChatHolder owner, Integer position, CountDownLatch latch) {
        this.owner = owner;
        this.position = position;
        this.latch = latch;
    }

    @Override
    public void run() {
        try {
            if (ActiveChatHolder.isChatOpen()) {
                // intValue() selects remove(int), so the row at that position is removed rather
                // than an equal element.
                owner.items.remove(position.intValue());
                owner.adapter.notifyItemRemoved(position);
            }
        } catch (Exception e) {
            Log.e(ActiveChatHolder.TAG, "deleteMessageFromChat", e);
            Crashlytics.logException(e);
        } finally {
            latch.countDown();
        }
    }
}
