/*
 * Logs out in order: sticker data is reset, the chat list is cleared, then a new AuthController
 * logs out. Any Throwable is sent to Crashlytics instead of being thrown, so a failing step skips
 * the later ones.
 */
package com.miverex.utter.bot;

import android.support.v7.app.AppCompatActivity;

import com.crashlytics.android.Crashlytics;
import com.miverex.utter.App;

class LogOutTask implements Runnable {
    final UpdateHandler owner;

    LogOutTask(UpdateHandler updateHandler) {
        this.owner = updateHandler;
    }

    @Override
    public void run() {
        try {
            StickerStore.getInstance().reset();
            ChatListController.getInstance().clearAll();
            new AuthController(null, null).logOut((AppCompatActivity) App.getInstance());
        } catch (Throwable e) {
            Crashlytics.logException(e);
        }
    }
}
