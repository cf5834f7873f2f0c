package com.miverex.utter.bot;

import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.miverex.utter.model.ChatEntry;
import com.miverex.utter.util.Fonts;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.drinkless.td.libcore.telegram.TdApi;

/**
 * Merges one page of chats. Once the rows are appended, both indexes are rebuilt from them.
 */
class LoadChatsRunnable implements Runnable {
    final ChatListController owner;
    final TdApi.TLObject result;

    LoadChatsRunnable(ChatListController owner, TdApi.TLObject result) {
        this.owner = owner;
        this.result = result;
    }

    @Override
    public void run() {
        DataStore.getInstance().prepare();
        try {
            synchronized (owner.chatIndexes) {
                int oldOffset = owner.offset;
                TdApi.Chats chats = (TdApi.Chats) this.result;

                // An empty page stops further loading. offset grows by the full page length,
                // skipped chats included.
                owner.canLoadMore = chats.chats.length != 0;
                owner.offset += chats.chats.length;

                // Создаём базовую модель для чатов.
                int chatIndex = 0;
                List<ChatEntry> chatEntries = new ArrayList<>(50);
                for (int i = 0; i < chats.chats.length; i++) {
                    TdApi.Chat chat = chats.chats[i];

                    // Invalid chats and ids already indexed are skipped and take no position.
                    if (ChatItems.isValid(chat) && owner.chatIndexes.indexOfKey(chat.id) < 0) {
                        // если уже пришло обновление состояния прочтения диалога раньше, пока грузился диалог, применим его
                        TdApi.UpdateChatReadOutbox upOut = (TdApi.UpdateChatReadOutbox) owner.pendingOutboxUpdates.get(chat.id);
                        TdApi.UpdateChatReadInbox upIn = (TdApi.UpdateChatReadInbox) owner.pendingInboxUpdates.get(chat.id);
                        // Read updates that arrived during loading are applied and removed, so
                        // each is used once.
                        if (upOut != null) {
                            owner.pendingOutboxUpdates.remove(chat.id);
                            chat.lastReadOutboxMessageId = upOut.lastReadOutboxMessageId;
                        }
                        if (upIn != null) {
                            owner.pendingInboxUpdates.remove(chat.id);
                            chat.lastReadInboxMessageId = upIn.lastReadInboxMessageId;
                            chat.unreadCount = upIn.unreadCount;
                        }

                        chatEntries.add(ChatItems.createItem(chat, -1));
                        // E.g. oldOffset 50: the third accepted chat is indexed at 52 until the
                        // rebuild below gives each its row.
                        owner.chatIndexes.put(chat.id, oldOffset + chatIndex);
                        chatIndex++;
                    }
                }

                // The lock stays held until the UI thread has appended the entries, so other lock
                // holders never see indexes without their rows.
                CountDownLatch latch = new CountDownLatch(1);
                Fonts.runOnUiThread(new AddChatsRunnable(this, chatEntries, latch));
                latch.await();
                // Skipped chats take no row, so indexes come from the rows themselves.
                owner.rebuildIndexes();
            }
        } catch (Throwable th) {
            // Failures are logged and reported; offset and canLoadMore may already have changed.
            Log.e(ChatListController.TAG, "afterResult", th);
            Crashlytics.logException(th);
        }
    }
}
