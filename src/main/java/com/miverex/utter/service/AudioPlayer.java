/*
 * A process-wide music player built around one MediaPlayer and the message it was loaded from.
 * play(msg, view) replaces any current track, release() tears down the player and resets the bound
 * row's button, and stop() also forgets the message. While the track plays, a tick posted on the
 * main Handler every 500 ms resends the progress. send() captures the state, then notifies
 * observers on the main thread; hasChanged is forced true, so every notification is delivered.
 */
package com.miverex.utter.service;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.miverex.utter.model.UpdateEvent;
import com.miverex.utter.ui.drawable.DeterminateProgressDrawable;
import com.miverex.utter.ui.view.DetermineProgressView;

import org.drinkless.td.libcore.telegram.TdApi;

import java.util.Observable;

/**
 * The music player. Observers get event 50 on the UI thread: {op (0 new track, 2 state or
 * progress, 1 stopped), the MessageAudio or null, the progress in percent, the Message}. The row
 * of the loaded message, when bound, shows play or pause.
 */
public class AudioPlayer extends Observable implements MediaPlayer.OnCompletionListener {
    private static final AudioPlayer instance = new AudioPlayer();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaPlayer player;
    private TdApi.Message message;
    private DetermineProgressView view;
    /**
     * This is volatile, so a value written on any thread is seen by the main-thread tick and by
     * isPlaying callers.
     */
    private volatile boolean playing;
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // Read from the track, so a flag cleared by a screen (setPlaying) comes back.
            handler.removeCallbacks(this);
            playing = player != null && player.isPlaying();
            if (playing) {
                send(2);
                // The chain goes on only while the track plays; once it is paused or finished it
                // ends, and play must post the tick again.
                handler.postDelayed(this, 500);
            }
        }
    };

    public static AudioPlayer getInstance() {
        return instance;
    }

    /**
     * Always true, so notifyObservers delivers even where setChanged was not called first.
     */
    @Override
    public boolean hasChanged() {
        return true;
    }

    /**
     * A track counts as active as soon as a message is loaded, even if MediaPlayer setup failed in
     * play.
     */
    public boolean isActive() {
        return message != null;
    }

    public boolean isPlaying() {
        return playing;
    }

    /**
     * Only the flag changes; the MediaPlayer keeps its own state, and the next tick reads it back.
     */
    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    public TdApi.MessageAudio getCurrentAudio() {
        // The loaded message must carry MessageAudio content, or the cast throws.
        return message == null ? null : (TdApi.MessageAudio) message.message;
    }

    /**
     * "" when no track is loaded.
     */
    public String getCurrentPath() {
        return message == null ? "" : getCurrentAudio().audio.audio.path;
    }

    public int getCurrentMessageId() {
        return message == null ? 0 : message.id;
    }

    public long getCurrentChatId() {
        return message == null ? 0 : message.chatId;
    }

    public float getProgress() {
        // Gives the percent of the track played. For example, 30000 ms of 120000 ms gives 25.0; no
        // player or a non-positive duration gives 0.
        return player == null || player.getDuration() <= 0 ? 0 : 100f * player.getCurrentPosition() / player.getDuration();
    }

    /**
     * Loads the message's downloaded audio and plays it; view is its row's button.
     */
    public void play(TdApi.Message msg, DetermineProgressView view) {
        // release runs while message and view still point at the old track, so the old row's
        // button is reset to PLAY.
        release();
        message = msg;
        this.view = view;
        try {
            player = new MediaPlayer();
            player.setDataSource(getCurrentPath());
            player.setOnCompletionListener(this);
            player.prepare();
            player.start();
            playing = true;
        } catch (Exception e) {
            Log.e("AudioPlayer", "play", e);
        }
        send(0);
        // The first tick reads isPlaying back from the player, so a failed start ends the chain at
        // once.
        handler.post(tick);
    }

    public void play() {
        // Resumes only a loaded, paused player; either way observers get a state update.
        if (player != null && !playing) {
            player.start();
            playing = true;
            handler.post(tick);
        }
        send(2);
    }

    public void pause() {
        // The flag is cleared even without a player; the tick sees the paused player on its next
        // run and stops.
        if (player != null && playing) {
            player.pause();
        }
        playing = false;
        send(2);
    }

    /**
     * Unloads the track; observers hide the music bar.
     */
    public void stop(boolean... flags) {
        // Releases before message and view are cleared, so release can still reset the bound row's
        // button.
        release();
        message = null;
        view = null;
        send(1);
    }

    private void release() {
        playing = false;
        handler.removeCallbacks(tick);
        // The button is reset here because send's posted runnable reads view later, and stop has
        // cleared it by then.
        if (view != null) {
            view.getProgressDrawable().setPlayStatusAndRefresh(DeterminateProgressDrawable.PlayStatus.PLAY);
        }
        if (player != null) {
            player.release();
            player = null;
        }
    }

    public void bindView(TdApi.Message msg, DetermineProgressView view) {
        // A row for any other message is ignored, so only the loaded message's row is driven.
        if (message != null && msg.id == message.id) {
            this.view = view;
        }
    }

    public void unbindView(DetermineProgressView view) {
        // Compares by identity, so a row that was rebound to another message can't detach the
        // current one.
        if (this.view == view) {
            this.view = null;
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        playing = false;
        // Rewinds instead of releasing, so play() with no arguments restarts the same track.
        mp.seekTo(0);
        send(2);
    }

    private void send(final int op) {
        // Progress and message are captured now, on the calling thread; op 1 reports 0. The button
        // state, by contrast, reads playing when the runnable runs.
        final Object[] data = {op, getCurrentAudio(), op == 1 ? 0f : getProgress(), message};
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (view != null) {
                    view.getProgressDrawable().setPlayStatusAndRefresh(playing ? DeterminateProgressDrawable.PlayStatus.PAUSE : DeterminateProgressDrawable.PlayStatus.PLAY);
                }
                setChanged();
                notifyObservers(new UpdateEvent(50, data));
            }
        });
    }
}
