/*
 * Robolectric tests of media messages: downloading every file kind through the round progress
 * button, pausing and resuming with progress, opening a photo in the viewer and saving it to the
 * gallery, playing a voice message, and recording one from the mic. Helpers find a message's row
 * by id through ActiveChatHolder and reach hidden members by reflection: each row's
 * getProgressDrawable and AbstractMsgView's static content offsets, which place the drawable's
 * bounds inside the row. sign() signs Ann in once and gives each test its own sender, so chats
 * don't mix.
 */
package com.miverex.utter.bot;

import android.Manifest;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.miverex.utter.Idle;
import com.miverex.utter.R;
import com.miverex.utter.model.chat.ChatMessageItem;
import com.miverex.utter.ui.activity.ChatActivity;
import com.miverex.utter.ui.activity.PhotoActivity;
import com.miverex.utter.ui.drawable.DeterminateProgressDrawable;
import com.miverex.utter.ui.drawable.DeterminateProgressDrawable.LoadStatus;
import com.miverex.utter.ui.drawable.DeterminateProgressDrawable.PlayStatus;
import com.miverex.utter.ui.view.chat.AbstractMsgView;

import org.drinkless.td.libcore.telegram.Server;
import org.drinkless.td.libcore.telegram.TdApi;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Method;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChatFilesTest {
    /**
     * Every served file uses this 400-byte buffer, so finished downloads and gallery copies are
     * checked by a length of 400.
     */
    static final byte[] DATA = new byte[400];

    static ChatMessageItem item(int msgId) {
        // findPosition gives the index into ChatScreen.rows for that message id.
        return (ChatMessageItem) ChatScreen.rows().get(ActiveChatHolder.getInstance().findPosition(msgId));
    }

    static View row(ChatActivity chat, int msgId) {
        return ChatScreen.rowView(chat, ActiveChatHolder.getInstance().findPosition(msgId));
    }

    static DeterminateProgressDrawable button(ChatActivity chat, int msgId) {
        View row = row(chat, msgId);
        try {
            // Row classes differ by message kind, so the drawable getter is looked up by name;
            // getMethod finds only public methods, and a missing one fails the test.
            return (DeterminateProgressDrawable) row.getClass().getMethod("getProgressDrawable").invoke(row);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static float offset(String name, ChatMessageItem item) {
        try {
            Method m = AbstractMsgView.class.getDeclaredMethod(name, ChatMessageItem.class);
            m.setAccessible(true);
            // invoke with a null receiver requires the method to be static.
            return ((Number) m.invoke(null, item)).floatValue();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** A quick tap on the round button of this message's row, through the list as a finger gives it. */
    static void tapButton(ChatActivity chat, int msgId) {
        View row = row(chat, msgId);
        android.graphics.Rect b = button(chat, msgId).getBounds();
        ChatMessageItem item = item(msgId);
        // List coordinates: e.g. row left 0, bounds center 24 and content start 12 give x = 36.
        float x = row.getLeft() + b.centerX() + offset("getContentStart", item);
        float y = row.getTop() + b.centerY() + offset("getContentTop", item);
        RecyclerView list = ChatScreen.list(chat);
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Down and up share one point 20 ms apart, a quick tap.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Among touch events: 250 ms pass. */
    static final int WAIT = -1;

    /** Touch events on the round button of this message's row, given to the row itself. */
    static void touchButton(ChatActivity chat, int msgId, int... actions) {
        View row = row(chat, msgId);
        android.graphics.Rect b = button(chat, msgId).getBounds();
        // No row.getLeft()/getTop() here: events go straight to the row, so coordinates are
        // relative to it.
        float x = b.centerX() + offset("getContentStart", item(msgId));
        float y = b.centerY() + offset("getContentTop", item(msgId));
        for (int action : actions) {
            long t = SystemClock.uptimeMillis();
            // Moves the main looper's clock 250 ms, running whatever was scheduled in that span.
            if (action == WAIT) idleFor(250);
            else row.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
        }
    }

    static boolean loaded(ChatActivity chat, int msgId) {
        LoadStatus s = button(chat, msgId).getLoadStatus();
        // A row whose drawable reports no load status counts as loaded.
        return s == null || s == LoadStatus.LOADED;
    }

    static int sign(String first, String last) {
        // Ann is signed in only while Server has no current user; later calls just add a new
        // sender.
        if (Server.me() == 0) {
            Server.signIn(Server.addUser("Ann", "Lee", "15557000", ""));
        }
        return Server.addUser(first, last, "", "");
    }

    static TdApi.MessageContent[] files() {
        TdApi.MessageVideo video = new TdApi.MessageVideo();
        video.video = new TdApi.Video();
        video.video.duration = 5;
        video.video.width = video.video.height = 90;
        video.video.thumb = new TdApi.PhotoSize();
        video.video.thumb.type = "s";
        video.video.thumb.photo = Server.file("t.jpg", DATA);
        video.video.video = Server.file("v.mp4", DATA);
        video.caption = "";
        TdApi.MessageDocument doc = new TdApi.MessageDocument();
        doc.document = new TdApi.Document();
        doc.document.fileName = "notes.pdf";
        doc.document.document = Server.file("notes.pdf", DATA);
        TdApi.MessageAudio audio = new TdApi.MessageAudio();
        audio.audio = new TdApi.Audio();
        audio.audio.title = audio.audio.performer = "Song";
        audio.audio.duration = 3;
        audio.audio.audio = Server.file("song.mp3", DATA);
        // Order is photo, video, document, audio, voice; index 2 is the document used by the pause
        // test.
        return new TdApi.MessageContent[]{Server.photo("p.jpg", DATA, 90, 60), video, doc, audio, voice(3)};
    }

    static TdApi.MessageVoice voice(int seconds) {
        TdApi.MessageVoice voice = new TdApi.MessageVoice();
        voice.voice = new TdApi.Voice();
        voice.voice.duration = seconds;
        voice.voice.voice = Server.file("v.ogg", DATA);
        return voice;
    }

    /**
     * The round button of a photo, video, document, audio and voice message downloads its file, also when a
     * touch was cancelled just before the tap.
     */
    @Test
    public void j30_downloadEveryKindOfFile() {
        int hal = sign("Hal", "Moon");
        TdApi.MessageContent[] files = files();
        int[] ids = new int[files.length];
        // A null reply markup sends plain content.
        for (int i = 0; i < files.length; i++) ids[i] = Server.send(hal, Server.me(), files[i], null);
        ChatActivity chat = ChatScreen.open("Hal Moon");
        for (int id : ids) {
            // Each file starts undownloaded.
            assertEquals(LoadStatus.NO_LOAD, button(chat, id).getLoadStatus());
            // A cancelled touch, then a real down-wait-up, must still start the download.
            touchButton(chat, id, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_CANCEL, WAIT,
                    MotionEvent.ACTION_DOWN, WAIT, MotionEvent.ACTION_UP);
            // The message class name tells which file kind timed out.
            Idle.until("downloaded " + item(id).message.message.getClass().getSimpleName(), () -> loaded(chat, id));
        }
    }

    /**
     * Pause and resume: a download paused before the server sent anything stays paused; resumed, the button
     * shows its progress while the server sends, then the file.
     */
    @Test
    public void pausedDownloadResumesWithProgress() throws Exception {
        int ivy = sign("Ivy", "Cole");
        TdApi.MessageDocument doc = (TdApi.MessageDocument) files()[2];
        int id = Server.send(ivy, Server.me(), doc, null);
        ChatActivity chat = ChatScreen.open("Ivy Cole");
        // Start and pause are tapped back to back while holding Server.class's monitor; the test
        // relies on this to pause before any data arrives.
        synchronized (Server.class) {
            tapButton(chat, id);
            tapButton(chat, id);
        }
        Idle.settle();
        assertEquals(LoadStatus.PAUSE, button(chat, id).getLoadStatus());
        // An empty local path means nothing was downloaded.
        assertTrue(((TdApi.MessageDocument) item(id).message.message).document.document.path.isEmpty());

        java.lang.reflect.Field dir = org.drinkless.td.libcore.telegram.Client.class.getDeclaredField("filesDir");
        dir.setAccessible(true);
        // The partial file sits in the Client's private filesDir as "<fileId>_notes.pdf", read by
        // reflection.
        File part = new File((File) dir.get(RequestCallback.getClient()), doc.document.document.id + "_notes.pdf");
        tapButton(chat, id);
        // Waits up to about 5 s of real time for the first bytes after resuming.
        for (int i = 0; i < 5000 && part.length() == 0; i++) Thread.sleep(1);
        // Taking the lock again holds back the server, so the progress is checked before the
        // download finishes.
        synchronized (Server.class) {
            Idle.until("progress shown", () -> button(chat, id).getProgress() > 0);
            assertEquals(LoadStatus.PROCEED_LOAD, button(chat, id).getLoadStatus());
        }
        Idle.until("downloaded", () -> loaded(chat, id));
        // The finished file has the full 400 bytes.
        assertEquals(DATA.length, part.length());
    }

    /**
     * A tap on a downloaded photo opens it in the viewer (none before it is downloaded); the viewer's menu
     * saves a copy to the gallery.
     */
    @Test
    public void j29_openPhotoAndSaveIt() {
        int jo = sign("Jo", "Hill");
        int id = Server.send(jo, Server.me(), Server.photo("beach.jpg", DATA, 90, 60), null);
        ChatActivity chat = ChatScreen.open("Jo Hill");
        tapButton(chat, id);
        Idle.until("downloaded", () -> loaded(chat, id));
        // The first tap only downloads; no activity starts.
        assertNull(shadowOf(chat).getNextStartedActivity());
        // Advances the looper clock 400 ms, so the second tap is spaced from the first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        tapButton(chat, id);
        Idle.until("viewer", () -> shadowOf(chat).peekNextStartedActivity() != null);
        org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(55, started.requestCode);
        Intent intent = started.intent;
        assertEquals(PhotoActivity.class.getName(), intent.getComponent().getClassName());
        // The viewer gets the message id and the local file path through intent extras.
        assertEquals(id, intent.getIntExtra("msgId", 0));
        String path = intent.getStringExtra("filePath");
        PhotoActivity viewer = Robolectric.buildActivity(PhotoActivity.class, intent).setup().get();
        assertNotNull(((ImageView) viewer.findViewById(R.id.a_photo_image)).getDrawable());

        shadowOf(viewer).clickMenuItem(R.id.action_save_to_gallery);
        Idle.until("saved", () -> "Photo saved to the gallery".equals(ShadowToast.getTextOfLatestToast()));
        // The copy is expected under Pictures/Utter with the same file name.
        File copy = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Utter/" + new File(path).getName());
        assertEquals(DATA.length, copy.length());
        // The copy must also be handed to the media scanner.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(copy.getAbsolutePath()));

        // With the source deleted, the same save must fail with the error toast.
        new File(path).delete();
        shadowOf(viewer).clickMenuItem(R.id.action_save_to_gallery);
        Idle.until("error", () -> "Could not save the file to the gallery".equals(ShadowToast.getTextOfLatestToast()));
    }

    static void idleFor(int ms) {
        // Advances the looper clock with no real sleep, unlike Idle, so timers fire
        // deterministically.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static String voiceText(ChatActivity chat, int msgId) {
        // Reads the row's private "text" field, the shown time label.
        return ChatScreen.field(row(chat, msgId), "text").toString();
    }

    static int voiceProgress(ChatActivity chat, int msgId) {
        return ChatScreen.<Integer>field(row(chat, msgId), "progress");
    }

    /** A downloaded voice message plays from its button, shows its progress, pauses, goes on, and ends. */
    @Test
    public void j31_playAVoiceMessage() {
        int kim = sign("Kim", "Lane");
        int id = Server.send(kim, Server.me(), voice(3), null);
        ChatActivity chat = ChatScreen.open("Kim Lane");
        tapButton(chat, id);
        Idle.until("downloaded", () -> loaded(chat, id));
        // ShadowMediaPlayer plays only sources registered with media info: here 3000 ms long, with
        // no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(((TdApi.MessageVoice) item(id).message.message).voice.voice.path),
                new ShadowMediaPlayer.MediaInfo(3000, 0));
        tapButton(chat, id);
        idleFor(0);
        // While playing, the button shows PAUSE.
        assertEquals(PlayStatus.PAUSE, button(chat, id).getPlayStatus());
        idleFor(1100);
        // About a second of playback shows "0:01".
        assertEquals("0:01", voiceText(chat, id));
        tapButton(chat, id);
        assertEquals(PlayStatus.PLAY, button(chat, id).getPlayStatus());
        int paused = voiceProgress(chat, id);
        // Paused at least one second in; the next 1000 ms must not move the progress.
        assertTrue(paused >= 1000);
        idleFor(1000);
        assertEquals(paused, voiceProgress(chat, id));
        tapButton(chat, id);
        idleFor(900);
        assertEquals("0:01", voiceText(chat, id));
        // After resuming, 900 ms of looper time adds at least 800 ms of progress.
        assertTrue(voiceProgress(chat, id) >= paused + 800);
        idleFor(1200);
        assertEquals(PlayStatus.PLAY, button(chat, id).getPlayStatus());
        // Past the 3000 ms end, the button shows PLAY again and the text shows the full duration.
        assertEquals("0:03", voiceText(chat, id));
    }

    static void touch(View v, int action) {
        long t = SystemClock.uptimeMillis();
        // (10, 10) is a point inside the view, in its own coordinates.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 10, 10, 0));
    }

    /** Held down, the mic records, showing the time and level each tick; released, the voice message is sent. */
    @Test
    public void j32_recordAVoiceMessage() {
        int lea = sign("Lea", "Moor");
        Server.sendText(lea, Server.me(), "Say it");
        ChatActivity chat = ChatScreen.open("Lea Moor");
        // Permission is granted before the press so recording can start.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        View mic = chat.findViewById(R.id.a_chat_mic_button);
        TextView time = (TextView) chat.findViewById(R.id.a_chat_record_time);
        touch(mic, MotionEvent.ACTION_DOWN);
        assertEquals(View.VISIBLE, time.getVisibility());
        idleFor(1250);
        // 1250 ms of recording shows "0:01".
        assertEquals("0:01", time.getText().toString());
        // The input panel's private voiceRadius is expected at half the mic width.
        assertEquals(mic.getWidth() / 2, (int) ChatScreen.<Integer>field(chat.findViewById(R.id.a_chat_input_panel), "voiceRadius"));
        touch(mic, MotionEvent.ACTION_UP);
        assertEquals(View.GONE, time.getVisibility());
        // Row 0 is the newest message.
        Idle.until("voice sent", () -> ChatScreen.rows().get(0).message.message instanceof TdApi.MessageVoice);
        // The sent voice message has a duration of one second.
        assertEquals(1, ((TdApi.MessageVoice) ChatScreen.rows().get(0).message.message).voice.duration);
    }

    /** Recording rules: no recording without the permission (it is asked for); under a second, or cancelled, nothing is sent. */
    @Test
    public void recordingNeedsPermissionAndASecond() {
        int max = sign("Max", "Penn");
        Server.sendText(max, Server.me(), "Say it");
        ChatActivity chat = ChatScreen.open("Max Penn");
        View mic = chat.findViewById(R.id.a_chat_mic_button);
        touch(mic, MotionEvent.ACTION_DOWN);
        // Without the permission, pressing asks for it and shows no recording time.
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(chat).getLastRequestedPermission().requestedPermissions[0]);
        assertTrue(chat.findViewById(R.id.a_chat_record_time).getVisibility() != View.VISIBLE);
        touch(mic, MotionEvent.ACTION_UP);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        touch(mic, MotionEvent.ACTION_DOWN);
        idleFor(900);
        // Released after 900 ms, under a second, so nothing is sent.
        touch(mic, MotionEvent.ACTION_UP);
        touch(mic, MotionEvent.ACTION_DOWN);
        idleFor(1500);
        // Cancelled after 1500 ms, so nothing is sent either.
        touch(mic, MotionEvent.ACTION_CANCEL);
        Idle.settle();
        // The newest row is still the sender's text message.
        assertTrue(ChatScreen.rows().get(0).message.message instanceof TdApi.MessageText);
    }
}
