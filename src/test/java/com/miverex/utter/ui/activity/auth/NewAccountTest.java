/*
 * Drives sign-up for a phone number the in-memory Server has no user for. It goes through the
 * phone screen, then the code screen given the code the Server stored, then the name screen, then
 * the chat list, whose drawer must show the name just typed.
 */
package com.miverex.utter.ui.activity.auth;

import android.widget.EditText;
import android.widget.TextView;

import com.miverex.utter.R;
import com.miverex.utter.ui.activity.ChatListActivity;

import org.drinkless.td.libcore.telegram.Server;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.miverex.utter.ui.activity.auth.SignInTest.next;
import static com.miverex.utter.ui.activity.auth.SignInTest.type;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class NewAccountTest {
    // A number the server does not know asks for a name, which completes the sign-up.
    @Test
    public void j4NameOfNewAccountCompletesSignUp() {
        PhoneNumberActivity phone = type(PhoneNumberActivity.class, null, R.id.a_phone_number_phone, "5550301");
        // Server.code is keyed by the full number: here the typed 5550301 with a leading 1, the
        // form the phone screen is expected to send.
        ActivationCodeActivity code = type(ActivationCodeActivity.class, next(phone, ActivationCodeActivity.class),
                R.id.a_activation_code_edit_text_code, Server.code("15550301"));
        // With no user for that number, the right code moves the Server to waiting for a name, so
        // the next screen is SignUpActivity rather than the chat list.
        SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class, next(code, SignUpActivity.class)).setup().get();
        ((EditText) signUp.findViewById(R.id.a_sign_up_first)).setText("Zoe");
        ((EditText) signUp.findViewById(R.id.a_sign_up_last)).setText("Park");
        SignInTest.ok(signUp);
        ChatListActivity home = Robolectric.buildActivity(ChatListActivity.class, next(signUp, ChatListActivity.class)).setup().get();
        assertEquals("Zoe Park", ((TextView) home.findViewById(R.id.d_user_name)).getText().toString());
    }
}
