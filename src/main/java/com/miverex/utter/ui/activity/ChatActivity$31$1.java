package com.miverex.utter.ui.activity;

import android.view.View;

import com.miverex.utter.bot.ActiveChatHolder;
import com.miverex.utter.bot.BotDescriptionFormatter;

class ChatActivity$31$1 implements View.OnClickListener {
    final ChatActivity$31 runnable;

    ChatActivity$31$1(ChatActivity$31 runnable) {
        this.runnable = runnable;
    }

    @Override
    public void onClick(View view) {
        // Tapping the start button brings back the input panel (0 is VISIBLE) and hides the button
        // itself (8 is GONE).
        this.runnable.activity.inputPanel.setVisibility(0);
        view.setVisibility(8);
        BotDescriptionFormatter formatter = BotDescriptionFormatter.getInstance();
        // Switched off again and tied to the chat that is current at tap time.
        formatter.setEnabled(false);
        formatter.setChatId(ActiveChatHolder.getCurrentChatId());
    }
}
