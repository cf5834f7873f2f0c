/*
 * Keeps one process-wide record of the bot commands, reply keyboard and START state for the chat
 * last passed to setChatId. Chat changes reset the shared items list and queue keyboard removal on
 * the UI thread. Bots' info is added through addUser, and a RefreshListRunnable posted to the UI
 * thread then redraws the bound adapter. Group loading, the bot start and adding a bot run off the
 * UI thread, through ThreadPools or the client's callbacks. Their results are checked against the
 * volatile chatId before they touch the screen. bind must come first, since Screen calls and popup
 * changes are dropped while nothing is bound.
 */
package com.miverex.utter.bot;

import android.text.Spannable;
import android.text.SpannableString;
import android.view.View;
import android.widget.RelativeLayout;

import com.miverex.emojicon.EmojiconHandler;
import com.miverex.utter.App;
import com.miverex.utter.Dimens;
import com.miverex.utter.model.BotCommandItem;
import com.miverex.utter.model.ChatEntry;
import com.miverex.utter.model.UserInfo;
import com.miverex.utter.model.chat.ChatMessageItem;
import com.miverex.utter.service.ThreadPools;
import com.miverex.utter.ui.adapter.BotCommandsAdapter;
import com.miverex.utter.ui.component.BotKeyboardPopup;
import com.miverex.utter.util.ChatUtils;
import com.miverex.utter.util.Fonts;

import org.drinkless.td.libcore.telegram.TdApi;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * The bots of the chat being opened: their descriptions and commands (items, shown by adapter),
 * the reply keyboard a bot sends (botKeyboardLayout in keyboardPopup), and the START step of a
 * bot's first opening (enabled while the START button shows). The chat screen binds itself as the
 * Screen that shows the keyboard buttons and the commands button.
 */
public class BotManager {
    /**
     * Calls reach the screen only while one is bound; with none bound they are silently dropped.
     */
    public interface Screen {
        /**
         * View visibilities of the open-keyboard, attach and close-keyboard buttons.
         */
        void setBottomVisibility(int show, int attach, int hide);

        /**
         * Whether the chat's bots offer any command.
         */
        void showCommands(boolean any);
    }

    private static final BotManager instance = new BotManager();
    /**
     * Built lazily from the application context rather than a screen, and package-private so that
     * the runnables of this package given this manager can reach it.
     */
    RelativeLayout botKeyboardLayout;
    BotKeyboardPopup keyboardPopup;
    /**
     * Set once the user has put the bot keyboard away: a new keyboard then only brings back the
     * button that opens it.
     */
    boolean keyboardAbove;
    BotCommandsAdapter adapter;
    /**
     * The adapter is given this same list object through getItems, so emptying or filling it
     * followed by a refresh is all the adapter needs.
     */
    final List<BotCommandItem> items = Collections.synchronizedList(new ArrayList<BotCommandItem>());
    boolean enabled;
    private Screen screen;
    /**
     * Volatile because pool tasks and client callbacks read it. It starts at 0, so the first
     * setChatId with a nonzero id always resets.
     */
    private volatile long chatId;
    /**
     * Read and cleared inside the client's result callback in addBot.
     */
    private volatile boolean addingBot;

    public static BotManager getInstance() {
        return instance;
    }

    /**
     * Binds the open chat's screen; the adapter must show getItems().
     */
    public void bind(Screen screen, BotKeyboardPopup keyboardPopup, BotCommandsAdapter adapter) {
        this.screen = screen;
        this.keyboardPopup = keyboardPopup;
        this.adapter = adapter;
        // A refresh after binding lets a new adapter show items that were loaded before it
        // arrived.
        Fonts.runOnUiThread(new RefreshListRunnable(this));
    }

    public List<BotCommandItem> getItems() {
        return items;
    }

    public View getKeyboardView() {
        if (botKeyboardLayout == null) {
            botKeyboardLayout = new RelativeLayout(App.getContext());
        }
        return botKeyboardLayout;
    }

    void showForceReply() {
        keyboardAbove = false;
        // A popup that is already showing is not shown a second time.
        if (keyboardPopup != null && !keyboardPopup.isShowing()) {
            keyboardPopup.showPersistent();
        }
    }

