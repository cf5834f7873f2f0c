/*
 * Keeps the one open chat for the whole app as a singleton: setActiveChat picks the chat, attach
 * gives it a RecyclerView, and detach takes the view away while the rows stay in items. History
 * comes in pages: loadHistory asks the client for messages older than the oldest row, and
 * addHistory turns the reply into rows on the message pool, then blocks on a latch while a
 * UI-thread task puts them in the list. Live changes to messages follow the same path, finding
 * rows by message id with findPosition before the UI thread redraws them. Work that needs the
 * loaded history waits in runWhenReady until onHistoryLoaded releases it.
 */
package com.miverex.utter.bot;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;

import com.miverex.utter.App;
import com.miverex.utter.R;
import com.miverex.utter.model.ChatEntry;
import com.miverex.utter.model.ChatIconStatus;
import com.miverex.utter.model.ChatListItem;
import com.miverex.utter.model.MessageKind;
import com.miverex.utter.model.SharedMediaItem;
import com.miverex.utter.model.UserInfo;
import com.miverex.utter.model.chat.AudioItem;
import com.miverex.utter.model.chat.BotDescriptionItem;
import com.miverex.utter.model.chat.ChangeChatPhotoItem;
import com.miverex.utter.model.chat.ChatMessageItem;
import com.miverex.utter.model.chat.ContactItem;
import com.miverex.utter.model.chat.DateHeaderItem;
import com.miverex.utter.model.chat.DocumentItem;
import com.miverex.utter.model.chat.GeoItem;
import com.miverex.utter.model.chat.MsgDividerItem;
import com.miverex.utter.model.chat.PhotoItem;
import com.miverex.utter.model.chat.StickerItem;
import com.miverex.utter.model.chat.SystemMsgItem;
import com.miverex.utter.model.chat.TextItem;
import com.miverex.utter.model.chat.VideoItem;
import com.miverex.utter.model.chat.VoiceItem;
import com.miverex.utter.service.ThreadPools;
import com.miverex.utter.ui.activity.IntermediateActivity;
import com.miverex.utter.ui.adapter.ChatAdapter;
import com.miverex.utter.ui.listener.RecyclerItemClickListener;
import com.miverex.utter.util.ChatUtils;
import com.miverex.utter.util.Fonts;

import org.drinkless.td.libcore.telegram.TdApi;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The open chat: its rows (items, newest at index 0, with day headers, an unread divider and, for
 * a bot, its description card) and the requests made in it. Rows are built on the message pool and put in
 * place on the UI thread. The chat screen attaches its list with attach and lets go of it with
 * detach; observers get event 24 when a bot chat holds only its description.
 */
public class ActiveChatHolder extends RequestCallback {
    static final String TAG = ActiveChatHolder.class.getSimpleName();
    private static final ActiveChatHolder instance = new ActiveChatHolder();
    /**
     * Messages per history request; a reply with fewer means the oldest message is reached and
     * paging stops.
     */
    private static final int PAGE = 30;
    /**
     * True while the chat screen shows its list.
     */
    static volatile boolean active;
    /**
     * Set when the chat was left, so its chat-list row goes when the screen closes.
     */
    public static volatile boolean needsReload;

    /**
     * Shared between the message pool and the UI thread; every walk over it locks on the list
     * itself, as a synchronized list requires for iteration.
     */
    final List<ChatListItem> items = Collections.synchronizedList(new ArrayList<ChatListItem>());
    ChatAdapter adapter;
    RecyclerView recyclerView;
    LinearLayoutManager layoutManager;
    /**
     * Set from layoutManager by updateVisibleItems, and left as they were while no list is
     * attached.
     */
    int firstVisiblePosition, lastVisiblePosition;
    /**
     * Cleared before each page is asked for, and set again by addHistory from whether the page
     * came back full.
     */
    volatile boolean canLoadMore;
    View scrollDownButton;
    /**
     * True from setActiveChat until onHistoryLoaded; while true, addHistory treats its page as the
     * first and may add the unread divider and the bot card.
     */
    volatile boolean isFirstLoad;
    volatile ChatEntry chatEntry;
    /**
     * Grows by every message received, and is sent as the request offset only while no message row
     * exists yet.
     */
    final AtomicInteger historyOffset = new AtomicInteger();
    int messagesCount;
    volatile long chatId;
    /**
     * Read by the removal callback once the group's details arrive.
     */
    volatile int participantId;
    final BotManager botManager = BotManager.getInstance();
    /**
     * Both guarded by the whenReady lock, so a task cannot be queued after the queue was drained
     * and then sit there.
     */
    private final List<Runnable> whenReady = new ArrayList<>();
    private boolean ready;
    /**
     * Day of the oldest row added so far; a header for it goes in once a later page moves to an
     * earlier day, so headers fall right across page boundaries.
     */
    private String oldestDay;
    /**
     * Message file id to row position, guarded by its own lock; one position per file, a later
     * registration overwriting the earlier one.
     */
    private final SparseIntArray filePositions = new SparseIntArray();

