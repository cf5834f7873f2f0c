/*
 * Runnable that finishes an audio item's download feedback on screen. It sets the label to the
 * audio title, or, when there is no label view, notifies the owner's observers with event code 100
 * carrying the audio, the integer form of state.code and true. It then fills the progress
 * drawable.
 */
package com.miverex.utter.bot;

import android.view.View;
import android.widget.TextView;

import com.miverex.utter.model.UpdateEvent;
import com.miverex.utter.util.Fonts;
import com.miverex.utter.ui.view.DetermineProgressView;

import org.drinkless.td.libcore.telegram.TdApi;

class AudioProgressTask implements Runnable {
    final UpdateHandler owner;
    final View target;
    final String tag;
    final TextView progressLabelView;
    final TdApi.Audio audio;
    final FileLoadState state;
    final DetermineProgressView progressView;

    AudioProgressTask(UpdateHandler updateHandler, View target, String tag, TextView progressLabelView, TdApi.Audio audio, FileLoadState state, DetermineProgressView progressView) {
        this.owner = updateHandler;
        this.target = target;
        this.tag = tag;
        this.progressLabelView = progressLabelView;
        this.audio = audio;
        this.state = state;
        this.progressView = progressView;
    }

    @Override
    public void run() {
        // Acts only while Fonts.isSameKey accepts target and tag.
        if (Fonts.isSameKey(target, tag)) {
            // The label view is optional, but progressView is used without a check and so must be
            // supplied.
            if (progressLabelView != null) {
                progressLabelView.setText(audio.title);
            } else {
                // The array holds the audio, the boxed state code and true, in that order.
                owner.notifyObservers(new UpdateEvent(100,
                        new Object[]{audio, Integer.valueOf(state.code), true}));
            }
            // Shows the progress at 100 with the reset flag, so the button turns to play when it ends.
            progressView.getProgressDrawable().showProgress(100.0F, true);
        }
    }
}
