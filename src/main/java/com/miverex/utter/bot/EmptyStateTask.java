package com.miverex.utter.bot;

import com.miverex.utter.model.UpdateEvent;

class EmptyStateTask implements Runnable {

    final ActiveChatHolder model;

    EmptyStateTask(ActiveChatHolder model){
        this.model = model;
    }

    @Override
    public void run() {
        if(model.items.size() == 0){
            ActiveChatHolder.active = true;
            model.showEmpty(0);
        }

        if(model.botManager.enabled){
            // A single remaining item triggers event 24 only while the START step is on.
            if(model.items.size() == 1) {
                ActiveChatHolder.active = true;
                model.notifyObservers(new UpdateEvent(24, null));
            }
        }
    }
}
