/*
 * Base of the sign-in screens: the options menu gets a check button whose action view holds a
 * progress circle, and each tap hands the subclass's send an AuthController bound to this screen
 * and that circle. The controller and circle are made once per menu creation and shared by every
 * later tap, so the subclass only reads its fields and starts the circle.
 */
package com.miverex.utter.ui.activity.auth;

import android.view.Menu;
import android.view.MenuItem;
import android.widget.FrameLayout;

import com.miverex.utter.R;
import com.miverex.utter.bot.AuthController;
import com.miverex.utter.ui.activity.AbstractActivity;
import com.miverex.utter.ui.view.CircleProgressView;

/**
 * A sign-in step: the toolbar's check button sends the screen's input through AuthController,
 * which stops the progress circle when the reply comes.
 */
abstract class AbstractAuthActivity extends AbstractActivity {

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_ok, menu);
        MenuItem item = menu.findItem(R.id.action_ok);
        item.setActionView(R.layout.action_check_layout);
        // The inflated action_check_layout must have a FrameLayout root holding a
        // CircleProgressView with id progressView, or these casts fail.
        FrameLayout vg = (FrameLayout) item.getActionView();
        final CircleProgressView progressView = (CircleProgressView) vg.findViewById(R.id.progressView);
        progressView.setMode(1);
        final AuthController authController = new AuthController(this, progressView);
        // The listener sits on the action view itself, because a menu item with a custom action
        // view does not route its clicks to onOptionsItemSelected.
        vg.setOnClickListener(v -> send(authController, progressView));
        return true;
    }

    /**
     * Sends the input, starting the progress circle when it does.
     */
    abstract void send(AuthController authController, CircleProgressView progressView);
}
