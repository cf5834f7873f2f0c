/*
 * Request callback that keeps a reference to its AccountManager and drops every result passed to
 * onResult without acting on it.
 */
package com.miverex.utter.bot;

import org.drinkless.td.libcore.telegram.TdApi;

class ClientResultHandler extends RequestCallback {
    ClientResultHandler(AccountManager accountManager) {
        owner = accountManager;
    }

    final AccountManager owner;

    @Override
    public void onResult(TdApi.TLObject object, int accountId) {
        // results of this request are ignored
    }
}
