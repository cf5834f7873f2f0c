/*
 * Drives voice-message playback with one MediaPlayer and at most one attached VoiceMsgView. play()
 * either resumes the loaded message or stops it and prepares a new one, then attaches the row.
 * While the message plays, a 200 ms tick on the main Handler refreshes the row. Rows attach and
 * detach as they are bound, and show() redraws whichever row is attached from the player position,
 * the play state and the stored duration.
 */
package com.miverex.utter.service;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.miverex.utter.ui.drawable.DeterminateProgressDrawable;
import com.miverex.utter.ui.view.chat.VoiceMsgView;
import com.miverex.utter.util.ChatUtils;

/**
 * Plays voice messages, one at a time, and drives the row of the playing one: its button, its bar
 * (in milliseconds) and the elapsed time. Called on the UI thread.
 */
public class VoiceController implements MediaPlayer.OnCompletionListener {
    private static final VoiceController instance = new VoiceController();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaPlayer player;
    private String path = "";
    /**
     * Cleared together with path by stop(), so an unloaded player matches no message.
     */
    private int messageId;
    private int duration;
    private VoiceMsgView view;
    private boolean playing;
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // The chain ends on the first tick after playing clears; play posts a new one.
            if (playing) {
                show();
                handler.postDelayed(this, 200);
            }
        }
    };

    public static VoiceController getInstance() {
        return instance;
    }

    /**
     * A paused message continues where it stopped; another one starts from the beginning.
     */
    public void play(String path, VoiceMsgView view, int durationSec) {
        int id = view.data.message.id;
        // A new player is needed when none is loaded or the path or message differs. For example,
        // the same file in another message still restarts from zero.
        if (player == null || !path.equals(this.path) || id != messageId) {
            // stop() releases the old player and redraws the old row in its idle state before the
            // new row is attached.
            stop();
            try {
                player = new MediaPlayer();
                player.setDataSource(path);
                player.setOnCompletionListener(this);
                player.prepare();
            } catch (Exception e) {
                Log.e("VoiceController", "play", e);
                // On failure nothing is loaded and the new row isn't attached, so its button stays
                // as it was.
                player = null;
                return;
            }
            // Recorded only after prepare succeeds, so a failed load leaves no path or id to
            // match.
            this.path = path;
            messageId = id;
        }
        // At this point show() still sees playing false; the tick posted below redraws the row as
        // playing.
        attachView(path, view, durationSec);
        player.start();
        playing = true;
        handler.post(tick);
    }

    public void pause() {
        if (player != null && playing) {
            player.pause();
        }
        // The flag is cleared even with no player, and the redraw shows PLAY; the tick stops on
        // its next run.
        playing = false;
        show();
    }

    public boolean isPlaying() {
        return playing;
    }

    public String getCurrentPath() {
        return path;
    }

    public int getCurrentMessageId() {
        return messageId;
    }

    public void attachView(String path, VoiceMsgView view, int durationSec) {
        this.view = view;
        duration = durationSec;
        // The bar's maximum is the duration in ms, at least 1. For example, 7 s gives 7000 and 0 s
        // gives 1.
        view.setMax(Math.max(1, durationSec * 1000));
        view.setThumbVisible(true);
        show();
    }

    public void detachView(VoiceMsgView view) {
        // Only the attached row is dropped, so a rebound row can't detach the playing one.
        if (this.view == view) {
            this.view = null;
        }
    }

    private void stop() {
        playing = false;
        handler.removeCallbacks(tick);
        if (player != null) {
            player.release();
            player = null;
        }
        path = "";
        messageId = 0;
        // Runs after the player is gone, so the attached row resets to PLAY, position 0 and its
        // full duration.
        show();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Completion fully unloads the player, so playing again prepares a fresh one from the
        // start.
        stop();
    }

    private void show() {
        if (view != null) {
            int position = player == null ? 0 : player.getCurrentPosition();
            view.getProgressDrawable().setPlayStatusAndRefresh(playing ? DeterminateProgressDrawable.PlayStatus.PAUSE : DeterminateProgressDrawable.PlayStatus.PLAY);
            // While playing or part-played, the text shows elapsed whole seconds; for example,
            // 65400 ms passes 65. Otherwise it shows the full duration.
            view.setText(ChatUtils.formatDuration(playing || position > 0 ? position / 1000 : duration));
            // The position is in ms, matching the maximum set in attachView.
            view.setProgress(position, true);
        }
    }
}
