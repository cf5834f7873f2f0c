package com.miverex.utter.model.chat;

/**
 * A voice message row.
 */
public class MessageItem extends ChatMessageItem {
    public String durationText;
    public final float[] xPositions = new float[3];
}
