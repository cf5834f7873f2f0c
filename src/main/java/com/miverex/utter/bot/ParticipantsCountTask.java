/*
 * Processes the participants-count response. A GroupChatFull result updates the chat list
 * controller with the original update and the full chat, and then notifies the handler's observers
 * with event code 111 carrying that update.
 */
package com.miverex.utter.bot;

import org.drinkless.td.libcore.telegram.TdApi;

import com.miverex.utter.model.UpdateEvent;

class ParticipantsCountTask implements Runnable {
    final ParticipantsCountCallback parent;
    final TdApi.TLObject response;

    ParticipantsCountTask(ParticipantsCountCallback parent, TdApi.TLObject response) {
        this.parent = parent;
        this.response = response;
    }

    @Override
    public void run() {
        // Any other response type matches no case and is ignored, so observers are not notified.
        switch (response.getConstructor()) {
            case TdApi.GroupChatFull.CONSTRUCTOR:
                TdApi.GroupChatFull groupChatFull = (TdApi.GroupChatFull) response;
                ChatListController.getInstance().updateParticipants(parent.updateCount, groupChatFull);
                parent.owner.notifyObservers(new UpdateEvent(111, parent.updateCount));
                break;
        }
    }
}
