/*
 * Tests the passcode lock as a user reaches it from settings. It covers turning a passcode on with
 * a matching repeat, picking the auto-lock delay from its popup, changing and removing the code,
 * and the lock screen that replaces any screen opened while locked. It also checks auto-lock
 * measured over absences in looper time. Screens open through SettingScreens so their controllers
 * can be stopped and restarted later.
 */
package com.miverex.utter.ui.activity.setting;

import android.os.Looper;
import android.view.View;

import com.miverex.utter.R;
import com.miverex.utter.ui.activity.SharedMediaActivity;
import com.miverex.utter.ui.view.Switch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The passcode screens from the settings' passcode row, the lock screen and auto-lock.
 */
@RunWith(RobolectricTestRunner.class)
public class PassCodeTest extends SettingScreens {
    /**
     * Each test assigns this from openSettings, and openPassCodeScreen taps its passcode row, so
     * it must be set first.
     */
    SettingActivity settings;

    /** Settings, then the passcode row: the passcode screen, or the lock screen while a passcode is set. */
    PassCodeLockActivity openPassCodeScreen(String passCode) {
        settings.findViewById(R.id.a_setting_content_2).performClick();
        if (passCode == null) {
            return next(settings, PassCodeLockActivity.class);
        }
        LockScreenActivity lock = next(settings, LockScreenActivity.class);
        enter(lock, R.id.a_lock_screen_edit, passCode);
        return next(lock, PassCodeLockActivity.class);
    }

    /**
     * Taps a row of the passcode screen that opens SetPassCodeActivity, types the code and then the
     * repeat (the same code unless given), and comes back to the passcode screen. True when
     * SetPassCodeActivity closed by itself (saved), false when Back had to close it.
     */
    boolean setPassCode(PassCodeLockActivity p, int row, String passCode, String... repeat) {
        p.findViewById(row).performClick();
        SetPassCodeActivity set = next(p, SetPassCodeActivity.class);
        enter(set, R.id.a_set_pass_code_edit, passCode);
        // Example: setPassCode(p, row, "1234", "4321") enters 1234 and then 4321. The mismatch
        // leaves SetPassCodeActivity open, so Back closes it and the call returns false.
        enter(set, R.id.a_set_pass_code_edit, repeat.length > 0 ? repeat[0] : passCode);
        boolean saved = set.isFinishing();
        if (!saved) set.onBackPressed();
        // The passcode screen goes through stop and restart so its rows reflect what was saved, as
        // the visibility checks after each call expect. p must have come from open or next.
        restart(p);
        return saved;
    }

    /** Opens the auto-lock popup and taps one of its views (or the dimmed area around them). */
    static void autoLock(PassCodeLockActivity p, int option) {
        p.findViewById(R.id.a_change_pass_code_rl_auto_lock).performClick();
        assertTrue(p.popupWindow.isShowing());
        View view = option == 0 ? p.popupContentView : p.popupContentView.findViewById(option);
        view.performClick();
        // 300 ms of main-looper time lets work the tap posted run before the popup is checked
        // closed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertFalse(p.popupWindow.isShowing());
    }

