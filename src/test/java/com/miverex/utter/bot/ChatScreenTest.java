package com.miverex.utter.bot;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import com.miverex.utter.model.ChatListItem;
import com.miverex.utter.model.chat.DateHeaderItem;
import com.miverex.utter.model.chat.MsgDividerItem;
import com.miverex.utter.model.chat.SystemMsgItem;
import com.miverex.utter.ui.adapter.holder.AudioChatHolder;
import com.miverex.utter.ui.adapter.holder.chat.*;
import org.drinkless.td.libcore.telegram.TdApi;
import java.util.List;
import android.support.v7.widget.Toolbar;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.miverex.utter.Idle;
import com.miverex.utter.R;
import com.miverex.utter.ui.activity.ChatActivity;
import com.miverex.utter.ui.drawable.IconDrawable;

import org.drinkless.td.libcore.telegram.Server;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ChatScreenTest {
    static int me, phones;

    static int user(String first, String last) {
        int id = Server.addUser(first, last, "155540" + phones++, "");
        if (Server.me() == 0) {
            Server.signIn(me = id);
        }
        return id;
    }

    static String text(ChatActivity chat, int id) {
        return ((TextView) chat.findViewById(id)).getText().toString();
    }

    static IconDrawable avatar(ChatActivity chat) {
        return (IconDrawable) ((ImageView) chat.findViewById(R.id.t_chat_avatar)).getDrawable();
    }

    /**
     * J20: the toolbar shows the chat's title, subtitle and avatar and follows their updates while the chat is
     * open (a user renamed, given a photo; a group renamed, a member gone); the back arrow closes the screen.
     */
    @Test
    public void j20_toolbarFollowsTheChat() {
        user("Ann", "Lee");
        int bob = user("Bob", "Stone"), eve = user("Eve", "Moss");
        Server.sendText(bob, me, "Hi");
        ChatActivity chat = ChatScreen.open("Bob Stone");
        assertEquals("Bob Stone", text(chat, R.id.t_chat_title));
        assertEquals("online", text(chat, R.id.t_chat_subtitle));
        assertEquals("BS", avatar(chat).letters);
        Server.rename(bob, "Robert", "Stone");
        Idle.until("renamed", () -> text(chat, R.id.t_chat_title).equals("Robert Stone"));
        assertEquals("RS", avatar(chat).letters);
        Server.setPhoto(bob, "bob.png", new byte[]{1, 2});
        Idle.until("photo", () -> avatar(chat).bitmap != null);
        Toolbar bar = (Toolbar) chat.findViewById(R.id.a_action_bar);
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (bar.getChildAt(i) instanceof ImageButton) bar.getChildAt(i).performClick();
        }
        assertTrue(chat.isFinishing());

        long club = Server.addGroup(bob, "Club", me, eve);
        ChatActivity group = ChatScreen.open("Club");
        assertEquals("3 members", text(group, R.id.t_chat_subtitle));
        ActiveChatHolder.getInstance().updateChatTitle("Hikers", new RequestCallback());
        ActiveChatHolder.getInstance().removeUser(club, eve, new RequestCallback());
        Idle.until("renamed group", () -> text(group, R.id.t_chat_title).equals("Hikers"));
        assertEquals("H", avatar(group).letters);
        Idle.until("member gone", () -> text(group, R.id.t_chat_subtitle).equals("2 members"));
    }

    static TdApi.File file(String name) {
        return Server.file(name, new byte[]{1, 2, 3, 4});
    }

    static TdApi.PhotoSize size(String name) {
        TdApi.PhotoSize p = new TdApi.PhotoSize();
        p.type = "s";
        p.width = p.height = 90;
        p.photo = file(name);
        return p;
    }

    /** One message of each kind the chat screen shows, with the holder that must show it. */
    static Object[][] kinds() {
        TdApi.MessageVideo video = new TdApi.MessageVideo();
        video.video = new TdApi.Video();
        video.video.duration = 5;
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
        venue.title = "Cafe";
        venue.address = "Main St";
        TdApi.MessageSticker sticker = new TdApi.MessageSticker();
        sticker.sticker = new TdApi.Sticker();
        sticker.sticker.width = sticker.sticker.height = 512;
        sticker.sticker.emoji = "";
        sticker.sticker.thumb = size("s.webp");
        sticker.sticker.sticker = file("s.webp");
        TdApi.MessageContact contact = new TdApi.MessageContact();
        contact.firstName = "Zoe";
        contact.lastName = "";
        contact.phoneNumber = "15550999";
        TdApi.MessageAudio audio = new TdApi.MessageAudio();
        audio.audio = new TdApi.Audio();
        audio.audio.duration = 60;
        audio.audio.title = "Song";
        audio.audio.performer = "Band";
        audio.audio.audio = file("song.mp3");
        TdApi.MessageVoice voice = new TdApi.MessageVoice();
        voice.voice = new TdApi.Voice();
        voice.voice.duration = 3;
        voice.voice.voice = file("v.ogg");
        TdApi.MessageWebPage page = new TdApi.MessageWebPage();
        page.text = "see example.com";
        TdApi.MessageChatChangeTitle title = new TdApi.MessageChatChangeTitle();
        title.title = "Hikers";
        TdApi.MessageChatChangePhoto photo = new TdApi.MessageChatChangePhoto();
        photo.photo = Server.photo("g.jpg", new byte[]{1, 2}, 90, 90).photo;
        return new Object[][]{{text("Hi"), TextChatHolder.class}, {page, TextChatHolder.class},
                {Server.photo("p.jpg", new byte[]{1, 2}, 90, 60), PhotoChatHolder.class},
                {video, VideoChatHolder.class}, {doc, DocumentChatHolder.class}, {geo, GeoChatHolder.class},
                {venue, GeoChatHolder.class}, {sticker, StickerChatHolder.class}, {contact, ContactChatHolder.class},
                {audio, AudioChatHolder.class}, {voice, VoiceChatHolder.class}, {title, SystemMsgChatHolder.class},
                {new TdApi.MessageChatJoinByLink(), SystemMsgChatHolder.class},
                {new TdApi.MessageChatDeletePhoto(), SystemMsgChatHolder.class},
                {new TdApi.MessageUnsupported(), SystemMsgChatHolder.class}, {photo, ChangeChatPhotoHolder.class}};
    }

    static TdApi.MessageText text(String text) {
        TdApi.MessageText m = new TdApi.MessageText();
        m.text = text;
        return m;
    }

    /**
     * J21: each kind of message in the history is shown by its own holder (drawn without fault), the
     * unread ones below a "new messages" divider, the day above them all.
     */
    @Test
    public void j21_historyShowsEveryKind() {
        user("Ann", "Lee");
        int dan = user("Dan", "Reed");
        long group = Server.addGroup(dan, "Trip", me);
        Server.read(me, group);
        Object[][] kinds = kinds();
        for (Object[] k : kinds) Server.send(dan, group, (TdApi.MessageContent) k[0], null);
        ChatActivity chat = ChatScreen.open("Trip");
        List<ChatListItem> rows = ChatScreen.rows();
        for (ChatListItem r : rows) System.out.println("ROW " + r.kind + " " + (r.message == null ? "" : r.message.id + " " + r.message.message.getClass().getSimpleName()));
        System.out.println("READ " + ActiveChatHolder.getCurrentChat().chat.lastReadInboxMessageId + " unread " + ActiveChatHolder.getCurrentChat().chat.unreadCount);
        assertEquals(kinds.length + 3, rows.size());
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        for (int i = 0; i < kinds.length; i++) {
            View row = ChatScreen.rowView(chat, kinds.length - 1 - i);
            assertEquals(kinds[i][1], ChatScreen.list(chat).getChildViewHolder(row).getClass());
            row.draw(new Canvas(bitmap));
        }
        assertTrue(rows.get(kinds.length) instanceof MsgDividerItem);
        assertTrue(rows.get(kinds.length + 1) instanceof SystemMsgItem);
        assertTrue(rows.get(kinds.length + 2) instanceof DateHeaderItem);
        assertEquals(DateDividerChatHolder.class, ChatScreen.list(chat).getChildViewHolder(ChatScreen.rowView(chat, kinds.length + 2)).getClass());
    }
}
