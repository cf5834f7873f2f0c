/*
 * Moves sign-in on to the activation code screen, launched from the controller's current activity.
 */
package com.miverex.utter.bot;

import android.content.Intent;

import com.miverex.utter.ui.activity.auth.ActivationCodeActivity;

/**
 * The server wants the code: the code screen opens, unless it is the one showing.
 */
class OpenActivationCodeTask implements Runnable {
    final AuthController owner;

    OpenActivationCodeTask(AuthController owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // Without this check, a repeated request would stack a second code screen on top of the
        // first.
        if (!owner.isOnActivationScreen()) {
            owner.activity.startActivity(new Intent(owner.activity, ActivationCodeActivity.class));
        }
    }
}
