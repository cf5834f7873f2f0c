/*
 * Tests actions on messages in an open chat: Delete and Forward from a long press, sharing a
 * contact and adding a bot from the attach popup, and clearing history or leaving a group from the
 * menu. user makes accounts with distinct phones and signs in the first one. open waits until the
 * list takes taps again. longPress sends a real down and up through the message list. pick drives
 * the IntermediateActivity that the previous screen started, taps a row and builds the chat it
 * starts. Rows of the current chat are read through ChatScreen and ActiveChatHolder.
 */
package com.miverex.utter.bot;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.miverex.utter.Idle;
import com.miverex.utter.R;
import com.miverex.utter.model.ChatEntry;
import com.miverex.utter.model.ChatListItem;
import com.miverex.utter.model.chat.BotDescriptionItem;
import com.miverex.utter.model.chat.ChatMessageItem;
import com.miverex.utter.model.chat.SystemMsgItem;
import com.miverex.utter.ui.activity.ChatActivity;
import com.miverex.utter.ui.activity.IntermediateActivity;

import org.drinkless.td.libcore.telegram.Server;
import org.drinkless.td.libcore.telegram.TdApi;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MessageActionsTest {
    /**
     * me is the signed-in user; phones counts up across all tests, so every user gets a new
     * number.
     */
    static int me, phones;

    /** A new user; the first one made signs in. Names differ between tests, as the chat list keeps every chat. */
    static int user(String first, String last) {
        // Post-increment: the first user gets suffix 0, the next 1, and so on.
        int id = Server.addUser(first, last, "155560" + phones++, "");
        // The new user signs in and becomes me only when no one is signed in yet.
        if (Server.me() == 0) {
            Server.signIn(me = id);
        }
        return id;
    }

    /** The chat opened from its chat-list row, once the list takes taps again (200 ms on). */
    static ChatActivity open(String title) {
        ChatActivity chat = ChatScreen.open(title);
        // Idling 300 ms covers the 200 ms after which the list takes taps again, with some margin.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        return chat;
    }

    /** A finger held on the row of this message until the long press fires. */
    static void longPress(ChatActivity chat, int msgId) {
        // findPosition gives the message's adapter position, from which its row view is found.
        View row = ChatScreen.rowView(chat, ActiveChatHolder.getInstance().findPosition(msgId));
        RecyclerView list = ChatScreen.list(chat);
        long t = SystemClock.uptimeMillis();
        // The touch lands at the row's center in list coordinates, because the events go to the
        // list and not to the row.
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Holding 100 ms past the system long-press timeout lets the long press fire before the
        // finger lifts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        list.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * Long-press a message, Delete: its row goes once the server has deleted it, though a new message moved
     * it down meanwhile; the others stay.
     */
    @Test
    public void j26_longPressDelete() {
        user("Ann", "Lee");
        int dan = user("Dan", "Ash");
        int keep = Server.sendText(dan, me, "Keep");
        int gone = Server.sendText(dan, me, "Delete me");
        ChatActivity chat = open("Dan Ash");
        longPress(chat, gone);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // A message arriving while the dialog is open shifts the doomed message down; the delete
        // must still find it by id.
        int late = Server.sendText(dan, me, "Arrived while the dialog was open");
        Idle.until("new row", () -> ActiveChatHolder.getInstance().findPosition(late) != null);
        // Dialog item 1 is Delete.
        shadowOf(dialog).clickOnItem(1);
        Idle.until("row gone", () -> ActiveChatHolder.getInstance().findPosition(gone) == null);
        assertNotNull(ActiveChatHolder.getInstance().findPosition(keep));
        assertNotNull(ActiveChatHolder.getInstance().findPosition(late));
    }

    /** The rows of the chat picker that from started; a tap on one; the chat it opens. */
    static ChatActivity pick(Activity from, String title) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        IntermediateActivity picker = Robolectric.buildActivity(IntermediateActivity.class, intent).setup().get();
        // The picker's private chats list is copied on every poll, so the loop never iterates the
        // list while it is being changed.
        List<ChatEntry> chats = ChatScreen.field(picker, "chats");
        List<String> titles = new ArrayList<>();
        Idle.until("picker row " + title, () -> {
            titles.clear();
            for (ChatEntry e : new ArrayList<>(chats)) titles.add(e.title.toString());
            return titles.contains(title);
        });
        RecyclerView list = (RecyclerView) picker.findViewById(R.id.a_intermediate_list);
        // Measuring and laying out the list at 480 by 800 makes the RecyclerView create its view
        // holders; without a layout, findViewHolderForAdapterPosition finds none.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        View row = list.findViewHolderForAdapterPosition(titles.indexOf(title)).itemView;
        long t = SystemClock.uptimeMillis();
        // A down and an up 50 ms apart at (50, 20) inside the row make a tap.
        row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 20, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 50, 20, 0));
        // peek leaves the intent in place for the get below.
        Idle.until("chat picked", () -> shadowOf(picker).peekNextStartedActivity() != null);
        assertTrue(picker.isFinishing());
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, shadowOf(picker).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        return chat;
    }

    /** The newest row of the open chat holding this kind of content. */
    static ChatMessageItem newest(int constructor) {
        for (ChatListItem i : ChatScreen.rows()) {
            // Rows are taken as listed newest first, so the first match is the newest.
            if (i instanceof ChatMessageItem && i.message.message.getConstructor() == constructor) return (ChatMessageItem) i;
        }
        return null;
    }

    /**
     * Long-press a message, Forward, pick a chat: it opens with the message forwarded into it; a forward
     * backed out of in the picker is not sent with it.
     */
    @Test
    public void j27_forwardThroughThePicker() {
        user("Ann", "Lee");
        int bob = user("Bob", "Stone"), eve = user("Eve", "Moss");
        int c = Server.sendText(bob, me, "Plan C");
        int m = Server.sendText(bob, me, "Pass it on");
        Server.sendText(eve, me, "Hello");
        ChatActivity chat = open("Bob Stone");
        longPress(chat, c);
        // Item 0 is Forward; the picker is then backed out of, so this forward must never be sent.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Robolectric.buildActivity(IntermediateActivity.class, shadowOf(chat).getNextStartedActivity()).setup().get().onBackPressed();
        longPress(chat, m);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        pick(chat, "Eve Moss");
        assertEquals(eve, ActiveChatHolder.getCurrentChatId());
        // The picked chat already holds an incoming text, so newest never returns null here while
        // the wait runs.
        Idle.until("forwarded", () -> newest(TdApi.MessageText.CONSTRUCTOR).isForwarded);
        ChatMessageItem row = newest(TdApi.MessageText.CONSTRUCTOR);
        assertEquals("Pass it on", ((TdApi.MessageText) row.message.message).text);
        // The forwarded row keeps the original sender.
        assertEquals(bob, row.forwardSender.user.id);
        Idle.settle();
        int forwarded = 0;
        for (ChatListItem i : ChatScreen.rows()) if (i instanceof ChatMessageItem && ((ChatMessageItem) i).isForwarded) forwarded++;
        // Exactly one forwarded row shows that the abandoned forward of the first message was not
        // sent.
        assertEquals(1, forwarded);
        // The selection is cleared once the forward is done.
        assertEquals(0, SelectionManager.getInstance().getSelectedMessages().size());
    }

    /** The attach popup of a user's chat shares them as a contact; of a bot's chat adds it to a group. */
    @Test
    public void j28_shareContactAndAddBot() {
        user("Ann", "Lee");
        int cid = user("Cid", "Park"), fay = user("Fay", "Hale");
        int bot = Server.addBot("Helper", "helperbot", "I help", "start", "Begin");
        Server.sendText(cid, me, "Hi");
        Server.sendText(fay, me, "Hello");
        Server.sendText(bot, me, "Welcome");
        // The group holds the user and the second user; the bot is not in it, so adding it shows a
        // participant message.
        long club = Server.addGroup(me, "Club", fay);

        ChatActivity chat = open("Cid Park");
        attach(chat);
        pick(chat, "Fay Hale");
        Idle.until("contact sent", () -> newest(TdApi.MessageContact.CONSTRUCTOR) != null);
        // The picked chat receives a contact card of the user whose chat the popup was opened
        // from.
        assertEquals(cid, ((TdApi.MessageContact) newest(TdApi.MessageContact.CONSTRUCTOR).message.message).userId);

        chat = open("Helper");
        attach(chat);
        pick(chat, "Club");
        // Picking the group opens it as the current chat.
        assertEquals(club, ActiveChatHolder.getCurrentChatId());
        Idle.until("bot added", () -> ChatScreen.rows().get(0).message.message instanceof TdApi.MessageChatAddParticipant);
        assertEquals(bot, ((TdApi.MessageChatAddParticipant) ChatScreen.rows().get(0).message.message).user.id);
        // The service row's text names the bot that was added.
        assertEquals("Added Helper", ((SystemMsgItem) ChatScreen.rows().get(0)).text.toString());
    }

    /** The attach button, then the one row of its popup. */
    static void attach(ChatActivity chat) {
        chat.findViewById(R.id.a_chat_attach_button).performClick();
        // attachPopup is private, hence the reflection; the first child of its content view is its
        // one row.
        android.widget.PopupWindow popup = ChatScreen.field(chat, "attachPopup");
        ((android.view.ViewGroup) popup.getContentView()).getChildAt(0).performClick();
    }

    static String menuTitle(ChatActivity chat) {
        Menu menu = ChatScreen.field(chat, "menu");
        // The same menu item clears history or leaves the group; only its title tells which it
        // will do.
        return menu.findItem(R.id.action_clear_leave_group).getTitle().toString();
    }

    /**
     * The menu clears a private chat's history for good (a bot's keeps its card), and leaves a group, whose
     * row then goes.
     */
    @Test
    public void j33_clearHistoryAndLeaveGroup() {
        user("Ann", "Lee");
        int gus = user("Gus", "Reed");
        Server.sendText(gus, me, "One");
        Server.sendText(gus, me, "Two");
        ChatActivity chat = open("Gus Reed");
        assertEquals("Clear history", menuTitle(chat));
        shadowOf(chat).clickMenuItem(R.id.action_clear_leave_group);
        Idle.until("history cleared", () -> ChatScreen.rows().isEmpty());
        // Reopened from the list, the chat still has no rows, so the history is gone for good and
        // not just hidden on screen.
        open("Gus Reed");
        assertTrue(ChatScreen.rows().isEmpty());

        int bot = Server.addBot("Guide", "guidebot", "I guide");
        Server.sendText(bot, me, "Welcome");
        ChatActivity botChat = open("Guide");
        shadowOf(botChat).clickMenuItem(R.id.action_clear_leave_group);
        // Exactly one row is left: the bot's description card.
        Idle.until("only the card left", () -> ChatScreen.rows().size() == 1);
        assertTrue(ChatScreen.rows().get(0) instanceof BotDescriptionItem);

        Server.addGroup(gus, "Hikers", me);
        ChatActivity group = open("Hikers");
        // Long-pressing a service message must open no dialog.
        longPress(group, ChatScreen.rows().get(0).message.id);
        assertNull("no dialog for a service message", ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("Leave group", menuTitle(group));
        shadowOf(group).clickMenuItem(R.id.action_clear_leave_group);
        // Leaving finishes the chat at once; the list row disappears only when the update arrives.
        assertTrue(group.isFinishing());
        Idle.until("group row gone", () -> ChatListScreen.row("Hikers") == null);
    }
}
