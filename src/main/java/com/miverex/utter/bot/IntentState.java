/*
 * Shared record of why the chat picker was opened and with which bot or user. It also loads a
 * picked group's full info and turns the reply into its participant list.
 */
package com.miverex.utter.bot;

import com.miverex.utter.model.ChatEntry;
import com.miverex.utter.model.UserInfo;
import com.miverex.utter.ui.activity.IntermediateActivity;
import com.miverex.utter.util.ChatUtils;

import org.drinkless.td.libcore.telegram.TdApi;

import java.util.List;

/**
 * What the chat picker was opened for, and with what: the bot to add or the user to share.
 */
public class IntentState {
    private static final IntentState instance = new IntentState();
    public IntermediateActivity.Action action;
    /**
     * Null until a bot is chosen; contactUserId works the same way for a shared user.
     */
    public Integer botId;
    public Integer contactUserId;

    public static IntentState getInstance() {
        return instance;
    }

    /**
     * The reply arrives at callback, which can pass it to parseGroupFull.
     */
    public void loadGroupFull(int chatId, RequestCallback callback) {
        ChatListController.getInstance().loadGroupChatFull(chatId, callback);
    }

    /**
     * Keeps a GroupChatFull reply on the picked chat and returns its participants; null for any
     * other reply.
     */
    @SuppressWarnings("unchecked")
    public List<UserInfo> parseGroupFull(TdApi.TLObject result, int id, ChatEntry entry) {
        // Error replies and any other object type give null, and the entry is left unchanged.
        if (result.getConstructor() != TdApi.GroupChatFull.CONSTRUCTOR) return null;
        entry.groupFull = (TdApi.GroupChatFull) result;
        return (List<UserInfo>) ChatUtils.parseGroupChatFull(entry.groupFull)[1];
    }
}
