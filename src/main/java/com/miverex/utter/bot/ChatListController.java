/*
 * Holds the chat list screen's data in one lazily created singleton: a synchronized list of
 * ChatEntry rows plus two maps from chat id, and from private-chat user id, to row position. bind
 * wires the recycler view, adapter and touch listeners, then asks for the first page once.
 * reloadChats sends GetChats to TDLib with the singleton as callback, and onResult hands each
 * Chats reply to LoadChatsRunnable on the update pool. The update methods take the chatIndexes
 * lock, find the row through a map, patch the cached TdApi objects, lay the row out again and post
 * a UI-thread refresh. Read-state updates for chats not yet in the list are parked in the pending
 * maps. bind must run before reloadChats, which calls the adapter.
 */
package com.miverex.utter.bot;

import android.app.Activity;
import android.content.Context;
import android.support.v4.util.LongSparseArray;
import android.support.v7.widget.LinearLayoutManager;
import android.text.SpannableString;
import android.util.SparseIntArray;

import com.miverex.utter.R;
import com.miverex.utter.model.ChatEntry;
import com.miverex.utter.model.UserInfo;
import com.miverex.utter.util.ChatUtils;
import com.miverex.utter.util.Fonts;
import com.miverex.utter.util.StringUtils;
import com.miverex.utter.service.ThreadPools;
import com.miverex.utter.ui.adapter.ChatListAdapter;
import com.miverex.utter.ui.component.MenuDrawerLayout;
import com.miverex.utter.ui.view.DialogView;
import com.miverex.utter.ui.view.SimpleRecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.drinkless.td.libcore.telegram.Client;
import org.drinkless.td.libcore.telegram.TdApi;

public class ChatListController extends RequestCallback {
    /**
     * Volatile so the double-checked locking in getInstance never hands out a half-built
     * controller. clearAll sets it back to null, so the next getInstance builds a fresh
     * controller.
     */
    private static volatile ChatListController instance;
    final static String TAG = ChatListController.class.getSimpleName();
    /**
     * Maps a user id to a row index in chats. rebuildIndexes enters only private chats, so group
     * rows cannot be found by user id.
     */
    private final SparseIntArray userIndexes = new SparseIntArray();
    /**
     * Maps a chat id to a boxed Integer row index. Its monitor is also the lock taken by
     * mapUserIndex and by each update method. The positions only stay correct while chats keeps
     * its order, and rebuildIndexes recomputes them.
     */
    final LongSparseArray chatIndexes = new LongSparseArray();
    /**
     * Each call on the list is synchronized. The same list object is given to the adapter in bind,
     * so changes show on screen once the adapter is notified.
     */
    final List chats = Collections.synchronizedList(new ArrayList<>());
    ChatListAdapter adapter;
    LinearLayoutManager layoutManager;
    int firstVisiblePosition;
    /**
     * Only the first bind of a controller requests a page; later binds reuse the rows already
     * held.
     */
    private volatile boolean firstLoad = true;
    volatile boolean canLoadMore = true;
    volatile int offset = 0;
    private int limit = 10;
    /**
     * When true, reloadChats ignores limit and sizes the page from the screen height.
     */
    private boolean limited = true;
    /**
     * Keyed by chat id. Each entry holds the latest read update that arrived for a chat not yet in
     * the list, and a later update for the same chat replaces it.
     */
    LongSparseArray pendingOutboxUpdates = new LongSparseArray();
    LongSparseArray pendingInboxUpdates = new LongSparseArray();

    public static ChatListController getInstance() {
        if (instance == null) {
            synchronized (ChatListController.class) {
                if (instance == null) {
                    instance = new ChatListController();
                }
            }
        }
        return instance;
    }

