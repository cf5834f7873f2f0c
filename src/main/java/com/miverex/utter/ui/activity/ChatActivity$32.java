package com.miverex.utter.ui.activity;

import com.miverex.utter.util.FormatUtils;

/**
 * Pushes one recording tick to the UI: the elapsed-time text and the voice indicator radius.
 */
class ChatActivity$32 implements Runnable {
    final ChatActivity activity;
    final int progress;
    final int radius;

    ChatActivity$32(ChatActivity activity, int progress, int radius) {
        this.activity = activity;
        this.progress = progress;
        this.radius = radius;
    }

    @Override
    public void run() {
        this.activity.recordTimeText.setText(FormatUtils.formatProgress(this.progress));
        this.activity.inputPanel.setCurrVoiceRadius(this.radius);
    }
}
