/*
 * Final step for a new account: sends the first and last name through AuthController, whose reply
 * opens the chat list.
 */
package com.miverex.utter.ui.activity.auth;

import android.os.Bundle;
import android.widget.EditText;

import com.miverex.utter.R;
import com.miverex.utter.bot.AuthController;
import com.miverex.utter.ui.view.CircleProgressView;
import com.miverex.utter.util.Fonts;
import com.miverex.utter.util.StringUtils;

/**
 * Last sign-in step of a new account (the wait-for-name state): the name completes the sign-up
 * and the reply opens the chat list. The first name must have text.
 */
public class SignUpActivity extends AbstractAuthActivity {
    EditText firstNameEdit, lastNameEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);

        setupTitleToolbar(R.string.your_name);

        firstNameEdit = (EditText) findViewById(R.id.a_sign_up_first);
        lastNameEdit = (EditText) findViewById(R.id.a_sign_up_last);
        Fonts.applyFont(firstNameEdit);
        Fonts.applyFont(lastNameEdit);
    }

    @Override
    void send(AuthController authController, CircleProgressView progressView) {
        String firstName = firstNameEdit.getText().toString();
        // A first name without text is ignored silently: no circle, no error and no call; the last
        // name may be empty and goes as typed.
        if (StringUtils.hasText(firstName)) {
            progressView.startProgress();
            authController.sendName(firstName, lastNameEdit.getText().toString());
        }
    }
}
