/*
 * Supplies the text of a plain text message to the text base. The text comes from a web page
 * message when one is bound, otherwise from a text message. It is wrapped in a SpannableString so
 * that EmojiconHandler can add emoji spans sized Dimens.emojiSize.
 */
package com.miverex.utter.ui.view.chat;

import android.content.Context;
import android.text.SpannableString;

import com.miverex.emojicon.EmojiconHandler;
import com.miverex.utter.Dimens;
import com.miverex.utter.model.chat.TextItem;

import org.drinkless.td.libcore.telegram.TdApi;

/**
 * Text message, emoji shown as images.
 */
public class TextMsgView extends AbstractTextMsgView<TextItem> {

    public TextMsgView(Context context) {
        super(context);
    }

    @Override
    protected CharSequence getText(TextItem item, Context context) {
        TdApi.MessageContent m = item.message.message;
        // A text with a link comes as a web page message.
        SpannableString text = new SpannableString(m instanceof TdApi.MessageWebPage ? ((TdApi.MessageWebPage) m).text : ((TdApi.MessageText) m).text);
        EmojiconHandler.addEmojis(context, text, Dimens.emojiSize, 0, -1, false);
        return text;
    }
}
