/*
 * Tags each download so the finished file is routed the right way. DownloadManager also uses it,
 * together with the row and message, to recognise a repeated request.
 */
package com.miverex.utter.bot;

/**
 * What a download is for; it decides how the finished file reaches its view. The sticker types
 * carry the names of their StickerType counterparts. PHOTO, VIDEO, DOCUMENT and AUDIO are files of
 * messages in the open chat: args[0] is the message's TdApi.File, and its row is refreshed.
 * SHARED_PHOTO is a shared-media cell's photo: args are the File, the MediaView and its tag.
 */
public enum FileType {
    BOT_COMMAND_ICON, CHANGE_CHAT_TITLE_IMAGE, CHAT_ICON, CHAT_LIST_ICON, SHARED_AUDIO, SHARED_PHOTO, VOICE,
    CHAT_STICKER, USER_STICKER_THUMB, USER_STICKER_MICRO_THUMB, PHOTO, VIDEO, DOCUMENT, AUDIO
}
