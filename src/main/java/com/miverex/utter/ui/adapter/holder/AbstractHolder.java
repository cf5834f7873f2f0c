/*
 * Base for list row holders: subclasses fill their row through bind, and the tag getters read the
 * row view's tag.
 */
package com.miverex.utter.ui.adapter.holder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public abstract class AbstractHolder extends RecyclerView.ViewHolder{

    public AbstractHolder(View itemView) {
        super(itemView);
    }

    public abstract void bind(Object obj, int position, Context context);

    public String getItemViewTag(){
        return itemView.getTag()!=null ? itemView.getTag().toString() : "";
    }

    /**
     * Returns -1 when no tag is set; a tag that is not an Integer makes the cast throw.
     */
    public int getItemViewIntTag(){
        return itemView.getTag()!=null ? (Integer)itemView.getTag() : -1;
    }
}