    /**
     * The context must be the Activity that holds the chat list recycler view, since it is cast
     * and searched. One MenuTouchListener serves both the list and its items, so touches on either
     * reach the menu drawer.
     */
    public void bind(Context context, MenuDrawerLayout menuLayout) {
        SimpleRecyclerView recyclerView = (SimpleRecyclerView) (((Activity) context)).findViewById(R.id.a_chat_list_recycler_view);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new ChatListAdapter(chats, context);
        menuLayout.setDrawerListener(new DrawerCloseTouchListener(this, recyclerView));
        final MenuTouchListener touchListener = new MenuTouchListener(this, menuLayout);

        recyclerView.setOnTouchListener(touchListener);
        adapter.setOnItemTouchListener(touchListener);

        recyclerView.addOnScrollListener(new ChatListScrollListener(this));
        recyclerView.setAdapter(adapter);
        if (firstLoad) {
            firstLoad = false;
            // With limited set to true, the stored limit of 10 is not used; reloadChats sizes the
            // first page from the screen instead.
            ChatListController.getInstance().loadChats(10, 0, true);
        }
    }

    /**
     * The reply goes to the caller's handler, not to this controller's onResult.
     */
    public void loadGroupChatFull(int chatId, final  Client.ResultHandler handler) {
        TdApi.GetGroupChatFull getGroupChatFull = new TdApi.GetGroupChatFull();
        getGroupChatFull.groupChatId = chatId;
        getClient().send(getGroupChatFull, handler);
    }

    /**
     * Stores the paging values first, because reloadChats reads offset and limit from the fields.
     */
    public void loadChats(int limit, int offset, boolean limited) {
        this.offset = offset;
        this.limit = limit;
        reloadChats(limited);
    }

    public void reloadChats(boolean limited) {
        this.limited = limited;
        TdApi.GetChats getChats = new TdApi.GetChats();
        if (!this.limited) {
            getChats.limit = this.limit;
        } else {
            // enough chats to fill the screen, plus a few extra
            getChats.limit = Fonts.screenHeight / DialogView.itemHeight + 5;
        }
        getChats.offset = offset;
        // An offset of 0 starts the list over, so the old rows and both index maps are dropped
        // before the request. Any other offset keeps the existing rows.
        if (getChats.offset == 0) {
            userIndexes.clear();
            chatIndexes.clear();
            chats.clear();
        }
        // adapter is set only by bind and cleared by clearAll, so this needs a bound controller.
        adapter.showLoading();
        // No other page is asked for (the first one included) until this one's reply sets it again.
        canLoadMore = false;
        // Passing getInstance() rather than this sends the reply to whichever controller is
        // current when the request goes out.
        getClient().send(getChats, ChatListController.getInstance());
    }

    public void mapUserIndex(int id, int position) {
        // Takes the chatIndexes lock even though it writes userIndexes, so it excludes the same
        // lookups as the update methods.
        synchronized (chatIndexes) {
            userIndexes.put(id, position);
        }
    }

    /**
     * Copies the participant count and group details into the list entry, and into the open chat
     * when it is the same one, so both screens agree. An existing groupFull is updated field
     * by field, keeping the same object. The entry's type is cast to GroupChatInfo, so cpc must
     * refer to a group chat.
     */
    public void updateParticipants(TdApi.UpdateChatParticipantsCount update, TdApi.GroupChatFull groupFull) {
        synchronized (chatIndexes) {
            ChatEntry entry = findEntryByChatId(update.chatId);
            if (entry != null) {
                ((TdApi.GroupChatInfo) entry.chat.type).groupChat.participantsCount = update.participantsCount;
                if (entry.groupFull != null) {
                    entry.groupFull.adminId = groupFull.adminId;
                    entry.groupFull.participants = groupFull.participants;
                    entry.groupFull.groupChat = groupFull.groupChat;
                    entry.groupFull.inviteLink = groupFull.inviteLink;
                } else {
                    entry.groupFull = groupFull;
                }
                // The returned array holds the online count as an Integer at index 0 and the
                // participant list at index 1.
                Object[] result = ChatUtils.parseGroupChatFull(groupFull);
                entry.onlineCount = (Integer) result[0];
                ChatEntry openEntry = ActiveChatHolder.getCurrentChat();
                // The open chat keeps its own ChatEntry apart from the list row, so the same
                // changes are copied into it as well.
                if (openEntry != null && ActiveChatHolder.getInstance().isActive(update.chatId)) {
                    ((TdApi.GroupChatInfo) openEntry.chat.type).groupChat.participantsCount = update.participantsCount;
                    if (openEntry.groupFull != null) {
                        openEntry.groupFull.adminId = groupFull.adminId;
                        openEntry.groupFull.participants = groupFull.participants;
                        openEntry.groupFull.groupChat = groupFull.groupChat;
                        openEntry.groupFull.inviteLink = groupFull.inviteLink;
                    } else {
                        openEntry.groupFull = groupFull;
                    }
                    openEntry.onlineCount = entry.onlineCount;
                }
                BotManager.getInstance().format((List) result[1], entry);
            }
        }
    }

