/*
 * A mutable holder for one chat-list row: the chat, plus the title, avatar, status text and state
 * icons shown for it, with positions kept in its own ChatItemLayout.
 */
package com.miverex.utter.model;

import android.graphics.Bitmap;

import org.drinkless.td.libcore.telegram.TdApi;

/**
 * A chat-list row: the chat and what its row shows.
 */
public class ChatEntry {
    public TdApi.Chat chat;
    public CharSequence title;
    public String initials;
    public boolean isGroup, isBot, pinned;
    public String userStatus;
    public int position;
    public TdApi.GroupChatFull groupFull;
    public int onlineCount, memberCount;
    public Bitmap avatar;
    public String date;
    public CharSequence message;
    /**
     * Both icons start as NONE until a state is set.
     */
    public ChatIconStatus sendState = ChatIconStatus.NONE, messageState = ChatIconStatus.NONE;
    public final ChatItemLayout layout = new ChatItemLayout();
}
