/*
 * A singleton Observable that keeps no observers itself: adding and deleting are forwarded to
 * AccountManager. Registering here therefore subscribes to AccountManager's notifications, and
 * this instance's own observer list stays empty.
 */
package com.miverex.utter.manager;

import com.miverex.utter.bot.AccountManager;

import java.util.Observable;
import java.util.Observer;

/**
 * Own-profile events for the settings screen: UpdateEvent 1 (new photo file) and 2 (user info).
 * They are the ones AccountManager sends, so observers are registered there.
 */
public class UpdateManager extends Observable {
    private static final UpdateManager instance = new UpdateManager();

    public static UpdateManager getInstance() {
        return instance;
    }

    @Override
    public void addObserver(Observer o) {
        AccountManager.getInstance().addObserver(o);
    }

    @Override
    public void deleteObserver(Observer o) {
        AccountManager.getInstance().deleteObserver(o);
    }
}
