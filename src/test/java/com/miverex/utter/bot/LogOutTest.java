/*
 * Logs out from two places and checks the same result. home signs in a new user with one incoming
 * chat and waits until ChatListController holds it. loggedOut waits for the phone-number screen to
 * start, then checks that the screen left behind finishes, the chat store is empty and the current
 * user id is 0. Each test passes its own phone, so the users do not clash.
 */
package com.miverex.utter.bot;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.widget.ListView;

import com.miverex.utter.Idle;
import com.miverex.utter.R;
import com.miverex.utter.ui.activity.ChatListActivity;
import com.miverex.utter.ui.activity.auth.PhoneNumberActivity;
import com.miverex.utter.ui.activity.setting.SettingActivity;

import org.drinkless.td.libcore.telegram.Server;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// Log out from the drawer and from settings: the reset reaches the app, which clears its stores and opens the phone screen.
@RunWith(RobolectricTestRunner.class)
public class LogOutTest {
    static ChatListActivity home(String phone) {
        int me = Server.addUser("Ann", "Lee", phone, "");
        Server.signIn(me);
        // The other user's phone is the caller's phone with 9 appended, so it stays distinct.
        Server.sendText(Server.addUser("Bob", "Stone", phone + "9", ""), me, "Hi");
        ChatListActivity home = Robolectric.buildActivity(ChatListActivity.class).setup().get();
        Idle.until("chat", () -> ChatListController.getInstance().chats.size() == 1);
        return home;
    }

    static void loggedOut(Activity from) {
        // A one-element array lets the lambda keep the intent it found for the checks after the
        // wait.
        Intent[] next = new Intent[1];
        Idle.until("phone screen", () -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertEquals(PhoneNumberActivity.class.getName(), next[0].getComponent().getClassName());
        assertTrue(from.isFinishing());
        assertTrue(ChatListController.getInstance().chats.isEmpty());
        assertEquals(0, (int) AccountManager.getInstance().getCurrentUserId());
    }

    @Test
    public void j5LogOutFromDrawer() {
        ChatListActivity home = home("15550401");
        ListView items = home.findViewById(R.id.left_drawer_list);
        // Drawer entry 2 is the log-out item.
        items.performItemClick(items.getChildAt(2), 2, 2);
        loggedOut(home);
    }

    @Test
    public void j5LogOutFromSettings() {
        home("15550501");
        // Built on its own, with no intent from the chat list; the log-out menu action is then run
        // directly by its id.
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        ((Toolbar) settings.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_log_out, 0);
        loggedOut(settings);
    }
}
