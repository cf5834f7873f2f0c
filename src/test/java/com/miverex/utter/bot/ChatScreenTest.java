/*
 * Tests the chat screen: its toolbar, history rendering by message kind, paging of older messages
 * and sending typed text. Each test builds users with ChatScreen.user, the first of whom signs in
 * as me, seeds messages through Server, and reaches the screen with ChatScreen.open, which taps
 * the row in the chat list. Checks then read ActiveChatHolder's rows through ChatScreen.rows(),
 * newest first, or the laid-out RecyclerView. They wait on Idle wherever an update comes later.
 */
package com.miverex.utter.bot;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.miverex.utter.Idle;
import com.miverex.utter.R;
import com.miverex.utter.model.ChatIconStatus;
import com.miverex.utter.model.ChatListItem;
import com.miverex.utter.model.chat.ChatMessageItem;
import com.miverex.utter.model.chat.DateHeaderItem;
import com.miverex.utter.model.chat.MsgDividerItem;
import com.miverex.utter.model.chat.SystemMsgItem;
import com.miverex.utter.ui.activity.ChatActivity;
import com.miverex.utter.ui.adapter.holder.AudioChatHolder;
import com.miverex.utter.ui.adapter.holder.chat.*;
import com.miverex.utter.ui.drawable.IconDrawable;

