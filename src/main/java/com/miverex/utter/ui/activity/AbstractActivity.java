/*
 * Base activity that writes the display size into static fields on creation and again after each
 * configuration change, copying the width into the emoji config. It also offers helpers that build
 * a toolbar with a styled title and an optional back arrow. Subclasses call setContentView before
 * the toolbar helpers, since those look views up in the inflated layout.
 */
package com.miverex.utter.ui.activity;

import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.miverex.emojicon.EmojiconConfig;
import com.miverex.utter.R;
import com.miverex.utter.bot.RequestCallback;
import com.miverex.utter.util.Fonts;

public class AbstractActivity extends AppCompatActivity {
    /**
     * These fields are shared by every instance and updated by whichever activity was created or
     * reconfigured last; volatile lets other threads see the latest size.
     */
    public static volatile int screenWidth, screenHeight;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Point size = new Point();
        getWindowManager().getDefaultDisplay().getSize(size);
        screenWidth = size.x;
        screenHeight = size.y;
        EmojiconConfig.screenWidth = size.x;

        // Runs on every activity creation, so each new screen calls RequestCallback.init again.
        RequestCallback.init();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Android calls this only for changes the manifest says the activity handles itself;
        // rotation swaps width and height, so both are measured again.
        super.onConfigurationChanged(newConfig);
        Point size = new Point();
        getWindowManager().getDefaultDisplay().getSize(size);
        screenWidth = size.x;
        screenHeight = size.y;
        EmojiconConfig.screenWidth = size.x;
    }

    public int getToolBarSize() {
        // Resolves the theme's actionBarSize attribute to its dimension resource and converts it
        // to whole pixels, for example 56dp at density 3 gives 168.
        TypedValue tv = new TypedValue();
        getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true);
        return getResources().getDimensionPixelSize(tv.resourceId);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Makes the layout's a_action_bar the action bar, with the given title in its t_toolbar_title.
     */
    protected Toolbar setupTitleToolbar(int titleRes) {
        // The layout must contain both a_action_bar and t_toolbar_title, or the calls below
        // dereference null. The built-in title is hidden so that only the custom TextView shows.
        Toolbar toolbar = (Toolbar) findViewById(R.id.a_action_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        TextView titleView = (TextView) toolbar.findViewById(R.id.t_toolbar_title);
        titleView.setText(titleRes);
        titleView.setTypeface(Fonts.titleTypeface);
        return toolbar;
    }

    /**
     * The titled toolbar with a back arrow that leaves the screen as Back does.
     */
    protected void setupBackToolbar(int titleRes) {
        Toolbar toolbar = setupTitleToolbar(titleRes);
        toolbar.setNavigationIcon(R.mipmap.ic_back);
        // The arrow goes through onBackPressed, so a subclass override such as closing a drawer
        // also applies to it.
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
    }

    public final View findView(int id) {
        return findViewById(id);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