    /**
     * Copies the new photo fields into the existing ProfilePhoto: the user's photo for a private
     * chat, the group's photo otherwise. It then redraws the whole list rather than a single row.
     */
    public void updateChatPhoto(TdApi.UpdateChatPhoto u) {
        synchronized (chatIndexes) {
            ChatEntry entry = findEntryByChatId(u.chatId);
            if (entry != null) {
                if (!entry.isGroup) {
                    TdApi.ProfilePhoto photo = ((TdApi.PrivateChatInfo) entry.chat.type).user.profilePhoto;
                    photo.id = u.photo.id;
                    photo.small = u.photo.small;
                    photo.big = u.photo.big;
                } else {
                    TdApi.ProfilePhoto photo = ((TdApi.GroupChatInfo) entry.chat.type).groupChat.photo;
                    photo.id = u.photo.id;
                    photo.small = u.photo.small;
                    photo.big = u.photo.big;
                }
                refreshAll();
            }
        }
    }

    /**
     * Removal runs on the general pool rather than the caller's thread; see RemoveChatEntryRunnable.
     */
    public void removeChat(Long id) {
        ThreadPools.postToGeneralPool(new RemoveChatEntryRunnable(this, id));
    }

    /**
     * Only the top message matters for the row, so an id change for any other message leaves the
     * row alone. sendState is then recomputed against the new id.
     */
    public void updateMessageId(TdApi.UpdateMessageId u) {
        synchronized (chatIndexes) {
            ChatEntry entry = findEntryByChatId(u.chatId);

            // Only the top message's own id change reaches the row.
            if (entry != null && entry.chat.topMessage.id == u.oldId) {
                entry.chat.topMessage.id = u.newId;
                entry.sendState = ChatUtils.getReadState(entry.chat, u.newId);

                DialogView.layoutItem(entry);

                // entry.position was just set by findEntryByChatId, so the refresh targets the
                // row's current slot.
                refreshItemAt(entry.position);
            }
        }
    }

    public void updateMuteFor(Long chatId, int muteFor) {
        synchronized (chatIndexes) {
            ChatEntry entry = findEntryByChatId(chatId);

            if (entry != null) {
                entry.chat.notificationSettings.muteFor = muteFor;

                DialogView.layoutItem(entry);

                refreshItemAt(entry.position);
            }
        }
    }

    /**
     * Copies the four fields into the entry's existing settings object rather than replacing it.
     */
    public void updateNotificationSettings(long chatId, TdApi.NotificationSettings settings) {
        synchronized (chatIndexes) {
            ChatEntry entry = findEntryByChatId(chatId);

            if (entry != null) {
                TdApi.NotificationSettings current = entry.chat.notificationSettings;

                current.muteFor = settings.muteFor;
                current.sound = settings.sound;
                current.showPreviews = settings.showPreviews;
                current.eventsMask = settings.eventsMask;

                DialogView.layoutItem(entry);

                refreshItemAt(entry.position);
            }
        }
    }

    public void updateChatTitle(TdApi.UpdateChatTitle u) {
        synchronized (chatIndexes) {
            ChatEntry entry = findEntryByChatId(u.chatId);

            if (entry != null) {
                entry.title = new SpannableString(u.title);
                entry.initials = StringUtils.getInitials(u.title);

                DialogView.layoutItem(entry);

                refreshItemAt(entry.position);
            }
        }
    }

