/*
 * Keeps process-wide state in static volatile fields fed by the activity lifecycle callbacks
 * registered in onCreate: the application context, the last created or resumed activity, and a
 * count of started activities. That count marks the app away with PassCodeSettings when it falls
 * to zero and answers isInForeground. Screens call shouldSkipCreate early in onCreate; it tries
 * the sign-in restart first and the passcode lock second, and either one finishes the screen.
 */
package com.miverex.utter;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.miverex.emojicon.DensityHelper;
import com.miverex.utter.bot.AccountManager;
import com.miverex.utter.bot.AuthController;
import com.miverex.utter.bot.PassCodeSettings;
import com.miverex.utter.manager.PassCodeManager;
import com.miverex.utter.ui.activity.ChatListActivity;

/**
 * The application: holds the application context, follows which screen is current and whether any
 * is visible, and guards the screens' onCreate. Each guard that returns true has finished the
 * screen, so its onStart never runs on views it did not build.
 */
public class App extends Application implements Application.ActivityLifecycleCallbacks {
    /**
     * File name, under external storage, of the recent-stickers cache.
     */
    public static final String RECENT_STICKERS_FILE = "utter_recent_stickers";

    /**
     * Null until onCreate runs, which happens before any activity is created.
     */
    private static volatile Context context;
    private static volatile Activity current;
    /**
     * Started minus stopped activities; written only in lifecycle callbacks, which run on the main
     * thread, so ++ and -- need no lock.
     */
    private static volatile int started;

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        DensityHelper.init(this);
        registerActivityLifecycleCallbacks(this);
    }

    public static Context getContext() {
        return context;
    }

    /**
     * The screen last resumed, or null when none is alive.
     */
    public static Activity getInstance() {
        return current;
    }

    public static boolean isInForeground() {
        return started > 0;
    }

    /**
     * A user who is not signed in is sent on through the auth state request (phone number screen,
     * or the chat list again once signed in).
     */
    public static boolean redirectIfNeeded(Activity activity) {
        // getCurrentUserId may block the calling thread on a GetMe request while no id is cached.
        if (AccountManager.getInstance().getCurrentUserId() != 0) {
            return false;
        }
        // activity must be an AppCompatActivity here, or the cast throws ClassCastException.
        new AuthController((AppCompatActivity) activity, null).requestAuthState();
        activity.finish();
        return true;
    }

    /**
     * Without a signed-in user the app starts again from the chat list, which redirects.
     */
    public static boolean restartIfNeeded(Activity activity) {
        if (AccountManager.getInstance().getCurrentUserId() != 0) {
            return false;
        }
        Intent intent = new Intent(activity, ChatListActivity.class);
        // NEW_TASK with CLEAR_TASK ends every screen of the task, so the chat list starts alone.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
        return true;
    }

    public static boolean shouldSkipCreate(Activity activity) {
        // Short-circuits: once the restart fires, the lock check is skipped and the screen is
        // finished only once.
        return restartIfNeeded(activity) || isLocked(activity);
    }

    /**
     * With a passcode set and the app locked, the lock screen comes instead of this screen.
     */
    public static boolean isLocked(Activity activity) {
        PassCodeSettings settings = PassCodeSettings.getInstance();
        // Only a passcode that is both enabled and locked brings up the lock screen.
        if (!settings.isEnabled(activity) || !settings.isLocked(activity)) {
            return false;
        }
        PassCodeManager.getInstance().showLockScreen(activity, false);
        activity.finish();
        return true;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Set on create as well as on resume, so a screen is already current during its own
        // onCreate.
        current = activity;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Post-increment: true only on the 0 to 1 step, when the app comes back to the foreground.
        if (started++ == 0) {
            PassCodeSettings.getInstance().isLocked(activity);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        current = activity;
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Example: A started (1), B started (2), A stopped (1), B stopped (0) and only then away;
        // Android starts the next screen before stopping the last, so moving between screens never
        // reaches 0.
        if (--started == 0) {
            PassCodeSettings.getInstance().setAway(activity);
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Only the current screen is cleared, so an older screen dying keeps the newer one
        // current.
        if (current == activity) {
            current = null;
        }
    }
}
