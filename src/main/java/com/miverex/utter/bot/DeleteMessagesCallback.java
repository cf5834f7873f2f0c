/*
 * Once the library answers Ok, this callback posts deletion of the captured message ids in the
 * captured chat to the general thread pool through DeleteMessagesRunnable. Any other result,
 * errors included, is ignored.
 */
package com.miverex.utter.bot;

import org.drinkless.td.libcore.telegram.TdApi;

import com.miverex.utter.service.ThreadPools;

class DeleteMessagesCallback extends RequestCallback {

    final ActiveChatHolder owner;
    final int[] ids;
    final Long chatId;

    DeleteMessagesCallback(final ActiveChatHolder owner, int[] ids, Long chatId) {
        this.owner = owner;
        this.ids = ids;
        this.chatId = chatId;
    }

    @Override
    public void onResult(TdApi.TLObject object, int i) {
        switch (object.getConstructor()) {
            case TdApi.Ok.CONSTRUCTOR:
                ThreadPools.postToGeneralPool(new DeleteMessagesRunnable(this));
                break;
        }
    }
}
