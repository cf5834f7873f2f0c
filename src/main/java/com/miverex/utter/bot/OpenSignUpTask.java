/*
 * Moves sign-in on to the sign-up screen, launched from the controller's current activity.
 */
package com.miverex.utter.bot;

import android.content.Intent;

import com.miverex.utter.ui.activity.auth.SignUpActivity;

/**
 * The server wants the new account's name: sign-in goes on at the name screen, unless it is the
 * one showing.
 */
class OpenSignUpTask implements Runnable {
    final AuthController owner;

    OpenSignUpTask(AuthController owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // The check keeps a second sign-up screen from stacking on the one already showing.
        if (!(owner.activity instanceof SignUpActivity)) {
            owner.activity.startActivity(new Intent(owner.activity, SignUpActivity.class));
        }
    }
}
