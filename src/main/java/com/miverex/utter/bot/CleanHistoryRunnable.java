/*
 * Empties the open chat's message list and notifies the adapter, after resetting the history
 * offset to zero. In a bot chat, a single bot description row is kept or rebuilt, event 24 is
 * posted and the message count becomes 1. In other chats the count becomes 0 and every removed row
 * is reported.
 */
package com.miverex.utter.bot;

import android.text.SpannableString;
import android.util.Log;

import com.miverex.utter.model.ChatListItem;
import com.miverex.utter.model.MessageKind;
import com.miverex.utter.model.UpdateEvent;
import com.miverex.utter.model.UserInfo;
import com.miverex.utter.model.chat.BotDescriptionItem;

import org.drinkless.td.libcore.telegram.TdApi;

class CleanHistoryRunnable implements Runnable {
    final ActiveChatHolder owner;
    final int itemCount;

    CleanHistoryRunnable(ActiveChatHolder owner, int itemCount) {
        this.owner = owner;
        this.itemCount = itemCount;
    }

    @Override
    public void run() {
        owner.historyOffset.set(0);
        if (owner.chatEntry.isBot) {
            // With itemCount 0 the index below is -1, so get throws. The catch then logs it, and
            // the list is not cleared.
            try {
                // In a bot chat, the last row is expected
                // to hold the bot description. It is read before clearing so it can be kept.
                final ChatListItem chatListItem = owner.items.get(itemCount - 1);
                owner.items.clear();
                //informations about bot
                if (chatListItem instanceof BotDescriptionItem) {
                    owner.items.add(chatListItem);
                } else {
                    BotDescriptionItem botDescItem = new BotDescriptionItem();
                    botDescItem.kind = MessageKind.MSG_BOT_DESCRIPTION;
                    // The description comes from the user record for the current chat id. Without
                    // one, an empty description is used so the row is still shown.
                    UserInfo ui = AccountManager.getInstance().getUserInfo(ActiveChatHolder.getCurrentChatId());
                    if (ui != null && ui.user != null)
                        botDescItem.description = BotManager.getInstance().format((TdApi.BotInfoGeneral) ui.botInfo);
                    else
                        botDescItem.description = new SpannableString("");
                    botDescItem.visible = true;
                    owner.items.add(botDescItem);
                }

                // The list was rebuilt rather than shrunk by a known range, so a full data-set
                // change is reported.
                owner.adapter.notifyDataSetChanged();
                owner.notifyObservers(new UpdateEvent(24, null));
                owner.messagesCount = 1;
            } catch (Exception e) {
                Log.w(ActiveChatHolder.TAG, "cleanHistory", e);
            }
        } else {
            owner.messagesCount = 0;
            owner.items.clear();
            // All itemCount rows are reported as removed from index 0.
            owner.adapter.notifyItemRangeRemoved(0, itemCount);
        }
    }
}
