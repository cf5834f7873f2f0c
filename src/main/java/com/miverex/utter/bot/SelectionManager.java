/*
 * Backs the shared-media screens of one chat. loadMedia and loadAudio each send one search to the
 * client; the reply is moved to the UI thread, turned by fill into rows with a header before each
 * new day, and announced to observers. Selections live in two SparseArrays that callers fill
 * directly; deleteSelected sends their ids and, once the delete succeeds, strips the rows, clears
 * the arrays and tells the open chat. Row marks and selections are kept apart: clearMarks only
 * unmarks rows.
 */
package com.miverex.utter.bot;

import android.util.SparseArray;

import com.miverex.utter.data.SharedAudioItem;
import com.miverex.utter.model.SharedMediaItem;
import com.miverex.utter.model.UpdateEvent;
import com.miverex.utter.util.Fonts;

import org.drinkless.td.libcore.telegram.TdApi;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A chat's shared photos and audio, with day headers, and the messages selected in them (or in
 * the chat) for forwarding or deletion, keyed by message id. Lists change on the UI thread;
 * observers then get 80 (photos loaded), 81 (audio changed), 82 (photos deleted) or 90 (the page
 * holding the track just taken by the player).
 */
public class SelectionManager extends RequestCallback {
    /**
     * Built eagerly at class load and shared by every screen.
     */
    private static final SelectionManager instance = new SelectionManager();
    /**
     * Most messages one search returns; search sends no offset, so it never fetches messages
     * beyond the first page.
     */
    private static final int PAGE = 100;
    private final List<SharedMediaItem> mediaList = new ArrayList<>();
    private final List<SharedAudioItem> audioList = new ArrayList<>();
    /**
     * Photo selections keyed by message id; the getter hands out the live array, which callers
     * edit directly.
     */
    private final SparseArray<SharedMediaItem> selectedMessages = new SparseArray<>();
    /**
     * Audio selections keyed the same way; deleteSelected sends these ids together with the photo
     * ones.
     */
    private final SparseArray<SharedAudioItem> selectedForwards = new SparseArray<>();
    private long chatId;

    public static SelectionManager getInstance() {
        return instance;
    }

    public SparseArray<SharedMediaItem> getSelectedMessages() {
        return selectedMessages;
    }

    public SparseArray<SharedAudioItem> getSelectedForwards() {
        return selectedForwards;
    }

    public List<SharedMediaItem> getMediaList() {
        return mediaList;
    }

    public List getAudioList() {
        return audioList;
    }

    /**
     * keepSelection leaves selectedMessages untouched so a reload can keep the picks; notify sends
     * 80 so the grid redraws empty.
     */
    public void resetMediaList(boolean keepSelection, boolean notify) {
        mediaList.clear();
        if (!keepSelection) selectedMessages.clear();
        if (notify) notifyObservers(new UpdateEvent(80, null));
    }

    public void resetAudioList() {
        audioList.clear();
        selectedForwards.clear();
    }

    /**
     * The chat's photos, newest first; userId and the flags are the caller's and not needed here.
     */
    public void loadMedia(long chatId, int userId, boolean append, boolean withDates) {
        // fill only appends, so the list is expected to be cleared with resetMediaList before a
        // fresh load.
        search(chatId, new TdApi.SearchMessagesFilterPhoto(), 80);
    }

    public void loadAudio(long chatId, int userId) {
        search(chatId, new TdApi.SearchMessagesFilterAudio(), 81);
    }

