/*
 * A fixed-height list row that shows a centered circular progress indicator and binds no data.
 */
package com.miverex.utter.ui.adapter.holder;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.miverex.utter.Dimens;
import com.miverex.utter.ui.view.CircleProgressView;

public class LoadingHolder extends AbstractHolder {
    private final static int LOADING_HEIGHT = Dimens.loadingItemHeight;

    public LoadingHolder(Context c){
        super(new LinearLayout(c));
        itemView.setLayoutParams(new RelativeLayout
                .LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, LOADING_HEIGHT));
        // The cast holds because adding a child to a LinearLayout gives it
        // LinearLayout.LayoutParams.
        final View progress = new CircleProgressView(c, 0, true);
        ((ViewGroup) itemView).addView(progress);
        ((LinearLayout.LayoutParams) progress.getLayoutParams()).gravity = Gravity.CENTER;
    }

    /**
     * Left empty because the row shows no data.
     */
    @Override
    public void bind(Object t, int p, Context c){
    }
}
