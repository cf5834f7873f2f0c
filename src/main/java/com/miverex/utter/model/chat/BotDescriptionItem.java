/*
 * A chat row whose constructor fixes kind to MSG_BOT_DESCRIPTION; it carries the description text
 * and two display flags.
 */
package com.miverex.utter.model.chat;

import com.miverex.utter.model.ChatListItem;
import com.miverex.utter.model.MessageKind;

/**
 * The "what this bot can do" card; fullHeight when it is the only row.
 */
public class BotDescriptionItem extends ChatListItem {
    public CharSequence description;
    public boolean fullHeight, visible;

    public BotDescriptionItem() {
        kind = MessageKind.MSG_BOT_DESCRIPTION;
    }
}
