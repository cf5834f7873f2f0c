/*
 * Adds each user in a list to the bot manager and shows a loading state around the work. When a
 * user needs full info, it requests it and blocks on a one-count latch. UserFullCallback adds the
 * user and counts the latch down, so each fetch finishes before the next user is handled.
 */
package com.miverex.utter.bot;

import android.util.Log;

import com.miverex.utter.model.ChatEntry;
import com.miverex.utter.model.UserInfo;

import java.util.List;
import java.util.concurrent.CountDownLatch;

class LoadBotUsersRunnable implements Runnable {
    final BotManager manager;
    final Runnable callback;
    final ChatEntry chat;
    final List users;

    LoadBotUsersRunnable(BotManager manager, Runnable callback, ChatEntry chat, List users) {
        this.manager = manager;
        this.callback = callback;
        this.chat = chat;
        this.users = users;
    }

    @Override
    public void run() {
        // With no callback only the loading state is shown. With a callback the chat is shown
        // first, and the callback runs after loading is hidden.
        if (callback == null) {
            manager.showLoading();
        } else {
            manager.showChat(chat);
        }

        for (int i = 0; i < users.size(); i++) {
            UserInfo info = (UserInfo) users.get(i);
            if (BotManager.getInstance().needsFullInfo(info)) {
                final CountDownLatch latch = new CountDownLatch(1);
                AccountManager.getInstance().requestUserFull(info.user.id, new UserFullCallback(this, latch));
                try {
                    // block until the full user info has been delivered
                    latch.await();
                } catch (InterruptedException e) {
                    // An interrupt is only logged, and the loop moves on to the next user.
                    Log.e("BotManager", "botUsers", e);
                }
            } else {
                manager.addUser(info);
            }
        }

        manager.hideLoading();
        if (callback != null) {
            callback.run();
        }
    }
}
