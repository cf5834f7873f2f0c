/*
 * A date-divider row whose constructor sets kind to DATE_DIVIDER; dateText is its only content.
 */
package com.miverex.utter.model.chat;

import com.miverex.utter.model.ChatListItem;
import com.miverex.utter.model.MessageKind;

public class DateHeaderItem extends ChatListItem {
    public CharSequence dateText;

    public DateHeaderItem() {
        kind = MessageKind.DATE_DIVIDER;
    }
}
