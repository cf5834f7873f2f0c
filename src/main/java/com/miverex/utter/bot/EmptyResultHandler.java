/*
 * Result handler for requests whose answers are not needed: it discards every result, success or
 * error.
 */
package com.miverex.utter.bot;

import org.drinkless.td.libcore.telegram.Client;
import org.drinkless.td.libcore.telegram.TdApi;

class EmptyResultHandler implements Client.ResultHandler {
    final AuthController owner;

    EmptyResultHandler(final AuthController owner) {
        this.owner = owner;
    }

    @Override
    public void onResult(TdApi.TLObject object, int id) {

    }
}
