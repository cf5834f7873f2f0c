/*
 * Tests the chat list's toolbar, drawer, passcode lock and live rows as one user whose list starts
 * empty. Each test gets a fresh ChatListActivity from open(). The user is created and signed in
 * only on the first call, because me stays set in a static field, and later tests reuse it. Drawer
 * moves are driven by touches or clicks followed by settle(), which advances the main looper until
 * the slide ends, before the open state is checked.
 */
package com.miverex.utter.bot;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.miverex.utter.Idle;
import com.miverex.utter.R;
import com.miverex.utter.ui.activity.ChatListActivity;
import com.miverex.utter.ui.activity.ContactListActivity;
import com.miverex.utter.ui.activity.setting.SettingActivity;
import com.miverex.utter.ui.drawable.IconDrawable;

import org.drinkless.td.libcore.telegram.Server;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The chat list's toolbar and drawer, for a user whose list starts empty.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatListScreenTest {
    private static int me;
    private ChatListActivity activity;

    @Before
    public void open() {
        if (me == 0) {
            me = Server.addUser("Ann", "Lee", "15556001", "");
            Server.signIn(me);
        }
        activity = ChatListScreen.open();
    }

    /**
     * The toolbar shows the connection state (event 5), the app's name once ready.
     */
    @Test
    public void j10_toolbarShowsTheConnectionState() {
        TextView state = (TextView) activity.findViewById(R.id.t_connection_state);
        Idle.until("ready", () -> state.getText().toString().equals("Utter"));
        Server.setOnline(false);
        Idle.until("offline", () -> state.getText().toString().equals("Waiting for network…"));
        Server.setOnline(true);
        Idle.until("back", () -> state.getText().toString().equals("Utter"));
    }

    /**
     * The drawer shows the own avatar, name and phone, refreshed on events 2 and 1; the nav icon or a drag
     * opens it, Back closes it first; its items open Contacts and Settings (Log out: LogOutTest).
     */
    @Test
    public void j11_drawer() {
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.menu_drawer_layout);
        TextView name = (TextView) activity.findViewById(R.id.d_user_name);
        ImageView icon = (ImageView) activity.findViewById(R.id.d_user_icon);
        // Phone and initials are checked without waiting; only the rename and the photo below need
        // a wait.
        assertEquals("+15556001", ((TextView) activity.findViewById(R.id.d_user_phone)).getText().toString());
        assertEquals("AL", ((IconDrawable) icon.getDrawable()).letters);
        Server.rename(me, "Anna", "Lee");
        Idle.until("renamed", () -> name.getText().toString().equals("Anna Lee"));
        Server.setPhoto(me, "me.png", new byte[]{1, 2, 3});
        // The wait is on the drawable's bitmap, which stays null until the photo has been loaded.
        Idle.until("photo", () -> ((IconDrawable) icon.getDrawable()).bitmap != null);

        navigationButton(activity).performClick();
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(Gravity.LEFT));
        // With the drawer open, Back only closes it, so the activity must not be finishing.
        activity.onBackPressed();
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(Gravity.LEFT));
        assertFalse(activity.isFinishing());

        View list = activity.findViewById(R.id.a_chat_list_recycler_view);
        long t = SystemClock.uptimeMillis();
        // A drag from x = 60 to x = 300 along y = 200 in 20-pixel steps, with each MOVE timed t +
        // x and the UP at t + 400. It is dispatched to the chat list rather than the drawer, so
        // the open must come from the drag.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 60, 200, 0));
        for (int x = 80; x <= 300; x += 20) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + x, MotionEvent.ACTION_MOVE, x, 200, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, 300, 200, 0));
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(Gravity.LEFT));

        ListView items = (ListView) activity.findViewById(R.id.left_drawer_list);
        // Item 0 opens Contacts and closes the drawer, and item 1 opens Settings.
        // getNextStartedActivity takes each started intent off the queue, so the two checks see
        // them in order.
        items.performItemClick(items.getChildAt(0), 0, 0);
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(Gravity.LEFT));
        assertEquals(ContactListActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        items.performItemClick(items.getChildAt(1), 1, 1);
        settle(drawer);
        assertEquals(SettingActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // With the drawer closed, Back now finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    /**
     * With a passcode set, the toolbar's lock toggles the locked state; without one it is hidden.
     */
    @Test
    public void j12_lockToggleWhenAPasscodeIsSet() {
        View lock = activity.findViewById(R.id.t_locker_layout);
        assertEquals(View.GONE, lock.getVisibility());
        PassCodeSettings settings = PassCodeSettings.getInstance();
        settings.setEnabled(activity, true, "1234");
        // A new activity is opened after enabling the passcode, and the toggle is looked up again
        // in it.
        activity = ChatListScreen.open();
        lock = activity.findViewById(R.id.t_locker_layout);
        assertEquals(View.VISIBLE, lock.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.t_locke_open).getVisibility());
        // Each click flips the locked state and swaps the open and closed icons.
        lock.performClick();
        assertTrue(settings.isLocked(activity));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.t_locke_close).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.t_locke_open).getVisibility());
        lock.performClick();
        assertFalse(settings.isLocked(activity));
        // The passcode is turned off again so the class's other tests see no lock.
        settings.setEnabled(activity, false, null);
    }

    /**
     * Live rows on an empty list: the first message of a chat not yet loaded (the list came back empty) adds its row.
     */
    @Test
    public void firstMessageOfAnEmptyListAddsItsChat() {
        // canLoadMore turning false marks the first page as loaded and empty. The message is sent
        // only after that, so Bob's row must come from the live update rather than from a page.
        Idle.until("the empty first page", () -> !ChatListController.getInstance().canLoadMore);
        Idle.settle();
        Server.sendText(Server.addUser("Bob", "Stone", "", ""), me, "Welcome");
        Idle.until("Bob's chat", () -> ChatListScreen.titles().contains("Bob Stone"));
        // One item means Bob's row alone, with no loading row left.
        assertEquals(1, ChatListScreen.list(activity).getAdapter().getItemCount());
    }

    private static View navigationButton(ChatListActivity activity) {
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.a_action_bar);
        // Scans the toolbar's children in order and returns the first ImageButton, which the test
        // clicks as the navigation icon; the toolbar must hold one.
        for (int i = 0; ; i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) return toolbar.getChildAt(i);
        }
    }

    // Frames of the drawer's slide: time passes and the drawer settles, as each frame's draw has it do.
    private static void settle(DrawerLayout drawer) {
        // Twenty 50 ms steps give one second of looper time, enough for the slide to finish before
        // isDrawerOpen is checked.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            drawer.computeScroll();
        }
    }
}
