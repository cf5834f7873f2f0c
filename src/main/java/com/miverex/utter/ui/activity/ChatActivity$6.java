package com.miverex.utter.ui.activity;

import android.view.KeyEvent;
import android.view.View;

import com.miverex.emojicon.OnBackspaceClickListener;

class ChatActivity$6 implements OnBackspaceClickListener {
    final ChatActivity activity;

    ChatActivity$6(ChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onBackspaceClicked(View view) {
        // simulates a DEL key press in the message input
        KeyEvent event = new KeyEvent(0, 0, 0, 67, 0, 0, 0, 0, 6);
        this.activity.messageInput.dispatchKeyEvent(event);
    }
}
