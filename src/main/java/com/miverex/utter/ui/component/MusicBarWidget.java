/*
 * Drives a music bar strip inside an activity so it mirrors the AudioPlayer singleton. bind must
 * run first: it looks up the layout and bar and wires the close, play/pause and tap handlers, and
 * refresh, show, hide and handleEvent all use the views it stores. refresh pulls the whole state
 * from the player, while handleEvent applies pushed events whose array holds type, audio, progress
 * and message. chatId is shared by the event path and the tap handler that opens
 * MusicPlayerActivity.
 */
package com.miverex.utter.ui.component;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.miverex.utter.R;
import com.miverex.utter.bot.SelectionManager;
import com.miverex.utter.util.Fonts;
import com.miverex.utter.service.AudioPlayer;
import com.miverex.utter.ui.activity.AbstractActivity;
import com.miverex.utter.ui.activity.MusicPlayerActivity;
import com.miverex.utter.ui.activity.SharedMediaActivity;
import com.miverex.utter.ui.listener.AnimatorEndListener;
import com.miverex.utter.ui.view.MusicBar;

import org.drinkless.td.libcore.telegram.TdApi;

public class MusicBarWidget {
    RelativeLayout musicBarLayout;
    private MusicBar musicBar;
    /**
     * When true, tapping the bar finishes the current activity instead of opening a new player
     * screen.
     */
    boolean openPlayerByBack;
    long chatId;

    public void setOpenPlayerByBack(boolean openPlayerByBack) {
        this.openPlayerByBack = openPlayerByBack;
    }

    public void refresh() {
        AudioPlayer player = AudioPlayer.getInstance();

        if (player.isActive()) {
            if (player.isPlaying()) {
                musicBar.setPlaying();
            } else {
                musicBar.setPaused();
            }
            musicBar.setProgress(player.getProgress());
            musicBar.setName(player.getCurrentAudio().audio.performer + " - " + player.getCurrentAudio().audio.title);
            // The tag holds the audio file id; handleAudioEvent compares against it to detect a
            // track change.
            musicBar.setTag(player.getCurrentAudio().audio.audio.id);
            chatId = player.getCurrentChatId();
            musicBar.updateView();
            // An inactive player hides the bar; an active one, playing or paused, shows it.
            show();
        } else {
            hide();
        }
    }

    public void bind(final AbstractActivity activity) {
        musicBarLayout = (RelativeLayout) activity.findView(R.id.a_music_bar_layout);

        musicBar = (MusicBar) musicBarLayout.findViewById(R.id.music_bar);
        final AudioPlayer player = AudioPlayer.getInstance();

        musicBar.setOnCloseClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                player.stop();
            }
        });

        musicBar.setOnPlayClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The button toggles on the player's live state, not on what the bar displays.
                if (player.isPlaying()) {
                    player.pause();
                } else {
                    player.play();
                }
            }
        });

        musicBarLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (openPlayerByBack) {
                    activity.supportFinishAfterTransition();
                    activity.overridePendingTransition(R.anim.slide_enter, R.anim.slide_exit);
                } else {
                    Intent intent = new Intent(musicBarLayout.getContext(), MusicPlayerActivity.class);
                    Bundle bundle = new Bundle();
                    // Tells the player screen whether SharedMediaActivity is active.
                    bundle.putBoolean("isBackOnTouchList", SharedMediaActivity.isActive);
                    // chatId comes from refresh or the last audio event.
                    bundle.putLong("chatId", chatId);
                    intent.putExtras(bundle);

                    // The slide transition is applied only when SharedMediaActivity is active, and
                    // that path needs the layout's context to be an AbstractActivity.
                    if (SharedMediaActivity.isActive) {
                        musicBarLayout.getContext().startActivity(intent);
                        ((AbstractActivity)musicBarLayout.getContext()).overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
                    } else {
                        musicBarLayout.getContext().startActivity(intent);
                    }

                }
            }
        });

    }

    public void show() {
        musicBarLayout.setVisibility(View.VISIBLE);
        // Resetting translationY undoes the offset that hide's animation leaves behind.
        musicBarLayout.setTranslationY(0);
    }

    public void hide() {
        // The bar slides up from 0 to −43 dp over 150 ms and becomes GONE only when the animation
        // ends.
        ObjectAnimator animator = ObjectAnimator.ofFloat(musicBarLayout, "translationY", 0, -Fonts.dpToPx(43f));

        animator.addListener(new AnimatorEndListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                musicBarLayout.setVisibility(View.GONE);
            }
        });

        animator.setDuration(150).start();

        if (musicBar != null) {
            musicBar.setName("");
        }
    }

    public void handleEvent(Object[] data) {
        // data[0] must be an Integer: 0 and 2 update the audio, 1 hides the bar and any other
        // value is ignored.
        switch ((int) data[0]) {
            case 0:
                handleAudioEvent(data);
                break;
            case 1:
                hide();

                break;
            case 2:
                handleAudioEvent(data);
                break;
        }
    }

    private void handleAudioEvent(Object[] data) {
        AudioPlayer player = AudioPlayer.getInstance();
        // A null audio entry skips the track update; progress and play state are still applied.
        TdApi.MessageAudio messageAudio = (TdApi.MessageAudio) data[1];

        if (messageAudio != null) {
            // && binds tighter than ||: the track is replaced when the bar is empty, or when a tag
            // exists and differs, as with tag 12 and new id 15.
            if (musicBar.isEmpty() || musicBar.getTag() != null && (int)musicBar.getTag() != messageAudio.audio.audio.id) {
                musicBar.setName(messageAudio.audio.performer + " - " + messageAudio.audio.title);
                musicBar.setTag(messageAudio.audio.audio.id);
                // data[3] must be a TdApi.Message; its chat id is kept for the player screen and
                // used to select the player's current message.
                chatId = ((TdApi.Message)data[3]).chatId;
                SelectionManager.getInstance().select(chatId, player.getCurrentMessageId());
            }
        }

        float progress = (float) data[2];
        // A progress of −1 leaves the bar's progress as it was.
        if (progress != -1) {
            musicBar.setProgress(progress);
        }

        if (player.isPlaying()) {
            musicBar.setPlaying();

            // A playing event brings back a bar that hide had set to GONE.
            if (musicBarLayout.getVisibility() == View.GONE) {
                show();
            }
        } else {
            musicBar.setPaused();
        }

        musicBar.updateView();
    }
}
