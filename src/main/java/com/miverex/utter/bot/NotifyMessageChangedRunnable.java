/*
 * Tells the open chat's adapter that one message row changed, so that row is rebound and redrawn.
 */
package com.miverex.utter.bot;

class NotifyMessageChangedRunnable implements Runnable {
    final ActiveChatHolder owner;
    /**
     * Index into owner.items, checked again at run time.
     */
    final int position;

    NotifyMessageChangedRunnable(final ActiveChatHolder owner, final int position) {
        this.owner = owner;
        this.position = position;
    }

    @Override
    public void run() {
        // Posted work may run after the list has shrunk or detached. These checks skip stale
        // positions instead of notifying out of range.
        if (ActiveChatHolder.isChatOpen()) {
            if (owner.items.size() > position && owner.adapter != null) {
                owner.adapter.notifyItemChanged(position);
            }
        }
    }
}
