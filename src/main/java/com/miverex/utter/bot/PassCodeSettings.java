/*
 * Stores four preference keys in one private file: the code, the locked flag, the time the app was
 * sent to the background (away), and the auto-lock minutes. setAway marks when the app left; the
 * next isLocked compares that time with now, locks if enough time passed, and forgets the mark.
 * Times come from elapsedRealtime, so changing the wall clock has no effect.
 */
package com.miverex.utter.bot;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.text.format.DateUtils;

/**
 * The passcode, the locked state and the auto-lock time, kept in the app's preferences. With an
 * auto-lock time set, the app locks once it has been in the background for that many minutes.
 */
public class PassCodeSettings {
    private static final PassCodeSettings instance = new PassCodeSettings();

    public static PassCodeSettings getInstance() {
        return instance;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("passcode", Context.MODE_PRIVATE);
    }

    public boolean isEnabled(Context context) {
        return prefs(context).getString("code", null) != null;
    }

    /**
     * A null passCode with enabled false removes the passcode and unlocks.
     */
    public void setEnabled(Context context, boolean enabled, String passCode) {
        // Enabling or disabling the passcode always clears locked as well.
        prefs(context).edit().putString("code", enabled ? passCode : null).putBoolean("locked", false).apply();
    }

    public boolean checkPassCode(Context context, String passCode) {
        return passCode.equals(prefs(context).getString("code", null));
    }

    public boolean isLocked(Context context) {
        SharedPreferences p = prefs(context);
        // With no away mark, away equals now, so no time has passed and nothing locks.
        long now = SystemClock.elapsedRealtime(), away = p.getLong("away", now);
        int minutes = getAutoLockMinutes(context);
        // A time away from before a reboot is later than now: how long is unknown, so it locks.
        if (!p.getBoolean("locked", false) && minutes > 0 && isEnabled(context) && (now < away || now - away >= minutes * DateUtils.MINUTE_IN_MILLIS)) {
            setLocked(context, true);
        }
        // The mark is removed so a second check without a new setAway measures nothing.
        p.edit().remove("away").apply();
        return p.getBoolean("locked", false);
    }

    /**
     * The app went to the background; the next check counts the time away from here.
     */
    public void setAway(Context context) {
        prefs(context).edit().putLong("away", SystemClock.elapsedRealtime()).apply();
    }

    public void setLocked(Context context, boolean locked) {
        prefs(context).edit().putBoolean("locked", locked).apply();
    }

    /**
     * 0 when auto-lock is off.
     */
    public int getAutoLockMinutes(Context context) {
        return prefs(context).getInt("autoLock", 0);
    }

    public void setAutoLockMinutes(Context context, Integer minutes) {
        prefs(context).edit().putInt("autoLock", minutes).apply();
    }
}
