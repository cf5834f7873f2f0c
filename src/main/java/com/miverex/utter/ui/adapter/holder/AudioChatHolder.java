package com.miverex.utter.ui.adapter.holder;

import android.content.Context;
import android.widget.RelativeLayout;

import com.miverex.utter.model.chat.AudioItem;
import com.miverex.utter.ui.view.chat.AudioMsgView;

public class AudioChatHolder extends AbstractHolder{

    @Override
    public void bind(Object obj, int position, Context context) {
        // The adapter must only pass AudioItem here, or the cast throws.
        bindAudio((AudioItem)obj, position, context);
    }

    public AudioChatHolder(Context context){
        super(new AudioMsgView(context));
        // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height.
        itemView.setLayoutParams(new RelativeLayout.LayoutParams(-1, -2));
    }

    public void bindAudio(AudioItem data, int position, Context context){
        ((AudioMsgView)itemView).bind(data, position, context, this);
    }
}