    void setVisibilities(int show, int attach, int hide) {
        if (screen != null) {
            screen.setBottomVisibility(show, attach, hide);
        }
    }

    /**
     * The bot has no keyboard any more (UI thread).
     */
    void removeKeyboard() {
        clearPersonalKeyboard();
        // GONE, VISIBLE, GONE leaves only the attach button.
        setVisibilities(View.GONE, View.VISIBLE, View.GONE);
    }

    void clearPersonalKeyboard() {
        if (botKeyboardLayout != null) {
            // The runnable is run here on the calling thread instead of being posted.
            new ClearViewsRunnable(this, new CountDownLatch(1)).run();
        }
        if (keyboardPopup != null && keyboardPopup.isShowing()) {
            keyboardPopup.dismiss();
        }
    }

    /**
     * Puts the keyboard away; the open button brings it back (UI thread).
     */
    public void hideKeyboard() {
        keyboardAbove = true;
        if (keyboardPopup != null && keyboardPopup.isShowing()) {
            keyboardPopup.dismiss();
        }
        // VISIBLE, GONE, GONE leaves only the open-keyboard button.
        setVisibilities(View.VISIBLE, View.GONE, View.GONE);
    }

    /**
     * Brings back the keyboard put away (UI thread).
     */
    public void showKeyboard() {
        showForceReply();
        // GONE, GONE, VISIBLE leaves only the close-keyboard button.
        setVisibilities(View.GONE, View.GONE, View.VISIBLE);
    }

    /**
     * A new set of bots for the chat being opened.
     */
    void showChat(ChatEntry entry) {
        setChatId(entry.chat.id);
        // When the same chat is opened again, setChatId does nothing, so this clear is what still
        // empties the old commands.
        clear();
    }

    /**
     * The current chat's bots are loaded again.
     */
    void showLoading() {
        clear();
    }

    private void clear() {
        // Items are emptied at once on the calling thread, while the redraw waits for the UI
        // thread.
        items.clear();
        Fonts.runOnUiThread(new RefreshListRunnable(this));
    }

    void hideLoading() {
        Fonts.runOnUiThread(new RefreshListRunnable(this));
    }

    void showEmptyState() {
        if (screen != null) screen.showCommands(false);
    }

    void hideEmptyState() {
        if (screen != null) screen.showCommands(true);
    }

    /**
     * Adds the commands of a bot with its full info; other users add nothing.
     */
    void addUser(UserInfo info) {
        // Only BotInfoGeneral with a non-null commands array counts. A bot with three commands
        // adds three items, and adding the same user twice adds them twice.
        if (info != null && info.botInfo instanceof TdApi.BotInfoGeneral && ((TdApi.BotInfoGeneral) info.botInfo).commands != null) {
            for (TdApi.BotCommand command : ((TdApi.BotInfoGeneral) info.botInfo).commands) {
                items.add(new BotCommandItem(command, info));
            }
        }
    }

    public void refresh() {
        Fonts.runOnUiThread(new RefreshListRunnable(this));
    }

    public boolean needsFullInfo(UserInfo info) {
        // True only for a bot whose botInfo has not arrived. Other users never need it.
        return info != null && info.user.type.getConstructor() == TdApi.UserTypeBot.CONSTRUCTOR && info.botInfo == null;
    }

    public boolean needsFullInfo(int userId) {
        UserInfo info = DataStore.getInstance().getUser(userId);
        // A user that DataStore returns null for also counts as needing it.
        return info == null || needsFullInfo(info);
    }

    /**
     * The bot of a private chat.
     */
    public void applyBot(UserInfo info, ChatEntry entry) {
        // The order is reset, fill, then redraw, so the bot's commands replace the old chat's.
        showChat(entry);
        addUser(info);
        hideLoading();
    }

    /**
     * The bots among a group's participants; their full info loads in the background, then
     * callback runs.
     */
    public void loadBotDescriptions(List participants, ChatEntry entry, Runnable callback) {
        // Loading runs on the general pool. callback may be null, as format passes.
        ThreadPools.postToGeneralPool(new LoadBotUsersRunnable(this, callback, entry, participants));
    }

