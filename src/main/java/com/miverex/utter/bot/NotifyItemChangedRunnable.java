/*
 * Redraws one chat row; the position is checked against the current row count, so a row gone since
 * posting is skipped.
 */
package com.miverex.utter.bot;

class NotifyItemChangedRunnable implements Runnable {
    final ChatListController owner;
    final int position;

    NotifyItemChangedRunnable(ChatListController owner, int position) {
        this.owner = owner;
        this.position = position;
    }

    @Override
    public void run() {
        if (owner.adapter != null && owner.chats.size() > this.position) {
            owner.adapter.notifyItemChanged(this.position);
        }
    }
}
