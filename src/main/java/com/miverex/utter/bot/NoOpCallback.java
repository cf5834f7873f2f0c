/*
 * Request callback for calls whose result is not needed; it ignores every result, including
 * errors.
 */
package com.miverex.utter.bot;

import org.drinkless.td.libcore.telegram.TdApi;

class NoOpCallback extends RequestCallback {
    final ActiveChatHolder owner;

    NoOpCallback(final ActiveChatHolder owner) {
        this.owner = owner;
    }

    @Override
    public void onResult(TdApi.TLObject object, int i) {
    }
}