    public static ActiveChatHolder getInstance() {
        return instance;
    }

    public static ChatEntry getCurrentChat() {
        return instance.chatEntry;
    }

    public static long getCurrentChatId() {
        return instance.chatId;
    }

    public static boolean isChatOpen() {
        // Needs both the screen's flag and an attached adapter, so it is false between detach and
        // the next attach.
        return active && instance.adapter != null;
    }

    public boolean isActive(long chatId) {
        return isChatOpen() && this.chatId == chatId;
    }

    /**
     * Makes a chat the current one before its screen opens (UI thread): history starts at
     * offset, loads on the first attach when firstLoad, and pages while loadMore.
     */
    public void setActiveChat(int offset, long chatId, ChatEntry entry, boolean firstLoad, boolean loadMore) {
        // Clears the old chat's rows and queued tasks first, so nothing of it reaches the new
        // chat.
        reset();
        historyOffset.set(offset);
        this.chatId = chatId;
        chatEntry = entry;
        isFirstLoad = firstLoad;
        canLoadMore = loadMore;
        // Keeps BotManager on the same chat.
        botManager.setChatId(chatId);
    }

    /**
     * Forgets the current chat and its rows (UI thread).
     */
    public void reset() {
        chatEntry = null;
        chatId = 0;
        items.clear();
        oldestDay = null;
        filePositions.clear();
        synchronized (whenReady) {
            whenReady.clear();
            ready = false;
        }
        if (adapter != null) {
            // An attached list is told its rows are gone so it does not draw stale positions.
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * The chat screen hands over its list (UI thread); a list without a LinearLayoutManager gets
     * a reversed one. The first attach of a chat loads its history.
     */
    public void attach(Context context, RecyclerView list, View scrollDownButton) {
        recyclerView = list;
        // reverseLayout true puts index 0, the newest row, at the bottom of the list.
        if (!(list.getLayoutManager() instanceof LinearLayoutManager)) {
            list.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, true));
        }
        layoutManager = (LinearLayoutManager) list.getLayoutManager();
        // A fresh adapter over the same items on each attach, so rows kept from an earlier attach
        // show again without reloading.
        adapter = new ChatAdapter(items, context);
        list.setAdapter(adapter);
        list.addOnScrollListener(new MessageScrollListener(this));
        list.addOnItemTouchListener(new RecyclerItemClickListener(context, new ItemClickListener(this, context)));
        this.scrollDownButton = scrollDownButton;
        if (scrollDownButton != null) {
            scrollDownButton.setOnClickListener(new ScrollDownListener(this));
            scrollDownButton.setVisibility(View.GONE);
        }
        active = true;
        // Later attaches of the same chat find isFirstLoad false and reuse the rows already in
        // items.
        if (isFirstLoad) {
            adapter.showLoading();
            // No scroll-driven page request may start while the first page is on its way.
            canLoadMore = false;
            loadHistory(true);
        }
    }

    /**
     * The screen showing list closes (UI thread).
     */
    public void detach(RecyclerView list) {
        // Only the list that is attached is let go, so a closing screen cannot clear a newer
        // screen's list.
        if (recyclerView == list) {
            active = false;
            adapter = null;
            recyclerView = null;
            layoutManager = null;
            scrollDownButton = null;
        }
    }

    /**
     * The scroll-down button shows once the newest rows are scrolled away, and fades out at the
     * bottom.
     */
    void updateScrollDownButton(View button, int firstVisible) {
        if (button == null) return;
        // Example: firstVisible 3 means the three newest rows are out of view, so the button shows
        // at full alpha; back at 0 to 2, a visible button fades over 150 ms.
        if (firstVisible > 2) {
            button.setVisibility(View.VISIBLE);
            button.setAlpha(1);
        } else if (button.getVisibility() == View.VISIBLE) {
            button.animate().alpha(0).setDuration(150).setListener(new HideOnAnimationEndListener(this, (ImageView) button));
        }
    }

