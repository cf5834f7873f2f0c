package com.miverex.utter.model.chat;

/**
 * An audio (music) message row.
 */
public class AudioItem extends ChatMessageItem {
}
