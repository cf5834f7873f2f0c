package com.miverex.utter.ui.activity;

import com.miverex.utter.bot.ActiveChatHolder;
import com.miverex.utter.icon.IconLoader;
import com.miverex.utter.icon.IconScope;
import com.miverex.utter.ui.drawable.IconDrawable;

import org.drinkless.td.libcore.telegram.TdApi;

class ChatActivity$40 implements Runnable {
    final ChatActivity activity;
    final TdApi.UpdateChatPhoto update;

    ChatActivity$40(ChatActivity activity, TdApi.UpdateChatPhoto updateChatPhoto) {
        this.activity = activity;
        this.update = updateChatPhoto;
    }

    @Override
    public void run() {
        if (ActiveChatHolder.isChatOpen()) {
            // Loaded by file path alone, with no chat id or icon size as in the title updates.
            // Skipped when the chat is closed.
            IconDrawable iR = IconLoader.load(IconScope.TITLE, this.update.photo.small.path);
            this.activity.avatarView.setImageDrawable(iR);
        }
    }
}
