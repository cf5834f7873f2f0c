/*
 * Runnable that marks the activation code field as empty: it shows the error text view, sets the
 * empty-code message on it and switches the field to the error underline.
 */
package com.miverex.utter.bot;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.miverex.utter.R;
import com.miverex.utter.util.Fonts;

class EmptyCodeErrorTask implements Runnable {
    EmptyCodeErrorTask(AuthController authController, TextView errorView, EditText editText){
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
        errorText.setText(Fonts.getString(R.string.code_is_empty));
        codeField.setBackgroundResource(R.drawable.edittext_bottom_line_error);
    }
}