    void updateVisibleItems() {
        if (layoutManager != null) {
            // Both are -1 when the list shows no rows, as LinearLayoutManager reports NO_POSITION.
            firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
            lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
        }
    }

    /**
     * Loads the next page of older messages; the first page is the one loaded while isFirstLoad.
     * Callers clear canLoadMore first, so no other page is asked for until this one is shown.
     */
    void loadHistory(boolean first) {
        // Kept so that a reply landing after another chat was opened is dropped in addHistory.
        final long forChat = chatId;
        TdApi.GetChatHistory req = new TdApi.GetChatHistory();
        req.chatId = forChat;
        // Older than the oldest row shown, so messages come and gone since do not shift the page.
        synchronized (items) {
            // Items run newest to oldest, so the last message found is the oldest row and its id
            // becomes fromId; rows without a message are skipped.
            for (ChatListItem i : items) if (i.message != null) req.fromId = i.message.id;
        }
        // With no message row yet, the start offset from setActiveChat places the page; after that
        // fromId alone does.
        req.offset = req.fromId == 0 ? historyOffset.get() : 0;
        req.limit = PAGE;
        getClient().send(req, new RequestCallback() {
            @Override
            public void onResult(final TdApi.TLObject object, int id) {
                // Any other reply, such as an error, is dropped and canLoadMore stays false, so no
                // further page is asked for.
                if (object.getConstructor() == TdApi.Messages.CONSTRUCTOR) {
                    // Rows are built off the client's thread, since addHistory waits on the UI
                    // thread and may send a blocking request of its own, which sendSync refuses on
                    // the client's thread.
                    ThreadPools.postToMessagePool(new Runnable() {
                        @Override
                        public void run() {
                            addHistory(forChat, ((TdApi.Messages) object).messages);
                        }
                    });
                }
            }
        });
    }

    private void addHistory(long forChat, TdApi.Message[] messages) {
        // chatEntry is null after reset, so a page for a chat no longer open adds nothing.
        if (forChat != chatId || chatEntry == null) return;
        TdApi.Chat chat = chatEntry.chat;
        historyOffset.addAndGet(messages.length);
        // Example: 30 asked and 12 returned sets end, so this is the last page.
        boolean first = isFirstLoad, end = messages.length < PAGE;
        List<ChatListItem> batch = new ArrayList<>();
        int me = AccountManager.getInstance().getCurrentUserId();
        List<Integer> unread = new ArrayList<>();
        boolean divided = false;
        for (TdApi.Message m : messages) {
            String day = day(m.date);
            // Messages arrive newest first, so a day's header goes after its messages, which the
            // reversed list shows above them; days A, A, B give row, row, header A, row, with
            // header B following at the end.
            if (oldestDay != null && !day.equals(oldestDay)) batch.add(header(oldestDay));
            // On the first page, the divider goes between the unread messages and the rest.
            if (first && !divided && !unread.isEmpty() && m.id <= chat.lastReadInboxMessageId) {
                MsgDividerItem divider = new MsgDividerItem();
                divider.text = Fonts.getString(R.string.unread_messages);
                batch.add(divider);
                divided = true;
            }
            // Own messages never count as unread, so a page with none unread from others gets no
            // divider.
            if (m.fromId != me && m.id > chat.lastReadInboxMessageId) unread.add(m.id);
            batch.add(toItem(m, me));
            oldestDay = day;
            // Only the first page looks for the message that carries the chat's current bot
            // keyboard.
            if (first && m.id == chat.replyMarkupMessageId && m.replyMarkup != null) {
                Fonts.runOnUiThread(new ReplyMarkupRunnable(botManager, m));
            }
        }
        // The last page closes with the header of its oldest day, which no later message would
        // add.
        if (end && oldestDay != null) batch.add(header(oldestDay));
        if (end && first && chatEntry.isBot) {
            BotDescriptionItem card = new BotDescriptionItem();
            UserInfo bot = AccountManager.getInstance().getUserInfo(chatId);
            if (bot != null && bot.botInfo == null) {
                // A blocking request, allowed on this pool thread; toUserInfo caches the bot info,
                // so later openings of the chat skip it.
                TdApi.TLObject full = AccountManager.sendSync(newUserFull((int) chatId));
                if (full instanceof TdApi.UserFull) bot = AccountManager.getInstance().toUserInfo((TdApi.UserFull) full);
            }
            // A bot without general info, or one not found, passes null to format.
            card.description = botManager.format(bot != null && bot.botInfo instanceof TdApi.BotInfoGeneral ? (TdApi.BotInfoGeneral) bot.botInfo : null);
            card.visible = true;
            // With no messages at all the card takes the full height.
            card.fullHeight = batch.isEmpty();
            batch.add(card);
        }
        CountDownLatch latch = new CountDownLatch(1);
        // The pool waits until the rows are in place, so paging reopens and messages are marked
        // read only after they are shown, and later tasks find these rows.
        await(latch, new AddMessagesRunnable(this, batch, latch));
        canLoadMore = !end;
        if (batch.isEmpty() && first) {
            // An empty first page ends the loading state on the UI thread.
            Fonts.runOnUiThread(new EmptyStateTask(this));
        }
        markRead(unread);
    }

