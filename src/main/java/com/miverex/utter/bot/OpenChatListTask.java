/*
 * Leaves the auth flow for the chat list: it notifies the activation screen if that screen is
 * showing, then starts ChatListActivity in a new task that clears the back stack.
 */
package com.miverex.utter.bot;

import android.content.Intent;

import com.miverex.utter.R;
import com.miverex.utter.ui.activity.ChatListActivity;
import com.miverex.utter.ui.activity.auth.ActivationCodeActivity;

class OpenChatListTask implements Runnable{
    OpenChatListTask(AuthController authController){
        owner = authController;
    }

    final AuthController owner;

    public void run() {
        if(owner.isOnActivationScreen()){
            ((ActivationCodeActivity)owner.activity).onAuthorized();
        }
        Intent intent = new Intent(owner.activity, ChatListActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // After an auth state change the chat list slides in and the old activity finishes after
        // its transition; otherwise the switch has no animation.
        if(!AuthController.authStateChanged) intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        owner.activity.startActivity(intent);
        if(AuthController.authStateChanged){
            owner.activity.overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
            owner.activity.supportFinishAfterTransition();
        }else{
            owner.activity.overridePendingTransition(0, 0);
        }
    }
}