    private void search(long chatId, TdApi.SearchMessagesFilter filter, final int event) {
        // Remembered so select can tell whether the player's chat is this one.
        this.chatId = chatId;
        TdApi.SearchChatMessages req = new TdApi.SearchChatMessages();
        req.chatId = chatId;
        req.limit = PAGE;
        req.filter = filter;
        getClient().send(req, new RequestCallback() {
            @Override
            public void onResult(final TdApi.TLObject object, int id) {
                // Any other reply, such as an error, is dropped and observers hear nothing.
                if (object.getConstructor() == TdApi.Messages.CONSTRUCTOR) {
                    // The lists change on the UI thread, where the adapters read them, rather than
                    // on the client's thread.
                    Fonts.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            fill(((TdApi.Messages) object).messages, event == 80);
                            SelectionManager.this.notifyObservers(new UpdateEvent(event, null));
                        }
                    });
                }
            }
        });
    }

    private void fill(TdApi.Message[] messages, boolean media) {
        // Starts null so the first message of every batch gets a header. Example: messages from
        // days A, A, B give header A, message, message, header B, message.
        String day = null;
        for (TdApi.Message m : messages) {
            // date is in seconds; multiplying by 1000L makes it a long, so the millisecond value
            // cannot overflow int.
            String d = DateFormat.getDateInstance(DateFormat.LONG).format(new Date(m.date * 1000L));
            if (media) {
                if (!d.equals(day)) {
                    SharedMediaItem h = new SharedMediaItem();
                    h.isDate = true;
                    h.text = d;
                    mediaList.add(h);
                }
                SharedMediaItem s = new SharedMediaItem();
                s.message = m;
                mediaList.add(s);
            } else {
                if (!d.equals(day)) {
                    SharedAudioItem h = new SharedAudioItem();
                    h.isDate = true;
                    h.date = d;
                    audioList.add(h);
                }
                // Relies on the audio filter returning only audio content; any other content type
                // would fail this cast.
                TdApi.Audio audio = ((TdApi.MessageAudio) m.message).audio;
                SharedAudioItem s = new SharedAudioItem();
                s.message = m;
                s.title = audio.title;
                s.subtitle = audio.performer;
                audioList.add(s);
            }
            day = d;
        }
    }

    /**
     * The player took this chat's message: the audio page is shown and its rows rebound.
     */
    public void select(long chatId, int messageId) {
        // Calls for any other chat are ignored.
        if (chatId == this.chatId) {
            // 90 goes first, with value 1, so the page is switched before 81 rebinds its rows.
            notifyObservers(new UpdateEvent(90, 1));
            notifyObservers(new UpdateEvent(81, null));
        }
    }

    /**
     * Before a forward: the rows lose their marks while the selected messages wait for the chat.
     */
    public void prepareForward() {
        clearMarks();
    }

    /**
     * Only the rows' selected flags change; the selection arrays stay, and both lists are redrawn.
     */
    private void clearMarks() {
        for (SharedMediaItem s : mediaList) s.selected = false;
        for (SharedAudioItem s : audioList) s.selected = false;
        notifyObservers(new UpdateEvent(80, null));
        notifyObservers(new UpdateEvent(81, null));
    }

    public void clearSelection() {
        selectedMessages.clear();
        selectedForwards.clear();
        clearMarks();
    }

    /**
     * Selections are kept; only the rows and the remembered chat are dropped.
     */
    public void release() {
        mediaList.clear();
        audioList.clear();
        chatId = 0;
    }

    /**
     * Deletes the selected messages; once the server confirms, they leave the lists and the open
     * chat.
     */
    public void deleteSelected(final Long chatId) {
        // Photo ids come first, then audio ids. Example: two selected photos and one audio message
        // give a length of 3, with the audio id at index 2.
        final int[] ids = new int[selectedMessages.size() + selectedForwards.size()];
        for (int i = 0; i < selectedMessages.size(); i++) ids[i] = selectedMessages.keyAt(i);
        for (int i = 0; i < selectedForwards.size(); i++) ids[selectedMessages.size() + i] = selectedForwards.keyAt(i);
        TdApi.DeleteMessages req = new TdApi.DeleteMessages();
        req.chatId = chatId;
        req.messageIds = ids;
        getClient().send(req, new RequestCallback() {
            @Override
            public void onResult(TdApi.TLObject object, int id) {
                // Only Ok changes anything; a failed delete keeps both the rows and the
                // selections.
                if (object.getConstructor() == TdApi.Ok.CONSTRUCTOR) {
                    Fonts.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Walks backwards so a removal never shifts a row not yet checked;
                            // date headers are never removed.
                            for (int i = mediaList.size() - 1; i >= 0; i--) {
                                if (!mediaList.get(i).isDate && selectedMessages.get(mediaList.get(i).message.id) != null) mediaList.remove(i);
                            }
                            for (int i = audioList.size() - 1; i >= 0; i--) {
                                if (!audioList.get(i).isDate && selectedForwards.get(audioList.get(i).message.id) != null) audioList.remove(i);
                            }
                            // Cleared only after both loops, which look up ids in these arrays.
                            selectedMessages.clear();
                            selectedForwards.clear();
                            SelectionManager.this.notifyObservers(new UpdateEvent(82, null));
                            SelectionManager.this.notifyObservers(new UpdateEvent(81, null));
                        }
                    });
                    // Runs on the client's thread at once, without waiting for the UI runnable
                    // above.
                    ActiveChatHolder.getInstance().deleteMessages(ids, chatId);
                }
            }
        });
    }
}