    private static TdApi.GetUserFull newUserFull(int userId) {
        TdApi.GetUserFull req = new TdApi.GetUserFull();
        req.userId = userId;
        return req;
    }

    /**
     * Runs r on the UI thread and waits until it releases latch.
     */
    private static void await(CountDownLatch latch, Runnable r) {
        // Used only from message pool tasks in this class; if interrupted, it returns early while
        // the task still runs later.
        Fonts.runOnUiThread(r);
        try {
            latch.await();
        } catch (InterruptedException ignored) {
        }
    }

    private void markRead(List<Integer> ids) {
        // Nothing is marked read while the chat screen is off or the app is in the background, so
        // rows loaded then stay unread on the server.
        if (!ids.isEmpty() && active && App.isInForeground()) {
            TdApi.ViewMessages req = new TdApi.ViewMessages();
            req.chatId = chatId;
            req.messageIds = new int[ids.size()];
            for (int i = 0; i < ids.size(); i++) req.messageIds[i] = ids.get(i);
            getClient().send(req, new NoOpCallback(this));
        }
    }

    private static String day(int date) {
        // The seconds value is widened before multiplying, since about 1.5 billion seconds times
        // 1000 overflows int; days compare as LONG-format strings in the default locale and time
        // zone.
        return DateFormat.getDateInstance(DateFormat.LONG).format(new Date(date * 1000L));
    }

    private static DateHeaderItem header(String day) {
        DateHeaderItem h = new DateHeaderItem();
        h.dateText = day;
        return h;
    }

