package com.miverex.utter.ui.activity.auth;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.miverex.utter.R;
import com.miverex.utter.bot.AuthController;
import com.miverex.utter.ui.activity.AbstractActivity;
import com.miverex.utter.ui.view.CircleProgressView;
import com.miverex.utter.util.Fonts;
import com.miverex.utter.util.StringUtils;

/**
 * Last sign-in step of a new account (the wait-for-name state): the name completes the sign-up
 * and the reply opens the chat list. The first name must have text.
 */
public class SignUpActivity extends AbstractActivity {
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
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_ok, menu);
        MenuItem item = menu.findItem(R.id.action_ok);
        item.setActionView(R.layout.action_check_layout);
        FrameLayout vg = (FrameLayout) item.getActionView();
        final CircleProgressView progressView = (CircleProgressView) vg.findViewById(R.id.progressView);
        progressView.setMode(1);
        final AuthController authController = new AuthController(this, progressView);
        vg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String firstName = firstNameEdit.getText().toString();
                if (StringUtils.hasText(firstName)) {
                    progressView.startProgress();
                    authController.sendName(firstName, lastNameEdit.getText().toString());
                }
            }
        });
        return true;
    }
}
