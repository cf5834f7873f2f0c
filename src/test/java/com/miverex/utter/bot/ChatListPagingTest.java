/*
 * Drives the chat list's paging against the in-process Server. It seeds three more chats than a
 * first page holds, opens the list activity, then scrolls through ChatListScreen and reads
 * ChatListController's chats and canLoadMore to see each page arrive. Every step waits on Idle
 * before it asserts.
 */
package com.miverex.utter.bot;

import android.support.v7.widget.RecyclerView;

import com.miverex.utter.Idle;
import com.miverex.utter.ui.activity.ChatListActivity;
import com.miverex.utter.ui.view.DialogView;
import com.miverex.utter.util.Fonts;

import org.drinkless.td.libcore.telegram.Server;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class ChatListPagingTest {
    /**
     * The first page is a screenful of rows plus five, and the list lays out its loading row before that page
     * comes (as on a network); scrolling near the end loads the rest, and an empty page ends the paging.
     */
    @Test
    public void j7_scrollingNearTheEndLoadsTheNextPageUntilAnEmptyOne() {
        int me = Server.addUser("Ann", "Lee", "15552001", "");
        Server.signIn(me);
        // With, say, an 800-pixel screen and 80-pixel rows, this is 10 + 5 = 15. The loop then
        // adds 18 senders, User0 to User17, so a second page of exactly three remains.
        int firstPage = Fonts.screenHeight / DialogView.itemHeight + 5;
        for (int i = 0; i < firstPage + 3; i++) {
            Server.sendText(Server.addUser("User" + i, "", "1555300" + i, ""), me, "Hello " + i);
        }
        ChatListController list = ChatListController.getInstance();
        ChatListActivity activity;
        // The list is opened while the controller's chatIndexes monitor is held, so the loading
        // row is laid out before the first page is applied.
        synchronized (list.chatIndexes) {
            activity = ChatListScreen.open();
        }
        RecyclerView view = ChatListScreen.list(activity);
        Idle.until("first page", () -> list.chats.size() == firstPage);
        Idle.settle();
        assertEquals(firstPage, view.getAdapter().getItemCount());
        // Chats are sent in index order and the list runs newest first, so row 0 belongs to the
        // last sender, index firstPage + 2.
        assertEquals("User" + (firstPage + 2), ChatListScreen.titles().get(0));

        view.scrollToPosition(firstPage - 1);
        // After the three-row second page, canLoadMore must still be true: only an empty page ends
        // the paging.
        Idle.until("second page", () -> list.chats.size() == firstPage + 3 && list.canLoadMore);
        assertEquals("User0", ChatListScreen.titles().get(firstPage + 2));

        view.scrollToPosition(firstPage + 2);
        Idle.until("empty page", () -> !list.canLoadMore && view.getAdapter().getItemCount() == firstPage + 3);
        // Scrolling back to the top and down to the end again after the empty page must load
        // nothing more, so the flag and count below stay put.
        view.scrollToPosition(0);
        view.scrollToPosition(firstPage + 2);
        Idle.settle();
        assertFalse(list.canLoadMore);
        assertEquals(firstPage + 3, view.getAdapter().getItemCount());

        // a fresh load from offset zero shows the first page again
        list.loadChats(10, 0, true);
        // The wait accepts at least a page rather than an exact count.
        Idle.until("first page again", () -> list.chats.size() >= firstPage);
        assertEquals("User" + (firstPage + 2), ChatListScreen.titles().get(0));
    }
}
