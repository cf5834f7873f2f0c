/*
 * Redraws the manager's list when an adapter exists and shows or hides the empty state depending
 * on whether items is empty; with no adapter it does nothing.
 */
package com.miverex.utter.bot;

class RefreshListRunnable implements Runnable {
    final BotManager manager;

    RefreshListRunnable(BotManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        if (manager.adapter != null) {
            manager.adapter.notifyDataSetChanged();

            if (manager.items.size() == 0) {
                manager.showEmptyState();
            } else {
                manager.hideEmptyState();
            }
        }
    }
}
