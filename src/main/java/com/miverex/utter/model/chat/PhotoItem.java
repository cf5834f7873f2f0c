/*
 * A photo-message row: ChatMessageItem plus one extra index field.
 */
package com.miverex.utter.model.chat;

public class PhotoItem extends ChatMessageItem {
    /**
     * Index of the shown size in the photo's sizes.
     */
    public int photoIndex;
}
