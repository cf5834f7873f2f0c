package com.miverex.utter.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.miverex.utter.R;
import com.miverex.utter.model.UpdateEvent;
import com.miverex.utter.service.AudioPlayer;
import com.miverex.utter.util.Fonts;

import org.drinkless.td.libcore.telegram.TdApi;

import java.util.Observable;
import java.util.Observer;

/**
 * The player of the music bar: track, progress, play/pause, stop, and the chat's audio list.
 * Extras: "isBackOnTouchList" (opened from the audio list, so the list button goes back to it)
 * and "chatId" (the chat of the track). It follows AudioPlayer's event 50 while visible.
 */
public class MusicPlayerActivity extends AbstractActivity implements Observer {
    private TextView titleView, performerView;
    private ImageView playButton;
    private ProgressBar progressBar;
    private boolean backOnTouchList;
    private long chatId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music_player);
        backOnTouchList = getIntent().getBooleanExtra("isBackOnTouchList", false);
        chatId = getIntent().getLongExtra("chatId", 0L);

        setupBackToolbar(R.string.music_player);

        titleView = (TextView) findViewById(R.id.a_music_player_title);
        performerView = (TextView) findViewById(R.id.a_music_player_performer);
        progressBar = (ProgressBar) findViewById(R.id.a_music_player_progress);
        playButton = (ImageView) findViewById(R.id.a_music_player_play);
        titleView.setTypeface(Fonts.titleTypeface);
        performerView.setTypeface(Fonts.regularFont);

        final AudioPlayer player = AudioPlayer.getInstance();
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (player.isPlaying()) {
                    player.pause();
                } else {
                    player.play();
                }
            }
        });
        findViewById(R.id.a_music_player_stop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                player.stop();
            }
        });
        findViewById(R.id.a_music_player_list).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // From the audio list Back returns to it; otherwise the list opens on its audio
                // page, and its music bar comes back here (openPlayerByBack).
                if (backOnTouchList) {
                    onBackPressed();
                } else {
                    Intent intent = new Intent(MusicPlayerActivity.this, SharedMediaActivity.class);
                    intent.putExtra("selectedPage", 1);
                    intent.putExtra("chatId", chatId);
                    intent.putExtra("openPlayerByBack", true);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
                }
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        AudioPlayer player = AudioPlayer.getInstance();
        player.addObserver(this);
        if (player.isActive()) {
            showTrack(player.getCurrentAudio());
            showState(player.getProgress());
        } else {
            finish();
        }
    }

    @Override
    protected void onStop() {
        AudioPlayer.getInstance().deleteObserver(this);
        super.onStop();
    }

    final void showTrack(TdApi.MessageAudio audio) {
        titleView.setText(audio.audio.title);
        performerView.setText(audio.audio.performer);
    }

    /**
     * Progress in percent; -1 leaves the bar as it is.
     */
    final void showState(float progress) {
        if (progress != -1) {
            progressBar.setProgress((int) progress);
        }
        playButton.setImageResource(AudioPlayer.getInstance().isPlaying() ? R.mipmap.ic_pause : R.mipmap.ic_play);
    }

    /**
     * Event 50 (see MusicBarWidget.handleEvent): op 1 closes the player, 0 and 2 update it.
     */
    @Override
    public void update(Observable observable, Object data) {
        if (data instanceof UpdateEvent && ((UpdateEvent) data).getCode() == 50) {
            final Object[] event = (Object[]) ((UpdateEvent) data).getData();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if ((int) event[0] == 1) {
                        finish();
                    } else {
                        if (event[1] != null) {
                            showTrack((TdApi.MessageAudio) event[1]);
                        }
                        showState((float) event[2]);
                    }
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        supportFinishAfterTransition();
        overridePendingTransition(R.anim.slide_enter, R.anim.slide_exit);
    }
}
