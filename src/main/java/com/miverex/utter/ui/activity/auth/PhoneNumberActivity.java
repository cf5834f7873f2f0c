/*
 * First sign-in step: collects a dial code and a number and sends them as one string through
 * AuthController. On start the country of the device locale is preselected; tapping the country
 * row opens CountryActivity for a result, and its Country refills the name and code fields. Each
 * send clears the last error before starting the circle.
 */
package com.miverex.utter.ui.activity.auth;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.miverex.utter.R;
import com.miverex.utter.bot.AuthController;
import com.miverex.utter.model.Country;
import com.miverex.utter.ui.view.CircleProgressView;
import com.miverex.utter.util.Fonts;

import java.util.Locale;

/**
 * First sign-in step. The country picker fills the code; the number is sent as code + digits,
 * without a plus. AuthController shows PHONE_NUMBER_INVALID in a_phone_number_error.
 */
public class PhoneNumberActivity extends AbstractAuthActivity {
    /**
     * Request code that lets onActivityResult tell the country picker's reply apart from any other
     * result.
     */
    static final int REQUEST_COUNTRY = 1;

    TextView countryView;
    EditText codeEdit;
    EditText phoneEdit;
    TextView errorView;
    /**
     * The phone field's own background, kept so each send can restore it after an error view has
     * been shown.
     */
    private Drawable phoneBackground;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_number);
        setupTitleToolbar(R.string.your_phone);

        countryView = (TextView) findViewById(R.id.a_phone_number_country);
        codeEdit = (EditText) findViewById(R.id.a_phone_number_code);
        phoneEdit = (EditText) findViewById(R.id.a_phone_number_phone);
        errorView = (TextView) findViewById(R.id.a_phone_number_error);
        phoneBackground = phoneEdit.getBackground();
        Fonts.applyFont(codeEdit);
        Fonts.applyFont(phoneEdit);

        countryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opened for a result; the chosen Country comes back in onActivityResult under the
                // extra "data".
                startActivityForResult(new Intent(PhoneNumberActivity.this, CountryActivity.class), REQUEST_COUNTRY);
            }
        });

        // Preselects by the locale's region; when the list has no match the fields stay empty for
        // the user to fill.
        Country country = CountryActivity.find(this, Locale.getDefault().getCountry());
        if (country != null) {
            setCountry(country);
        }
    }

    final void setCountry(Country country) {
        countryView.setText(country.name);
        codeEdit.setText(String.valueOf(country.code));
        // Focus moves to the number field so the user can type straight after the code has been
        // set.
        phoneEdit.requestFocus();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_COUNTRY && resultCode == Activity.RESULT_OK) {
            // Only an OK result with the picker's request code is read; Back from the picker
            // changes nothing.
            setCountry((Country) data.getSerializableExtra("data"));
        }
    }

    @Override
    void send(AuthController authController, CircleProgressView progressView) {
        // The error shown for the last number is cleared before the next one is sent.
        errorView.setVisibility(View.GONE);
        phoneEdit.setBackground(phoneBackground);
        progressView.startProgress();
        // Code and digits are joined as typed: code "7" and number "9001234567" send
        // "79001234567"; spaces or dashes in the field are kept.
        authController.sendPhoneNumber(codeEdit.getText().toString() + phoneEdit.getText().toString());
    }
}