    /**
     * The row of a message, with its sender, time and sent state.
     */
    private ChatListItem toItem(TdApi.Message m, int me) {
        // A message counts as forwarded when it names an original sender.
        boolean fwd = m.forwardFromId != 0;
        ChatMessageItem item;
        MessageKind kind;
        switch (m.message.getConstructor()) {
            case TdApi.MessageText.CONSTRUCTOR:
            case TdApi.MessageWebPage.CONSTRUCTOR:
                item = new TextItem();
                kind = fwd ? MessageKind.MSG_FORWARD_TEXT : MessageKind.MSG_TEXT;
                break;
            case TdApi.MessageVoice.CONSTRUCTOR:
                item = new VoiceItem();
                ((VoiceItem) item).durationText = ChatUtils.formatDuration(((TdApi.MessageVoice) m.message).voice.duration);
                kind = fwd ? MessageKind.MSG_FORWARD_VOICE : MessageKind.MSG_VOICE;
                break;
            case TdApi.MessageAudio.CONSTRUCTOR:
                item = new AudioItem();
                kind = fwd ? MessageKind.MSG_FORWARD_AUDIO : MessageKind.MSG_AUDIO;
                break;
            case TdApi.MessageDocument.CONSTRUCTOR:
                item = new DocumentItem();
                kind = fwd ? MessageKind.MSG_FORWARD_DOCUMENT : MessageKind.MSG_DOCUMENT;
                break;
            case TdApi.MessageLocation.CONSTRUCTOR:
            case TdApi.MessageVenue.CONSTRUCTOR:
                item = new GeoItem();
                kind = fwd ? MessageKind.MSG_FORWARD_GEO : MessageKind.MSG_GEO;
                break;
            case TdApi.MessageSticker.CONSTRUCTOR:
                item = new StickerItem();
                kind = fwd ? MessageKind.MSG_FORWARD_STICKER : MessageKind.MSG_STICKER;
                break;
            case TdApi.MessagePhoto.CONSTRUCTOR:
                item = new PhotoItem();
                ((PhotoItem) item).photoIndex = ((TdApi.MessagePhoto) m.message).photo.photos.length - 1;
                kind = fwd ? MessageKind.MSG_FORWARD_PHOTO : MessageKind.MSG_PHOTO;
                break;
            case TdApi.MessageVideo.CONSTRUCTOR:
                item = new VideoItem();
                kind = fwd ? MessageKind.MSG_FORWARD_VIDEO : MessageKind.MSG_VIDEO;
                break;
            case TdApi.MessageContact.CONSTRUCTOR:
                item = new ContactItem();
                kind = fwd ? MessageKind.MSG_CONTACT_FORWARD : MessageKind.MSG_CONTACT;
                break;
            // Chat photo changes and system messages return early, with no sender, time or status.
            case TdApi.MessageChatChangePhoto.CONSTRUCTOR: {
                ChangeChatPhotoItem photo = new ChangeChatPhotoItem();
                photo.message = m;
                photo.photo = ((TdApi.MessageChatChangePhoto) m.message).photo;
                photo.text = Fonts.getString(R.string.chat_photo_was_changed);
                return photo;
            }
            // Any constructor not listed becomes a system row with text from systemText.
            default: {
                SystemMsgItem system = new SystemMsgItem();
                system.message = m;
                system.text = systemText(m);
                return system;
            }
        }
        item.message = m;
        item.kind = kind;
        item.chatId = m.chatId;
        item.sender = AccountManager.getInstance().getUserInfo(Integer.valueOf(m.fromId));
        item.isForwarded = fwd;
        item.date = time(m.date);
        if (fwd) {
            item.forwardSender = AccountManager.getInstance().getUserInfo(Integer.valueOf(m.forwardFromId));
            item.forwardDate = time(m.forwardDate);
        }
        // Example: with lastReadOutboxMessageId 50, an own message 52 shows as not yet read and 48
        // shows no mark; updateReadOutbox clears the mark later.
        item.status = m.fromId == me && m.id > chatEntry.chat.lastReadOutboxMessageId ? ChatIconStatus.ACCEPT_NOT_RED : ChatIconStatus.NONE;
        return item;
    }

