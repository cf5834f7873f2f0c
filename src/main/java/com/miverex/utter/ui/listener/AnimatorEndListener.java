/*
 * Leaves start, cancel and repeat empty so a subclass writes only onAnimationEnd, which Android
 * also calls after a cancel.
 */
package com.miverex.utter.ui.listener;

import android.animation.Animator;

/**
 * Animator listener for code that only needs the end of an animation.
 */
public abstract class AnimatorEndListener implements Animator.AnimatorListener {

    @Override
    public void onAnimationStart(Animator animation) {
    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }
}
