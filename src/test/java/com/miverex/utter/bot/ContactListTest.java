/*
 * Drives the contacts screen under Robolectric. A signed-in user with three contacts taps the
 * first drawer entry on the chat list, and the intent that starts is turned into a
 * ContactListActivity. The rows it shows are read back through ContactView's private item field.
 * The screen is built twice from the same intent, so the second build must show the contacts
 * again, and the order check runs on that second build.
 */
package com.miverex.utter.bot;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;

import com.miverex.utter.Idle;
import com.miverex.utter.R;
import com.miverex.utter.model.ContactItem;
import com.miverex.utter.ui.activity.ChatListActivity;
import com.miverex.utter.ui.activity.ContactListActivity;
import com.miverex.utter.ui.view.ContactView;

import org.drinkless.td.libcore.telegram.Server;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ContactListTest {
    // Contacts in the drawer lists the user's contacts sorted by name; Back leaves.
    @Test
    public void j14ContactsSortedAndBack() throws Exception {
        int me = Server.addUser("Ann", "Lee", "15550601", "");
        // The names mix upper and lower case, so the expected order amy, Bob, Zed holds only if
        // sorting ignores case; a plain code-point sort would put Bob and Zed before amy.
        String[] names = {"Zed", "amy", "Bob"};
        for (int i = 0; i < names.length; i++) {
            // Appending the loop index gives each contact a phone of its own: suffixes 0, 1 and 2.
            Server.addContact(me, Server.addUser(names[i], "Moss", "1555061" + i, ""));
        }
        Server.signIn(me);
        ChatListActivity home = Robolectric.buildActivity(ChatListActivity.class).setup().get();
        ListView items = home.findViewById(R.id.left_drawer_list);
        items.performItemClick(items.getChildAt(0), 0, 0);
        // Runs 200 ms of queued main-looper work, so anything the click posted in that time has
        // run before the started intent is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(ContactListActivity.class.getName(), next.getComponent().getClassName());

        ContactListActivity first = Robolectric.buildActivity(ContactListActivity.class, next).setup().get();
        RecyclerView firstList = first.findViewById(R.id.a_contact_list_recycler_view);
        Idle.until("three rows", () -> firstList.getChildCount() == 3);
        // Rebuilt without Back (as on rotation): the contacts held are shown again.
        ContactListActivity contacts = Robolectric.buildActivity(ContactListActivity.class, next).setup().get();
        RecyclerView list = contacts.findViewById(R.id.a_contact_list_recycler_view);
        Idle.until("three rows again", () -> list.getChildCount() == 3);
        // The contact a row shows is reachable only through ContactView's private item field, so
        // reflection opens it; every child read below must be a ContactView, or get fails.
        Field item = ContactView.class.getDeclaredField("item");
        item.setAccessible(true);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            shown.add(((ContactItem) item.get(list.getChildAt(i))).info.fullName);
        }
        assertEquals(Arrays.asList("amy Moss", "Bob Moss", "Zed Moss"), shown);

        contacts.onBackPressed();
        // Back must finish the screen, not just leave it in place.
        assertTrue(contacts.isFinishing());
    }
}
