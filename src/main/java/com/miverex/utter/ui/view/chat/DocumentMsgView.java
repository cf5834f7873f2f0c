/*
 * Shows a document message as a button row. document() pulls the TdApi.Document out of the bound
 * message for getFile and bind. bind passes null as the media type to bindFile, where the audio
 * and video views pass one. It labels the row with the file name and its size, and onDraw paints
 * the row once data is set.
 */
package com.miverex.utter.ui.view.chat;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.text.format.Formatter;

import com.miverex.utter.bot.FileType;
import com.miverex.utter.model.chat.DocumentItem;
import com.miverex.utter.ui.drawable.DeterminateProgressDrawable;

import org.drinkless.td.libcore.telegram.TdApi;

/**
 * Document message: the download button (the file icon once loaded), the file name and its size.
 */
public class DocumentMsgView extends AbstractFileMsgView<DocumentItem> {

    public DocumentMsgView(Context context) {
        super(context);
    }

    private TdApi.Document document() {
        return ((TdApi.MessageDocument) data.message.message).document;
    }

    @Override
    protected TdApi.File getFile() {
        return document().document;
    }

    @Override
    protected FileType getFileType() {
        return FileType.DOCUMENT;
    }

    @Override
    public void bind(DocumentItem item, int position, Context context, RecyclerView.ViewHolder holder) {
        super.bind(item, position, context, holder);
        TdApi.Document document = document();
        bindFile(DeterminateProgressDrawable.ColorRange.BLUE, null);
        // document.document.size is in bytes; formatShortFileSize rounds it to a short string in
        // whichever unit fits, using the context's locale.
        layoutButtonRow(item, document.fileName, Formatter.formatShortFileSize(context, document.document.size));
        requestLayout();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data != null) drawButtonRow(canvas);
    }
}
