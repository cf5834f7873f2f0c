/*
 * A divider row whose constructor fixes kind to NEW_MSG_DIVIDER; text holds what the divider
 * shows.
 */
package com.miverex.utter.model.chat;

import com.miverex.utter.model.ChatListItem;
import com.miverex.utter.model.MessageKind;

/**
 * The divider above the first new message.
 */
public class MsgDividerItem extends ChatListItem {
    public CharSequence text;

    public MsgDividerItem() {
        kind = MessageKind.NEW_MSG_DIVIDER;
    }
}
