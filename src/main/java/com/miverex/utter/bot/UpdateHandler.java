/*
 * Turns every update from the client into calls on the app's controllers. onResult runs on the
 * client's thread, records that thread in clientThread and hands the object to handle on the
 * update pool. handle routes by constructor to ChatListController, ActiveChatHolder,
 * AccountManager, DownloadManager and StateNotifier, then passes the object to observers. For file
 * progress and completion, DownloadManager returns the FileLoadState requests waiting on that
 * file, and showProgress and showFile read each request's args by its type.
 */
package com.miverex.utter.bot;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.miverex.utter.icon.IconLoader;
import com.miverex.utter.icon.IconScope;
import com.miverex.utter.service.ThreadPools;
import com.miverex.utter.ui.adapter.SharedMediaAdapter;
import com.miverex.utter.ui.drawable.IconDrawable;
import com.miverex.utter.ui.view.DetermineProgressView;
import com.miverex.utter.ui.view.IconUpdatable;
import com.miverex.utter.ui.view.MediaView;
import com.miverex.utter.ui.view.chat.VoiceMsgView;
import com.miverex.utter.util.Fonts;

import org.drinkless.td.libcore.telegram.TdApi;

/**
 * The client's updates handler. Each update is handled on the update pool, in arrival order, so nothing
 * waits on the client's own thread. Observers get every update object as it is handled, plus
 * UpdateEvent 100 (an audio file finished) and 111 (participants count with the group's details).
 */
public class UpdateHandler extends RequestCallback {
    /**
     * Log tag for this class.
     */
    static final String TAG = UpdateHandler.class.getSimpleName();
    private static volatile UpdateHandler instance;
    /**
     * The thread replies and updates arrive on; a reply must never be awaited there.
     */
    static volatile Thread clientThread;

    public static UpdateHandler getInstance() {
        if (instance == null) {
            synchronized (UpdateHandler.class) {
                if (instance == null) {
                    instance = new UpdateHandler();
                }
            }
        }
        return instance;
    }

    @Override
    public void onResult(final TdApi.TLObject object, int id) {
        // Refreshed on every call, so it holds the thread that most recently delivered.
        clientThread = Thread.currentThread();
        ThreadPools.postToUpdatePool(new Runnable() {
            @Override
            public void run() {
                // Runs later on the update pool, so long work here never stalls the client's
                // thread.
                handle(object);
            }
        });
    }

