/*
 * The base of every chat-screen row, holding the message and its MessageKind.
 */
package com.miverex.utter.model;

import org.drinkless.td.libcore.telegram.TdApi;

/**
 * A row of the chat screen; kind selects its holder.
 */
public class ChatListItem {
    public TdApi.Message message;
    public MessageKind kind;
}
