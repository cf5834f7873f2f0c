/*
 * Checks the typed passcode against PassCodeSettings and decides where to go next. The
 * "openSettings" extra, read once in onCreate, picks both the screen opened after a right passcode
 * and what Back does. Any editor action on the field runs unlock, so the keyboard's done key
 * submits.
 */
package com.miverex.utter.ui.activity.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.miverex.utter.R;
import com.miverex.utter.bot.PassCodeSettings;
import com.miverex.utter.ui.activity.AbstractActivity;

/**
 * Opened by PassCodeManager.showLockScreen. The right passcode unlocks the app and, with the
 * extra "openSettings" (from the settings' passcode row), opens the passcode screen, else the
 * screen asked for (the extra "next"); a wrong one is refused. Without "openSettings" Back leaves
 * the app locked in the background.
 */
public class LockScreenActivity extends AbstractActivity {
    private EditText passCodeEdit;
    private TextView errorView;
    private boolean openSettings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_screen);
        // Read once, since both unlock and onBackPressed branch on it.
        openSettings = getIntent().getBooleanExtra("openSettings", false);

        errorView = (TextView) findViewById(R.id.a_lock_screen_error);
        passCodeEdit = (EditText) findViewById(R.id.a_lock_screen_edit);
        passCodeEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                unlock();
                // Returning true consumes the action, so the keyboard's default handling of the
                // done key does not also run.
                return true;
            }
        });
    }

    final void unlock() {
        PassCodeSettings settings = PassCodeSettings.getInstance();
        if (settings.checkPassCode(this, passCodeEdit.getText().toString())) {
            // The lock flag is cleared before any next screen starts, so that screen opens into an
            // unlocked state.
            settings.setLocked(this, false);
            if (openSettings) {
                startActivity(new Intent(this, PassCodeLockActivity.class));
            } else if (getIntent().hasExtra("next")) {
                // The "next" extra is an Intent passed in whole and started as is; with neither
                // extra, finishing simply reveals what lies beneath.
                startActivity((Intent) getIntent().getParcelableExtra("next"));
            }
            // Finishing removes this screen from the back stack, so Back from the next screen
            // cannot return here.
            finish();
        } else {
            // A wrong passcode empties the field and shows the error; there is no limit on the
            // number of tries.
            passCodeEdit.setText("");
            errorView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        if (openSettings) {
            finish();
        } else {
            // Sends the whole task to the background without finishing, so the lock screen is
            // still on top when the app returns.
            moveTaskToBack(true);
        }
    }
}
