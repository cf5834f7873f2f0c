/*
 * Handles the GetChat reply that UpdateChatRunnable sends for a chat not yet in the index. A valid
 * chat is turned into an entry and inserted on top through AddChatRunnable. This thread waits for
 * the insert, then rebuilds the indexes and may show a notification. The latch is released last,
 * so the waiting UpdateChatRunnable, which holds the chatIndexes lock, resumes only after all of
 * this.
 */
package com.miverex.utter.bot;

import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.miverex.utter.App;
import com.miverex.utter.model.ChatEntry;
import com.miverex.utter.model.NotificationData;
import com.miverex.utter.util.ChatUtils;
import com.miverex.utter.util.Fonts;

import java.util.concurrent.CountDownLatch;

import org.drinkless.td.libcore.telegram.TdApi;

class GetChatCallback extends RequestCallback {
    final UpdateChatRunnable owner;
    /**
     * Counted down after any result, including errors and thrown exceptions, because the countdown
     * sits after the catch.
     */
    final CountDownLatch latch;

    GetChatCallback(UpdateChatRunnable owner, CountDownLatch latch) {
        this.owner = owner;
        this.latch = latch;
    }

    @Override
    public void onResult(TdApi.TLObject object, int id) {
        try {
            switch (object.getConstructor()) {
                case TdApi.Chat.CONSTRUCTOR: {
                    TdApi.Chat chat = (TdApi.Chat) object;
                    // Counted for every Chat reply, even one that is then skipped.
                    this.owner.owner.offset++;
                    // A group just left is not brought back by the message of its own leaving.
                    if (ChatItems.isValid(chat) && !(chat.type instanceof TdApi.GroupChatInfo && ((TdApi.GroupChatInfo) chat.type).groupChat.left)) {
                        ChatEntry newChat = ChatItems.createItem(chat, -1);
                        CountDownLatch uiLatch = new CountDownLatch(1);
                        Fonts.runOnUiThread(new AddChatRunnable(this, newChat, uiLatch));
                        // Waits until the row is really inserted, so rebuildIndexes reads the new
                        // list.
                        uiLatch.await();

                        owner.owner.rebuildIndexes();

                        // Shown only in the background for a chat that is not muted; the sender's
                        // first name is looked up by message.fromId.
                        if (!App.isInForeground() && !ChatUtils.isMuted(newChat)) {
                            NotificationData notificationData = new NotificationData(DataStore.getInstance().getUser(this.owner.message.fromId).user.firstName, newChat.title, this.owner.message.chatId, newChat.avatar);
                            NotificationHelper.getInstance().show(App.getContext(), notificationData);
                        }
                    }
                    break;
                }
            }

        } catch (Throwable th) {
            // Failures are logged and reported, then execution falls through to the countdown.
            Log.e(ChatListController.TAG, "upAndChangeChat, afterResult", th);
            Crashlytics.logException(th);
        }
        this.latch.countDown();
    }
}
