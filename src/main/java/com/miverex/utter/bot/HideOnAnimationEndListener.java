/*
 * Animator listener that hides its image view with GONE once the animation ends, so the view no
 * longer takes layout space. Only the end callback is overridden.
 */
package com.miverex.utter.bot;

import android.animation.Animator;
import android.view.View;
import android.widget.ImageView;

import com.miverex.utter.ui.listener.AnimatorEndListener;

class HideOnAnimationEndListener extends AnimatorEndListener {

    final ActiveChatHolder owner;
    final ImageView view;

    HideOnAnimationEndListener(final ActiveChatHolder owner, final ImageView view) {
        this.owner = owner;
        this.view = view;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        view.setVisibility(View.GONE);
    }
}
