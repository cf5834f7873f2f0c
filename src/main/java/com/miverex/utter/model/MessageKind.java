/*
 * Lists the kinds of chat row and maps each one to an adapter view type, and back, by its ordinal.
 */
package com.miverex.utter.model;

/**
 * Kind of a chat-screen row; its ordinal is the adapter's view type.
 */
public enum MessageKind {
    /**
     * Declaration order matters: ordinals are the view types, and isRegularMessage relies on
     * MSG_TEXT through MSG_CONTACT_FORWARD being contiguous.
     */
    SYSTEM_MSG, SYSTEM_CHANGE_TITLE_MSG, DATE_DIVIDER, NEW_MSG_DIVIDER,
    MSG_TEXT, MSG_VOICE, MSG_AUDIO, MSG_DOCUMENT, MSG_GEO, MSG_STICKER, MSG_PHOTO, MSG_VIDEO, MSG_CONTACT,
    MSG_FORWARD_TEXT, MSG_FORWARD_VOICE, MSG_FORWARD_AUDIO, MSG_FORWARD_DOCUMENT, MSG_FORWARD_GEO,
    MSG_FORWARD_STICKER, MSG_FORWARD_PHOTO, MSG_FORWARD_VIDEO, MSG_CONTACT_FORWARD,
    MSG_BOT_DESCRIPTION;

    /**
     * values() copies the array on every call, so it is cached once here.
     */
    private static final MessageKind[] kinds = values();

    public int getType() {
        return ordinal();
    }

    public static MessageKind fromValue(int viewType) {
        // A view type outside 0..22 throws ArrayIndexOutOfBoundsException.
        return kinds[viewType];
    }

    /**
     * A message sent by someone (plain or forwarded), as opposed to service rows and dividers.
     */
    public static boolean isRegularMessage(MessageKind kind) {
        // For example, MSG_VOICE (5) lies inside 4..21, while DATE_DIVIDER (2) and
        // MSG_BOT_DESCRIPTION (22) do not.
        return kind != null && kind.ordinal() >= MSG_TEXT.ordinal() && kind.ordinal() <= MSG_CONTACT_FORWARD.ordinal();
    }
}
