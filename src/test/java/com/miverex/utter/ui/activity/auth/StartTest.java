/*
 * Checks the launcher's choice at start. With no signed-in user, the chat list finishes at once
 * and starts the phone screen; after Server.signIn, the same screen stays open.
 */
package com.miverex.utter.ui.activity.auth;

import android.app.Activity;

import com.miverex.utter.ui.activity.ChatListActivity;

import org.drinkless.td.libcore.telegram.Server;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    // Not signed in, the launcher gives way to the phone screen; signed in, it is the chat list.
    @Test
    public void j1LauncherOpensPhoneScreenOrChatList() {
        // A screen finished in onCreate gets no onStart on Android: create() is all the system runs.
        Activity launcher = Robolectric.buildActivity(ChatListActivity.class).create().get();
        assertTrue(launcher.isFinishing());
        SignInTest.next(launcher, PhoneNumberActivity.class);

        // signIn needs no code and sets the sign-in state at once, so a chat list built afterwards
        // finds a signed-in user.
        Server.signIn(Server.addUser("Ann", "Lee", "15550101", "ann"));
        assertFalse(Robolectric.buildActivity(ChatListActivity.class).setup().get().isFinishing());
    }
}
