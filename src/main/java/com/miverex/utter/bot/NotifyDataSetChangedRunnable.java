/*
 * Redraws the whole chat list, skipped when no adapter is attached or the list has no rows.
 */
package com.miverex.utter.bot;

class NotifyDataSetChangedRunnable implements Runnable {
    final ChatListController owner;

    NotifyDataSetChangedRunnable(ChatListController owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (owner.adapter != null && owner.chats.size() > 0) {
            owner.adapter.notifyDataSetChanged();
        }
    }
}