import org.drinkless.td.libcore.telegram.Server;
import org.drinkless.td.libcore.telegram.TdApi;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static com.miverex.utter.bot.ChatScreen.me;
import static com.miverex.utter.bot.ChatScreen.rows;
import static com.miverex.utter.bot.ChatScreen.text;
import static com.miverex.utter.bot.ChatScreen.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ChatScreenTest {
    static String shown(ChatActivity chat, int id) {
        return ((TextView) chat.findViewById(id)).getText().toString();
    }

    static IconDrawable avatar(ChatActivity chat) {
        return (IconDrawable) ((ImageView) chat.findViewById(R.id.t_chat_avatar)).getDrawable();
    }

    /**
     * The toolbar shows the chat's title, subtitle and avatar and follows their updates while the chat is
     * open (a user renamed, given a photo; a group renamed, a member gone); the back arrow closes the screen.
     */
    @Test
    public void j20_toolbarFollowsTheChat() {
        user("Ann", "Lee");
        int bob = user("Bob", "Stone"), eve = user("Eve", "Moss");
        Server.sendText(bob, me, "Hi");
        ChatActivity chat = ChatScreen.open("Bob Stone");
        assertEquals("Bob Stone", shown(chat, R.id.t_chat_title));
        assertEquals("online", shown(chat, R.id.t_chat_subtitle));
        assertEquals("BS", avatar(chat).letters);
        Server.rename(bob, "Robert", "Stone");
        Idle.until("renamed", () -> shown(chat, R.id.t_chat_title).equals("Robert Stone"));
        // The initials follow the new name without a separate wait, since the title check above
        // already saw the rename.
        assertEquals("RS", avatar(chat).letters);
        Server.setPhoto(bob, "bob.png", new byte[]{1, 2});
        Idle.until("photo", () -> avatar(chat).bitmap != null);
        Toolbar bar = (Toolbar) chat.findViewById(R.id.a_action_bar);
        // Clicks every ImageButton in the toolbar, which here is the back arrow.
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (bar.getChildAt(i) instanceof ImageButton) bar.getChildAt(i).performClick();
        }
        assertTrue(chat.isFinishing());

        // The group is made after the first chat has closed, and open() reuses the same list
        // activity to reach it. Bob, Ann and Eve are the three members checked below.
        long club = Server.addGroup(bob, "Club", me, eve);
        ChatActivity group = ChatScreen.open("Club");
        assertEquals("3 members", shown(group, R.id.t_chat_subtitle));
        // The title and member changes go through the open chat's ActiveChatHolder, each with a
        // fresh RequestCallback.
        ActiveChatHolder.getInstance().updateChatTitle("Hikers", new RequestCallback());
        ActiveChatHolder.getInstance().removeUser(club, eve, new RequestCallback());
        Idle.until("renamed group", () -> shown(group, R.id.t_chat_title).equals("Hikers"));
        // A one-word title gives a single initial.
        assertEquals("H", avatar(group).letters);
        Idle.until("member gone", () -> shown(group, R.id.t_chat_subtitle).equals("2 members"));
    }

    static TdApi.File file(String name) {
        return Server.file(name, new byte[]{1, 2});
    }

    static TdApi.PhotoSize size(String name) {
        // The first size of a 90x90 photo, used as a thumbnail below.
        return Server.photo(name, new byte[]{1, 2}, 90, 90).photo.photos[0];
    }

    /** One message of each kind the chat screen shows, with the holder that must show it. */
    static Object[][] kinds() {
        TdApi.MessageVideo video = new TdApi.MessageVideo();
        video.video = new TdApi.Video();
        video.video.width = video.video.height = 90;
        video.video.thumb = size("v.jpg");
        video.video.video = file("v.mp4");
        video.caption = "";
        TdApi.MessageDocument doc = new TdApi.MessageDocument();
        doc.document = new TdApi.Document();
        doc.document.fileName = "notes.pdf";
        doc.document.document = file("notes.pdf");
        TdApi.MessageLocation geo = new TdApi.MessageLocation();
        geo.location = new TdApi.Location();
        TdApi.MessageVenue venue = new TdApi.MessageVenue();
        venue.location = new TdApi.Location();
        venue.title = venue.address = "Cafe";
        TdApi.MessageSticker sticker = new TdApi.MessageSticker();
        sticker.sticker = new TdApi.Sticker();
        sticker.sticker.width = sticker.sticker.height = 512;
        sticker.sticker.emoji = "";
        sticker.sticker.thumb = size("s.webp");
        sticker.sticker.sticker = file("s.webp");
        TdApi.MessageContact contact = new TdApi.MessageContact();
        contact.firstName = contact.lastName = contact.phoneNumber = "1";
        TdApi.MessageAudio audio = new TdApi.MessageAudio();
        audio.audio = new TdApi.Audio();
        audio.audio.title = audio.audio.performer = "Song";
        audio.audio.audio = file("song.mp3");
        TdApi.MessageVoice voice = new TdApi.MessageVoice();
        voice.voice = new TdApi.Voice();
        voice.voice.voice = file("v.ogg");
        TdApi.MessageWebPage page = new TdApi.MessageWebPage();
        page.text = "see example.com";
        TdApi.MessageChatChangeTitle title = new TdApi.MessageChatChangeTitle();
        title.title = "Hikers";
        TdApi.MessageChatChangePhoto photo = new TdApi.MessageChatChangePhoto();
        photo.photo = Server.photo("g.jpg", new byte[]{1, 2}, 90, 90).photo;
        // The order here is the send order, so the first pair ends up as the oldest of these rows:
        // position 15 of 16, counting from the newest.
        return new Object[][]{{text("Hi"), TextChatHolder.class}, {page, TextChatHolder.class},
                {Server.photo("p.jpg", new byte[]{1, 2}, 90, 60), PhotoChatHolder.class},
                {video, VideoChatHolder.class}, {doc, DocumentChatHolder.class}, {geo, GeoChatHolder.class},
                {venue, GeoChatHolder.class}, {sticker, StickerChatHolder.class}, {contact, ContactChatHolder.class},
                {audio, AudioChatHolder.class}, {voice, VoiceChatHolder.class}, {title, SystemMsgChatHolder.class},
                {new TdApi.MessageChatJoinByLink(), SystemMsgChatHolder.class},
                {new TdApi.MessageChatDeletePhoto(), SystemMsgChatHolder.class},
                {new TdApi.MessageUnsupported(), SystemMsgChatHolder.class}, {photo, ChangeChatPhotoHolder.class}};
    }

    /**
     * Each kind of message in the history is shown (and drawn) by its own holder; the unread ones stay
     * below a "new messages" divider once opening the chat has read them (gone on the next opening); the day
     * heads them all.
     */
    @Test
    public void j21_historyShowsEveryKind() {
        user("Ann", "Lee");
        int dan = user("Dan", "Reed");
        long group = Server.addGroup(dan, "Trip", me);
        // The group is marked read before the kinds are sent, so only these 16 messages are unread
        // and the divider row comes right after them in rows().
        Server.read(me, group);
        Object[][] kinds = kinds();
        for (Object[] k : kinds) Server.send(dan, group, (TdApi.MessageContent) k[0], null);
        ChatActivity chat = ChatScreen.open("Trip");
        Idle.until("read", () -> ChatListScreen.row("Trip").chat.unreadCount == 0);
        Idle.settle();
        List<ChatListItem> rows = rows();
        // The 16 kinds plus the divider, one system row and the date header make 19 rows.
        assertEquals(kinds.length + 3, rows.size());
        Canvas canvas = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < kinds.length; i++) {
            // Rows run newest first, so kind i is at position kinds.length - 1 - i. With 16 kinds,
            // the first (a text) is at 15 and the last (the photo change) is at 0.
            View row = ChatScreen.holder(chat, kinds.length - 1 - i).itemView;
            assertEquals(kinds[i][1], ChatScreen.list(chat).getChildViewHolder(row).getClass());
            // Drawing each row into a 480x800 bitmap runs its holder's drawing code, not just its
            // binding.
            row.draw(canvas);
        }
        assertTrue(rows.get(kinds.length) instanceof MsgDividerItem);
        assertTrue(rows.get(kinds.length + 1) instanceof SystemMsgItem);
        assertTrue(rows.get(kinds.length + 2) instanceof DateHeaderItem);
        assertEquals(DateDividerChatHolder.class, ChatScreen.holder(chat, kinds.length + 2).getClass());
        // open() replaces the first ChatActivity, and rows() then reflects the new history load.
        ChatScreen.open("Trip");
        for (ChatListItem r : rows()) assertFalse(r instanceof MsgDividerItem);
    }

    /**
     * Paging: a new message of the open chat goes on top (one of another chat does not); scrolling to the
     * older end loads the next page once, not shifted by the new message nor asked again by a scroll before it
     * shows, so none shows twice; the last page ends with its day.
     */
    @Test
    public void olderMessagesLoadOnScrollOnceEach() {
        user("Ann", "Lee");
        int fay = user("Fay", "Hart"), gil = user("Gil", "Ray");
        // 75 texts follow. With the later new message that makes 76, which arrive as pages of 30,
        // 30 and 16; the date header brings the total to 77.
        for (int i = 1; i <= 75; i++) Server.sendText(fay, me, "m" + i);
        ChatActivity chat = ChatScreen.open("Fay Hart");
        assertEquals(30, rows().size());
        // Gil's message belongs to another chat and must leave this one unchanged; Fay's goes on
        // top, making 31 rows.
        Server.sendText(gil, me, "elsewhere");
        Server.sendText(fay, me, "new");
        Idle.until("new message", () -> ChatScreen.newest().equals("new"));
        assertEquals(31, rows().size());
        // Scrolling to row 30, the oldest shown, asks for the older page. The scroll back to the
        // top and down again before that page shows must not ask a second time.
        ChatScreen.holder(chat, 30);
        try {
            // The 300 ms real-time pause keeps the second scroll apart from the first.
            Thread.sleep(300);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        ChatScreen.holder(chat, 0);
        ChatScreen.holder(chat, 30);
        // 31 rows plus a page of 30 gives 61.
        Idle.until("older page", () -> rows().size() >= 61);
        ChatScreen.holder(chat, 60);
        // The last 15 texts (m1 to m15) and the day's header bring the count to 77.
        Idle.until("oldest page", () -> rows().size() >= 77);
        Idle.settle();
        Set<Integer> ids = new HashSet<>();
        // Rows without a message, such as the date header, are skipped. Every message id must be
        // new to the set, so none is shown twice.
        for (ChatListItem r : rows()) assertTrue(r.message == null || ids.add(r.message.id));
        assertTrue(rows().get(76) instanceof DateHeaderItem);
        // Scrolling to the header at the very end must load nothing further.
        ChatScreen.holder(chat, 76);
        Idle.settle();
        assertEquals(77, rows().size());
    }

    /**
     * Text typed in the input (an emoji in it) is sent with the send button, which shows only while there
     * is more than blank text; the row shows it sent, then read once the other side reads it.
     */
    @Test
    public void j22_sendTypedText() {
        user("Ann", "Lee");
        int gus = user("Gus", "Hale");
        Server.sendText(gus, me, "Hey");
        ChatActivity chat = ChatScreen.open("Gus Hale");
        View send = chat.findViewById(R.id.a_chat_send_button);
        ChatScreen.input(chat).setText("  ");
        assertEquals(View.GONE, send.getVisibility());
        ChatScreen.input(chat).setText("Hello \uD83D\uDE00 ");
        assertEquals(View.VISIBLE, send.getVisibility());
        send.performClick();
        // The input is cleared as soon as the button is clicked, before the row appears.
        assertEquals("", ChatScreen.input(chat).getText().toString());
        // The trailing space that was typed is not in the sent text.
        Idle.until("sent row", () -> ChatScreen.newest().equals("Hello \uD83D\uDE00"));
        // The row object is taken once and polled, and its id and status are checked in the same
        // wait.
        ChatMessageItem row = (ChatMessageItem) rows().get(0);
        Idle.until("sent", () -> row.message.id < 1000000000 && row.status == ChatIconStatus.ACCEPT_NOT_RED);
        Server.read(gus, me);
        // Once Gus reads, the same row's status moves from ACCEPT_NOT_RED to NONE.
        Idle.until("read", () -> row.status == ChatIconStatus.NONE);
    }
}
