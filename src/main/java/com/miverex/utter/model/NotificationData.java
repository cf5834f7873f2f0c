/*
 * An immutable bundle of what one new-message notification needs: the sender's first name, the
 * chat title, the chat id and the avatar bitmap, all set once in the constructor.
 */
package com.miverex.utter.model;

import android.graphics.Bitmap;

/**
 * What a new-message notification shows.
 */
public class NotificationData {
    public final String senderFirstName;
    public final CharSequence chatTitle;
    public final long chatId;
    public final Bitmap avatar;

    public NotificationData(String senderFirstName, CharSequence chatTitle, long chatId, Bitmap avatar) {
        this.senderFirstName = senderFirstName;
        this.chatTitle = chatTitle;
        this.chatId = chatId;
        this.avatar = avatar;
    }
}
