/*
 * Checks that the open chat list follows changes made on the Server. Each test builds a fresh
 * ChatListActivity in @Before and destroys it in @After, while the signed-in user and the first
 * chat are made once and kept through the static me. ChatListScreen helpers find rows by title,
 * and Idle.until polls until an update has reached its row. Each test adds users with names of its
 * own, so titles do not clash between tests.
 */
package com.miverex.utter.bot;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.miverex.utter.App;
import com.miverex.utter.Idle;
import com.miverex.utter.model.ChatEntry;
import com.miverex.utter.model.ChatIconStatus;
import com.miverex.utter.ui.activity.ChatListActivity;

import org.drinkless.td.libcore.telegram.Server;
import org.drinkless.td.libcore.telegram.TdApi;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static com.miverex.utter.bot.ChatListScreen.row;
import static com.miverex.utter.bot.ChatListScreen.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Rows kept up to date by the server's updates, through UpdateHandler, while the chat list is open.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveRowsTest {
    private static int me;
    private ActivityController<ChatListActivity> screen;

    @Before
    public void open() {
        if (me == 0) {
            me = Server.addUser("Ann", "Lee", "15554001", "");
            Server.signIn(me);
            Server.sendText(Server.addUser("Zed", "", "", ""), me, "First");
        }
        screen = Robolectric.buildActivity(ChatListActivity.class).setup();
        // Waiting for the first chat's title shows the initial load is done before a test sends
        // updates.
        Idle.until("the list", () -> titles().contains("Zed"));
    }

    @After
    public void close() {
        // Pausing, stopping and destroying in that order leaves no live list behind to receive the
        // next test's updates.
        screen.pause().stop().destroy();
    }

    /**
     * A message from an unknown chat fetches it on top; an incoming message moves its chat to the top and
     * counts unread.
     */
    @Test
    public void j8_incomingMessageMovesItsChatToTheTop() {
        int bob = Server.addUser("Bob", "Stone", "", "");
        int cid = Server.addUser("Cid", "Roe", "", "");
        Server.sendText(bob, me, "Hi");
        // A chat the list has not loaded must be fetched and placed at index 0.
        Idle.until("Bob's chat added", () -> titles().indexOf("Bob Stone") == 0);
        Server.sendText(cid, me, "Yo");
        Idle.until("Cid's chat added", () -> titles().indexOf("Cid Roe") == 0);
        Server.sendText(bob, me, "Again");
        // The third message moves the first sender back above the second, and with two messages
        // unread the count must reach 2.
        Idle.until("Bob on top", () -> titles().indexOf("Bob Stone") == 0 && row("Bob Stone").chat.unreadCount == 2);
        assertEquals("Cid Roe", titles().get(1));
        // A last index of 0 means the title appears only once: moving the chat must not leave a
        // duplicate row.
        assertEquals(titles().lastIndexOf("Bob Stone"), 0);
        assertEquals("Again", row("Bob Stone").message.toString());
        assertEquals("2", row("Bob Stone").layout.unreadText);
        // The adapter count must equal the number of titles, so the rows and the adapter stay in
        // step.
        assertEquals(titles().size(), ChatListScreen.list(screen.get()).getAdapter().getItemCount());
    }

    /**
     * Title, photo, read inbox/outbox, notification settings, reply markup, message id and date, and
     * participants count reach their row.
     */
    @Test
    public void j8_updatesRefreshTheirRow() {
        int dan = Server.addUser("Dan", "", "", "");
        Server.sendText(dan, me, "Hello");
        Idle.until("Dan's chat", () -> row("Dan") != null);
        Server.rename(dan, "Daniel", "Fox");
        Server.setPhoto(dan, "dan.png", new byte[]{1, 2});
        Server.mute(me, dan, 3600);
        Server.read(me, dan);
        // The rename, photo, mute and read updates may arrive in any order, so each is waited for
        // rather than assumed.
        Idle.until("renamed", () -> row("Daniel Fox") != null);
        ChatEntry e = row("Daniel Fox");
        Idle.until("read, muted, photo", () -> e.layout.muted && e.layout.unreadText == null
                && ChatListScreen.avatar(screen.get(), "Daniel Fox").bitmap != null);
        assertEquals(ChatIconStatus.NONE, e.messageState);

        int bot = Server.addBot("Helper", "helperbot", "Helps");
        TdApi.ReplyMarkupShowKeyboard keys = new TdApi.ReplyMarkupShowKeyboard();
        keys.rows = new String[][]{{"Yes", "No"}};
        // Server.send returns the new message's id, which the chat's replyMarkupMessageId must
        // then match.
        int asked = Server.send(bot, me, text("Ready?"), keys);
        Idle.until("reply markup", () -> row("Helper") != null && row("Helper").chat.replyMarkupMessageId == asked);

        long club = Server.addGroup(dan, "Club", me, bot);
        Idle.until("the group", () -> row("Club") != null);
        ChatListScreen.tap(screen.get(), "Club");
        // Tapping the row makes the group ActiveChatHolder's current chat; the update calls below
        // act on that chat.
        Idle.until("group opened", () -> ActiveChatHolder.getCurrentChatId() == club);
        ActiveChatHolder chat = ActiveChatHolder.getInstance();
        chat.updateChatTitle("Hikers", null);
        chat.removeUser(club, bot, null);
        Idle.until("renamed, one less", () -> row("Hikers") != null
                && ((TdApi.GroupChatInfo) row("Hikers").chat.type).groupChat.participantsCount == 2);
        chat.sendMessage(chat.buildMessage("Saturday?"));
        Idle.until("sent", () -> row("Hikers").message.toString().equals("Saturday?")
                && row("Hikers").sendState == ChatIconStatus.ACCEPT_NOT_RED);
        assertTrue(row("Hikers").chat.topMessage.id < 1000000000);
        Server.read(dan, club);
        // Once the other member reads the group, the sent message's state drops to NONE.
        Idle.until("read by Dan", () -> row("Hikers").sendState == ChatIconStatus.NONE);
        // The message just sent keeps the group at the top.
        assertEquals(0, titles().indexOf("Hikers"));
    }

    /**
     * In the background, a new message of a chat that is not muted brings a notification; a muted chat's does
     * not, nor does one in the foreground, nor one the user sent from another device.
     */
    @Test
    public void j9_notificationInTheBackgroundUnlessMuted() {
        int eve = Server.addUser("Eve", "Moss", "", "");
        int fay = Server.addUser("Fay", "", "", "");
        Server.sendText(eve, me, "In front");
        Server.sendText(fay, me, "Muted soon");
        Server.mute(me, fay, 3600);
        // The mute must reach its row before the app goes to the background; otherwise that chat's
        // next message could still notify.
        Idle.until("muted", () -> row("Fay") != null && row("Fay").layout.muted && row("Eve Moss") != null);
        NotificationManager nm = (NotificationManager) App.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // Nothing notifies while the list is in the foreground.
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());

        // Pausing and stopping the only screen must put the app in the background, as
        // App.isInForeground reports.
        screen.pause().stop();
        assertFalse(App.isInForeground());
        Server.sendText(fay, me, "Shh");
        Server.sendText(eve, me, "Back?");
        Server.sendText(me, eve, "From my laptop");
        int gus = Server.addUser("Gus", "", "", "");
        Server.sendText(gus, me, "New here");
        // Of four new messages, only the unmuted incoming one and the one from the new user
        // notify; the muted chat's message and the one the user sent themselves do not.
        Idle.until("two notifications", () -> shadowOf(nm).getAllNotifications().size() == 2);
        // Letting pending work finish means a late third notification would still show in the
        // count below.
        Idle.settle();
        assertEquals(2, shadowOf(nm).getAllNotifications().size());
        // Each notification is looked up with the sender's user id as its id.
        Notification n = shadowOf(nm).getNotification(eve);
        assertEquals("Eve Moss", shadowOf(n).getContentTitle().toString());
        assertEquals("New message from Eve", shadowOf(n).getContentText().toString());
        assertEquals("Gus", shadowOf(shadowOf(nm).getNotification(gus)).getContentTitle().toString());
        assertNull(shadowOf(nm).getNotification(fay));
        // Resumed again so that @After can pause, stop and destroy it.
        screen.start().resume();
    }

    private static TdApi.MessageText text(String s) {
        TdApi.MessageText t = new TdApi.MessageText();
        t.text = s;
        return t;
    }
}