    @Test
    public void j18_setChangeAutoLockAndTurnOff() {
        settings = openSettings("Ann", "Lee");
        PassCodeLockActivity p = openPassCodeScreen(null);
        assertEquals(View.GONE, p.findViewById(R.id.a_change_pass_code_rl_auto_lock).getVisibility());
        assertFalse(setPassCode(p, R.id.a_change_pass_code_rl_lock, "1234", "4321"));
        assertEquals("a mismatch is refused", View.GONE, p.findViewById(R.id.a_change_pass_code_rl_auto_lock).getVisibility());
        assertTrue(setPassCode(p, R.id.a_change_pass_code_rl_lock, "1234"));
        assertEquals(View.VISIBLE, p.findViewById(R.id.a_change_pass_code_rl_auto_lock).getVisibility());
        assertEquals(1f, ((Switch) p.findViewById(R.id.a_pass_code_switch)).getPosition(), 0f);

        // Options and expected statuses pair by index. The last entry, 0, taps the dimmed area,
        // and the status must stay Disabled as the previous pick left it.
        int[] options = {R.id.p_lock_hour_layout, R.id.p_lock_30_min_layout, R.id.p_lock_15_min_layout,
                R.id.p_lock_5_min_layout, R.id.p_lock_disable_layout, 0};
        String[] shown = {"in 1 hour", "in 30 minutes", "in 15 minutes", "in 5 minutes", "Disabled", "Disabled"};
        for (int i = 0; i < options.length; i++) {
            autoLock(p, options[i]);
            assertEquals(shown[i], text(p, R.id.a_change_pass_code_auto_lock_status));
        }
        // The settings row expects Enabled although auto-lock was just turned off: the passcode
        // itself is still on.
        restart(settings);
        assertEquals("Enabled", text(settings, R.id.a_setting_passcode_status));

        // The change row takes a new code with the same enter-twice flow. Reopening through the
        // lock screen with 5678 then shows the new code is the one checked.
        assertTrue(setPassCode(p, R.id.a_change_pass_code_rl_change_pass, "5678"));
        p = openPassCodeScreen("5678");
        // Tapping the lock row again turns the passcode off, so the auto-lock row hides and
        // settings report Disabled.
        p.findViewById(R.id.a_change_pass_code_rl_lock).performClick();
        assertEquals(View.GONE, p.findViewById(R.id.a_change_pass_code_rl_auto_lock).getVisibility());
        restart(settings);
        assertEquals("Disabled", text(settings, R.id.a_setting_passcode_status));
    }

    @Test
    public void j19_lockScreenRefusesWrongPassCodeAndUnlocks() {
        settings = openSettings("Ann", "Lee");
        setPassCode(openPassCodeScreen(null), R.id.a_change_pass_code_rl_lock, "2468");
        restart(home);
        // the quick lock in the chat list's toolbar
        home.findViewById(R.id.t_locker_layout).performClick();
        assertEquals(View.VISIBLE, home.findViewById(R.id.t_locke_close).getVisibility());

        // screens started while locked only finish
        assertTrue(open(PassCodeLockActivity.class, null).isFinishing());
        assertTrue(open(SharedMediaActivity.class, null).isFinishing());
        EditNameActivity editor = openNameEditor(settings);
        // The name editor finishes too, but the request survives. After the right code, the lock
        // screen starts EditNameActivity again with its original firstName extra.
        assertTrue(editor.isFinishing());
        LockScreenActivity lock = next(editor, LockScreenActivity.class);
        enter(lock, R.id.a_lock_screen_edit, "1234");
        assertFalse(lock.isFinishing());
        assertEquals(View.VISIBLE, lock.findViewById(R.id.a_lock_screen_error).getVisibility());
        enter(lock, R.id.a_lock_screen_edit, "2468");
        assertTrue(lock.isFinishing());
        EditNameActivity asked = next(lock, EditNameActivity.class);
        assertFalse(asked.isFinishing());
        assertEquals("Ann", asked.getIntent().getStringExtra("firstName"));
        restart(home);
        assertEquals(View.VISIBLE, home.findViewById(R.id.t_locke_open).getVisibility());
    }

    @Test
    public void autoLockCountsOnlyTheTimeAway() {
        settings = openSettings("Ann", "Lee");
        PassCodeLockActivity p = openPassCodeScreen(null);
        setPassCode(p, R.id.a_change_pass_code_rl_lock, "1357");
        autoLock(p, R.id.p_lock_5_min_layout);
        restart(home);
        // ten minutes of use without leaving the app
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
        // Ten minutes is twice the 5-minute delay, so a lock here would mean time spent in the app
        // was being counted.
        assertFalse("in use, not away", openNameEditor(settings).isFinishing());

        // 4 minutes away is under the 5-minute delay, so the lock stays open. The next 6 minutes
        // are over it, so coming back finds the app locked and the next screen gives way to the
        // lock screen.
        away(Duration.ofMinutes(4), home);
        assertEquals(View.VISIBLE, home.findViewById(R.id.t_locke_open).getVisibility());
        away(Duration.ofMinutes(6), home);
        assertEquals(View.VISIBLE, home.findViewById(R.id.t_locke_close).getVisibility());
        EditNameActivity editor = openNameEditor(settings);
        assertTrue(editor.isFinishing());
        next(editor, LockScreenActivity.class);
    }
}
