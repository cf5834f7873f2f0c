package com.miverex.utter.ui.activity;

import com.miverex.utter.bot.ActiveChatHolder;
import com.miverex.utter.icon.IconLoader;
import com.miverex.utter.icon.IconScope;
import com.miverex.utter.model.ChatEntry;
import com.miverex.utter.model.UserInfo;
import com.miverex.utter.ui.drawable.IconDrawable;

class ChatActivity$39 implements Runnable {
    final ChatActivity activity;
    final UserInfo userInfo;
    final ChatEntry chatEntry;

    ChatActivity$39(ChatActivity activity, UserInfo userInfo, ChatEntry chatEntry) {
        this.activity = activity;
        this.userInfo = userInfo;
        this.chatEntry = chatEntry;
    }

    @Override
    public void run() {
        // Title and avatar updates are dropped once the chat is closed.
        if (ActiveChatHolder.isChatOpen()) {
            this.activity.titleView.setText(this.userInfo.fullName);
            // The avatar is keyed by the user id and loaded from the small profile photo, with the
            // entry's initials.
            IconDrawable yourFileDrawable = IconLoader.load(IconScope.TITLE, this.userInfo.user.id, this.chatEntry.initials, this.userInfo.user.profilePhoto.small);
            this.activity.avatarView.setImageDrawable(yourFileDrawable);
        }
    }
}
