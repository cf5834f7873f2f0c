/*
 * Main chat-list screen. It shows the signed-in user's photo, name and phone in a side drawer, the
 * connection state and a passcode lock toggle in the toolbar, and a music bar. It observes
 * AccountManager and StateNotifier from creation to destruction, and AudioPlayer from onStart to
 * onStop. update turns their UpdateEvents into view changes. ChatListController is bound to the
 * activity and its drawer layout. Everything in onCreate is skipped when App.redirectIfNeeded
 * returns true.
 */
package com.miverex.utter.ui.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.miverex.utter.App;
import com.miverex.utter.R;
import com.miverex.utter.icon.IconLoader;
import com.miverex.utter.icon.IconScope;
import com.miverex.utter.bot.AccountManager;
import com.miverex.utter.bot.ChatListController;
import com.miverex.utter.bot.PassCodeSettings;
import com.miverex.utter.bot.StateNotifier;
import com.miverex.utter.model.ConnectionStates;
import com.miverex.utter.model.UpdateEvent;
import com.miverex.utter.model.UserInfo;
import com.miverex.utter.util.Fonts;
import com.miverex.utter.service.AudioPlayer;
import com.miverex.utter.ui.adapter.holder.ChatListHolder;
import com.miverex.utter.ui.component.MenuDrawerLayout;
import com.miverex.utter.ui.component.MusicBarWidget;
import com.miverex.utter.ui.drawable.IconDrawable;

import java.util.Observable;
import java.util.Observer;

import org.drinkless.td.libcore.telegram.TdApi;

