/*
 * A video-message row with no fields beyond ChatMessageItem's.
 */
package com.miverex.utter.model.chat;

public class VideoItem extends ChatMessageItem {
}
