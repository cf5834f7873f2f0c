/*
 * Two-step entry of a new passcode driven by the field's editor action or the toolbar's check
 * button, both of which call next. firstEntry holds the state between the two steps; the hint and
 * error views show which step is current. On a match the passcode is handed to PassCodeSettings
 * and the screen closes.
 */
package com.miverex.utter.ui.activity.setting;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.miverex.utter.R;
import com.miverex.utter.bot.PassCodeSettings;
import com.miverex.utter.ui.activity.AbstractActivity;

/**
 * Creates a first passcode or replaces the current one: it is typed twice and saved only when
 * both entries match; a mismatch starts over.
 */
public class SetPassCodeActivity extends AbstractActivity {
    private EditText passCodeEdit;
    private TextView hintView;
    private TextView errorView;
    /**
     * The first entry while the second is awaited, else null.
     */
    private String firstEntry;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_pass_code);

        setupBackToolbar(R.string.passcode_lock);

        hintView = (TextView) findViewById(R.id.a_set_pass_code_hint);
        errorView = (TextView) findViewById(R.id.a_set_pass_code_error);
        passCodeEdit = (EditText) findViewById(R.id.a_set_pass_code_edit);
        passCodeEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                next();
                return true;
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_ok, menu);
        // Only adds the check button; its click is handled in onOptionsItemSelected.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_ok) {
            next();
        }
        // Every item is reported as handled, not just the check button.
        return true;
    }

    final void next() {
        String passCode = passCodeEdit.getText().toString();
        // An empty field is ignored and the step does not change.
        if (passCode.isEmpty()) {
            return;
        }
        // Cleared before branching, so each step starts with an empty field.
        passCodeEdit.setText("");
        // Trace: "1234" stores firstEntry and asks again; "1234" again saves; "1243" instead drops
        // firstEntry, asks for a first entry and shows the error.
        if (firstEntry == null) {
            firstEntry = passCode;
            hintView.setText(R.string.re_enter_passcode);
            errorView.setVisibility(View.GONE);
        } else if (firstEntry.equals(passCode)) {
            // Saving enables the lock with the new passcode, replacing any earlier one.
            PassCodeSettings.getInstance().setEnabled(this, true, passCode);
            // Closes through onBackPressed so a saved passcode leaves with the same slide
            // animation as Back.
            onBackPressed();
        } else {
            firstEntry = null;
            hintView.setText(R.string.enter_passcode);
            errorView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        supportFinishAfterTransition();
        overridePendingTransition(R.anim.slide_enter, R.anim.slide_exit);
    }
}
