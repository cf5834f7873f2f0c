/*
 * Empties the manager's bot keyboard layout and then counts down the latch, so a thread waiting on
 * it resumes only after the views are gone.
 */
package com.miverex.utter.bot;

import java.util.concurrent.CountDownLatch;

class ClearViewsRunnable implements Runnable{
    final BotManager manager;
    final CountDownLatch latch;

    ClearViewsRunnable(BotManager manager, CountDownLatch latch) {
        this.manager = manager;
        this.latch = latch;
    }

    @Override
    public void run() {
        manager.botKeyboardLayout.removeAllViews();
        latch.countDown();
    }
}
