/*
 * Wraps a call to owner.refresh() so it can be posted to a thread or handler.
 */
package com.miverex.utter.bot;

class RefreshRunnable implements Runnable {

    final ActiveChatHolder owner;

    RefreshRunnable(final ActiveChatHolder owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.refresh();
    }
}
