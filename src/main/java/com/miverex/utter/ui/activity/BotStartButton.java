/*
 * Runs on the UI thread, posted from ChatActivity.update when ActiveChatHolder sends event 24, and
 * works directly on the activity's package-private views and popups. The start layout it adds gets
 * a BotStartButtonClick that holds this runnable, reaches the activity through its field and
 * undoes the panel swap on tap.
 */
package com.miverex.utter.ui.activity;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.miverex.utter.R;
import com.miverex.utter.bot.BotManager;
import com.miverex.utter.util.AndroidUtil;

/**
 * Swaps the input panel for a full-width start button and closes every open popup and the
 * keyboard. Any error is logged and reported, not rethrown.
 */
class BotStartButton implements Runnable {
    /**
     * The screen whose views are changed; BotStartButtonClick reads it through this field.
     */
    final ChatActivity activity;

    BotStartButton(ChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            // replaces the input panel with a "start" button below the edit line
            RelativeLayout l = new RelativeLayout(this.activity);
            l.setOnClickListener(new BotStartButtonClick(this));
            l.setBackgroundResource(R.drawable.item_click_white_no_transparent);
            // The height is 48 dp converted to pixels.
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AndroidUtil.dpToPx(48.0f));
            lp.addRule(RelativeLayout.BELOW, R.id.a_chat_editmsg_line);
            l.setLayoutParams(lp);
            // The panel is hidden, not removed, so BotStartButtonClick can show it again.
            this.activity.inputPanel.setVisibility(View.GONE);
            this.activity.bottomLayout.addView(l);
            TextView tv = new TextView(this.activity);
            tv.setText(AndroidUtil.getString(R.string.start_big));
            tv.setTypeface(AndroidUtil.typeface);
            tv.setTextSize(17.0f);
            tv.setTextColor(0xff569ace);
            l.addView(tv);
            // addView gave the TextView default RelativeLayout params, so this cast holds.
            lp = (RelativeLayout.LayoutParams) tv.getLayoutParams();
            lp.addRule(RelativeLayout.CENTER_VERTICAL);
            lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
            // Enabled here and disabled again when the start button is tapped.
            BotManager.getInstance().setEnabled(true);
            // Each of these checks reads as: the popup exists and is showing. A null popup is
            // skipped.
            if (!(this.activity.attachPopup == null || !this.activity.attachPopup.isShowing())) {
                this.activity.hideAttachPopup();
            }
            if (!(this.activity.commandsPopup == null || !this.activity.commandsPopup.isShowing())) {
                this.activity.hideCommandsPopup();
            }
            // The keyboard is hidden only while the emoji popup reports it open.
            if (!(this.activity.getPopupEmoji() == null || !this.activity.getPopupEmoji().isKeyboardOpen())) {
                ((InputMethodManager) this.activity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(this.activity.messageInput.getWindowToken(), 0);
            }
            // Each popup dismissed here also resets the content padding to zero.
            if (!(this.activity.getPopupEmoji() == null || !this.activity.getPopupEmoji().isShowing())) {
                this.activity.getPopupEmoji().dismiss();
                this.activity.contentLayout.setPadding(0, 0, 0, 0);
            }
            if (this.activity.botKeyboardPopup != null && this.activity.botKeyboardPopup.isShowing()) {
                // Shows the open-keyboard button and hides the attach and close buttons before the
                // dismissal, matching a closed bot keyboard.
                this.activity.setBottomVisibility(View.VISIBLE, View.GONE, View.GONE);
                this.activity.botKeyboardPopup.dismiss();
                this.activity.contentLayout.setPadding(0, 0, 0, 0);
            }
        } catch (Throwable e) {
            // The tag names this step processFirstBotOpening in both the log and the crash report.
            Log.e(ChatActivity.TAG, "processFirstBotOpening", e);
            Crashlytics.logException(e);
        }
    }
}
