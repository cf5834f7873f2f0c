/*
 * Receives a page of messages and adds each to the open chat in array order. Only the last message
 * of the page is also passed to the chat list controller, with false as its flag, so that happens
 * once per page. An empty page adds nothing. Other result types, errors included, are ignored.
 */
package com.miverex.utter.bot;

import org.drinkless.td.libcore.telegram.TdApi;

class LoadMessagesCallback extends RequestCallback {

    final ActiveChatHolder owner;

    LoadMessagesCallback(final ActiveChatHolder owner) {
        this.owner = owner;
    }

    @Override
    public void onResult(TdApi.TLObject object, int i) {
        switch (object.getConstructor()) {
            case TdApi.Messages.CONSTRUCTOR: {
                TdApi.Messages messages = (TdApi.Messages) object;
                for (int k = 0; k < messages.messages.length; ++k) {
                    TdApi.Message m = messages.messages[k];
                    owner.addMessage(m);
                    if (k == messages.messages.length - 1)
                        ChatListController.getInstance()
                                .handleNewMessage(m.chatId, m, false);
                }
                break;
            }
        }
    }
}
