/*
 * Seeds chats of every sort the list's rows tell apart, opens the list, and checks the first page
 * row by row through ChatListScreen. The opening happens while the controller's chatIndexes
 * monitor is held. The assertions inside that block rely on the page not being applied before it
 * exits, so the loading row is seen before any chat.
 */
package com.miverex.utter.bot;

import android.support.v7.widget.RecyclerView;

import com.miverex.utter.Idle;
import com.miverex.utter.model.ChatIconStatus;
import com.miverex.utter.ui.activity.ChatListActivity;
import com.miverex.utter.ui.adapter.holder.LoadingHolder;

import org.drinkless.td.libcore.telegram.Server;
import org.drinkless.td.libcore.telegram.TdApi;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static com.miverex.utter.bot.ChatListScreen.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ChatListTest {
    /**
     * A loading row until the first page comes, then a row per chat: avatar (photo or initials), title, preview
     * by kind, date, unread count, sent/read state and mute.
     */
    @Test
    public void j6_firstPageShowsARowPerChat() {
        int me = Server.addUser("Ann", "Lee", "15551001", "");
        Server.signIn(me);
        int bob = Server.addUser("Bob", "Stone", "15551002", "");
        // Two unread texts from Bob give his row the unread count 2 checked below.
        Server.sendText(bob, me, "Hi Ann!");
        Server.sendText(bob, me, "Are you there?");
        int cid = Server.addUser("Cid", "Roe", "15551003", "");
        Server.setPhoto(cid, "cid.png", new byte[]{1, 2});
        Server.send(cid, me, Server.photo("p.png", new byte[]{3}, 8, 8), null);
        int dan = Server.addUser("Dan", "", "15551004", "");
        Server.sendText(me, dan, "Sent");
        // Ann's own last message leaves Dan's row sent-but-unread with no unread count, and the
        // mute makes it muted.
        Server.mute(me, dan, 3600);
        int eve = Server.addUser("Eve", "", "15551005", "");
        Server.sendText(me, eve, "Seen");
        // Eve reads Ann's text, and Eve's document sent later becomes the chat's last message, an
        // incoming one whose expected send state is NONE.
        Server.read(eve, me);
        long club = Server.addGroup(eve, "Club", me, bob);
        Server.sendText(bob, club, "Saturday?");
        TdApi.MessageDocument doc = new TdApi.MessageDocument();
        doc.document = new TdApi.Document();
        doc.document.fileName = "plan.pdf";
        doc.document.document = Server.file("plan.pdf", new byte[]{1});
        // Messages go out in this order, so the list, newest first, reads Eve (document), Club,
        // Dan, Cid Roe, Bob Stone. Users with an empty last name show the first name alone.
        Server.send(eve, me, doc, null);

        ChatListController list = ChatListController.getInstance();
        ChatListActivity activity;
        synchronized (list.chatIndexes) {
            activity = ChatListScreen.open();
            RecyclerView view = ChatListScreen.list(activity);
            assertEquals(1, view.getAdapter().getItemCount());
            assertTrue(view.findViewHolderForAdapterPosition(0) instanceof LoadingHolder);
        }
        // Five items means one row per chat with the loading row gone.
        Idle.until("first page", () -> ChatListScreen.list(activity).getAdapter().getItemCount() == 5);
        assertEquals(Arrays.asList("Eve", "Club", "Dan", "Cid Roe", "Bob Stone"), ChatListScreen.titles());

        assertEquals("Are you there?", row("Bob Stone").message.toString());
        assertEquals("2", row("Bob Stone").layout.unreadText);
        assertEquals("Photo", row("Cid Roe").message.toString());
        assertEquals("Bob: Saturday?", row("Club").message.toString());
        assertEquals("plan.pdf", row("Eve").message.toString());
        assertTrue(row("Bob Stone").date.matches("\\d{1,2}:\\d\\d.*"));
        assertEquals(ChatIconStatus.ACCEPT_NOT_RED, row("Dan").sendState);
        assertEquals(ChatIconStatus.NONE, row("Eve").sendState);
        assertNull(row("Dan").layout.unreadText);
        assertTrue(row("Dan").layout.muted);
        assertFalse(row("Eve").layout.muted);
        // Cid's photo comes in after the rows do, so its avatar is awaited. Bob has no photo and
        // keeps his initials with no bitmap.
        Idle.until("Cid's photo", () -> ChatListScreen.avatar(activity, "Cid Roe").bitmap != null);
        assertEquals("BS", ChatListScreen.avatar(activity, "Bob Stone").letters);
        assertNull(ChatListScreen.avatar(activity, "Bob Stone").bitmap);
    }
}
