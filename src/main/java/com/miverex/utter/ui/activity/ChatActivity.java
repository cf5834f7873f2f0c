/*
 * Shows one open chat and routes its input. onCreate takes the chat from ActiveChatHolder, builds
 * the toolbar and input row, registers with ActiveChatHolder and UpdateHandler, and binds
 * BotManager; update() then receives their notifications and posts view changes to the UI thread
 * through the small Runnable classes at the end. The bottom padding of contentLayout is the shared
 * state that keeps the input row above the emoji popup or bot keyboard, so every path that shows
 * or hides one of those sets it. Voice recording lives in recorder and recordTick from
 * startRecording until stopRecording, and onDestroy unregisters and dismisses everything.
 */
package com.miverex.utter.ui.activity;

import android.Manifest;
import android.animation.Animator;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miverex.emojicon.EmojiPopup;
import com.miverex.emojicon.EmojiPopupListener;
import com.miverex.emojicon.EmojiconEditText;
import com.miverex.emojicon.OnBackspaceClickListener;
import com.miverex.emojicon.OnEmojiconClickListener;
import com.miverex.emojicon.emoji.Emojicon;
import com.miverex.utter.App;
import com.miverex.utter.R;
import com.miverex.utter.bot.AccountManager;
import com.miverex.utter.bot.ActiveChatHolder;
import com.miverex.utter.bot.BotManager;
import com.miverex.utter.bot.ChatListController;
import com.miverex.utter.bot.StickerStore;
import com.miverex.utter.bot.IntentState;
import com.miverex.utter.bot.RecentStickers;
import com.miverex.utter.bot.RequestCallback;
import com.miverex.utter.bot.UpdateHandler;
import com.miverex.utter.icon.IconLoader;
import com.miverex.utter.icon.IconScope;
import com.miverex.utter.model.ChatEntry;
import com.miverex.utter.model.UpdateEvent;
import com.miverex.utter.model.UserInfo;
import com.miverex.utter.ui.component.BotKeyboardPopup;
import com.miverex.utter.ui.component.InputPanel;
import com.miverex.utter.ui.listener.AnimatorEndListener;
import com.miverex.utter.ui.listener.RecyclerItemClickListener;
import com.miverex.utter.ui.adapter.BotCommandsAdapter;
import com.miverex.utter.ui.adapter.StickerAdapter;
import com.miverex.utter.ui.adapter.StickerSetAdapter;
import com.miverex.utter.util.AndroidUtil;
import com.miverex.utter.util.ChatUtils;
import com.miverex.utter.util.FileUtils;
import com.miverex.utter.util.Fonts;
import com.miverex.utter.util.FormatUtils;

import org.drinkless.td.libcore.telegram.TdApi;

import java.io.File;
import java.util.Observable;
import java.util.Observer;

/**
 * The open chat: toolbar, message list, input row with the emoji, bot and voice controls. The chat
 * was made active in ActiveChatHolder before this screen starts. Extras: "isGroup", "isMuted",
 * "isLeave".
 */
