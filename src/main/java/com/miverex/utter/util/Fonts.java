/*
 * Gathers shared typefaces and thin static helpers that forward to Dimens, the app context, Toast
 * and one Handler on the main looper. Many names are aliases: the extra typeface fields hold the
 * same three instances, and pairs such as dp/dpToPx or showToast/showError behave the same.
 * Posting goes through the one handler, but runOnUiThread skips it on the main thread, so that
 * work runs before the caller continues instead of after the current message.
 */
package com.miverex.utter.util;

import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.miverex.utter.App;
import com.miverex.utter.Dimens;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * The app's typefaces and small UI helpers: units, strings, toasts, main-thread posting and view
 * tag checks.
 */
public final class Fonts {
    /**
     * Created once when the class loads; the alias fields below hold these same objects, so ==
     * between them holds.
     */
    public static final Typeface regular = Typeface.create("sans-serif", Typeface.NORMAL),
            medium = Typeface.create("sans-serif-medium", Typeface.NORMAL),
            bold = Typeface.create("sans-serif", Typeface.BOLD);
    public static final Typeface typeface = regular, text = regular, secondary = regular, bodyTypeface = regular,
            phoneTypeface = regular, regularFont = regular, systemTypeface = medium, primary = medium,
            title = medium, titleTypeface = medium, titleFont = medium;

    /**
     * Read once at class load into a final int, so it keeps that height even if the display later
     * changes, e.g. on rotation.
     */
    public static final int screenHeight = Resources.getSystem().getDisplayMetrics().heightPixels;

    /**
     * Bound to the main looper, so everything posted through it runs on the main thread whichever
     * thread posts.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Starts at 0, so the first id handed out is 1; atomic increments give concurrent callers
     * distinct ids.
     */
    private static final AtomicInteger lastViewId = new AtomicInteger();

    public static int dp(float value) {
        return Dimens.dp(value);
    }

    public static int dpToPx(float value) {
        return Dimens.dp(value);
    }

    /**
     * Ids for views made in code; they stay below the range aapt gives resources.
     */
    public static int generateViewId() {
        return lastViewId.incrementAndGet();
    }

    public static int generateId() {
        return generateViewId();
    }

    public static String getString(int resId) {
        return App.getContext().getString(resId);
    }

    public static CharSequence getStringRes(int resId) {
        return App.getContext().getText(resId);
    }

    /**
     * Runs at once on the main thread, else posts there; callers on other threads may wait for it.
     */
    public static void runOnUiThread(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            handler.post(r);
        }
    }

    public static void runOnUi(Runnable r) {
        runOnUiThread(r);
    }

    public static void post(Runnable r) {
        // Always queues, even on the main thread, so r runs after the current message, unlike
        // runOnUiThread.
        handler.post(r);
    }

    public static void postDelayed(Runnable r, long ms) {
        handler.postDelayed(r, ms);
    }

    public static void runOnUiThreadDelayed(Runnable r, long ms) {
        handler.postDelayed(r, ms);
    }

    /**
     * True while the view's tag (as text) is still the given one; an untagged view matches null.
     */
    public static boolean isSameKey(View target, String key) {
        Object tag = target == null ? null : target.getTag();
        // Tags are compared by toString(), so an Integer tag 5 matches key "5"; a null target
        // counts as untagged.
        return tag == null ? key == null : tag.toString().equals(key);
    }

    public static boolean checkTag(View v, String tag) {
        return isSameKey(v, tag);
    }

    /**
     * Callable from any thread.
     */
    public static void showToast(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(App.getContext(), message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static void showMessage(String message) {
        showToast(message);
    }

    public static void showError(String message) {
        showToast(message);
    }

    public static void applyFont(EditText editText) {
        editText.setTypeface(regular);
    }

    public static void clearIcon(ImageView imageView) {
        imageView.setImageDrawable(null);
    }

    public static void setImage(ImageView imageView, Drawable drawable) {
        imageView.setImageDrawable(drawable);
    }
}
