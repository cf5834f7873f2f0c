/*
 * A process-wide singleton that answers whether a passcode is set and opens LockScreenActivity. It
 * keeps no state of its own; every answer comes from PassCodeSettings.
 */
package com.miverex.utter.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.miverex.utter.bot.PassCodeSettings;
import com.miverex.utter.ui.activity.setting.LockScreenActivity;

/**
 * The settings screen's view of the passcode: the state is the one PassCodeSettings stores.
 */
public class PassCodeManager {
    private static final PassCodeManager instance = new PassCodeManager();

    public static PassCodeManager getInstance() {
        return instance;
    }

    /**
     * Reads the stored setting on every call, so a change made elsewhere shows at once.
     */
    public boolean isPassCodeEnabled(Context context) {
        return PassCodeSettings.getInstance().isEnabled(context);
    }

    /**
     * With openSettings the passcode screen follows a right passcode; else the screen that was
     * asked for (activity's own intent) opens.
     */
    public void showLockScreen(Activity activity, boolean openSettings) {
        Intent intent = new Intent(activity, LockScreenActivity.class);
        intent.putExtra("openSettings", openSettings);
        // The caller's own intent travels as the "next" extra; with openSettings it is left out,
        // since nothing is resumed after the passcode screen.
        if (!openSettings) intent.putExtra("next", activity.getIntent());
        activity.startActivity(intent);
    }
}
