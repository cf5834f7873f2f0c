/*
 * Applies a message's bot reply markup to the manager's UI. Force-reply shows the reply view, none
 * removes the keyboard, and hide can clear a personal keyboard. Show-keyboard builds a grid of
 * text buttons as a TableLayout inside botKeyboardLayout, with one TableRow per markup row and one
 * shared KeyboardButtonClickListener. Afterwards setVisibilities picks which of three views shows,
 * based on where the popup sits and whether it is showing.
 */
package com.miverex.utter.bot;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.miverex.emojicon.EmojiconHandler;
import com.miverex.utter.App;
import com.miverex.utter.Dimens;
import com.miverex.utter.R;
import com.miverex.utter.util.Fonts;

import org.drinkless.td.libcore.telegram.TdApi;

class ReplyMarkupRunnable implements Runnable {
    final BotManager manager;
    final TdApi.Message message;

    ReplyMarkupRunnable(BotManager manager, TdApi.Message message) {
        this.manager = manager;
        this.message = message;
    }

    @Override
    public void run() {
        // dispatch on the constructor id of the message's reply markup
        switch (message.replyMarkup.getConstructor()) {
            case TdApi.ReplyMarkupForceReply.CONSTRUCTOR:
                // Only a personal force-reply changes the UI; otherwise this case does nothing.
                if (((TdApi.ReplyMarkupForceReply) message.replyMarkup).personal) {
                    manager.showForceReply();

                    manager.setVisibilities(GONE, GONE, VISIBLE);
                }
                break;
            case TdApi.ReplyMarkupNone.CONSTRUCTOR:
                manager.removeKeyboard();
                break;
            case TdApi.ReplyMarkupShowKeyboard.CONSTRUCTOR: {
                final TdApi.ReplyMarkupShowKeyboard replyMarkup = (TdApi.ReplyMarkupShowKeyboard) message.replyMarkup;

                final Context context = App.getContext();

                // The layout is built on first use and reused afterwards. removeAllViews drops the
                // previous keyboard's table so old buttons don't pile up under the new ones.
                if (manager.botKeyboardLayout == null) {
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

                    manager.botKeyboardLayout = new RelativeLayout(context);
                    manager.botKeyboardLayout.setBackgroundColor(0xFFF5F6F7);
                    manager.botKeyboardLayout.setLayoutParams(params);
                } else {
                    manager.botKeyboardLayout.removeAllViews();
                }

                TableLayout tableLayout = new TableLayout(context);
                tableLayout.setStretchAllColumns(true);
                tableLayout.setShrinkAllColumns(true);
                manager.botKeyboardLayout.addView(tableLayout);
                // addView gave the table RelativeLayout params, which are then set to fill the
                // layout.
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) tableLayout.getLayoutParams();
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                // One params object is shared by every row: full width, with weight 1 so the rows
                // share the height.
                TableLayout.LayoutParams tableParams = new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f);

                // One listener serves every button, and it sends the tapped view's text, so each
                // label is also the message that gets sent.
                final View.OnClickListener listener = new KeyboardButtonClickListener(this, replyMarkup);

                for (int i = 0; i < replyMarkup.rows.length; i++) {
                    // length is this row's column count and is used to find the last cell for the
                    // right edge margin.
                    int length = replyMarkup.rows[i].length;

                    TableRow tableRow = new TableRow(context);

                    for (int c = 0; c < replyMarkup.rows[i].length; c++) {
                        String desc = replyMarkup.rows[i][c];

                        SpannableStringBuilder builder = new SpannableStringBuilder(desc);
                        TextView textView = new TextView(context);
                        textView.setTextColor(0xFF36474F);
                        textView.setTextSize(16);
                        textView.setGravity(Gravity.CENTER);
                        textView.setTypeface(Fonts.typeface);
                        // Emoji spans are added to the builder before setText, so the label shows
                        // them at Dimens.emojiSize.
                        EmojiconHandler.addEmojis(context, builder, Dimens.emojiSize, 0, -1, false);
                        textView.setText(builder);

                        textView.setBackgroundResource(R.drawable.bot_button);

                        textView.setOnClickListener(listener);
                        // Width 0 with weight 1 splits the row evenly, so three buttons each get a
                        // third of the width.
                        TableRow.LayoutParams params = new TableRow.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f);
                        params.setMargins(Dimens.margin, Dimens.margin, Dimens.margin, Dimens.margin);
                        // Cells on the outer edges of the grid get edgeMargin instead of margin on
                        // that side, so a single button in a single row gets edgeMargin on all
                        // four sides.
                        if (i == 0) {
                            params.topMargin = Dimens.edgeMargin;
                        }
                        if (i == replyMarkup.rows.length - 1) {
                            params.bottomMargin = Dimens.edgeMargin;
                        }
                        if (c == 0) {
                            params.leftMargin = Dimens.edgeMargin;
                        }
                        if (c == length - 1) {
                            params.rightMargin = Dimens.edgeMargin;
                        }
                        tableRow.addView(textView, params);
                    }

                    tableLayout.addView(tableRow, tableParams);
                }

                if (manager.botKeyboardLayout != null) {
                    manager.botKeyboardLayout.invalidate();

                    // With no popup, visibility is left unchanged. A hidden popup below the input
                    // gets showForceReply before the third view is shown, while a hidden popup
                    // above makes the first view visible instead.
                    if (manager.keyboardPopup != null) {
                        if (!manager.keyboardAbove) {
                            if (manager.keyboardPopup.isShowing()) {
                                manager.setVisibilities(GONE, GONE, VISIBLE);
                            } else {
                                manager.showForceReply();

                                manager.setVisibilities(GONE, GONE, VISIBLE);
                            }
                        } else {
                            if (manager.keyboardPopup.isShowing()) {
                                manager.setVisibilities(GONE, GONE, VISIBLE);
                            } else {
                                manager.setVisibilities(VISIBLE, GONE, GONE);
                            }
                        }
                    }
                }
                break;
            }
            case TdApi.ReplyMarkupHideKeyboard.CONSTRUCTOR:
                // A personal hide also clears the personal keyboard, and every hide then shows the
                // second view.
                if (((TdApi.ReplyMarkupHideKeyboard) message.replyMarkup).personal) {
                    manager.clearPersonalKeyboard();
                }

                manager.setVisibilities(GONE, VISIBLE, GONE);
                break;
            // Other markup types are ignored.
            default:
                break;
        }
    }
}
