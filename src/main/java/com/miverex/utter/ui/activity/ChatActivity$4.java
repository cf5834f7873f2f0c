package com.miverex.utter.ui.activity;

import android.animation.Animator;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;

import com.miverex.utter.ui.listener.AnimatorEndListener;

class ChatActivity$4 extends AnimatorEndListener {
    final ChatActivity activity;

    ChatActivity$4(ChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // fades the overlay in to a translucent black (0x33000000)
        ObjectAnimator co = ObjectAnimator.ofObject(this.activity.overlayView, "backgroundColor", new ArgbEvaluator(), Integer.valueOf(0), Integer.valueOf(855638016));
        co.setDuration(100);
        co.start();
    }
}
