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
        SpannableString text = new SpannableString(((TdApi.MessageText) item.message.message).text);
        EmojiconHandler.addEmojis(context, text, Dimens.emojiSize, 0, -1, false);
        return text;
    }
}
