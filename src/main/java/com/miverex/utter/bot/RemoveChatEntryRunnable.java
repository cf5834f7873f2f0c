/*
 * Drops a chat from the chat list and then renumbers the remaining entries. Nothing happens when
 * no entry has that chat id.
 */
package com.miverex.utter.bot;

import com.miverex.utter.model.ChatEntry;
import com.miverex.utter.util.Fonts;

import java.util.concurrent.CountDownLatch;

/**
 * Removes a chat's row. Removal runs on the UI thread, and the latch holds this pool thread, with
 * the chatIndexes lock, until it finishes, so rebuildIndexes sees the shortened list.
 */
class RemoveChatEntryRunnable implements Runnable {
    final ChatListController controller;
    final Long chatId;

    RemoveChatEntryRunnable(final ChatListController c, final Long chatId) {
        controller = c;
        this.chatId = chatId;
    }

    @Override
    public void run() {
        // The lock stays held while waiting for the UI thread. The UI thread's removal therefore
        // must not take chatIndexes, or both threads would wait forever.
        synchronized (controller.chatIndexes) {
            ChatEntry entry = controller.findEntryByChatId(chatId);

            if (entry != null) {
                final CountDownLatch latch = new CountDownLatch(1);

                // RemoveChatRunnable gets the latch and releases this thread once the row is gone.
                Fonts.runOnUiThread(new RemoveChatRunnable(this, entry, latch));
                try {
                    latch.await();
                } catch (InterruptedException e) {
                }

                // Renumbering happens only after the removal, so the positions match the shortened
                // list.
                controller.rebuildIndexes();
            }
        }
    }
}