    void handle(TdApi.TLObject object) {
        // Both singletons are fetched once per update and used by several cases.
        ChatListController list = ChatListController.getInstance();
        ActiveChatHolder chat = ActiveChatHolder.getInstance();
        switch (object.getConstructor()) {
            case TdApi.UpdateNewMessage.CONSTRUCTOR: {
                TdApi.Message m = ((TdApi.UpdateNewMessage) object).message;
                AccountManager am = AccountManager.getInstance();
                // The sender is cached here, off the client thread, before any row is built.
                am.getUserInfo(Integer.valueOf(m.fromId));
                chat.addMessage(m);
                // The last argument is true when the message came from someone other than the
                // signed-in user.
                list.handleNewMessage(m.chatId, m, m.fromId != am.getCurrentUserId());
                break;
            }
            case TdApi.UpdateMessageId.CONSTRUCTOR:
                list.updateMessageId((TdApi.UpdateMessageId) object);
                chat.updateMessageId((TdApi.UpdateMessageId) object);
                break;
            case TdApi.UpdateMessageDate.CONSTRUCTOR:
                list.updateMessageDate((TdApi.UpdateMessageDate) object);
                break;
            case TdApi.UpdateMessageContent.CONSTRUCTOR:
                chat.updateContent((TdApi.UpdateMessageContent) object);
                break;
            case TdApi.UpdateChatReadInbox.CONSTRUCTOR:
                // The task runs inline on this update-pool thread rather than being posted.
                new ChatReadInboxTask(this, (TdApi.UpdateChatReadInbox) object).run();
                break;
            case TdApi.UpdateChatReadOutbox.CONSTRUCTOR:
                new ChatReadOutboxTask(this, (TdApi.UpdateChatReadOutbox) object).run();
                break;
            case TdApi.UpdateChatTitle.CONSTRUCTOR:
                list.updateChatTitle((TdApi.UpdateChatTitle) object);
                break;
            case TdApi.UpdateChatPhoto.CONSTRUCTOR:
                list.updateChatPhoto((TdApi.UpdateChatPhoto) object);
                break;
            case TdApi.UpdateChatParticipantsCount.CONSTRUCTOR: {
                TdApi.UpdateChatParticipantsCount u = (TdApi.UpdateChatParticipantsCount) object;
                TdApi.GetGroupChatFull req = new TdApi.GetGroupChatFull();
                req.groupChatId = (int) u.chatId;
                // The group's full details are requested; ParticipantsCountCallback gets the reply
                // together with the update, to send event 111.
                getClient().send(req, new ParticipantsCountCallback(this, u));
                break;
            }
            case TdApi.UpdateChatReplyMarkup.CONSTRUCTOR: {
                TdApi.UpdateChatReplyMarkup u = (TdApi.UpdateChatReplyMarkup) object;
                list.updateReplyMarkup(u);
                chat.applyReplyMarkup(u);
                break;
            }
            case TdApi.UpdateNotificationSettings.CONSTRUCTOR: {
                TdApi.UpdateNotificationSettings u = (TdApi.UpdateNotificationSettings) object;
                list.updateNotificationSettings(u.chatId, u.notificationSettings);
                break;
            }
            case TdApi.UpdateUser.CONSTRUCTOR:
                AccountManager.getInstance().updateUser(((TdApi.UpdateUser) object).user);
                break;
            case TdApi.UpdateFileProgress.CONSTRUCTOR: {
                TdApi.UpdateFileProgress u = (TdApi.UpdateFileProgress) object;
                // DownloadManager records the bytes and returns every request waiting on this
                // file; each one has its progress shown.
                for (FileLoadState s : DownloadManager.getInstance().progress(u.fileId, u.ready, u.size)) {
                    showProgress(s);
                }
                break;
            }
            case TdApi.UpdateFile.CONSTRUCTOR: {
                TdApi.File file = ((TdApi.UpdateFile) object).file;
                // An update with a null or empty path is not a finished download and is ignored.
                if (file.path != null && !file.path.isEmpty()) {
                    // finish returns the requests waiting on this id; each is handed the file in
                    // turn.
                    for (FileLoadState s : DownloadManager.getInstance().finish(file.id)) {
                        showFile(s, file);
                    }
                    // AccountManager is told of every finished file, whoever asked for it.
                    AccountManager.getInstance().onFile(file);
                }
                break;
            }
            case TdApi.UpdateAuthState.CONSTRUCTOR:
                // A reset of a signed-in account (log out here or elsewhere) clears the local data.
                if (((TdApi.UpdateAuthState) object).authState.getConstructor() == TdApi.AuthStateWaitPhoneNumber.CONSTRUCTOR
                        && AccountManager.getInstance().isSignedIn()) {
                    Fonts.runOnUiThread(new LogOutTask(this));
                }
                break;
            case TdApi.UpdateConnectionState.CONSTRUCTOR:
                StateNotifier.getInstance().setState(((TdApi.UpdateConnectionState) object).state);
                break;
        }
        // Every object, including ones no case matches, reaches observers after its case has run,
        // so they see the controllers already updated.
        notifyObservers(object);
    }

