package com.miverex.utter.bot;

import android.util.Log;

import com.crashlytics.android.Crashlytics;

class SafeBotTaskRunnable implements Runnable {
    final BotDescriptionFormatter manager;

    SafeBotTaskRunnable(BotDescriptionFormatter manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        // Any exception from loading is logged and reported instead of reaching the executing
        // thread.
        try {
            manager.loadBotData();
        } catch (Exception e) {
            Log.e("BotManager", "", e);
            Crashlytics.logException(e);
        }
    }
}