    /**
     * Finds the row by user id, so only private-chat rows can be renamed this way.
     */
    public void updateUserName(int userId, UserInfo info) {
        synchronized (chatIndexes) {
            ChatEntry entry = findEntryByUserId(userId);

            if (entry != null) {
                entry.title = new SpannableString(info.fullName);
                entry.initials = StringUtils.getInitials(info.fullName);

                DialogView.layoutItem(entry);

                refreshItemAt(entry.position);
            }
        }
    }

    /**
     * Takes a user id. It lays the row out again from data already held, without changing it.
     */
    public void refreshChatAt(int userId) {
        synchronized (chatIndexes) {
            ChatEntry entry = findEntryByUserId(userId);

            if (entry != null) {
                DialogView.layoutItem(entry);

                refreshItemAt(entry.position);
            }
        }
    }

    /**
     * If the chat is not in the list yet, the update is kept in pendingOutboxUpdates instead of
     * being dropped.
     */
    public void updateReadOutbox(TdApi.UpdateChatReadOutbox u) {
        synchronized (chatIndexes) {
            ChatEntry entry = findEntryByChatId(u.chatId);

            if (entry != null) {
                entry.chat.lastReadOutboxMessageId = u.lastReadOutboxMessageId;
                entry.sendState = ChatUtils.getReadState(entry.chat, entry.chat.topMessage.id);

                DialogView.layoutItem(entry);

                refreshItemAt(entry.position);
            } else {
                pendingOutboxUpdates.put(u.chatId, u);
            }
        }
    }

    /**
     * The unread count comes from the update itself, and the badge state is derived from it
     * through getUnreadCounter.
     */
    public void updateReadInbox(TdApi.UpdateChatReadInbox u) {
        synchronized (chatIndexes) {
            ChatEntry entry = findEntryByChatId(u.chatId);

            if (entry != null) {
                entry.chat.lastReadInboxMessageId = u.lastReadInboxMessageId;
                entry.chat.unreadCount = u.unreadCount;
                entry.messageState = ChatUtils.getUnreadCounter(entry.chat);

                DialogView.layoutItem(entry);

                refreshItemAt(entry.position);
            } else {
                pendingInboxUpdates.put(u.chatId, u);
            }
        }
    }

    public void updateMessageDate(TdApi.UpdateMessageDate update) {
        synchronized (chatIndexes) {
            ChatEntry entry = findEntryByChatId(update.chatId);

            if (entry != null) {
                entry.chat.topMessage.date = update.newDate;
                entry.date = ChatItems.getChatListTitle(update.newDate);

                DialogView.layoutItem(entry);

                refreshItemAt(entry.position);
            }
        }
    }

    public void markChatRead(long chatId) {
        ThreadPools.postToGeneralPool(new MarkChatReadRunnable(this, chatId));
    }

    /**
     * Returns null when the result is not a GroupChatFull or when the group has no row. Otherwise
     * it replaces the row's groupFull and refreshes its online count.
     */
    public List extractParticipants(TdApi.TLObject result, int requestCode) {
        List participants = null;

        switch (result.getConstructor()) {
            case TdApi.GroupChatFull.CONSTRUCTOR:
                TdApi.GroupChatFull full = (TdApi.GroupChatFull) result;
                ChatEntry entry = findEntryByChatId(full.groupChat.id);

                if (entry != null) {
                    entry.groupFull = full;
                    final Object[] parsed = ChatUtils.parseGroupChatFull(entry.groupFull);
                    entry.onlineCount = (Integer) parsed[0];
                    participants = (List) parsed[1];
                }
        }
        return participants;
    }

    /**
     * Posted to the UI thread because RecyclerView adapter notifications must run on the main
     * thread.
     */
    public void refreshItemAt(int position) {
        Fonts.runOnUiThread(new NotifyItemChangedRunnable(this, position));
    }

    public void refreshAll() {
        Fonts.runOnUiThread(new NotifyDataSetChangedRunnable(this));
    }

