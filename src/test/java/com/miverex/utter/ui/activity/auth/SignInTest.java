/*
 * Tests signing in through the phone and code screens against the in-memory Server, and holds
 * helpers the other auth tests share. The helpers build a screen, type into a field and tap the
 * toolbar's OK, wait for the screen that tap starts, and wait for an error text. Each step hands
 * the intent the previous screen started to the next Robolectric build, because screens built
 * separately are not linked.
 */
package com.miverex.utter.ui.activity.auth;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.miverex.utter.Idle;
import com.miverex.utter.R;
import com.miverex.utter.ui.activity.ChatListActivity;

import org.drinkless.td.libcore.telegram.Server;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    /**
     * The screen must have a toolbar with id a_action_bar whose menu holds an action_ok item with
     * an action view, or this throws.
     */
    static void ok(Activity a) {
        Toolbar toolbar = a.findViewById(R.id.a_action_bar);
        toolbar.getMenu().findItem(R.id.action_ok).getActionView().performClick();
    }

    // The screen started last (Robolectric hands them out newest first), once there is one.
    static Intent next(Activity a, Class<?> screen) {
        Intent[] i = new Intent[1];
        // The one-slot array lets the lambda keep the intent it fetched. Each
        // getNextStartedActivity call consumes one intent, so a started screen can be taken only
        // once.
        Idle.until(screen.getSimpleName(), () -> (i[0] = shadowOf(a).getNextStartedActivity()) != null);
        assertEquals(screen.getName(), i[0].getComponent().getClassName());
        return i[0];
    }

    static <T extends Activity> T type(Class<T> screen, Intent intent, int field, String text) {
        T a = Robolectric.buildActivity(screen, intent).setup().get();
        ((EditText) a.findViewById(field)).setText(text);
        ok(a);
        return a;
    }

    /**
     * The expected text doubles as the wait's label, and it is compared only once the view has
     * become visible.
     */
    static void visible(Activity a, int error, String text) {
        TextView view = a.findViewById(error);
        Idle.until(text, () -> view.getVisibility() == View.VISIBLE);
        assertEquals(text, view.getText().toString());
    }

    // The picked country's code goes before the typed number; the server then asks for the code.
    @Test
    public void j2CountryAndNumberOpenCodeScreen() {
        PhoneNumberActivity phone = Robolectric.buildActivity(PhoneNumberActivity.class).setup().get();
        phone.findViewById(R.id.a_phone_number_country).performClick();
        Intent pick = next(phone, CountryActivity.class);
        CountryActivity countries = Robolectric.buildActivity(CountryActivity.class, pick).setup().get();
        RecyclerView list = countries.findViewById(R.id.a_country_list);
        Idle.until("rows", () -> list.getChildCount() > 0);
        list.getChildAt(0).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(countries).getResultCode());
        // Robolectric does not pass results between two screens it built, so the picker's result
        // is delivered by hand, matched to the request intent pick.
        shadowOf(phone).receiveResult(pick, Activity.RESULT_OK, shadowOf(countries).getResultIntent());
        assertEquals("Afghanistan", ((TextView) phone.findViewById(R.id.a_phone_number_country)).getText().toString());

        ((EditText) phone.findViewById(R.id.a_phone_number_phone)).setText("700123456");
        ok(phone);
        next(phone, ActivationCodeActivity.class);
        // Codes are drawn from 10000 to 99999, so every code has 5 digits. The check shows a code
        // was stored for 93 (Afghanistan's calling code) followed by the typed digits; with any
        // other prefix, code() gives null and length() throws.
        assertEquals(5, Server.code("93700123456").length());
    }

    @Test
    public void invalidNumberShowsErrorUnderField() {
        // Even with a country prefix in front, 12 leaves fewer than the 5 digits the in-memory
        // Server accepts.
        PhoneNumberActivity phone = type(PhoneNumberActivity.class, null, R.id.a_phone_number_phone, "12");
        visible(phone, R.id.a_phone_number_error, "Invalid phone number");
    }

    @Test
    public void wrongOrEmptyCodeShowsItsError() {
        // 00000 can never equal a stored code, since codes run from 10000 to 99999, so the Server
        // answers PHONE_CODE_INVALID.
        ActivationCodeActivity code = type(ActivationCodeActivity.class, null, R.id.a_activation_code_edit_text_code, "00000");
        visible(code, R.id.a_activation_code_error, "Wrong code");
        ((EditText) code.findViewById(R.id.a_activation_code_edit_text_code)).setText("");
        // The Server checks for an empty code first and answers PHONE_CODE_EMPTY before any
        // comparison.
        ok(code);
        visible(code, R.id.a_activation_code_error, "Enter the code");
    }

    // The right code opens the chat list of the account.
    @Test
    public void j3RightCodeOpensChatList() {
        // The user exists before the number is typed, so the right code finds an account and signs
        // in instead of asking for a name.
        Server.addUser("Ann", "Lee", "15550201", "ann");
        PhoneNumberActivity phone = type(PhoneNumberActivity.class, null, R.id.a_phone_number_phone, "5550201");
        Intent codeScreen = next(phone, ActivationCodeActivity.class);
        ActivationCodeActivity code = type(ActivationCodeActivity.class, codeScreen,
                R.id.a_activation_code_edit_text_code, Server.code("15550201"));
        ChatListActivity home = Robolectric.buildActivity(ChatListActivity.class, next(code, ChatListActivity.class)).setup().get();
        assertFalse(home.isFinishing());
        assertEquals("Ann Lee", ((TextView) home.findViewById(R.id.d_user_name)).getText().toString());
    }
}
