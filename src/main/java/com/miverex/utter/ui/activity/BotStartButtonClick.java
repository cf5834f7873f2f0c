/*
 * Click handler for the start button that BotStartButton adds: it shows the input panel again,
 * hides the tapped button and points BotManager at the chat active at tap time.
 */
package com.miverex.utter.ui.activity;

import android.view.View;

import com.miverex.utter.bot.ActiveChatHolder;
import com.miverex.utter.bot.BotManager;

class BotStartButtonClick implements View.OnClickListener {
    /**
     * Held only to reach its activity.
     */
    final BotStartButton runnable;

    BotStartButtonClick(BotStartButton runnable) {
        this.runnable = runnable;
    }

    @Override
    public void onClick(View view) {
        // Tapping the start button brings back the input panel and hides the button itself.
        this.runnable.activity.inputPanel.setVisibility(View.VISIBLE);
        view.setVisibility(View.GONE);
        BotManager botManager = BotManager.getInstance();
        // Switched off again and tied to the chat that is current at tap time.
        botManager.setEnabled(false);
        botManager.setChatId(ActiveChatHolder.getCurrentChatId());
    }
}
