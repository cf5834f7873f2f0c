/*
 * Adds the duration text and three x positions, one per orientation slot.
 */
package com.miverex.utter.model.chat;

/**
 * A voice message row.
 */
public class VoiceItem extends ChatMessageItem {
    public String durationText;
    public final float[] xPositions = new float[3];
}