    /**
     * Each type keeps its view, key and widgets at fixed positions in args, and the casts below
     * rely on those positions.
     */
    private void showProgress(final FileLoadState s) {
        switch (s.type) {
            case SHARED_AUDIO:
                // args[0] is the row, args[2] its key, args[3] the text view and args[4] the
                // progress view.
                Fonts.runOnUiThread(new ProgressTextTask(this, (View) s.args[0], (String) s.args[2],
                        (TextView) s.args[3], s, (DetermineProgressView) s.args[4], s.progress));
                break;
            case VOICE:
                Fonts.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The drawable is animated only when Fonts.isSameKey accepts the request's
                        // view and key.
                        if (Fonts.isSameKey((View) s.args[0], (String) s.args[2])) {
                            ((VoiceMsgView) s.args[0]).getProgressDrawable().animateProgress(s.progress);
                        }
                    }
                });
                break;
            case PHOTO:
            case VIDEO:
            case DOCUMENT:
            case AUDIO:
                // These types redraw by message id through the open chat instead of holding a
                // view.
                ActiveChatHolder.getInstance().refreshMessage(s.msgId);
                break;
        }
    }

    /**
     * The finished file's path is copied into the file object the requester holds, then the
     * requester's view is given the file.
     */
    private void showFile(FileLoadState s, TdApi.File file) {
        // args positions differ per type; each case reads its own layout.
        Object[] args = s.args;
        switch (s.type) {
            case CHAT_LIST_ICON:
            case CHAT_ICON: {
                // args[0] is either a User or a GroupChat; the small size of its photo receives
                // the path.
                TdApi.ProfilePhoto photo = args[0] instanceof TdApi.User ? ((TdApi.User) args[0]).profilePhoto : ((TdApi.GroupChat) args[0]).photo;
                copy(file, photo.small);
                // CHAT_ICON builds at chat size and CHAT_LIST_ICON at list size; decoding happens
                // here on the update pool.
                IconDrawable icon = IconLoader.createIconFromPath(s.type == FileType.CHAT_ICON ? IconScope.CHAT : IconScope.CHAT_LIST, file.path);
                // args[3], when present, is a Boolean passed on to updateIcon; when absent, false
                // is passed.
                if (Fonts.isSameKey((View) args[1], (String) args[2])) {
                    ((IconUpdatable) args[1]).updateIcon(icon, args.length > 3 && (Boolean) args[3]);
                }
                break;
            }
            case BOT_COMMAND_ICON:
                copy(file, ((TdApi.User) args[0]).profilePhoto.small);
                // The icon is decoded here; only the view update goes to the UI thread.
                Fonts.runOnUiThread(new IconDrawableTask(this, (View) args[2], (String) args[3],
                        IconLoader.createIconFromPath(IconScope.BOT_COMMAND, file.path), (ImageView) args[1]));
                break;
            case CHANGE_CHAT_TITLE_IMAGE:
                copy(file, ((TdApi.Photo) args[0]).photos[0].photo);
                Fonts.runOnUiThread(new IconDrawableTask(this, (View) args[1], (String) args[3],
                        IconLoader.createIconFromPath(IconScope.TITLE, file.path), (ImageView) args[2]));
                break;
            case USER_STICKER_THUMB:
                copy(file, ((TdApi.Sticker) args[0]).thumb.photo);
                // Target width and height come from args[3] and args[4] as Integers; CHAT_STICKER
                // below takes a ready int[] instead.
                ThreadPools.postToImagePool(new ImageLoadTask(this, file.path, s.type, (View) args[1], (String) args[2],
                        new int[]{(Integer) args[3], (Integer) args[4]}, false));
                break;
            case CHAT_STICKER:
                copy(file, ((TdApi.Sticker) args[0]).sticker);
                ThreadPools.postToImagePool(new ImageLoadTask(this, file.path, s.type, (View) args[1], (String) args[2], (int[]) args[3], false));
                break;
            case USER_STICKER_MICRO_THUMB:
                copy(file, ((TdApi.Sticker) args[0]).thumb.photo);
                // MicroThumbTask gets the whole file object, not just its path.
                ThreadPools.postToImagePool(new MicroThumbTask(this, file, (View) args[1], (String) args[2], (ImageView) args[3]));
                break;
            case SHARED_AUDIO: {
                TdApi.Audio audio = (TdApi.Audio) args[1];
                copy(file, audio.audio);
                // No text view is passed, unlike the progress task.
                Fonts.runOnUiThread(new AudioProgressTask(this, (View) args[0], (String) args[2], null, audio, s,
                        (DetermineProgressView) args[4]));
                break;
            }
            case SHARED_PHOTO:
                copy(file, (TdApi.File) args[0]);
                // Loaded at SharedMediaAdapter.THUMB_SIZE into the MediaView from args[1], keyed
                // by args[2].
                MediaView.loadImage(file.path, SharedMediaAdapter.THUMB_SIZE, (MediaView) args[1], (String) args[2]);
                break;
            case VOICE:
                copy(file, ((TdApi.Voice) args[1]).voice);
                // The open chat is told by file id rather than by message id.
                ActiveChatHolder.getInstance().onFileLoaded(file.id);
                break;
            // Any other type keeps its File in args[0] and refreshes its message row.
            default:
                copy(file, (TdApi.File) args[0]);
                ActiveChatHolder.getInstance().refreshMessage(s.msgId);
                break;
        }
    }

    /**
     * Only path and size are copied; the target keeps its id and every other field.
     */
    private static void copy(TdApi.File from, TdApi.File to) {
        to.path = from.path;
        to.size = from.size;
    }
}
