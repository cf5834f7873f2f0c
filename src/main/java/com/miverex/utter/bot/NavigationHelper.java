/*
 * Sets up the navigation button of the activity's toolbar. It is shared as one instance.
 */
package com.miverex.utter.bot;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.miverex.utter.R;

/**
 * Sets what the toolbar's navigation icon does; disabled, the icon is removed, as after log out,
 * so the closing screen takes no more taps.
 */
public class NavigationHelper {
    private static final NavigationHelper instance = new NavigationHelper();

    public static NavigationHelper getInstance() {
        return instance;
    }

    public void configure(AppCompatActivity activity, boolean enabled, View.OnClickListener onClick) {
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.a_action_bar);
        // An activity without that toolbar view is left unchanged.
        if (toolbar != null) {
            // The listener is set even when disabled; only the icon is removed.
            toolbar.setNavigationOnClickListener(onClick);
            if (!enabled) {
                toolbar.setNavigationIcon(null);
            }
        }
    }
}
