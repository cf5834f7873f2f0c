/*
 * Runnable that runs BotManager.startBot, typically on a background executor. Its errors go to the
 * log under the BotManager tag and to Crashlytics, and are never rethrown.
 */
package com.miverex.utter.bot;

import android.util.Log;

import com.crashlytics.android.Crashlytics;

class StartBotRunnable implements Runnable {
    final BotManager manager;

    StartBotRunnable(BotManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        // Any exception from loading is logged and reported instead of reaching the executing
        // thread.
        try {
            manager.startBot();
        } catch (Exception e) {
            Log.e("BotManager", "", e);
            Crashlytics.logException(e);
        }
    }
}
