/*
 * Marks the phone number field as wrong by showing the error view and switching the field's
 * background to the error underline. It touches views, so it must run on the UI thread.
 */
package com.miverex.utter.bot;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.miverex.utter.R;

/**
 * Shows the error view and error underline but leaves the error text as it is.
 */
class PhoneNumberErrorTask implements Runnable{
    /**
     * owner is kept but not read by run.
     */
    PhoneNumberErrorTask(AuthController authController, TextView errorView, EditText editText){
        owner = authController;
        errorText = errorView;
        phoneField = editText;
    }

    final AuthController owner;
    final TextView errorText;
    final EditText phoneField;

    @Override
    public void run() {
        errorText.setVisibility(View.VISIBLE);
        phoneField.setBackgroundResource(R.drawable.edittext_bottom_line_error);
    }
}