    /**
     * Returns null for a null id, an empty map or an unknown id. As a side effect it writes the
     * found index into entry.position. For example, with chatIndexes {42→3}, a call for 42 returns
     * chats.get(3) with position set to 3.
     */
    ChatEntry findEntryByChatId(final Long id) {
        if (chatIndexes.size() > 0 && id != null) {
            Integer index = (Integer) chatIndexes.get(id);

            if (index != null) {
                ChatEntry entry = (ChatEntry) chats.get(index);
                if (entry != null) {
                    entry.position = index;
                }
                return entry;
            }
        }
        return null;
    }

    private ChatEntry findEntryByUserId(int userId) {
        // The key is checked first because SparseIntArray.get returns 0 for a missing key, and 0
        // is a real row.
        if (userIndexes.indexOfKey(userId) >= 0) {
            int index = userIndexes.get(userId);
            final ChatEntry entry = (ChatEntry) chats.get(index);

            if (entry != null) {
                entry.position = index;
            }
            return entry;
        } else {
            return null;
        }
    }

    /**
     * Recomputes every derived display field from chat.topMessage and the read counters, then lays
     * the row out again.
     */
    void refreshEntry(ChatEntry entry) {
        if (entry != null) {
            entry.date = ChatItems.getChatListTitle(entry.chat.topMessage.date);
            entry.message = ChatItems.getLastMessagePreview(entry);
            entry.messageState = ChatUtils.getUnreadCounter(entry.chat);
            entry.sendState = ChatUtils.getReadState(entry.chat, entry.chat.topMessage.id);
            DialogView.layoutItem(entry);
        }
    }

    public void updateTopMessage(Long chatId, TdApi.Message message) {
        synchronized (chatIndexes) {
            ChatEntry entry = findEntryByChatId(chatId);

            // A null message is ignored, so the row keeps its previous top message.
            if (entry != null && message != null) {
                entry.chat.topMessage = message;
                refreshEntry(entry);
                refreshItemAt(entry.position);

            }
        }
    }

    /**
     * Only stores the id. The row is neither laid out again nor refreshed.
     */
    public void updateReplyMarkup(TdApi.UpdateChatReplyMarkup update) {
        synchronized (chatIndexes) {
            ChatEntry entry = findEntryByChatId(update.chatId);

            if (entry != null) {
                entry.chat.replyMarkupMessageId = update.replyMarkupMessageId;
            }
        }
    }

    public void handleNewMessage(long chatId, final TdApi.Message message, final boolean incoming) {
        // Runs on the same pool as page results from onResult.
        ThreadPools.postToUpdatePool(new UpdateChatRunnable(this, chatId, message, incoming));
    }

    /**
     * Both maps are cleared and refilled from list order. For example, chats [private chat with
     * user 7, group] gives chatIndexes {first id→0, second id→1} and userIndexes {7→0}.
     */
    final void rebuildIndexes() {
        chatIndexes.clear();
        userIndexes.clear();
        for (int i = 0; i < chats.size(); i++) {
            ChatEntry entry = (ChatEntry) chats.get(i);

            chatIndexes.put(entry.chat.id, i);

            switch (entry.chat.type.getConstructor()) {
                case TdApi.PrivateChatInfo.CONSTRUCTOR:
                    TdApi.User user = ((TdApi.PrivateChatInfo) entry.chat.type).user;
                    userIndexes.put(user.id, i);
                    break;
            }
        }
    }

    @Override
    public void onResult(TdApi.TLObject object, int requestSign) {
        // Only Chats replies are acted on; any other result is ignored here.
        switch (object.getConstructor()) {
            // Обновление листа, пришедшего от запроса по пагинатору
            case TdApi.Chats.CONSTRUCTOR:
                // Page results are processed on the update pool, not on the TDLib callback thread.
                ThreadPools.postToUpdatePool(new LoadChatsRunnable(this, object));
                break;
        }
    }

    /**
     * Drops the adapter, the rows and the singleton. Once this runs, getInstance builds a new
     * controller whose first bind loads again. Code that still holds this object must not call
     * reloadChats, because the adapter is null.
     */
    public void clearAll() {
        adapter = null;
        userIndexes.clear();
        chats.clear();
        chatIndexes.clear();
        instance = null;
    }
}
