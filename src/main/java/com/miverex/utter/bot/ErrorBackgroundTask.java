package com.miverex.utter.bot;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.miverex.utter.R;

/**
 * Shows the error view and error underline but leaves the error text as it is.
 */
class ErrorBackgroundTask implements Runnable{
    ErrorBackgroundTask(AuthController authController, TextView errorView, EditText editText){
        owner = authController;
        errorText = errorView;
        codeField = editText;
    }

    final AuthController owner;
    final TextView errorText;
    final EditText codeField;

    @Override
    public void run() {
        errorText.setVisibility(View.VISIBLE);
        codeField.setBackgroundResource(R.drawable.edittext_bottom_line_error);
    }
}
