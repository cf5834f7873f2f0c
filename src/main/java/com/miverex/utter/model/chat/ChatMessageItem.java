/*
 * The base for every sent-message row: its sender, an optional forward source, the dates and the
 * state, plus measurements kept per orientation slot.
 */
package com.miverex.utter.model.chat;

import android.graphics.Rect;

import com.miverex.utter.model.ChatIconStatus;
import com.miverex.utter.model.ChatListItem;
import com.miverex.utter.model.UserInfo;

/**
 * A message row: sender, date and state icon, with their positions for orientation slots 0 and 2
 * (filled by AbstractMsgView.layoutMessage).
 */
public class ChatMessageItem extends ChatListItem {
    public long chatId;
    public boolean isForwarded;
    public UserInfo sender, forwardSender;
    public String date, forwardDate;
    /**
     * Starts as NONE until the message's state is set.
     */
    public ChatIconStatus status = ChatIconStatus.NONE;
    /**
     * heights, dateX, forwardDateX, names and forwardNames each hold one entry per orientation
     * slot.
     */
    public final int[] heights = new int[3];
    public final float[] dateX = new float[3], forwardDateX = new float[3];
    public final CharSequence[] names = new CharSequence[3], forwardNames = new CharSequence[3];
    /**
     * Each slot gets its own Rect, so bounds measured for one orientation never overwrite
     * another's.
     */
    public final Rect[] notReadBounds = {new Rect(), new Rect(), new Rect()},
            notSentBounds = {new Rect(), new Rect(), new Rect()};
}