    /**
     * The participants of the chat whose bots are shown changed: its bots are loaded again.
     */
    public void format(List participants, ChatEntry entry) {
        // Changes for any chat other than the one shown, or a null list, are ignored.
        if (entry.chat.id == chatId && participants != null) {
            loadBotDescriptions(participants, entry, null);
        }
    }

    public Spannable format(TdApi.BotInfoGeneral info) {
        // A null info or description gives empty text before emoji images are applied.
        SpannableString text = new SpannableString(info == null || info.description == null ? "" : info.description);
        EmojiconHandler.addEmojis(App.getContext(), text, Dimens.emojiSize, 0, -1, false);
        return text;
    }

    /**
     * On while the START button of a bot's first opening shows; turned off by its tap, which
     * starts the bot.
     */
    public void setEnabled(boolean enabled) {
        // Only a true-to-false change starts the bot. false-to-true merely arms it, and repeating
        // the same value does nothing.
        boolean started = this.enabled && !enabled;
        this.enabled = enabled;
        if (started) {
            // The start is handed to the general pool rather than run on the calling thread.
            ThreadPools.postToGeneralPool(new StartBotRunnable(this));
        }
    }

    /**
     * Moving to another chat takes the previous chat's keyboard and commands away.
     */
    public void setChatId(long chatId) {
        // Opening the chat already shown keeps its keyboard and commands.
        if (this.chatId != chatId) {
            this.chatId = chatId;
            clear();
            // Removal touches views, so it is posted to the UI thread.
            Fonts.runOnUiThread(new RemoveKeyboardRunnable(this));
        }
    }

    /**
     * Starts the bot of the chat: "/start" is sent to it.
     */
    void startBot() {
        ActiveChatHolder holder = ActiveChatHolder.getInstance();
        // The task may run after the user has moved on, so "/start" goes only if this chat is
        // still active.
        if (holder.isActive(chatId)) {
            holder.sendMessage(holder.buildMessage("/start"));
        }
    }

    public void setAddingBot(boolean addingBot) {
        this.addingBot = addingBot;
    }

    /**
     * Adds the bot to the group; once done the group's bots are loaded again.
     */
    public void addBot(final long chatId, Integer botId) {
        TdApi.AddChatParticipant req = new TdApi.AddChatParticipant();
        req.chatId = chatId;
        req.userId = botId;
        RequestCallback.getClient().send(req, new RequestCallback() {
            @Override
            public void onResult(TdApi.TLObject object, int id) {
                // The chat opens only when the add succeeded and addingBot is still set. The flag
                // is cleared whatever the result.
                if (addingBot && object.getConstructor() == TdApi.Ok.CONSTRUCTOR) {
                    ChatMessageItem result = new ChatMessageItem();
                    result.chatId = chatId;
                    // A ChatMessageItem carrying just the chatId is handed to OpenChatRunnable on
                    // the UI thread.
                    Fonts.runOnUiThread(new OpenChatRunnable(BotManager.this, result));
                }
                addingBot = false;
            }
        });
    }

    /**
     * Makes chatId the chat whose bots are shown; with reload, the group's bots are fetched again.
     */
    void openChat(final long chatId, boolean reload) {
        // The keyboard and commands reset before any reload begins.
        setChatId(chatId);
        if (reload) {
            ChatListController.getInstance().loadGroupChatFull((int) chatId, new RequestCallback() {
                @Override
                public void onResult(TdApi.TLObject object, int id) {
                    ChatEntry entry = ActiveChatHolder.getCurrentChat();
                    // The reply is dropped unless it is a GroupChatFull and the current chat is
                    // still this one.
                    if (object.getConstructor() == TdApi.GroupChatFull.CONSTRUCTOR && entry != null && entry.chat.id == chatId) {
                        // The second element of the parsed array is passed on as the participant
                        // list.
                        format((List) ChatUtils.parseGroupChatFull((TdApi.GroupChatFull) object)[1], entry);
                    }
                }
            });
        }
    }
}
