/*
 * Acts on a button chosen in one message's options dialog. The row is found again by message id
 * when the button is pressed, so rows inserted or removed after the dialog opened don't point the
 * action at the wrong message. Nothing happens unless a chat is open, and any exception is logged
 * and sent to Crashlytics.
 */
package com.miverex.utter.bot;

import android.app.Dialog;
import android.content.DialogInterface;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.miverex.utter.model.ChatListItem;
import com.miverex.utter.model.chat.ChatMessageItem;

class DialogActionListener implements DialogInterface.OnClickListener {

    final ActiveChatHolder owner;
    final ChatMessageItem item;

    DialogActionListener(ActiveChatHolder owner, ChatMessageItem item) {
        this.owner = owner;
        this.item = item;
    }

    /**
     * Button 0 forwards the message to a chat picked next. Button 1 deletes it from the current chat.
     * Other buttons do nothing.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        final ActiveChatHolder holder = ActiveChatHolder.getInstance();
        try {
            if (ActiveChatHolder.isChatOpen()) {
                // The position comes from the singleton holder, while the row below is read from
                // owner's list.
                Integer index = holder.findPosition(item.message.id);

                // If findPosition returns null, unboxing for get throws, and the catch below
                // handles it.
                ChatListItem chatListItem = owner.items.get(index);
                if (chatListItem != null) {
                    if (which == 0) {
                        // The dialog's own context is used to start the forward flow.
                        holder.forward(chatListItem.message, ((Dialog) dialog).getContext());
                    }

                    if (which == 1) {
                        holder.deleteMessage(ActiveChatHolder.getCurrentChatId(), chatListItem.message.id);
                    }
                }
            }
        } catch (Exception e) {
            Log.e(ActiveChatHolder.TAG, "showDialog", e);
            Crashlytics.logException(e);
        }
    }
}
