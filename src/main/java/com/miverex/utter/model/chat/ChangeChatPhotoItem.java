/*
 * A service row holding text and a photo; its constructor sets kind to SYSTEM_CHANGE_TITLE_MSG, so
 * it shares that view type.
 */
package com.miverex.utter.model.chat;

import com.miverex.utter.model.ChatListItem;
import com.miverex.utter.model.MessageKind;

import org.drinkless.td.libcore.telegram.TdApi;

public class ChangeChatPhotoItem extends ChatListItem {
    public CharSequence text;
    public TdApi.Photo photo;

    public ChangeChatPhotoItem() {
        kind = MessageKind.SYSTEM_CHANGE_TITLE_MSG;
    }
}
