/*
 * Redraws the contact manager's bound adapter, and does nothing when no adapter is bound.
 */
package com.miverex.utter.bot;

class NotifyAdapterTask implements Runnable{

    final ContactManager manager;

    NotifyAdapterTask(ContactManager manager){
        this.manager = manager;
    }
    @Override
    public void run() {
        if (manager.adapter != null)
            manager.adapter.notifyDataSetChanged();
    }
}
