/*
 * A service-message row whose constructor fixes kind to SYSTEM_MSG; it shows only its text.
 */
package com.miverex.utter.model.chat;

import com.miverex.utter.model.ChatListItem;
import com.miverex.utter.model.MessageKind;

public class SystemMsgItem extends ChatListItem {
    public CharSequence text;

    public SystemMsgItem() {
        kind = MessageKind.SYSTEM_MSG;
    }
}
