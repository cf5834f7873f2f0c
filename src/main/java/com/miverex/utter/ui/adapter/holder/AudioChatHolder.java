/*
 * Holds one audio chat message row, built around an AudioMsgView that it creates itself and binds
 * by handing the AudioItem, the position and this holder to that view.
 */
package com.miverex.utter.ui.adapter.holder;

import android.content.Context;
import android.view.ViewGroup;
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
        // The row view is made here rather than inflated, so the holder needs only a Context.
        super(new AudioMsgView(context));
        // Full width and wrap-content height let the message view set its own height.
        itemView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * The holder passes itself in, so the view can reach holder state such as the adapter
     * position.
     */
    public void bindAudio(AudioItem data, int position, Context context){
        ((AudioMsgView)itemView).bind(data, position, context, this);
    }
}