public class ChatListActivity extends AbstractActivity
        implements Observer {
    MenuDrawerLayout drawerLayout;
    /**
     * Static, so it belongs to the class rather than one instance; onCreate sets it once it passes
     * the redirect check.
     */
    public static volatile boolean active;

    ImageView userIcon;
    TextView userPhone;
    TextView userName;
    TextView connectionState;
    private FrameLayout lockerLayout;
    private ImageView lockIconClosed;
    private ImageView lockIconOpen;
    private MusicBarWidget musicBar;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open left drawer, and leaves the screen only when the drawer is
        // already closed.
        if (drawerLayout.isDrawerOpen(Gravity.LEFT)){
            drawerLayout.closeDrawer(Gravity.LEFT);
        } else if (!drawerLayout.isDrawerOpen(Gravity.LEFT)){
             super.onBackPressed();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        ChatListHolder.processing = false;
        updateLockIcons();
        // AudioPlayer is observed only while the screen is started, paired with deleteObserver in
        // onStop, so a hidden screen receives no player events.
        AudioPlayer.getInstance().addObserver(this);
        musicBar.refresh();
    }

    /**
     * Three states: with the passcode disabled the whole locker is hidden; enabled and locked
     * shows only the closed icon; enabled and unlocked shows only the open one. The locker's click
     * listener calls this after each toggle.
     */
    final void updateLockIcons() {
        PassCodeSettings pcs = PassCodeSettings.getInstance();
        if (pcs.isEnabled(this)) {
            lockerLayout.setVisibility(View.VISIBLE);
            if (pcs.isLocked(this)) {
                lockIconOpen.setVisibility(View.GONE);
                lockIconClosed.setVisibility(View.VISIBLE);
            } else {
                lockIconOpen.setVisibility(View.VISIBLE);
                lockIconClosed.setVisibility(View.GONE);
            }
        } else {
            lockerLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        AudioPlayer.getInstance().deleteObserver(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Removes the two observers added in onCreate; AudioPlayer was already removed in onStop.
        AccountManager.getInstance().deleteObserver(this);
        StateNotifier.getInstance().deleteObserver(this);
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views, observers and the music bar are set up only when redirectIfNeeded returns false.
        if (!App.redirectIfNeeded(this)) {
            active = true;
            AccountManager.getInstance().addObserver(this);
            StateNotifier.getInstance().addObserver(this);
            setContentView(R.layout.activity_chat_list);
            drawerLayout = (MenuDrawerLayout) findViewById(R.id.menu_drawer_layout);
            // The user views are looked up inside the drawer layout rather than the whole window.
            userIcon = (ImageView) drawerLayout.findViewById(R.id.d_user_icon);
            userPhone = (TextView) drawerLayout.findViewById(R.id.d_user_phone);
            userName = (TextView) drawerLayout.findViewById(R.id.d_user_name);
            userName.setTypeface(Fonts.primary);
            userName.setTextSize(17);
            userName.setTextColor(Color.WHITE);
            userPhone.setTypeface(Fonts.secondary);
            userPhone.setTextSize(13);
            userPhone.setTextColor(Color.WHITE);
            setupToolbar();
            AccountManager am = AccountManager.getInstance();
            // Expects AccountManager to already hold a UserInfo, with a profile photo, for the
            // current user id.
            UserInfo userInfo = am.getUserInfo(am.getCurrentUserId());
            // The icon is built from the user id, initials and small profile photo, the same way
            // update's code 2 rebuilds it.
            userIcon.setImageDrawable(IconLoader.createIcon(IconScope.USER, userInfo.user.id, userInfo.initials, userInfo.user.profilePhoto.small));
            userName.setText(userInfo.fullName);
            // A plus sign is put in front of the stored number, so 15551234567 shows as
            // +15551234567.
            userPhone.setText("+" + userInfo.user.phoneNumber);
            ChatListController.getInstance().bind(this, drawerLayout);
            // The music bar is created last; onStart and update both use this field.
            musicBar = new MusicBarWidget();
            musicBar.bind(this);
        }
    }

    /**
     * Everything here runs only when the layout has a_action_bar, so connectionState and the lock
     * views are assigned only on that path.
     */
    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.a_action_bar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            connectionState = (TextView) toolbar.findViewById(R.id.t_connection_state);
            // Starts from the current connection state text, which update's code 5 later replaces.
            connectionState.setText(ConnectionStates.current.text);
            connectionState.setTypeface(Fonts.primary);
            connectionState.setTextColor(Color.WHITE);
            connectionState.setTextSize(20);
            toolbar.setNavigationIcon(R.mipmap.ic_menu);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    drawerLayout.openDrawer(Gravity.LEFT);
                }
            });

            // findView searches the whole window, not just the toolbar.
            lockerLayout = (FrameLayout) findView(R.id.t_locker_layout);
            lockIconClosed = (ImageView) lockerLayout.findViewById(R.id.t_locke_close);
            lockIconOpen = (ImageView) lockerLayout.findViewById(R.id.t_locke_open);

            // Each tap flips the stored lock state and redraws the icons at once, without waiting
            // for an observer event.
            lockerLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PassCodeSettings pcs = PassCodeSettings.getInstance();
                    if (pcs.isLocked(ChatListActivity.this)) {
                        pcs.setLocked(ChatListActivity.this, false);
                    } else {
                        pcs.setLocked(ChatListActivity.this, true);
                    }
                    updateLockIcons();
                }
            });
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        UpdateEvent event;
        if (data instanceof UpdateEvent) {
            event = (UpdateEvent) data;
            switch (event.getCode()) {
                // Code 2 carries a UserInfo: the icon is built on the calling thread, then the
                // drawer's photo, name and phone are replaced together on the UI thread.
                case 2: {
                    final UserInfo userInfo = (UserInfo) event.getData();
                    TdApi.File photo = userInfo.user.profilePhoto.small;
                    final IconDrawable iconDrawable = IconLoader.createIcon(IconScope.USER, userInfo.user.id, userInfo.initials, photo);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            userIcon.setImageDrawable(iconDrawable);
                            userName.setText(userInfo.fullName);
                            userPhone.setText("+" + userInfo.user.phoneNumber);
                        }
                    });
                    break;
                }
                // Code 1 carries a TdApi.File whose local path becomes the new user icon; name and
                // phone stay as they are.
                case 1: {
                    final IconDrawable iconDrawable = IconLoader.createIconFromPath(IconScope.USER, ((TdApi.File) event.getData()).path);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            userIcon.setImageDrawable(iconDrawable);
                        }
                    });
                    break;
                }
                // Code 5 carries the connection state text as a String for the toolbar.
                case 5: {
                    final String cs = (String) event.getData();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            connectionState.setText(cs);
                        }
                    });
                    break;
                }
                // Code 50 carries an Object[] that is passed to the music bar on the calling
                // thread, unlike the other cases, which post to runOnUiThread.
                case 50: {
                    musicBar.handleEvent((Object[])event.getData());
                    break;
                }
            }
        }
    }

}
