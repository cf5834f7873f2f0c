/*
 * Applies a new message to the chat list while holding the chatIndexes lock. For an indexed chat
 * it updates the entry and moves or redraws its row through a posted runnable, then rebuilds the
 * indexes. For an unknown chat it sends GetChat and waits for GetChatCallback. The lock is held
 * through the UI waits and the server round trip, so page loads and other updates queue behind
 * this one.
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

class UpdateChatRunnable implements Runnable {
    final ChatListController owner;
    final long chatId;
    final TdApi.Message message;
    final boolean incoming;

    UpdateChatRunnable(ChatListController owner, long chatId, TdApi.Message message, boolean incoming) {
        this.owner = owner;
        this.chatId = chatId;
        this.message = message;
        this.incoming = incoming;
    }

    @Override
    public void run() {
        // Serializes with LoadChatsRunnable and other updates that read or rebuild the index.
        synchronized (owner.chatIndexes) {
            CountDownLatch latch = new CountDownLatch(1);

            // Until the first page has come (nothing indexed and the list not shown empty), the message is
            // dropped and nothing is fetched: that page brings its chat.
            if (owner.chatIndexes.size() > 0 || owner.adapter != null && owner.adapter.getItemCount() == 0) {
                try {
                    // Maps chat id to its current row.
                    Integer index = (Integer) owner.chatIndexes.get(this.chatId);
                    if (index != null) {
                        ChatEntry e = (ChatEntry) owner.chats.get(index);
                        e.chat.topMessage = this.message;

                        // Only incoming messages raise the unread count.
                        if (this.incoming) e.chat.unreadCount++;

                        owner.refreshEntry(e);

                        // E.g. index 3: row 3 moves to 0 and rows 0 to 2 shift down by one, so
                        // indexes are stale until the rebuild below.
                        if (index > 0) {
                            CountDownLatch uiLatch = new CountDownLatch(1);
                            Fonts.runOnUiThread(new MoveChatToTopRunnable(this, index, e, uiLatch));
                            uiLatch.await();
                        } else {
                            // The chat is already on top: only refresh the first row.
                            CountDownLatch uiLatch = new CountDownLatch(1);
                            Fonts.runOnUiThread(new NotifyTopChangedRunnable(this, uiLatch));
                            uiLatch.await();
                        }

                        // Notifies only of an incoming message, when the app is in the background
                        // and the chat is not muted.
                        if (this.incoming && !App.isInForeground() && !ChatUtils.isMuted(e)) {
                            NotificationData notificationData = new NotificationData(DataStore.getInstance().getUser(this.message.fromId).user.firstName, e.title, this.message.chatId, e.avatar);
                            NotificationHelper.getInstance().show(App.getContext(), notificationData);
                        }

                        // Rebuilt after either branch's UI wait, so indexes match the rows just
                        // reordered.
                        owner.rebuildIndexes();
                    } else {
                        TdApi.GetChat getChat = new TdApi.GetChat();
                        getChat.chatId = this.chatId;

                        owner.getClient().send(getChat, new GetChatCallback(this, latch));
                        // Blocks, still holding the lock, until GetChatCallback counts the latch
                        // down after handling the reply.
                        latch.await();
                    }
                } catch (Throwable th) {
                    // Leaving the synchronized block releases the lock even on failure.
                    Log.e(ChatListController.TAG, "upAndChangeChat", th);
                    Crashlytics.logException(th);
                }

            }
        }
    }
}
