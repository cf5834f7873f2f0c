package com.miverex.utter.ui.activity;

import android.widget.PopupWindow;

import com.miverex.utter.R;
import com.miverex.utter.bot.RecentStickers;

class ChatActivity$7 implements PopupWindow.OnDismissListener {
    final ChatActivity activity;

    ChatActivity$7(ChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss() {
        // On dismissal, restores the smiley icon and saves the recent stickers.
        this.activity.setButtonIcon(this.activity.emojiButton, R.mipmap.ic_smiles);
        RecentStickers.getInstance().save();
    }
}
