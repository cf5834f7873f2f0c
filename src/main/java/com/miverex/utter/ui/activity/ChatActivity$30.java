package com.miverex.utter.ui.activity;

import android.view.View;

class ChatActivity$30 implements View.OnClickListener {
    final ChatActivity activity;

    ChatActivity$30(ChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Replaces any typed draft with a lone slash; the cursor goes after it so typing continues
        // there.
        this.activity.messageInput.setText("/");
        this.activity.messageInput.setSelection(this.activity.messageInput.getText().length());
    }
}
