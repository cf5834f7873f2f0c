/*
 * Drives the profile screen end to end: users and groups are seeded through Server, the chat's row
 * is tapped in the chat list, its ChatActivity is built from the started intent, and its title
 * opens ProfileActivity. The helpers user, me and openProfile are shared with SharedMediaTest. The
 * tests check the member list and removal, the group photo, renaming through EditNameActivity,
 * adding a user to contacts, and who is offered removal. Each Robolectric activity is built from
 * the intent the previous one queued, so the order must stay tap, fetch the intent, then build.
 */
package com.miverex.utter.bot;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.widget.ImageView;
import android.widget.TextView;

import com.miverex.utter.Idle;
import com.miverex.utter.R;
import com.miverex.utter.ui.activity.ChatActivity;
import com.miverex.utter.ui.activity.ChatListActivity;
import com.miverex.utter.ui.activity.ContactListActivity;
import com.miverex.utter.ui.activity.ProfileActivity;
import com.miverex.utter.ui.activity.setting.EditNameActivity;
import com.miverex.utter.ui.drawable.IconDrawable;

import org.drinkless.td.libcore.telegram.Server;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    /**
     * Static, so both carry over from one test to the next in the same run; phones only grows,
     * which keeps every phone number new, and me holds the signed-in user's id.
     */
    static int me, phones;

    /** A fresh user; the first one signs in. */
    static int user(String first, String last) {
        // The phone is the prefix plus the counter before its increment: with phones at 3 this
        // gives "1555303" and leaves phones at 4.
        int id = Server.addUser(first, last, "155530" + phones++, "");
        // The new user signs in and becomes me only when no one is signed in; later users are only
        // added.
        if (Server.me() == 0) {
            Server.signIn(me = id);
        }
        return id;
    }

    /** Taps the chat's row, then the chat screen's title. */
    static ProfileActivity openProfile(String title) {
        return openProfile(ChatListScreen.open(), title);
    }

    static ProfileActivity openProfile(ChatListActivity home, String title) {
        Idle.until("row " + title, () -> ChatListScreen.row(title) != null);
        ChatListScreen.tap(home, title);
        Intent[] next = new Intent[1];
        // The one-element array lets the lambda keep the intent it polled; getNextStartedActivity
        // consumes it, so the same intent is never seen twice.
        Idle.until("chat opened", () -> (next[0] = shadowOf(home).getNextStartedActivity()) != null);
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, next[0]).setup().get();
        // Clicking the chat title is what starts the profile; the next line checks the queued
        // intent.
        chat.findViewById(R.id.t_chat_title).performClick();
        Intent intent = shadowOf(chat).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(ProfileActivity.class, intent).setup().get();
    }

    static String text(ProfileActivity p, int id) {
        return ((TextView) p.findViewById(id)).getText().toString();
    }

    static RecyclerView participants(ProfileActivity p) {
        RecyclerView list = (RecyclerView) p.findViewById(R.id.a_profile_participants);
        // Without a measure and layout pass the RecyclerView binds no holders, so
        // findViewHolderForAdapterPosition would give null; 480 by 800 leaves room for the rows
        // these tests use.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        return list;
    }

    @Test
    public void j34_groupProfileListsParticipantsAndRemovesOne() {
        user("Ann", "Lee");
        int bob = user("Bob", "Stone");
        int eve = user("Eve", "Moss");
        Server.addGroup(me, "Hikers", bob, eve);
        ProfileActivity p = openProfile("Hikers");
        assertEquals("Hikers", text(p, R.id.a_profile_name));
        // Ann, Bob and Eve: the creator plus the two added members.
        assertEquals("3 members", text(p, R.id.a_profile_status));
        Idle.until("three participants", () -> participants(p).getAdapter().getItemCount() == 3);

        // A long press on a member opens a dialog; its first item is taken as removal, after which
        // the count and the status both drop to 2.
        participants(p).findViewHolderForAdapterPosition(1).itemView.performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        Idle.until("Bob removed", () -> participants(p).getAdapter().getItemCount() == 2);
        assertEquals("2 members", text(p, R.id.a_profile_status));
    }

    /** Picks a menu item; returns the editor it opens after typing the names and tapping the check. */
    static EditNameActivity edit(ProfileActivity p, int item, String first, String last) {
        shadowOf(p).clickMenuItem(item);
        // The editor is built from the intent the menu item queued; its check sits in the toolbar
        // menu as an action view, so the click goes to that view.
        EditNameActivity e = Robolectric.buildActivity(EditNameActivity.class, shadowOf(p).getNextStartedActivity()).setup().get();
        ((TextView) e.findViewById(R.id.a_set_name_first)).setText(first);
        ((TextView) e.findViewById(R.id.a_set_name_second)).setText(last);
        ((Toolbar) e.findViewById(R.id.a_action_bar)).getMenu().findItem(R.id.action_ok).getActionView().performClick();
        return e;
    }

    static int centre(ImageView view) {
        Bitmap b = ((IconDrawable) view.getDrawable()).bitmap;
        // Returns 0 while the drawable has no bitmap, so a wait for Color.RED keeps waiting until
        // the picked image is drawn; for a 16 by 16 bitmap it samples pixel (8, 8).
        return b == null ? 0 : b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    @Test
    public void j35_groupPhotoFromGalleryAndRename() throws Exception {
        user("Ann", "Lee");
        Server.addGroup(me, "Readers", user("Cal", "Reed"));
        Server.setPhoto(me, "ann.png", new byte[]{1, 2});
        // Ann gets her own photo first and the wait confirms it arrived, so the two-item chooser
        // below is checked while she has one.
        Idle.until("own photo", () -> AccountManager.getInstance().getUserInfo(me).user.profilePhoto.small.id > 0);
        ProfileActivity p = openProfile("Readers");

        shadowOf(p).clickMenuItem(R.id.action_set_photo);
        AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("no delete of the user's own photo", 2, chooser.getListView().getAdapter().getCount());
        // Item 0 starts a gallery pick for a result; the answer is a real 16 by 16 red PNG in the
        // cache dir, handed back as a file Uri.
        chooser.getListView().performItemClick(null, 0, 0);
        Intent pick = shadowOf(p).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File picked = new File(p.getCacheDir(), "group.png");
        Bitmap red = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(picked)) {
            red.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(p).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        ImageView icon = (ImageView) p.findViewById(R.id.a_profile_icon);
        Idle.until("group photo in header", () -> centre(icon) == Color.RED);

        EditNameActivity e = edit(p, R.id.action_rename, "Book club", "");
        Idle.until("editor closed", e::isFinishing);
        Idle.until("header renamed", () -> text(p, R.id.a_profile_name).equals("Book club"));
        // The renamed group is now the first row of the chat list.
        assertEquals("Book club", ChatListScreen.titles().get(0));
    }

    @Test
    public void j35_blankGroupNameRefused_unchangedNameDone() {
        user("Ann", "Lee");
        Server.addGroup(me, "Chess", user("Ivy", "Ray"));
        ProfileActivity p = openProfile("Chess");
        // A name of only a space: after settle the editor is still open, so it was refused.
        EditNameActivity e = edit(p, R.id.action_rename, " ", "");
        Idle.settle();
        assertFalse(e.isFinishing());
        // Giving back the current name closes the editor and leaves the header as it was.
        EditNameActivity again = edit(p, R.id.action_rename, "Chess", "");
        Idle.until("unchanged name closes the editor", again::isFinishing);
        assertEquals("Chess", text(p, R.id.a_profile_name));
    }

    @Test
    public void j35_addUserToContacts() {
        user("Ann", "Lee");
        int dee = user("Dee", "Park");
        // Dee's message creates the private chat row her profile is opened from.
        Server.sendText(dee, me, "hello");
        ProfileActivity p = openProfile("Dee Park");
        // Dee was the last user made, so her number used phones - 1; the header shows it with a
        // leading "+".
        assertEquals("+155530" + (phones - 1), text(p, R.id.a_profile_phone));
        EditNameActivity e = edit(p, R.id.action_add_contact, "Dee", "P.");
        Idle.until("editor closed", e::isFinishing);
        ContactListActivity contacts = Robolectric.buildActivity(ContactListActivity.class).setup().get();
        RecyclerView list = (RecyclerView) contacts.findViewById(R.id.a_contact_list_recycler_view);
        // One contact: Dee, added under the names typed into the editor.
        Idle.until("Dee in contacts", () -> list.getAdapter().getItemCount() == 1);
    }

    /** Removal is offered for others only, and only to the admin or to whoever invited them. */
    @Test
    public void j34_removalOnlyByAdminOrInviter() {
        user("Ann", "Lee");
        int gus = user("Gus", "Ray"), hal = user("Hal", "Ray");
        // Gus creates the group and adds Ann and Hal, so Ann is neither the admin nor Hal's
        // inviter.
        Server.addGroup(gus, "Rays", me, hal);
        ProfileActivity p = openProfile("Rays");
        Idle.until("three participants", () -> participants(p).getAdapter().getItemCount() == 3);
        for (int i = 0; i < 3; i++) {
            // performLongClick returns false when no handler takes the press, and this holds for
            // all three members, Ann herself included.
            assertFalse(participants(p).findViewHolderForAdapterPosition(i).itemView.performLongClick());
        }
        assertNull(ShadowDialog.getLatestDialog());
    }
}
