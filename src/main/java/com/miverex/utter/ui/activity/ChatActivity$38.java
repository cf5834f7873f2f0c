package com.miverex.utter.ui.activity;

import com.miverex.utter.bot.ActiveChatHolder;
import com.miverex.utter.icon.IconLoader;
import com.miverex.utter.icon.IconScope;
import com.miverex.utter.model.ChatEntry;
import com.miverex.utter.ui.drawable.IconDrawable;

import org.drinkless.td.libcore.telegram.TdApi;

class ChatActivity$38 implements Runnable {
    final ChatActivity activity;
    final TdApi.UpdateChatTitle update;
    final ChatEntry chatEntry;

    ChatActivity$38(ChatActivity activity, TdApi.UpdateChatTitle updateChatTitle, ChatEntry chatEntry) {
        this.activity = activity;
        this.update = updateChatTitle;
        this.chatEntry = chatEntry;
    }

    @Override
    public void run() {
        // Title and avatar updates are dropped once the chat is closed.
        if (ActiveChatHolder.isChatOpen()) {
            this.activity.titleView.setText(this.update.title);
            // Assumes a group chat. Any other chat type fails this cast with a ClassCastException.
            TdApi.GroupChat mGroupChat = ((TdApi.GroupChatInfo) this.chatEntry.chat.type).groupChat;
            // The avatar is keyed by the group id and loaded from its small photo, with the
            // entry's initials.
            IconDrawable yourFileDrawable = IconLoader.load(IconScope.TITLE, mGroupChat.id, this.chatEntry.initials, mGroupChat.photo.small);
            this.activity.avatarView.setImageDrawable(yourFileDrawable);
        }
    }
}
