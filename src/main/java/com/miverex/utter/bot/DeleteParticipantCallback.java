/*
 * Whatever result arrives, this callback sends a request removing owner's participantId from
 * owner's chatId. The wrapped callback receives that second result. Both values are read from
 * owner when the first result arrives.
 */
package com.miverex.utter.bot;

import org.drinkless.td.libcore.telegram.TdApi;

class DeleteParticipantCallback extends RequestCallback {

    final ActiveChatHolder owner;
    final RequestCallback callback;

    DeleteParticipantCallback(final ActiveChatHolder owner, final RequestCallback callback) {
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public void onResult(TdApi.TLObject object, int i) {
        TdApi.DeleteChatParticipant deleteChatParticipant = new TdApi.DeleteChatParticipant();
        deleteChatParticipant.chatId = owner.chatId;
        deleteChatParticipant.userId = owner.participantId;
        getClient().send(deleteChatParticipant, callback);
    }
}
