package com.miverex.utter.bot;

/**
 * What a download is for; it decides how the finished file reaches its view. The sticker types
 * carry the names of their StickerType counterparts. PHOTO, VIDEO, DOCUMENT and AUDIO are files of
 * messages in the open chat: args[0] is the message's TdApi.File, and its row is refreshed.
 */
public enum FileType {
    BOT_COMMAND_ICON, CHANGE_CHAT_TITLE_IMAGE, CHAT_ICON, CHAT_LIST_ICON, SHARED_AUDIO, VOICE,
    CHAT_STICKER, USER_STICKER_THUMB, USER_STICKER_MICRO_THUMB, PHOTO, VIDEO, DOCUMENT, AUDIO
}
