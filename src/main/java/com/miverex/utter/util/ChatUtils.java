/*
 * Turns TdApi chats, users and group info into what the chat list and chat screens show. That
 * covers preview text with a sender prefix, online and member counts, mute, unread and
 * read-receipt states, last-seen strings, durations, and a file path for a picked image. The group
 * methods return untyped pairs of a count and a UserInfo list, each UserInfo coming from
 * AccountManager. Read state relies on LOCAL_ID_START to tell a message still being sent from one
 * the server has numbered.
 */
package com.miverex.utter.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.format.DateUtils;

import com.miverex.utter.App;
import com.miverex.utter.R;
import com.miverex.utter.bot.AccountManager;
import com.miverex.utter.model.ChatEntry;
import com.miverex.utter.model.ChatIconStatus;
import com.miverex.utter.model.UserInfo;

import org.drinkless.td.libcore.telegram.TdApi;

import java.util.ArrayList;
import java.util.List;

/**
 * Texts and states of chats and users as the chat list and chat screens show them.
 */
public final class ChatUtils {
    /**
     * Ids above this are given to a sent message until the server's id replaces it.
     */
    private static final int LOCAL_ID_START = 1000000000;

    public static Spannable toSpannable(String text) {
        return new SpannableString(text);
    }

    /**
     * from is the sender prefix from getUserName, or "" for none.
     */
    public static Spannable withSender(String from, String text) {
        return toSpannable(from + text);
    }

    /**
     * The sender prefix of a group preview, e.g. "Anna: ".
     */
    public static String getUserName(TdApi.User user) {
        return user.firstName + ": ";
    }

    /**
     * {Integer online count, List<UserInfo> participants}.
     */
    public static Object[] parseGroupChatFull(TdApi.GroupChatFull full) {
        // The count is taken over the same list that is returned, so it is never above that list's
        // size.
        List<UserInfo> participants = participants(full, false);
        int online = 0;
        for (UserInfo info : participants) {
            if (info.user.status instanceof TdApi.UserStatusOnline) {
                online++;
            }
        }
        return new Object[]{online, participants};
    }

    /**
     * {Integer member count, List<UserInfo> members}.
     */
    public static Object[] parseGroupFull(TdApi.GroupChatFull full) {
        return new Object[]{full.participants.length, participants(full, false)};
    }

    /**
     * {Integer member count, List<UserInfo> bots among the members}.
     */
    public static Object[] extractBots(TdApi.GroupChatFull full) {
        // The count covers every member, so it can exceed the bot list, e.g. 12 members with 2
        // bots give {12, [2 bots]}.
        return new Object[]{full.participants.length, participants(full, true)};
    }

    private static List<UserInfo> participants(TdApi.GroupChatFull full, boolean botsOnly) {
        // Sized to every member, which is exact unless botsOnly filters some out.
        List<UserInfo> list = new ArrayList<>(full.participants.length);
        for (TdApi.ChatParticipant p : full.participants) {
            if (!botsOnly || p.user.type instanceof TdApi.UserTypeBot) {
                list.add(AccountManager.getInstance().getUserInfo(p.user));
            }
        }
        return list;
    }

    public static boolean isMuted(ChatEntry entry) {
        // A muteFor of zero or below counts as not muted.
        return entry.chat.notificationSettings.muteFor > 0;
    }

    /**
     * State of the chat's top message when it is the user's own: not yet sent, or sent and not yet
     * read by the other side; NONE otherwise.
     */
    public static ChatIconStatus getReadState(TdApi.Chat chat, int topMessageId) {
        if (chat.topMessage == null || chat.topMessage.fromId != AccountManager.getInstance().getCurrentUserId()) {
            return ChatIconStatus.NONE;
        }
        // The test is strictly greater, so an id of exactly LOCAL_ID_START is treated as a server
        // id.
        if (topMessageId > LOCAL_ID_START) {
            return ChatIconStatus.NOT_SEND;
        }
        // The id is compared with the last outgoing id the other side read: with
        // lastReadOutboxMessageId 500, a top id of 501 gives ACCEPT_NOT_RED and 500 gives NONE.
        return topMessageId > chat.lastReadOutboxMessageId ? ChatIconStatus.ACCEPT_NOT_RED : ChatIconStatus.NONE;
    }

    public static ChatIconStatus getReadState(TdApi.Chat chat) {
        // Uses the chat's own top message id; the two-argument form lets a caller run the same
        // check with another id.
        return getReadState(chat, chat.topMessage.id);
    }

    public static ChatIconStatus getUnreadCounter(TdApi.Chat chat) {
        return chat.unreadCount > 0 ? ChatIconStatus.NEW_MSG : ChatIconStatus.NONE;
    }

    public static String formatStatus(TdApi.UserStatus status) {
        if (status instanceof TdApi.UserStatusOnline) {
            return Fonts.getString(R.string.online);
        }
        if (status instanceof TdApi.UserStatusOffline) {
            // wasOnline is in seconds. The relative span reads like "5 minutes ago" and is placed
            // into the last_seen string.
            CharSequence when = DateUtils.getRelativeTimeSpanString(((TdApi.UserStatusOffline) status).wasOnline * 1000L);
            return App.getContext().getString(R.string.last_seen, when);
        }
        // Any other status falls back to last seen recently, including null, since instanceof is
        // false for null.
        return Fonts.getString(R.string.last_seen_recently);
    }

    public static String formatDuration(int seconds) {
        return FormatUtils.formatProgress(seconds);
    }

    /**
     * Local file path of a picked image (a file URI or a media store entry); null if unknown.
     */
    public static String getPath(Uri uri, Context context) {
        if (uri == null) {
            return null;
        }
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        // Other schemes are looked up in the media store's DATA column, and the first row's value
        // is returned.
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            // An empty cursor gives null, and the cursor is closed on every path, exceptions
            // included.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }
}
