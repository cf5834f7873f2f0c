/*
 * Single-value enum naming the chat list as a date-display context.
 */
package com.miverex.utter.util;

/**
 * Where a date is shown, which decides its format.
 */
public enum ListType {
    CHAT_LIST
}