public class ChatActivity extends AbstractActivity implements Observer, BotManager.Screen,
        BotKeyboardPopup.OnSoftKeyboardOpenCloseListener, RecyclerItemClickListener.OnItemClickListener {
    /**
     * Also the log tag of BotStartButton.
     */
    static final String TAG = ChatActivity.class.getSimpleName();
    /**
     * Request code of the microphone prompt raised from onMicTouch.
     */
    private static final int VOICE_PERMISSION_REQUEST = 2;

    /**
     * The package-private fields below are read and written by BotStartButton, BotStartButtonClick
     * and the static nested classes through their activity field.
     */
    View overlayView;
    View contentLayout;
    RelativeLayout bottomLayout;
    InputPanel inputPanel;
    EmojiconEditText messageInput;
    ImageView emojiButton;
    EmojiPopup emojiPopup;
    PopupWindow attachPopup;
    PopupWindow commandsPopup;
    BotKeyboardPopup botKeyboardPopup;
    TextView recordTimeText;
    /**
     * A Boolean, null until onCreate sets it to false. BotCommandsUpdate leaves it alone while it
     * is null; afterwards it stores whether BotManager listed any commands, which gates the
     * commands popup in InputWatcher.
     */
    Boolean hasBotCommands;
    View botCommandsButton;
    Menu menu;
    TextView titleView, subtitleView;
    ImageView avatarView;
    ListController listController;

    private View sendButton, micButton, attachButton, keyboardShowButton, keyboardHideButton;
    /**
     * Created on the thread that constructs the activity, the main thread, so everything posted to
     * it may touch views.
     */
    private final Handler handler = new Handler();
    private ChatEntry chatEntry;
    private long chatId;
    private boolean isGroup, isLeave;
    private MediaRecorder recorder;
    private File voiceFile;
    private long recordStart;
    /**
     * One fixed instance, so removeCallbacks in stopRecording finds the tick that is pending.
     */
    private final Runnable recordTick = this::onRecordTick;
    /**
     * Id of the last avatar download requested; update() compares UpdateFile ids against it.
     * update() runs on whichever thread notifies it, which need not be the UI thread, hence
     * volatile. A newer request replaces an older one, so only the latest photo is applied.
     */
    private volatile int avatarFileId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Returning early leaves every field unset; onDestroy copes because it checks
        // listController for null, and stopRecording checks recorder.
        if (App.isLocked(this)) {
            return;
        }
        // Must come before setupToolbar, which reads the title, type and initials.
        chatEntry = ActiveChatHolder.getCurrentChat();
        setContentView(R.layout.activity_chat);
        chatId = chatEntry.chat.id;
        isGroup = getIntent().getBooleanExtra("isGroup", false);
        isLeave = getIntent().getBooleanExtra("isLeave", false);
        // Order matters: setupToolbar reads isGroup and chatEntry, and setupInput fills
        // contentLayout and the other views that the popups built below are anchored to.
        setupToolbar();
        setupInput();

        RecyclerView list = (RecyclerView) findViewById(R.id.a_chat_list);
        listController = new ListController(list);
        ActiveChatHolder holder = ActiveChatHolder.getInstance();
        holder.addObserver(this);
        UpdateHandler.getInstance().addObserver(this);
        // attach hands the holder the list and the scroll-down button; detach in onDestroy undoes
        // it with the same list.
        holder.attach(this, list, findViewById(R.id.a_chat_scroll_down));

        BotManager botManager = BotManager.getInstance();
        botKeyboardPopup = new BotKeyboardPopup(this, contentLayout);
        botKeyboardPopup.setOnSoftKeyboardOpenCloseListener(this);
        botKeyboardPopup.attachLayoutListener();
        RecyclerView commands = new RecyclerView(this);
        commands.setLayoutManager(new LinearLayoutManager(this));
        commands.setBackgroundColor(0xffffffff);
        commands.setAdapter(new BotCommandsAdapter(botManager.getItems(), this));
        // A tap clicks the row (the adapter sends the command), then the typed "/" goes.
        commands.addOnItemTouchListener(new RecyclerItemClickListener(this, this));
        // The command list is 144 dp tall and is shown just above the input row by InputWatcher.
        commandsPopup = new PopupWindow(commands, ViewGroup.LayoutParams.MATCH_PARENT, Fonts.dpToPx(144));
        // Known from here on: none until the bot manager reports commands.
        hasBotCommands = false;
        // From here BotManager may call this screen's BotManager.Screen methods,
        // setBottomVisibility and showCommands, and use the popup and adapter it is given.
        botManager.bind(this, botKeyboardPopup, (BotCommandsAdapter) commands.getAdapter());
        // The emoji keyboard's sticker page needs the sticker sets.
        handler.post(new ReloadIfNeeded(this, chatId));
    }

    /**
     * The isGroup extra picks the cast made on chatEntry.chat.type, so it must match the chat; a
     * mismatch throws ClassCastException here.
     */
    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.a_action_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setNavigationIcon(R.mipmap.ic_back);
        toolbar.setNavigationOnClickListener(new BackClick(this));
        titleView = (TextView) toolbar.findViewById(R.id.t_chat_title);
        subtitleView = (TextView) toolbar.findViewById(R.id.t_chat_subtitle);
        avatarView = (ImageView) toolbar.findViewById(R.id.t_chat_avatar);
        titleView.setTypeface(Fonts.titleTypeface);
        subtitleView.setTypeface(Fonts.regular);
        titleView.setText(chatEntry.title);
        // Tapping the title opens ProfileActivity with no extras.
        titleView.setOnClickListener(v -> startActivity(new Intent(this, ProfileActivity.class)));
        TdApi.File photo;
        if (isGroup) {
            TdApi.GroupChat group = ((TdApi.GroupChatInfo) chatEntry.chat.type).groupChat;
            photo = group.photo.small;
            subtitleView.setText(getString(R.string.members, group.participantsCount));
        } else {
            TdApi.User user = ((TdApi.PrivateChatInfo) chatEntry.chat.type).user;
            photo = user.profilePhoto.small;
            subtitleView.setText(chatEntry.isBot ? getString(R.string.bot) : ChatUtils.formatStatus(user.status));
        }
        // The drawable shown now is built from the id, initials and photo as they are; loadAvatar
        // below fetches the photo if it is not downloaded.
        avatarView.setImageDrawable(IconLoader.load(IconScope.TITLE, chatId, chatEntry.initials, photo));
        loadAvatar(photo);
    }

    /**
     * A photo not on the device yet is downloaded; UpdateFile then brings it to the toolbar.
     */
    private void loadAvatar(TdApi.File photo) {
        // Ids of zero or below are never requested. avatarFileId is set before the send, so an
        // UpdateFile that arrives quickly still matches.
        if (photo.id > 0 && !FileUtils.isDownloaded(photo)) {
            avatarFileId = photo.id;
            TdApi.DownloadFile request = new TdApi.DownloadFile();
            request.fileId = photo.id;
            RequestCallback.getClient().send(request, new RequestCallback());
        }
    }

    private void setupInput() {
        contentLayout = findViewById(R.id.a_chat_content);
        overlayView = findViewById(R.id.a_chat_overlay);
        bottomLayout = (RelativeLayout) findViewById(R.id.a_chat_bottom_layout);
        inputPanel = (InputPanel) findViewById(R.id.a_chat_input_panel);
        messageInput = (EmojiconEditText) findViewById(R.id.a_chat_message_input);
        emojiButton = (ImageView) findViewById(R.id.a_chat_emoji_button);
        recordTimeText = (TextView) findViewById(R.id.a_chat_record_time);
        botCommandsButton = findViewById(R.id.a_chat_commands_button);
        sendButton = findViewById(R.id.a_chat_send_button);
        micButton = findViewById(R.id.a_chat_mic_button);
        attachButton = findViewById(R.id.a_chat_attach_button);
        keyboardShowButton = findViewById(R.id.a_chat_bot_keyboard_show);
        keyboardHideButton = findViewById(R.id.a_chat_bot_keyboard_hide);
        inputPanel.setVoiceAnchor(micButton);
        Fonts.applyFont(messageInput);

        messageInput.addTextChangedListener(new InputWatcher());
        emojiButton.setOnClickListener(v -> toggleEmojiPopup());
        botCommandsButton.setOnClickListener(new CommandsButtonClick(this));
        sendButton.setOnClickListener(v -> sendText());
        // The mic uses touch, not click, so holding and releasing drive start and stop.
        micButton.setOnTouchListener((v, event) -> onMicTouch(event));
        attachButton.setOnClickListener(v -> showAttachPopup());
        overlayView.setOnClickListener(v -> hideAttachPopup());
        keyboardShowButton.setOnClickListener(v -> BotManager.getInstance().showKeyboard());
        keyboardHideButton.setOnClickListener(v -> BotManager.getInstance().hideKeyboard());
        // Groups never show the attach button, and setBottomVisibility keeps it hidden too.
        if (isGroup) {
            attachButton.setVisibility(View.GONE);
        }
    }

    /**
     * Null until the emoji button is first tapped; BotStartButton checks for that.
     */
    EmojiPopup getPopupEmoji() {
        return emojiPopup;
    }

    void setButtonIcon(ImageView button, int resId) {
        button.setImageResource(resId);
    }

    /**
     * The emoji keyboard stands over the soft keyboard when that is open; otherwise it takes its
     * place, and the content is padded so the input row stays above it.
     */
    private void toggleEmojiPopup() {
        // Built lazily on the first tap, with the sticker grid, dismissal, size, emoji and
        // backspace listeners wired once.
        if (emojiPopup == null) {
            StickerStore store = StickerStore.getInstance();
            emojiPopup = new EmojiPopup(this, contentLayout, store, new StickerAdapter(this, store.getStickers()), new StickerSetAdapter(this));
            // The grid position indexes StickerStore's sticker list; empty padding cells are
            // filtered out in sendSticker.
            store.getGridView().setOnItemClickListener((parent, view, position, id) -> sendSticker(store.getSticker(position)));
            emojiPopup.setOnDismissListener(new EmojiPopupDismiss(this));
            emojiPopup.setEmojiPopupListener(new EmojiPopupEvents(this));
            emojiPopup.setOnEmojiconClickListener(new EmojiInsert(this));
            emojiPopup.setOnBackspaceClickListener(new EmojiBackspace(this));
        }
        // A second tap closes the popup and gives the content its full height back.
        if (emojiPopup.isShowing()) {
            emojiPopup.dismiss();
            contentLayout.setPadding(0, 0, 0, 0);
            return;
        }
        if (!emojiPopup.isKeyboardOpen()) {
            contentLayout.setPadding(0, 0, 0, emojiPopup.getHeight());
        }
        emojiPopup.showAtBottom();
        // EmojiPopupDismiss sets the smiley icon back on every path that closes the popup.
        setButtonIcon(emojiButton, R.mipmap.ic_keyboard);
    }

    /**
     * Grid cells without a sticker only pad a row.
     */
    private void sendSticker(TdApi.Sticker sticker) {
        if (sticker.sticker != null) {
            TdApi.MessageSticker content = new TdApi.MessageSticker();
            content.sticker = sticker;
            ActiveChatHolder.getInstance().sendMessage(content);
            // Recents are only collected here; EmojiPopupDismiss saves them when the popup closes.
            RecentStickers.getInstance().addRecent(sticker);
        }
    }

    private void sendText() {
        // Whitespace-only input sends nothing, and text is sent trimmed: "  hi " goes out as "hi".
        String text = messageInput.getText().toString().trim();
        if (!text.isEmpty()) {
            ActiveChatHolder holder = ActiveChatHolder.getInstance();
            holder.sendMessage(holder.buildMessage(text));
            // Clearing the input runs InputWatcher, which brings the mic back and closes the
            // command list.
            messageInput.setText("");
        }
    }

    /**
     * Held down, the mic records; released, the recording is sent if it lasted a second or more.
     */
    private boolean onMicTouch(MotionEvent event) {
        // Every action returns true, so after a consumed ACTION_DOWN the up or cancel of the same
        // gesture arrives here too.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // On the first press without permission, the prompt is shown and nothing records.
                // The following ACTION_UP finds recorder null, so the user presses again once
                // permission is granted.
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, VOICE_PERMISSION_REQUEST);
                    return true;
                }
                startRecording();
                return true;
            case MotionEvent.ACTION_UP:
                stopRecording(true);
                return true;
            case MotionEvent.ACTION_CANCEL:
                stopRecording(false);
                return true;
        }
        return true;
    }

    private void startRecording() {
        // Each recording gets its own file under the app's files directory, named by start time;
        // stopRecording deletes it unless it is sent.
        voiceFile = new File(getFilesDir(), "voice_" + System.currentTimeMillis() + ".m4a");
        recorder = new MediaRecorder();
        try {
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setOutputFile(voiceFile.getAbsolutePath());
            recorder.prepare();
            recorder.start();
        } catch (Exception e) {
            Log.e(TAG, "startRecording", e);
            recorder.release();
            recorder = null;
            return;
        }
        // The clock starts only after start() succeeds, so setup time is not counted.
        recordStart = SystemClock.elapsedRealtime();
        recordTimeText.setVisibility(View.VISIBLE);
        // The first tick runs now; each tick then reposts itself every 100 ms while recorder is
        // set.
        onRecordTick();
    }

    private void onRecordTick() {
        if (recorder != null) {
            // Whole seconds: 2500 ms elapsed shows as 2.
            int seconds = (int) ((SystemClock.elapsedRealtime() - recordStart) / 1000);
            // The circle grows from the button's size with the loudest level since the last tick.
            int radius = micButton.getWidth() / 2 + micButton.getWidth() * recorder.getMaxAmplitude() / 32767 / 2;
            // With a 100 px wide button, silence gives radius 50, and amplitude 16384 gives 50 +
            // 1638400 / 32767 / 2 = 50 + 25 = 75. Full scale, 32767, gives 100.
            handler.post(new RecordTimeUpdate(this, seconds, radius));
            handler.postDelayed(recordTick, 100);
        }
    }

    private void stopRecording(boolean send) {
        // Also reached from ACTION_CANCEL and onDestroy. A null recorder means nothing is
        // recording, including after a failed start.
        if (recorder == null) {
            return;
        }
        // Cancelled first, so no tick queued earlier runs after the recorder is released.
        handler.removeCallbacks(recordTick);
        // Truncated to whole seconds: a 900 ms hold gives 0 and is not sent, while 1500 ms sends a
        // duration of 1.
        int duration = (int) ((SystemClock.elapsedRealtime() - recordStart) / 1000);
        boolean recorded = true;
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            // stop() throws when nothing was recorded yet.
            recorded = false;
        }
        recorder.release();
        // Nulling it makes later ticks, touches and onDestroy see no recording.
        recorder = null;
        recordTimeText.setVisibility(View.GONE);
        // Shrinks the voice indicator back, since the last tick may have left it grown.
        inputPanel.setCurrVoiceRadius(0);
        if (send && recorded && duration > 0) {
            TdApi.Voice voice = new TdApi.Voice();
            voice.duration = duration;
            voice.voice = new TdApi.File();
            voice.voice.path = voiceFile.getAbsolutePath();
            // The size is read only after stop() has returned.
            voice.voice.size = (int) voiceFile.length();
            TdApi.MessageVoice content = new TdApi.MessageVoice();
            content.voice = voice;
            ActiveChatHolder.getInstance().sendMessage(content);
        } else {
            // Cancelled, failed or under-a-second recordings are not kept.
            voiceFile.delete();
        }
    }

    /**
     * The chat picker actions this chat offers: sharing the user of a private chat, adding a bot to
     * a group. The list dims under the popup once it has slid in.
     */
    private void showAttachPopup() {
        // A new popup and content view are built on every call and stored in attachPopup, which
        // hideAttachPopup dismisses.
        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundResource(R.drawable.item_click_white_no_transparent);
        addAttachRow(content, chatEntry.isBot ? R.string.add_to_group : R.string.share_contact);
        attachPopup = new PopupWindow(content, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Lifted by the bottom layout's height plus the current bottom padding, so it sits right
        // above the input row even while the emoji popup or bot keyboard holds space below.
        attachPopup.showAtLocation(contentLayout, Gravity.BOTTOM | Gravity.LEFT, 0, bottomLayout.getHeight() + contentLayout.getPaddingBottom());
        // The overlay appears transparent at first, and taps on it call hideAttachPopup;
        // OverlayFadeIn dims it once the slide ends.
        overlayView.setVisibility(View.VISIBLE);
        // Slides up from 48 dp below its place over 150 ms.
        ObjectAnimator slide = ObjectAnimator.ofFloat(content, "translationY", Fonts.dpToPx(48), 0);
        slide.setDuration(150);
        slide.addListener(new OverlayFadeIn(this));
        slide.start();
    }

    private void addAttachRow(LinearLayout content, final int title) {
        TextView row = new TextView(this);
        row.setText(title);
        row.setTextSize(17);
        row.setTypeface(Fonts.regular);
        row.setTextColor(0xff222222);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(Fonts.dpToPx(16), 0, Fonts.dpToPx(16), 0);
        row.setBackgroundResource(R.drawable.item_click_white);
        // The row decides its action from the title it was built with.
        row.setOnClickListener(v -> {
            hideAttachPopup();
            openPicker(title == R.string.add_to_group);
        });
        content.addView(row, ViewGroup.LayoutParams.MATCH_PARENT, Fonts.dpToPx(48));
    }

    /**
     * Callable when no popup was ever shown. Resetting the colour to 0 makes the next
     * OverlayFadeIn start from transparent.
     */
    void hideAttachPopup() {
        if (attachPopup != null) {
            attachPopup.dismiss();
        }
        overlayView.setBackgroundColor(0);
        overlayView.setVisibility(View.GONE);
    }

    /**
     * Opens the chat picker to add this bot to a group, or to send this chat's user as a contact.
     */
    private void openPicker(boolean addBot) {
        // The chat id travels to IntermediateActivity through the shared IntentState singleton;
        // the intent carries only the list type and the action.
        IntentState state = IntentState.getInstance();
        Intent intent = new Intent(this, IntermediateActivity.class);
        if (addBot) {
            state.botId = (int) chatId;
            intent.putExtra("typeList", IntermediateActivity.TypeList.GROUPS);
            intent.putExtra("action", IntermediateActivity.Action.ADD_BOT);
        } else {
            state.contactUserId = (int) chatId;
            intent.putExtra("typeList", IntermediateActivity.TypeList.ALL);
            intent.putExtra("action", IntermediateActivity.Action.SHARED_CONTACT);
        }
        startActivity(intent);
        // The picker slides in over this screen; onRestart later checks whether the chat changed
        // while the picker was open.
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
    }

    void hideCommandsPopup() {
        if (commandsPopup != null) {
            commandsPopup.dismiss();
        }
    }

    /**
     * The bot keyboard's buttons: open it, the attach button, close it. While it stands in place
     * of the soft keyboard, the content is padded so the input row stays above it.
     */
    @Override
    public void setBottomVisibility(int show, int attach, int hide) {
        keyboardShowButton.setVisibility(show);
        // isGroup overrides the caller, keeping attach hidden in groups.
        attachButton.setVisibility(isGroup ? View.GONE : attach);
        keyboardHideButton.setVisibility(hide);
        // Padding is added only when the bot keyboard takes the soft keyboard's place. Otherwise
        // it is cleared, unless the emoji popup is showing and still needs its own padding.
        if (hide == View.VISIBLE && !botKeyboardPopup.getKeyboardVisible()) {
            contentLayout.setPadding(0, 0, 0, botKeyboardPopup.getHeight());
        } else if (emojiPopup == null || !emojiPopup.isShowing()) {
            contentLayout.setPadding(0, 0, 0, 0);
        }
    }

    @Override
    public void showCommands(boolean any) {
        // The count comes from BotManager's current items, and BotCommandsUpdate runs on the
        // caller's thread rather than being posted.
        new BotCommandsUpdate(this, chatId, BotManager.getInstance().getItems().size()).run();
    }

    @Override
    public void onKeyboardOpened(int keyBoardHeightInPx) {
        // The bot keyboard now stands over the soft keyboard.
        contentLayout.setPadding(0, 0, 0, 0);
    }

    @Override
    public void onKeyboardClosed() {
        // When the soft keyboard closes, the bot keyboard is hidden with it.
        BotManager.getInstance().hideKeyboard();
    }

    @Override
    public void onItemClick(View view, int position) {
        // Clicked here: clearing the input closes the list, which cancels the row's own touch.
        view.performClick();
        messageInput.setText("");
    }

    @Override
    public void onItemLongClick(View view, int position) {
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_chat, menu);
        this.menu = menu;
        // One item serves both actions: leave in a group, clear history otherwise.
        menu.findItem(R.id.action_clear_leave_group).setTitle(isGroup ? R.string.leave_group : R.string.clear_history);
        // A group already left cannot be left again.
        if (isLeave) {
            // Posted, so it runs after this method returns and the menu is in place.
            handler.post(new LeaveItemHide(this));
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_clear_leave_group) {
            if (isGroup) {
                // Leaving also closes the screen; clearing history keeps it open.
                ActiveChatHolder.getInstance().leaveGroup();
                onBackPressed();
            } else {
                ActiveChatHolder.getInstance().clearHistory();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Each press closes at most one thing: the emoji popup first, then the attach popup. Only
        // a press with neither open leaves the screen.
        if (emojiPopup != null && emojiPopup.isShowing()) {
            emojiPopup.dismiss();
            contentLayout.setPadding(0, 0, 0, 0);
            return;
        }
        if (attachPopup != null && attachPopup.isShowing()) {
            hideAttachPopup();
            return;
        }
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_enter, R.anim.slide_exit);
        // After leaving, the same reload check as in onCreate runs for this chat.
        handler.post(new ReloadIfNeeded(this, chatId));
    }

    /**
     * Another chat opened from the chat picker over this screen has replaced its chat; otherwise
     * the rows are redrawn for what changed while away.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (ActiveChatHolder.getCurrentChat() != chatEntry) {
            finish();
        } else {
            // Posted, so the redraw runs as a separate step after the restart.
            handler.post(new ListRefresh(this));
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistered even when onCreate returned early and never registered.
        ActiveChatHolder.getInstance().deleteObserver(this);
        UpdateHandler.getInstance().deleteObserver(this);
        // listController is null when onCreate returned early, and then the popups are unset and
        // are not touched.
        if (listController != null) {
            ActiveChatHolder.getInstance().detach(listController.list);
            listController = null;
            botKeyboardPopup.dismiss();
            hideCommandsPopup();
            hideAttachPopup();
            if (emojiPopup != null) {
                emojiPopup.dismiss();
            }
        }
        // Releases the microphone if the screen closes mid-recording and deletes the unsent file.
        stopRecording(false);
        super.onDestroy();
    }

    /**
     * UpdateHandler hands over every update object, plus event 111; ActiveChatHolder sends event
     * 24 when a bot chat holds only its description.
     */
    @Override
    public void update(Observable observable, Object data) {
        // Events 24 and 111 come as UpdateEvent; everything else is handled only if it is a
        // TLObject. View changes here always go through runOnUiThread, since update() runs on
        // whichever thread notifies.
        if (data instanceof UpdateEvent) {
            UpdateEvent event = (UpdateEvent) data;
            if (event.getCode() == 24) {
                runOnUiThread(new BotStartButton(this));
            } else if (event.getCode() == 111) {
                // Event 111 carries a TdApi.UpdateChatParticipantsCount; counts for other chats
                // are ignored.
                TdApi.UpdateChatParticipantsCount u = (TdApi.UpdateChatParticipantsCount) event.getData();
                if (u.chatId == chatId) {
                    // The member count text uses the same R.string.members format as setupToolbar.
                    runOnUiThread(new SubtitleUpdate(this, getString(R.string.members, u.participantsCount)));
                }
            }
            return;
        }
        if (!(data instanceof TdApi.TLObject)) {
            return;
        }
        switch (((TdApi.TLObject) data).getConstructor()) {
            case TdApi.UpdateChatTitle.CONSTRUCTOR:
                if (((TdApi.UpdateChatTitle) data).chatId == chatId) {
                    // The chat entry is passed along so the avatar can be rebuilt with its
                    // initials.
                    runOnUiThread(new GroupTitleUpdate(this, (TdApi.UpdateChatTitle) data, chatEntry));
                }
                break;
            case TdApi.UpdateChatPhoto.CONSTRUCTOR:
                if (((TdApi.UpdateChatPhoto) data).chatId == chatId) {
                    runOnUiThread(new ChatPhotoUpdate(this, (TdApi.UpdateChatPhoto) data));
                    // A new chat photo that is not on the device yet is requested, and UpdateFile
                    // then shows it.
                    loadAvatar(((TdApi.UpdateChatPhoto) data).photo.small);
                }
                break;
            case TdApi.UpdateUser.CONSTRUCTOR: {
                TdApi.User user = ((TdApi.UpdateUser) data).user;
                // In a private chat the chat id equals the user's id, which is what this compares.
                if (!isGroup && user.id == chatId) {
                    UserInfo info = AccountManager.getInstance().getUserInfo(user);
                    // Title and avatar are redrawn from the user data AccountManager derives for
                    // this user.
                    runOnUiThread(new UserTitleUpdate(this, info, chatEntry));
                    // A bot keeps the R.string.bot subtitle set in setupToolbar.
                    if (!chatEntry.isBot) {
                        runOnUiThread(new SubtitleUpdate(this, ChatUtils.formatStatus(user.status)));
                    }
                }
                break;
            }
            case TdApi.UpdateFile.CONSTRUCTOR: {
                final TdApi.File file = ((TdApi.UpdateFile) data).file;
                // Only the most recently requested avatar file is matched; other downloads pass
                // by.
                if (file.id == avatarFileId) {
                    runOnUiThread(() -> avatarView.setImageDrawable(IconLoader.load(IconScope.TITLE, file.path)));
                }
                break;
            }
        }
    }

    /**
     * Redraws the message list in place.
     */
    static class ListController {
        private final RecyclerView list;

        ListController(RecyclerView list) {
            this.list = list;
        }

        /**
         * Nothing happens while the list has no adapter.
         */
        void update() {
            if (list.getAdapter() != null) {
                list.getAdapter().notifyDataSetChanged();
            }
        }
    }

    /**
     * Swaps the mic for the send button while there is text, and lists the bot commands while the
     * text is a command being typed.
     */
    class InputWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Trimmed for the button swap: "  " counts as empty and keeps the mic.
            boolean empty = s.toString().trim().isEmpty();
            sendButton.setVisibility(empty ? View.GONE : View.VISIBLE);
            micButton.setVisibility(empty ? View.VISIBLE : View.GONE);
            // The slash check uses the untrimmed text: "/st" opens the list, while " /st" or "hi
            // /st" closes it.
            if (hasBotCommands && s.toString().startsWith("/")) {
                // Shown once and left in place while the user keeps typing the command.
                if (!commandsPopup.isShowing()) {
                    commandsPopup.showAtLocation(contentLayout, Gravity.BOTTOM | Gravity.LEFT, 0,
                            bottomLayout.getHeight() + contentLayout.getPaddingBottom());
                }
            } else {
                hideCommandsPopup();
            }
        }
    }

    /**
     * Started by showAttachPopup's slide animation when it ends, so the dimming follows the slide.
     */
    static class OverlayFadeIn extends AnimatorEndListener {
        final ChatActivity activity;

        OverlayFadeIn(ChatActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // fades the overlay in to a translucent black (0x33000000)
            ObjectAnimator co = ObjectAnimator.ofObject(this.activity.overlayView, "backgroundColor", new ArgbEvaluator(), 0, 0x33000000);
            // The fade takes 100 ms after the 150 ms slide has ended.
            co.setDuration(100);
            co.start();
        }
    }

    /**
     * Posted from onCreate and onBackPressed with this chat's id.
     */
    static class ReloadIfNeeded implements Runnable {
        final ChatActivity activity;
        final Long chatId;

        ReloadIfNeeded(ChatActivity activity, Long chatId) {
            this.activity = activity;
            this.chatId = chatId;
        }

        @Override
        public void run() {
            // The flag is cleared before removing, so one request causes one removal.
            if (ActiveChatHolder.needsReload) {
                ActiveChatHolder.needsReload = false;
                ChatListController.getInstance().removeChat(this.chatId);
                System.gc();
            }
            StickerStore manager = StickerStore.getInstance();
            // Sticker sets are loaded only while none are held yet.
            if (manager.isEmpty()) {
                manager.loadStickerSets(true);
            }
        }
    }

    static class EmojiBackspace implements OnBackspaceClickListener {
        final ChatActivity activity;

        EmojiBackspace(ChatActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onBackspaceClicked(View view) {
            // simulates a DEL key press in the message input
            KeyEvent event = new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0, KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE);
            // Only ACTION_DOWN is dispatched, with no matching up event; the key is flagged as
            // coming from a soft keyboard.
            this.activity.messageInput.dispatchKeyEvent(event);
        }
    }

    /**
     * Runs on every dismissal of the emoji popup, whatever closed it.
     */
    static class EmojiPopupDismiss implements PopupWindow.OnDismissListener {
        final ChatActivity activity;

        EmojiPopupDismiss(ChatActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onDismiss() {
            // On dismissal, restores the smiley icon and saves the recent stickers.
            this.activity.setButtonIcon(this.activity.emojiButton, R.mipmap.ic_smiles);
            RecentStickers.getInstance().save();
        }
    }

    static class EmojiPopupEvents implements EmojiPopupListener {
        final ChatActivity activity;

        EmojiPopupEvents(ChatActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onSizeChanged(int keyboardHeight) {
            // Stores the keyboard height app-wide.
            AndroidUtil.setKeyboardHeight(keyboardHeight);
        }

        @Override
        public void onClosed() {
            // Guarded so closing an already hidden popup does nothing.
            if (this.activity.emojiPopup.isShowing()) {
                this.activity.emojiPopup.dismiss();
            }
        }
    }

    static class EmojiInsert implements OnEmojiconClickListener {
        final ChatActivity activity;

        EmojiInsert(ChatActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onEmojiconClicked(Emojicon emojicon) {
            // Inserts at the selection start. Any selected text is kept, and the emoji goes before it.
            int start = this.activity.messageInput.getSelectionStart();
            this.activity.messageInput.getText().insert(start, emojicon.getEmoji());
        }
    }

    static class CommandsButtonClick implements View.OnClickListener {
        final ChatActivity activity;

        CommandsButtonClick(ChatActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View view) {
            // Replaces any typed draft with a lone slash; the cursor goes after it so typing continues
            // there.
            this.activity.messageInput.setText("/");
            this.activity.messageInput.setSelection(this.activity.messageInput.getText().length());
        }
    }

    /**
     * Pushes one recording tick to the UI: the elapsed-time text and the voice indicator radius.
     */
    static class RecordTimeUpdate implements Runnable {
        final ChatActivity activity;
        /**
         * Whole seconds since recordStart, formatted by FormatUtils.formatProgress.
         */
        final int progress;
        final int radius;

        RecordTimeUpdate(ChatActivity activity, int progress, int radius) {
            this.activity = activity;
            this.progress = progress;
            this.radius = radius;
        }

        @Override
        public void run() {
            this.activity.recordTimeText.setText(FormatUtils.formatProgress(this.progress));
            // Reached from onRecordTick by way of the handler, so both views change on the UI
            // thread.
            this.activity.inputPanel.setCurrVoiceRadius(this.radius);
        }
    }

    static class BotCommandsUpdate implements Runnable {
        final ChatActivity activity;
        /**
         * The chat this update was made for; run() checks that it is still the active one.
         */
        final long chatId;
        final int count;

        BotCommandsUpdate(ChatActivity activity, long chatId, int count) {
            this.activity = activity;
            this.chatId = chatId;
            this.count = count;
        }

        @Override
        public void run() {
            // Ignored when the chat is no longer active or hasBotCommands is still null. A count of
            // zero hides the commands button, and the menu is rebuilt either way.
            if (ActiveChatHolder.getInstance().isActive(this.chatId) && this.activity.hasBotCommands != null) {
                // Example: three commands give true and show the button; zero gives false and
                // hides it.
                this.activity.hasBotCommands = this.count > 0;
                this.activity.supportInvalidateOptionsMenu();
                if (this.activity.hasBotCommands) {
                    this.activity.botCommandsButton.setVisibility(View.VISIBLE);
                } else {
                    this.activity.botCommandsButton.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Posted from onCreateOptionsMenu when the screen was opened with isLeave.
     */
    static class LeaveItemHide implements Runnable {
        final ChatActivity activity;

        LeaveItemHide(ChatActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            // Skipped when no chat is open. The menu must already be inflated here.
            if (ActiveChatHolder.isChatOpen()) {
                this.activity.menu.findItem(R.id.action_clear_leave_group).setVisible(false);
            }
        }
    }

    /**
     * Carries both the group member count from event 111 and a private user's status.
     */
    static class SubtitleUpdate implements Runnable {
        final ChatActivity activity;
        final String text;

        SubtitleUpdate(ChatActivity activity, String text) {
            this.activity = activity;
            this.text = text;
        }

        @Override
        public void run() {
            // Subtitle text arriving after the chat has closed is dropped, not shown.
            if (ActiveChatHolder.isChatOpen()) {
                this.activity.subtitleView.setText(this.text);
            }
        }
    }

    /**
     * Posted from update() for an UpdateChatTitle of this chat.
     */
    static class GroupTitleUpdate implements Runnable {
        final ChatActivity activity;
        final TdApi.UpdateChatTitle update;
        final ChatEntry chatEntry;

        GroupTitleUpdate(ChatActivity activity, TdApi.UpdateChatTitle updateChatTitle, ChatEntry chatEntry) {
            this.activity = activity;
            this.update = updateChatTitle;
            this.chatEntry = chatEntry;
        }

        @Override
        public void run() {
            // Title and avatar updates are dropped once the chat is closed.
            if (ActiveChatHolder.isChatOpen()) {
                this.activity.titleView.setText(this.update.title);
                // Assumes a group chat. Any other chat type fails this cast with a ClassCastException.
                TdApi.GroupChat groupChat = ((TdApi.GroupChatInfo) this.chatEntry.chat.type).groupChat;
                // The avatar is keyed by the group id and loaded from its small photo, with the
                // entry's initials.
                this.activity.avatarView.setImageDrawable(IconLoader.load(IconScope.TITLE, groupChat.id, this.chatEntry.initials, groupChat.photo.small));
            }
        }
    }

    /**
     * Posted from update() for an UpdateUser about the private chat's user.
     */
    static class UserTitleUpdate implements Runnable {
        final ChatActivity activity;
        final UserInfo userInfo;
        final ChatEntry chatEntry;

        UserTitleUpdate(ChatActivity activity, UserInfo userInfo, ChatEntry chatEntry) {
            this.activity = activity;
            this.userInfo = userInfo;
            this.chatEntry = chatEntry;
        }

        @Override
        public void run() {
            // Title and avatar updates are dropped once the chat is closed.
            if (ActiveChatHolder.isChatOpen()) {
                this.activity.titleView.setText(this.userInfo.fullName);
                // The avatar is keyed by the user id and loaded from the small profile photo, with the
                // entry's initials.
                this.activity.avatarView.setImageDrawable(IconLoader.load(IconScope.TITLE, this.userInfo.user.id, this.chatEntry.initials, this.userInfo.user.profilePhoto.small));
            }
        }
    }

    /**
     * Posted for an UpdateChatPhoto of this chat. update() also asks loadAvatar to fetch the
     * photo, and the resulting UpdateFile redraws the avatar again.
     */
    static class ChatPhotoUpdate implements Runnable {
        final ChatActivity activity;
        final TdApi.UpdateChatPhoto update;

        ChatPhotoUpdate(ChatActivity activity, TdApi.UpdateChatPhoto updateChatPhoto) {
            this.activity = activity;
            this.update = updateChatPhoto;
        }

        @Override
        public void run() {
            if (ActiveChatHolder.isChatOpen()) {
                // Loaded by file path alone, with no chat id or icon size as in the title updates.
                // Skipped when the chat is closed.
                this.activity.avatarView.setImageDrawable(IconLoader.load(IconScope.TITLE, this.update.photo.small.path));
            }
        }
    }

    /**
     * Posted from onRestart when the chat has not changed.
     */
    static class ListRefresh implements Runnable {
        final ChatActivity activity;

        ListRefresh(ChatActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            // listController may be null, and then the update is skipped.
            if (this.activity.listController != null) {
                this.activity.listController.update();
            }
        }
    }

    /**
     * The toolbar's navigation click.
     */
    static class BackClick implements View.OnClickListener {
        final ChatActivity activity;

        BackClick(ChatActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View view) {
            // The click behaves exactly like the system back button.
            this.activity.onBackPressed();
        }
    }
}
