/*
 * Sends the typed activation code through AuthController and keeps the error views in step with
 * the replies. Each send first clears the last error, then starts the circle and passes the raw
 * text on. The controller calls back on its own thread to reset the field, or on the UI thread to
 * hide the keyboard before the chat list opens.
 */
package com.miverex.utter.ui.activity.auth;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.miverex.utter.R;
import com.miverex.utter.bot.AuthController;
import com.miverex.utter.ui.view.CircleProgressView;
import com.miverex.utter.util.Fonts;

/**
 * Second sign-in step. AuthController shows PHONE_CODE_INVALID and PHONE_CODE_EMPTY in
 * a_activation_code_error and calls onCodeRequested / onAuthorized on this screen.
 */
public class ActivationCodeActivity extends AbstractAuthActivity {
    EditText codeEdit;
    TextView errorView;
    /**
     * The field's own background, taken once in onCreate, so clearError can put it back whatever
     * background the field was given meanwhile.
     */
    private Drawable codeBackground;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activation_code);

        setupTitleToolbar(R.string.your_code);

        codeEdit = (EditText) findViewById(R.id.a_activation_code_edit_text_code);
        errorView = (TextView) findViewById(R.id.a_activation_code_error);
        codeBackground = codeEdit.getBackground();
        Fonts.applyFont(codeEdit);
    }

    /**
     * Shared by send and onCodeRequested: hides the error text and restores the saved background,
     * leaving the typed text alone.
     */
    final void clearError() {
        errorView.setVisibility(View.GONE);
        codeEdit.setBackground(codeBackground);
    }

    @Override
    void send(AuthController authController, CircleProgressView progressView) {
        // Clearing first means a stale error never stays up while the new code is being checked.
        clearError();
        progressView.startProgress();
        // The text goes as typed: no trimming or length check is done here, so an empty field is
        // still sent and left for the server to reject.
        authController.sendCode(codeEdit.getText().toString());
    }

    /**
     * Called on the client's thread when the server asks for a code again while this screen
     * shows: the old input and its error are dropped.
     */
    public void onCodeRequested() {
        // Views may only be touched on the UI thread, so the reset is posted there rather than run
        // on the calling thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                clearError();
                codeEdit.setText("");
            }
        });
    }

    /**
     * Called on the UI thread just before the chat list replaces the sign-in screens.
     */
    public void onAuthorized() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Hides the keyboard opened for the code field; the window token ties the request to this
        // screen's window.
        imm.hideSoftInputFromWindow(codeEdit.getWindowToken(), 0);
    }
}
