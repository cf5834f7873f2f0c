/*
 * Receives the reply to a full-user request made by LoadBotUsersRunnable. A UserFull result is
 * converted and added to the manager, and any other result adds nothing. The latch is counted down
 * in either case, so the waiting loop resumes even when the fetch yields no user.
 */
package com.miverex.utter.bot;

import java.util.concurrent.CountDownLatch;

import org.drinkless.td.libcore.telegram.TdApi;

import com.miverex.utter.model.UserInfo;

class UserFullCallback extends RequestCallback {

    final LoadBotUsersRunnable parent;
    final CountDownLatch latch;

    UserFullCallback(LoadBotUsersRunnable parent, CountDownLatch latch) {
        this.parent = parent;
        this.latch = latch;
    }

    @Override
    public void onResult(final TdApi.TLObject object, int id) {

        switch (object.getConstructor()) {
            case TdApi.UserFull.CONSTRUCTOR: {
                TdApi.UserFull full = (TdApi.UserFull) object;
                UserInfo info = AccountManager.getInstance().toUserInfo(full);

                parent.manager.addUser(info);
                break;
            }
            default:
                break;
        }

        latch.countDown();
    }

}
