/*
 * Five icon states shared by message rows and chat-list rows; ChatEntry and ChatMessageItem
 * default to NONE.
 */
package com.miverex.utter.model;

/**
 * The state icon of a message or chat row: a sent message not yet read (ACCEPT_NOT_RED), one not
 * yet sent (NOT_SEND); for a chat row's counter, unread messages (NEW_MSG) or a failed send (ERROR).
 */
public enum ChatIconStatus {
    NONE, ACCEPT_NOT_RED, NOT_SEND, NEW_MSG, ERROR
}
