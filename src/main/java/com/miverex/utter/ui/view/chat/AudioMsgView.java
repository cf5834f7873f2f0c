/*
 * Shows an audio file message as a button row. bind reads the TdApi.Audio from the bound message,
 * passes the progress colours and MediaType.AUDIO to bindFile, and lays out the row. The row holds
 * a "performer - title" label and the formatted duration, and onDraw paints it once data is set.
 */
package com.miverex.utter.ui.view.chat;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;

import com.miverex.utter.bot.FileType;
import com.miverex.utter.model.MediaType;
import com.miverex.utter.model.chat.AudioItem;
import com.miverex.utter.ui.drawable.DeterminateProgressDrawable;
import com.miverex.utter.util.ChatUtils;

import org.drinkless.td.libcore.telegram.TdApi;

/**
 * Music message: the download button, the track's performer and title, and its duration.
 */
public class AudioMsgView extends AbstractFileMsgView<AudioItem> {

    public AudioMsgView(Context context) {
        super(context);
    }

    /**
     * Valid only while data holds audio content; any other content fails the cast.
     */
    private TdApi.Audio audio() {
        return ((TdApi.MessageAudio) data.message.message).audio;
    }

    @Override
    protected TdApi.File getFile() {
        return audio().audio;
    }

    @Override
    protected FileType getFileType() {
        return FileType.AUDIO;
    }

    @Override
    public void bind(AudioItem item, int position, Context context, RecyclerView.ViewHolder holder) {
        super.bind(item, position, context, holder);
        TdApi.Audio audio = audio();
        bindFile(DeterminateProgressDrawable.ColorRange.BLUE, MediaType.AUDIO);
        // An empty performer still keeps the separator, giving " - title".
        layoutButtonRow(item, audio.performer + " - " + audio.title, ChatUtils.formatDuration(audio.duration));
        requestLayout();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data != null) drawButtonRow(canvas);
    }
}