    private static String time(int date) {
        // 24-hour time in the device's time zone; a new formatter per call, as SimpleDateFormat
        // instances must not be shared across threads.
        return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date(date * 1000L));
    }

    private static String systemText(TdApi.Message m) {
        UserInfo sender = AccountManager.getInstance().getUserInfo(Integer.valueOf(m.fromId));
        // An unknown sender leaves the name empty; texts are joined without spaces, except the
        // join-by-link one, so the strings carry their own spacing.
        String name = sender == null ? "" : sender.fullName;
        switch (m.message.getConstructor()) {
            case TdApi.MessageGroupChatCreate.CONSTRUCTOR:
                return Fonts.getString(R.string.created_the_group_) + ((TdApi.MessageGroupChatCreate) m.message).title;
            case TdApi.MessageChatAddParticipant.CONSTRUCTOR:
                return Fonts.getString(R.string.added_new_user) + DataStore.fullName(((TdApi.MessageChatAddParticipant) m.message).user);
            case TdApi.MessageChatChangeTitle.CONSTRUCTOR:
                return Fonts.getString(R.string.new_group_name) + ((TdApi.MessageChatChangeTitle) m.message).title;
            case TdApi.MessageChatDeleteParticipant.CONSTRUCTOR:
                return DataStore.fullName(((TdApi.MessageChatDeleteParticipant) m.message).user) + Fonts.getString(R.string.left_group);
            case TdApi.MessageChatJoinByLink.CONSTRUCTOR:
                return name + " " + Fonts.getString(R.string.chat_join_by_link);
            case TdApi.MessageChatDeletePhoto.CONSTRUCTOR:
                return Fonts.getString(R.string.chat_photo_was_deleted);
            case TdApi.MessageDeleted.CONSTRUCTOR:
                return Fonts.getString(R.string.message_was_deleted);
            default:
                return Fonts.getString(R.string.unsupported_message);
        }
    }

    /**
     * History is in place: what waited for the chat runs now, on the general pool (UI thread).
     */
    void onHistoryLoaded() {
        isFirstLoad = false;
        // Marking ready and draining under the same lock as runWhenReady means each task runs
        // exactly once, either from this queue or posted at once.
        synchronized (whenReady) {
            ready = true;
            for (Runnable r : whenReady) ThreadPools.postToGeneralPool(r);
            whenReady.clear();
        }
    }

    /**
     * Runs r once the chat being opened has its history.
     */
    public void runWhenReady(Runnable r) {
        synchronized (whenReady) {
            if (ready) {
                ThreadPools.postToGeneralPool(r);
            } else {
                // Queued tasks belong to the chat being opened; reset drops them if another chat
                // is chosen first.
                whenReady.add(r);
            }
        }
    }

    /**
     * A new message of the open chat goes on top, after a day header if it starts a new day. One
     * already shown is not added again.
     */
    public void addMessage(final TdApi.Message m) {
        ThreadPools.postToMessagePool(new Runnable() {
            @Override
            public void run() {
                // Dropped when the chat is not on screen or the message already has a row.
                if (m == null || !isActive(m.chatId) || findPosition(m.id) != null) return;
                int me = AccountManager.getInstance().getCurrentUserId();
                ChatListItem item = toItem(m, me);
                String day = day(m.date);
                TdApi.Message newest = null;
                // The newest message row is the first one holding a message, skipping a header or
                // divider at the top.
                synchronized (items) {
                    for (ChatListItem i : items) {
                        if (i.message != null) {
                            newest = i.message;
                            break;
                        }
                    }
                }
                // A header comes in when the list holds no message yet or the newest one is from
                // another day.
                DateHeaderItem header = newest == null || !day.equals(day(newest.date)) ? header(day) : null;
                CountDownLatch latch = new CountDownLatch(1);
                // Waits so the next new message sees this one as the newest row.
                await(latch, new InsertMessageRunnable(ActiveChatHolder.this, header, item, latch));
                // Incoming messages are marked read at once, subject to markRead's screen and
                // foreground checks.
                if (m.fromId != me) {
                    markRead(Collections.singletonList(m.id));
                }
            }
        });
    }

    public TdApi.Message getMessage(int msgId) {
        Integer position = findPosition(msgId);
        // null when no row holds that id.
        return position == null ? null : items.get(position).message;
    }

    public Integer findPosition(int msgId) {
        synchronized (items) {
            // Linear scan from the newest row; positions count every row, headers and divider
            // included.
            for (int i = 0; i < items.size(); i++) {
                TdApi.Message m = items.get(i).message;
                if (m != null && m.id == msgId) return i;
            }
        }
        return null;
    }

    /**
     * Redraws the row of a message (any thread).
     */
    void refreshMessage(final int msgId) {
        ThreadPools.postToMessagePool(new Runnable() {
            @Override
            public void run() {
                Integer position = findPosition(msgId);
                // The position is found on the pool, and the UI thread then redraws that one row.
                if (position != null) Fonts.runOnUiThread(new NotifyMessageChangedRunnable(ActiveChatHolder.this, position));
            }
        });
    }

    /**
     * A sent message got its final id: it shows as sent.
     */
    void updateMessageId(final TdApi.UpdateMessageId u) {
        ThreadPools.postToMessagePool(new Runnable() {
            @Override
            public void run() {
                if (!isActive(u.chatId)) return;
                Integer position = findPosition(u.oldId);
                if (position != null) {
                    ChatListItem item = items.get(position);
                    // The row keeps its message object, now under the server's id, so later
                    // lookups use the new id.
                    item.message.id = u.newId;
                    // A row with its final id counts as delivered and waits for the read mark.
                    if (item instanceof ChatMessageItem) ((ChatMessageItem) item).status = ChatIconStatus.ACCEPT_NOT_RED;
                    Fonts.runOnUiThread(new NotifyMessageChangedRunnable(ActiveChatHolder.this, position));
                }
            }
        });
    }

    void updateContent(final TdApi.UpdateMessageContent u) {
        ThreadPools.postToMessagePool(new Runnable() {
            @Override
            public void run() {
                if (!isActive(u.chatId)) return;
                Integer position = findPosition(u.messageId);
                if (position != null) {
                    // The new content replaces the old in the same message object the row draws
                    // from.
                    items.get(position).message.message = u.newContent;
                    Fonts.runOnUiThread(new NotifyMessageChangedRunnable(ActiveChatHolder.this, position));
                }
            }
        });
    }

    /**
     * A bot's keyboard, once its message is among the rows (after any addMessage before it).
     */
    void applyReplyMarkup(final TdApi.UpdateChatReplyMarkup u) {
        ThreadPools.postToMessagePool(new Runnable() {
            @Override
            public void run() {
                // No keyboard when the chat is not open or the message has no row yet.
                TdApi.Message m = isActive(u.chatId) ? getMessage(u.replyMarkupMessageId) : null;
                if (m != null && m.replyMarkup != null) {
                    Fonts.runOnUiThread(new ReplyMarkupRunnable(botManager, m));
                }
            }
        });
    }

    /**
     * The row that asked for fileId is redrawn with the file in place.
     */
    public void registerFilePosition(TdApi.MessageContent content, int fileId, int position) {
        synchronized (filePositions) {
            filePositions.put(fileId, position);
        }
    }

    /**
     * Redraws the registered row once and forgets the file; a file nobody registered does nothing.
     */
    void onFileLoaded(int fileId) {
        synchronized (filePositions) {
            int i = filePositions.indexOfKey(fileId);
            if (i >= 0) {
                Fonts.runOnUiThread(new NotifyMessageChangedRunnable(this, filePositions.valueAt(i)));
                filePositions.removeAt(i);
            }
        }
    }

    /**
     * The unread divider stays while the chat is open, though opening it reads everything; the
     * chat list takes the new read state.
     */
    public void updateReadInbox(TdApi.UpdateChatReadInbox u) {
    }

    /**
     * The other side read up to lastReadOutboxMessageId: those sent messages lose their mark.
     */
    public void updateReadOutbox(TdApi.UpdateChatReadOutbox u) {
        // Runs on the caller's thread, unlike the other updates, which hop to the message pool.
        if (!isActive(u.chatId)) return;
        synchronized (items) {
            for (ChatListItem item : items) {
                // Example: with lastReadOutboxMessageId 60, own rows 58 and 60 lose the not-read
                // mark and row 62 keeps it.
                if (item instanceof ChatMessageItem && item.message.id <= u.lastReadOutboxMessageId
                        && ((ChatMessageItem) item).status == ChatIconStatus.ACCEPT_NOT_RED) {
                    ((ChatMessageItem) item).status = ChatIconStatus.NONE;
                }
            }
        }
        // The whole list redraws, since any number of rows may have changed.
        Fonts.runOnUiThread(new RefreshRunnable(this));
    }

    void refresh() {
        if (adapter != null) adapter.notifyDataSetChanged();
    }

    /**
     * The chat shows no messages: the loading row goes.
     */
    void showEmpty(int count) {
        messagesCount = count;
        refresh();
    }

    public TdApi.MessageContent buildMessage(String text) {
        TdApi.MessageText content = new TdApi.MessageText();
        content.text = text;
        return content;
    }

    public TdApi.MessageContent createContact(String firstName, String lastName, String phone, int userId) {
        TdApi.MessageContact content = new TdApi.MessageContact();
        content.firstName = firstName;
        content.lastName = lastName;
        content.phoneNumber = phone;
        content.userId = userId;
        return content;
    }

    /**
     * Sends to the current chat; the message shows once the server has it.
     */
    public void sendMessage(TdApi.MessageContent content) {
        // Goes to the chat that is current at the time of the call.
        TdApi.SendMessage req = new TdApi.SendMessage();
        req.chatId = chatId;
        req.message = content;
        getClient().send(req, new RequestCallback() {
            @Override
            public void onResult(TdApi.TLObject object, int id) {
                // The reply is the message as sent, added through addMessage like an incoming one
                // and pushed to the chat list; other replies show nothing.
                if (object instanceof TdApi.Message) {
                    TdApi.Message m = (TdApi.Message) object;
                    addMessage(m);
                    ChatListController.getInstance().handleNewMessage(m.chatId, m, false);
                }
            }
        });
    }

    public void forwardMessages(int[] msgIds, long fromChatId) {
        TdApi.ForwardMessages req = new TdApi.ForwardMessages();
        req.chatId = chatId;
        req.fromChatId = fromChatId;
        req.messageIds = msgIds;
        // Forwards into the current chat; LoadMessagesCallback takes the reply.
        getClient().send(req, new LoadMessagesCallback(this));
    }

    /**
     * Picks a chat to forward the message to.
     */
    void forward(TdApi.Message message, Context context) {
        SharedMediaItem selection = new SharedMediaItem();
        selection.message = message;
        // The selection is emptied first so only this message is forwarded.
        SelectionManager.getInstance().getSelectedMessages().clear();
        SelectionManager.getInstance().getSelectedMessages().put(message.id, selection);
        context.startActivity(new Intent(context, IntermediateActivity.class)
                .putExtra("typeList", IntermediateActivity.TypeList.ALL)
                .putExtra("action", IntermediateActivity.Action.FORWARD_MSGES));
    }

    /**
     * The long-press actions of a message: forward, delete.
     */
    void showDialog(ChatMessageItem msg, Context context) {
        // Forward sits at index 0 and delete at index 1 of the item list.
        new AlertDialog.Builder(context)
                .setItems(new String[]{Fonts.getString(R.string.forward), Fonts.getString(R.string.delete)}, new DialogActionListener(this, msg))
                .setNegativeButton(android.R.string.cancel, new CancelDialogListener(this))
                .show();
    }

    public void deleteMessage(long chatId, int msgId) {
        TdApi.DeleteMessages req = new TdApi.DeleteMessages();
        req.chatId = chatId;
        req.messageIds = new int[]{msgId};
        // DeleteMessagesCallback holds the ids and chat id for when the reply comes.
        getClient().send(req, new DeleteMessagesCallback(this, req.messageIds, chatId));
    }

    /**
     * The server deleted these messages of chatId: their rows go.
     */
    void deleteMessages(final int[] ids, final Long chatId) {
        ThreadPools.postToMessagePool(new Runnable() {
            @Override
            public void run() {
                // chatId is unboxed here, so it must not be null.
                if (!isActive(chatId)) return;
                for (int id : ids) {
                    Integer position = findPosition(id);
                    // Each removal is awaited before the next lookup, so every position is found
                    // against the list as it is after the previous removal.
                    if (position != null) {
                        CountDownLatch latch = new CountDownLatch(1);
                        await(latch, new DeleteMessageRunnable(ActiveChatHolder.this, position, latch));
                    }
                }
                // The empty state is checked afterwards, since the last rows may be gone.
                Fonts.runOnUiThread(new EmptyStateTask(ActiveChatHolder.this));
            }
        });
    }

    /**
     * Clears the chat's history; a bot chat keeps its description card.
     */
    public void clearHistory() {
        TdApi.DeleteChatHistory req = new TdApi.DeleteChatHistory();
        req.chatId = chatId;
        getClient().send(req, new RequestCallback() {
            @Override
            public void onResult(TdApi.TLObject object, int id) {
                // Only a successful clear with the chat still open changes the rows; the row count
                // is taken on the reply thread.
                if (object.getConstructor() == TdApi.Ok.CONSTRUCTOR && isChatOpen()) {
                    Fonts.runOnUiThread(new CleanHistoryRunnable(ActiveChatHolder.this, items.size()));
                }
            }
        });
    }

    /**
     * Leaves the current group; its chat-list row goes when the screen closes.
     */
    public void leaveGroup() {
        // Set before the request, so the row goes on close even though the reply has not come yet.
        needsReload = true;
        removeUser(chatId, AccountManager.getInstance().getCurrentUserId(), new NoOpCallback(this));
    }

    /**
     * Removes a participant from the current group, with the group's details fetched first.
     */
    public void removeUser(long chatId, int userId, RequestCallback callback) {
        // Kept in the shared field for DeleteParticipantCallback; a second removal before the
        // first reply replaces it.
        participantId = userId;
        TdApi.GetGroupChatFull req = new TdApi.GetGroupChatFull();
        // Group chat id as int, from the chat id given rather than the current one.
        req.groupChatId = (int) chatId;
        getClient().send(req, new DeleteParticipantCallback(this, callback));
    }

    public void updateChatTitle(String title, RequestCallback callback) {
        TdApi.ChangeChatTitle req = new TdApi.ChangeChatTitle();
        req.chatId = chatId;
        req.title = title;
        // Renames the current chat; the caller's callback gets the reply.
        getClient().send(req, callback);
    }

    public void uploadChatPhoto(String path, long chatId) {
        TdApi.ChangeChatPhoto req = new TdApi.ChangeChatPhoto();
        // Uses the chat id passed in, not the current chat's.
        req.chatId = chatId;
        req.photoPath = path;
        getClient().send(req, new NoOpCallback(this));
    }
}
