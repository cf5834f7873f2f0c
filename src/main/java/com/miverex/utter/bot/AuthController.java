/*
 * Drives sign-in: each method sends one TdApi auth request, mostly with this object as the
 * callback. onResult then turns the reply into a screen change, posting most of them through
 * Fonts.runOnUiThread. The static volatile flags are shared across instances and threads. logOut
 * works without the server, wiping local stores before restarting at the phone number screen.
 */
package com.miverex.utter.bot;

import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.widget.EditText;
import android.widget.TextView;

import com.miverex.utter.R;
import com.miverex.utter.service.AudioPlayer;
import com.miverex.utter.service.BitmapCache;
import com.miverex.utter.ui.activity.auth.ActivationCodeActivity;
import com.miverex.utter.ui.activity.auth.PhoneNumberActivity;
import com.miverex.utter.ui.view.CircleProgressView;
import com.miverex.utter.util.Fonts;

import org.drinkless.td.libcore.telegram.TdApi;

public class AuthController extends RequestCallback {
    /**
     * Cleared at the start of every onResult, whatever the reply is.
     */
    public static volatile boolean requestInFlight = false;
    /**
     * Set by onResult on the wait-name, wait-phone and wait-code states, but not on AuthStateOk or
     * an error; nothing in this class clears it.
     */
    public static volatile boolean authStateChanged = false;
    // When set, the phone number screen is not opened on the wait-for-phone state.
    public static volatile boolean phoneScreenSkipped = false;

    AppCompatActivity activity;
    /**
     * Stored by sendPhoneNumber before the request is sent.
     */
    String phoneNumber;
    /**
     * May be null; when present it is stopped on every reply, including errors.
     */
    private CircleProgressView progressView;

    public AuthController(AppCompatActivity activity, CircleProgressView progressView) {
        this.activity = activity;
        this.progressView = progressView;
    }

    public void requestAuthState() {
        TdApi.GetAuthState req = new TdApi.GetAuthState();
        // The reply is an auth state that onResult maps to a screen.
        getClient().send(req, this);
    }

    public void sendPhoneNumber(String phoneNumber) {
        TdApi.SetAuthPhoneNumber req = new TdApi.SetAuthPhoneNumber();
        req.phoneNumber = phoneNumber;
        this.phoneNumber = phoneNumber;
        getClient().send(req, this);
    }

    public void resetAuth(AppCompatActivity activity) {
        AudioPlayer.getInstance().stop();
        TdApi.ResetAuth req = new TdApi.ResetAuth();
        // The reply goes to an EmptyResultHandler, not to this object's onResult.
        req.force = false;
        getClient().send(req, new EmptyResultHandler(this));
    }

    public void logOut(AppCompatActivity activity) {
        AudioPlayer.getInstance().stop();
        BitmapCache.getInstance().clear();
        // Audio, bitmaps, data, stickers and the chat list are all emptied before the phone screen
        // is started.
        DataStore.getInstance().clear();
        StickerStore.getInstance().reset();
        ChatListController.getInstance().clearAll();

        Intent phoneActivityIntent = new Intent(activity, PhoneNumberActivity.class);
        // NEW_TASK together with CLEAR_TASK starts the phone screen in a fresh task, removing the
        // existing activities from the back stack.
        phoneActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(phoneActivityIntent);

        activity.supportFinishAfterTransition();
        NavigationHelper.getInstance().configure(activity, false, null);
    }

    public void sendCode(String code) {
        TdApi.SetAuthCode req = new TdApi.SetAuthCode();
        req.code = code;
        getClient().send(req, this);
    }

    public void sendName(String firstName, String lastName) {
        TdApi.SetAuthName req = new TdApi.SetAuthName();
        req.lastName = lastName;
        req.firstName = firstName;
        getClient().send(req, this);
    }

    final boolean isOnActivationScreen() {
        // Compares simple class names; false when no activity is held. The cast in the wait-code
        // case relies on this check.
        return activity != null && activity.getClass().getSimpleName().equals(ActivationCodeActivity.class.getSimpleName());
    }

    @Override
    public void onResult(TdApi.TLObject object, int id) {
        // Reset before anything else, so it is cleared even for replies the switch ignores.
        requestInFlight = false;

        if (progressView != null) {
            progressView.stopProgress();
        }

        // Constructors other than the cases below are ignored.
        switch (object.getConstructor()) {
            case TdApi.Error.CONSTRUCTOR: {
                TdApi.Error e = (TdApi.Error) object;
                // Only code 400 is handled. Views are looked up on the current activity, so an
                // error whose views are absent from that screen posts nothing.
                if (e.code == 400 && activity != null) {
                    if (e.text.equals("PHONE_CODE_INVALID")) {
                        TextView errorView = (TextView) activity.findViewById(R.id.a_activation_code_error);
                        EditText input = (EditText) activity.findViewById(R.id.a_activation_code_edit_text_code);
                        if (errorView != null && input != null) {
                            Fonts.runOnUiThread(new WrongCodeErrorTask(this, errorView, input));
                        }
                    }
                    if (e.text.equals("PHONE_CODE_EMPTY")) {
                        TextView errorView = (TextView) activity.findViewById(R.id.a_activation_code_error);
                        EditText input = (EditText) activity.findViewById(R.id.a_activation_code_edit_text_code);
                        if (errorView != null && input != null) {
                            Fonts.runOnUiThread(new EmptyCodeErrorTask(this, errorView, input));
                        }
                    }
                    if (e.text.equals("PHONE_NUMBER_INVALID")) {
                        TextView errorView = (TextView) activity.findViewById(R.id.a_phone_number_error);
                        EditText input = (EditText) activity.findViewById(R.id.a_phone_number_phone);
                        if (errorView != null && input != null) {
                            Fonts.runOnUiThread(new PhoneNumberErrorTask(this, errorView, input));
                        }
                    }
                }
                break;
            }
            case TdApi.AuthStateWaitName.CONSTRUCTOR:
                authStateChanged = true;
                if (activity != null) {
                    // Unlike the phone number case, the sign-up screen is opened through a posted
                    // task.
                    Fonts.runOnUiThread(new OpenSignUpTask(this));
                }
                break;
            case TdApi.AuthStateWaitPhoneNumber.CONSTRUCTOR:
                authStateChanged = true;
                // The phone screen is started directly from the callback thread, and only when
                // phoneScreenSkipped is false.
                if (activity != null && !phoneScreenSkipped) {
                    Intent phoneActivityIntent = new Intent(activity, PhoneNumberActivity.class);
                    activity.startActivity(phoneActivityIntent);
                }
                break;
            case TdApi.AuthStateWaitCode.CONSTRUCTOR:
                authStateChanged = true;
                if (activity != null) {
                    // onCodeRequested is called on this thread, before OpenActivationCodeTask is
                    // posted.
                    if (isOnActivationScreen()) {
                        ((ActivationCodeActivity) activity).onCodeRequested();
                    }

                    Fonts.runOnUiThread(new OpenActivationCodeTask(this));
                }
                break;
            case TdApi.AuthStateOk.CONSTRUCTOR:
                // This state leaves authStateChanged untouched.
                if (activity != null) {
                    Fonts.runOnUiThread(new OpenChatListTask(this));
                }

                break;
        }
    }
}
