/*
 * Handles taps on the bot keyboard buttons built by ReplyMarkupRunnable. The tapped view's text is
 * sent as a message to the active chat, and a one-time keyboard is then hidden through the
 * parent's manager.
 */
package com.miverex.utter.bot;

import android.view.View;
import android.widget.TextView;

import org.drinkless.td.libcore.telegram.TdApi;

class KeyboardButtonClickListener implements View.OnClickListener {
    final ReplyMarkupRunnable parent;
    final TdApi.ReplyMarkupShowKeyboard keyboard;

    KeyboardButtonClickListener(ReplyMarkupRunnable parent, TdApi.ReplyMarkupShowKeyboard keyboard) {
        this.parent = parent;
        this.keyboard = keyboard;
    }

    @Override
    public void onClick(View v) {
        // The cast holds because ReplyMarkupRunnable attaches this listener only to TextViews.
        TextView textView = (TextView) v;
        final ActiveChatHolder holder = ActiveChatHolder.getInstance();

        final String text = textView.getText().toString();
        // The button's displayed text is sent to the active chat.
        holder.sendMessage(holder.buildMessage(text));

        if (keyboard.oneTime) {
            parent.manager.hideKeyboard();
        }
    }
}
