/*
 * Runnable that marks the activation code as wrong: it shows the error text view, sets the
 * wrong-code message on it and switches the field to the error underline.
 */
package com.miverex.utter.bot;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.miverex.utter.R;
import com.miverex.utter.util.Fonts;

class WrongCodeErrorTask implements Runnable {
    WrongCodeErrorTask(AuthController authController, TextView errorView, EditText editText){
        owner = authController;
        errorText = errorView;
        codeField = editText;
    }

    /**
     * Stored by the constructor but not read by run.
     */
    final AuthController owner;
    final TextView errorText;
    final EditText codeField;

    @Override
    public void run() {
        errorText.setVisibility(View.VISIBLE);
        errorText.setText(Fonts.getString(R.string.wrong_code));
        codeField.setBackgroundResource(R.drawable.edittext_bottom_line_error);
    }
}
