/*
 * Opens screens with Robolectric and keeps their controllers in opened. Later calls use these to
 * drive one screen's lifecycle (restart) or every screen's (away, closeAll). openSettings signs in
 * or renames the Server's user, then goes from the chat list through the drawer to settings. next
 * and the openers built on it expect the screen to have been started already when they are called.
 */
package com.miverex.utter.ui.activity.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.miverex.utter.Idle;
import com.miverex.utter.R;
import com.miverex.utter.bot.AccountManager;
import com.miverex.utter.ui.activity.ChatListActivity;

import org.drinkless.td.libcore.telegram.Server;
import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The way to the settings screens as a user goes: the chat list's drawer, then the screens each
 * one starts. Keeps the controllers of the screens it opened.
 */
abstract class SettingScreens {
    final List<ActivityController<? extends Activity>> opened = new ArrayList<>();
    ChatListActivity home;

    /** Closes the screens still open, so the next test starts with the app in the background. */
    @After
    public void closeAll() {
        for (ActivityController<? extends Activity> c : opened) c.pause().stop().destroy();
    }

    <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        opened.add(c);
        return c.get();
    }

    /** Opens the screen the given one has just started, which must be of the given type. */
    <T extends Activity> T next(Activity from, Class<T> type) {
        // There is no wait here, unlike SignInTest.next: if nothing was started yet, the intent is
        // null and the test fails. Each call consumes the intent.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return open(type, intent);
    }

    ActivityController<? extends Activity> controller(Activity a) {
        for (ActivityController<? extends Activity> c : opened) {
            // Screens are matched by identity, so only those built through open or next, and not
            // dropped by away, are found.
            if (c.get() == a) return c;
        }
        throw new AssertionError(a + " not open");
    }

    /** Stops and starts a screen again, as when the user comes back to it. */
    void restart(Activity a) {
        // This runs onPause, onStop, onRestart, onStart and onResume, in the order Android uses
        // when a stopped screen returns.
        controller(a).pause().stop().restart().resume();
    }

    /** The user leaves the app (every screen stops) for a while, then comes back to the given screen. */
    void away(Duration time, Activity back) {
        ActivityController<? extends Activity> c = controller(back);
        // Every kept screen is paused and stopped, then all but back are dropped from opened.
        // After this, restart or controller on any other screen throws.
        for (ActivityController<? extends Activity> o : opened) o.pause().stop();
        opened.clear();
        // Advances the main looper's clock by time, running whatever comes due, before only back
        // is started and resumed again.
        shadowOf(Looper.getMainLooper()).idleFor(time);
        opened.add(c.restart().resume());
    }

    /**
     * Signs Ann in once (the app keeps its user), gives her the name, opens the chat list and taps
     * the drawer's Settings item.
     */
    SettingActivity openSettings(String first, String last) {
        // A later call keeps the user's id, phone and username and changes only the first and last
        // name.
        if (Server.me() == 0) {
            Server.signIn(Server.addUser(first, last, "15550001", "ann"));
        } else {
            Server.rename(Server.me(), first, last);
        }
        // Waits until the app's own copy of the user has the new full name (first and last joined
        // by one space), so the chat list opened next shows it.
        Idle.until("name known", () -> AccountManager.getInstance().getUserInfo(Server.me()).fullName.equals(first + " " + last));
        home = open(ChatListActivity.class, null);
        ListView items = (ListView) home.findViewById(R.id.left_drawer_list);
        items.performItemClick(items.getChildAt(1), 1, 1);
        // 200 ms of looper time lets whatever the tap posted run, so the settings screen has been
        // started before next reads it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        return next(home, SettingActivity.class);
    }

    EditNameActivity openNameEditor(SettingActivity s) {
        shadowOf(s).clickMenuItem(R.id.action_edit_name);
        return next(s, EditNameActivity.class);
    }

    /** Types a passcode into the field and presses the keyboard's Done. */
    static void enter(Activity a, int field, String passCode) {
        EditText edit = (EditText) a.findViewById(field);
        edit.setText(passCode);
        edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
