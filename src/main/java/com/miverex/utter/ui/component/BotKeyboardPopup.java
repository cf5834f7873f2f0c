/*
 * A PopupWindow that lays the keyboard view from BotManager across the bottom of the activity's
 * decor view and sizes itself to the measured soft keyboard. After attachLayoutListener registers
 * a layout listener on the anchor view, each layout pass estimates the soft keyboard height from
 * the visible display frame, resizes the popup to it, updates keyboardVisible and reports open and
 * close to the listener. show clears keepOpen, so a closing soft keyboard is reported while the
 * popup shows; showPersistent sets it, so the close goes unreported.
 */
package com.miverex.utter.ui.component;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.miverex.utter.R;
import com.miverex.utter.bot.BotManager;

public class BotKeyboardPopup extends PopupWindow {
    Context context;

    int keyboardHeight = 0;

    Boolean keepOpen = false;
    Boolean keyboardVisible = false;
    Boolean hasPaddingBottom = false;

    View anchorView;
    OnSoftKeyboardOpenCloseListener listener;


    public BotKeyboardPopup(Context context, View anchorView) {
        super(context);

        this.context = context;
        this.anchorView = anchorView;

        // The keyboard view is fetched again in show and showPersistent before each display.
        setContentView(BotManager.getInstance().getKeyboardView());
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        // Starting height comes from the keyboard_height dimension until the layout listener
        // measures the real keyboard.
        setSize(ViewGroup.LayoutParams.MATCH_PARENT, (int) this.context.getResources().getDimension(R.dimen.keyboard_height));

        setBackgroundDrawable(new ColorDrawable());
    }


    public void setOnSoftKeyboardOpenCloseListener(OnSoftKeyboardOpenCloseListener listener) {
        this.listener = listener;
    }

    public void show() {
        keepOpen = false;
        setContentView(BotManager.getInstance().getKeyboardView());
        // The context must be an Activity, or this cast throws ClassCastException; zero offsets
        // with BOTTOM|LEFT pin the popup to the bottom-left corner of the window.
        showAtLocation(((Activity) context).getWindow().getDecorView(), Gravity.BOTTOM | Gravity.LEFT, 0, 0);
    }

    public void showPersistent() {
        setContentView(BotManager.getInstance().getKeyboardView());
        showAtLocation(((Activity) context).getWindow().getDecorView(), Gravity.BOTTOM | Gravity.LEFT, 0, 0);

        // keepOpen is set after showing; until the next show it stops the layout listener from
        // reporting a close.
        keepOpen = true;
    }

    public Boolean getKeyboardVisible() {
        return keyboardVisible;
    }

    @TargetApi(13)
    public int getScreenHeight() {
        Display display = ((WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        return size.y;
    }

    public void setSize(int width, int height) {
        setWidth(width);
        setHeight(height);
    }

    public void attachLayoutListener() {
        anchorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                anchorView.getWindowVisibleDisplayFrame(r);

                // On API 5 and later the full display height comes from getScreenHeight; older
                // devices use the root view's height.
                int screenHeight = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) ? getScreenHeight() : anchorView.getRootView().getHeight();
                // Screen height minus visible height, less the status bar below: screen 1920,
                // frame top 72 and bottom 1100 give 1920 − 1028 = 892, then 892 − 72 = 820.
                int keypadHeight = screenHeight - (r.bottom - r.top);

                int resourceId = context.getResources().getIdentifier("status_bar_height",
                        "dimen", "android");
                // If the status_bar_height resource is missing, the identifier is 0 and the whole
                // difference counts as keyboard.
                if (resourceId > 0) {
                    keypadHeight -= context.getResources().getDimensionPixelSize(resourceId);
                }

                hasPaddingBottom = anchorView.getPaddingBottom() > 0;

                // Heights of 100 px or less count as no keyboard; any larger value also becomes
                // the popup's height.
                if (keypadHeight > 100) {
                    keyboardHeight = keypadHeight;
                    setSize(ViewGroup.LayoutParams.MATCH_PARENT, keyboardHeight);

                    // onKeyboardOpened fires only on the change from hidden to visible, while the
                    // resize happens on every layout pass.
                    if (!keyboardVisible && listener != null) {
                        listener.onKeyboardOpened(keyboardHeight);
                    }

                    keyboardVisible = true;
                } else {
                    keyboardVisible = false;

                    // Unlike the open callback, this fires on every layout pass with a small
                    // height while the popup is showing and not persistent.
                    if (listener != null && BotKeyboardPopup.this.isShowing() && !keepOpen) {
                        listener.onKeyboardClosed();
                    }
                }
            }
        });
    }

    public interface OnSoftKeyboardOpenCloseListener {
        void onKeyboardOpened(int keyBoardHeightInPx);

        void onKeyboardClosed();
    }
}
