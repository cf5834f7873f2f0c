/*
 * Contact list screen that hands itself to the shared ContactManager for its RecyclerView, starts
 * loading contacts and adds a toolbar with a back arrow. It observes ContactManager only while
 * started and finishes itself when event code 60 arrives. Leaving by Back, by the arrow or by code
 * 60 clears the manager first.
 */
package com.miverex.utter.ui.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.miverex.utter.App;
import com.miverex.utter.R;
import com.miverex.utter.bot.ContactManager;
import com.miverex.utter.model.UpdateEvent;
import com.miverex.utter.util.Fonts;

import java.util.Observable;
import java.util.Observer;

/**
 * Extends AppCompatActivity directly, so AbstractActivity's screen size fields and toolbar helpers
 * are not used here.
 */
public class ContactListActivity extends AppCompatActivity implements Observer {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!App.redirectIfNeeded(this)) {
            setContentView(R.layout.activity_contact_list);
            ContactManager.getInstance().bindRecyclerView(this);
            ContactManager.getInstance().loadContacts();
            setupToolbar();
        }
    }


    @Override
    public void onBackPressed() {
        ContactManager cm = ContactManager.getInstance();
        // The mode is read before clear runs, so the exit path follows the filter mode in force
        // before clearing. Mode 1 leaves with the slide animations, and any other mode takes the
        // default Back path.
        int mode = cm.getFilterMode();
        cm.clear();
        if (mode == 1) {
            // supportFinishAfterTransition plays a shared-element return transition if one is set
            // and then finishes; the slide pair replaces the default window animation.
            supportFinishAfterTransition();
            overridePendingTransition(R.anim.slide_enter, R.anim.slide_exit);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered only while started and removed in onStop, so a code 60 sent while the screen
        // is stopped is not seen.
        ContactManager.getInstance().addObserver(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        ContactManager.getInstance().deleteObserver(this);
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.a_action_bar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            TextView titleTv = (TextView) toolbar.findViewById(R.id.a_contact_list_title);
            titleTv.setTypeface(Fonts.primary);
            titleTv.setTextColor(Color.WHITE);
            titleTv.setTextSize(20);
            toolbar.setNavigationIcon(R.mipmap.ic_back);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }
    }

    @Override
    public void update(Observable o, Object data) {
        UpdateEvent event;
        if (data instanceof UpdateEvent) {
            event = (UpdateEvent) data;
            switch (event.getCode()) {
                case 60:
                    // The finish is handed to Fonts.post rather than run inline; the Runnable
                    // clears the manager and leaves with the same slide animations as mode 1 in
                    // onBackPressed.
                    Fonts.post(new Runnable() {
                        @Override
                        public void run() {
                            ContactManager.getInstance().clear();
                            supportFinishAfterTransition();
                            overridePendingTransition(R.anim.slide_enter, R.anim.slide_exit);
                        }
                    });
                    break;
            }
        }
    }
}
