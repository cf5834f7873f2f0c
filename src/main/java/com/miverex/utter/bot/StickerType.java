/*
 * Carried by each StickerRequest along with its path and target view.
 */
package com.miverex.utter.bot;

/**
 * Size class of a decoded sticker bitmap; name() is the suffix of its cache key.
 */
public enum StickerType {
    CHAT_STICKER, USER_STICKER_THUMB, USER_STICKER_MICRO_THUMB
}
