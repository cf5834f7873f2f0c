package com.miverex.utter.ui.activity;

class ChatActivity$41 implements Runnable {
    final ChatActivity activity;

    ChatActivity$41(ChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // listController may be null, and then the update is skipped.
        if (this.activity.listController != null) {
            this.activity.listController.update();
        }
    }
}
