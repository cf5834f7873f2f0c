package com.miverex.utter.ui.activity;

import android.view.View;

class ChatActivity$42 implements View.OnClickListener {
    final ChatActivity activity;

    ChatActivity$42(ChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // The click behaves exactly like the system back button.
        this.activity.onBackPressed();
    }
}
