/*
 * Shows the signed-in user's settings screen: a collapsing header with name, status and avatar,
 * contact rows, a passcode-lock row, an edit-name/log-out menu and a button for choosing a new
 * profile photo. Scroll callbacks from the scroll view feed applyScrollOffset, which scales and
 * moves the header views and shows or hides the photo button. While started, the activity is
 * registered with UpdateManager, and update() applies profile-photo and user-info events on the UI
 * thread. Photo-picker results come back through onActivityResult and are passed to the shared
 * ProfilePhotoChoose instance.
 */
package com.miverex.utter.ui.activity.setting;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.miverex.utter.App;
import com.miverex.utter.Constants;
import com.miverex.utter.R;
import com.miverex.utter.icon.IconLoader;
import com.miverex.utter.icon.IconType;
import com.miverex.utter.bot.AccountManager;
import com.miverex.utter.bot.AuthController;
import com.miverex.utter.manager.PassCodeManager;
import com.miverex.utter.manager.UpdateManager;
import com.miverex.utter.model.ScrollState;
import com.miverex.utter.model.UpdateEvent;
import com.miverex.utter.model.UserInfo;
import com.miverex.utter.util.AndroidUtil;
import com.miverex.utter.util.DrawableUtil;
import com.miverex.utter.util.TextUtil;
import com.miverex.utter.util.UserStatusUtil;
import com.miverex.utter.ui.activity.AbstractActivity;
import com.miverex.utter.ui.component.ProfilePhotoChoose;
import com.miverex.utter.ui.drawable.IconDrawable;
import com.miverex.utter.ui.view.FloatingActionButton;
import com.miverex.utter.ui.view.ObservableScrollView;
import com.miverex.utter.ui.view.ObservableScrollViewCallbacks;

import java.util.Observable;
import java.util.Observer;

import org.drinkless.td.libcore.telegram.TdApi;

public class SettingActivity extends AbstractActivity implements ObservableScrollViewCallbacks, Observer {
    private View flexibleSpace;
    private Toolbar toolbar;
    TextView title;
    TextView subtitle;
    ImageView parallaxIcon;
    /**
     * Distance in pixels over which the header collapses: header height minus toolbar height, set
     * in onCreate and used as the divisor for every scale fraction in applyScrollOffset.
     */
    private int scrollRange;
    private int fabMargin;
    private FloatingActionButton fab;
    /**
     * Boxed so null can mean "no margin applied yet", which makes the first applyScrollOffset call
     * set a title margin whichever branch it takes.
     */
    private Boolean titleCompact;
    private TextView passcodeStatus;

    /**
     * Read again in every onStart, so the row and its click action reflect changes made in
     * PassCodeLockActivity after returning.
     */
    boolean passcodeEnabled;
    ProfilePhotoChoose profilePhotoChoose;
    /**
     * Stays null when no user id is current, which makes the edit-name menu item do nothing.
     */
    private UserInfo profile;

    @Override
    protected void onStart() {
        super.onStart();
        // java.util.Observable ignores an observer that is already registered, so repeated onStart
        // calls do not cause duplicate notifications.
        UpdateManager.getInstance().addObserver(this);
        passcodeEnabled = PassCodeManager.getInstance().isPassCodeEnabled(this);
        if (passcodeEnabled)
            passcodeStatus.setText(AndroidUtil.getString(R.string.enabled));
        else
            passcodeStatus.setText(AndroidUtil.getString(R.string.disabled));
    }

    @Override
    protected void onDestroy() {
        UpdateManager.getInstance().deleteObserver(this);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Removing an observer that is not registered has no effect, so this and the removal in
        // onDestroy can both run.
        UpdateManager.getInstance().deleteObserver(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_setting, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_edit_name:
                if (profile != null) {
                    Bundle bundle = new Bundle();
                    // EditNameActivity receives the user's last name under the key "secondName".
                    bundle.putInt("userId", profile.user.id);
                    bundle.putString("firstName", profile.user.firstName);
                    bundle.putString("secondName", profile.user.lastName);
                    Intent i = new Intent(this, EditNameActivity.class);
                    i.putExtras(bundle);
                    this.startActivity(i);
                    this.overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
                }
                break;
            case R.id.action_log_out:
                (new AuthController(null, null)).resetAuth(this);
                break;
        }
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When a restart is needed, none of the views or fields below are set up.
        if (App.restartIfNeeded(this)) {
            return;
        }

        setContentView(R.layout.activity_setting);

        toolbar = (Toolbar) findView(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        toolbar.setNavigationIcon(R.mipmap.ic_back);
        parallaxIcon = (ImageView) findViewById(R.id.t_parallax_icon);

        title = (TextView) findViewById(R.id.t_parallax_title);
        subtitle = (TextView) findViewById(R.id.t_parallax_subtitle);
        title.setTypeface(AndroidUtil.titleTypeface);
        title.setTextSize(18);
        title.setTextColor(0xffffffff);
        subtitle.setTypeface(AndroidUtil.textTypeface);
        subtitle.setTextSize(14);
        subtitle.setTextColor(0xffd2eafc);

        flexibleSpace = findViewById(R.id.flexible_space);
        setTitle(null);

        final ObservableScrollView scrollView = (ObservableScrollView) findViewById(R.id.scroll);
        scrollView.setScrollViewCallbacks(this);
        // Example: with a 468 px header and a 168 px toolbar, scrollRange is 300, so the header is
        // fully collapsed once the scroll reaches 300 px.
        scrollRange = AndroidUtil.dp(156) - getToolBarSize();

        int flexibleSpaceImageHeight = AndroidUtil.dp(156);
        // Top padding equal to the header height puts the first row of content just under the
        // expanded header.
        findViewById(R.id.body).setPadding(0, flexibleSpaceImageHeight, 0, 0);
        ViewGroup.LayoutParams lp = flexibleSpace.getLayoutParams();
        lp.height = flexibleSpaceImageHeight;

        // Initial translation
        AndroidUtil.runOnGlobalLayout(title, new Runnable() {
            @Override
            public void run() {
                applyScrollOffset(scrollView.getCurrentScrollY());
            }
        });

        fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setFloatingActionButtonColor(Color.WHITE);
        fab.setFloatingActionButtonDrawable(DrawableUtil.getDrawable(R.mipmap.ic_attach_photo));
        fab.getLayoutParams().height = Constants.FAB_SIZE;
        fab.getLayoutParams().width = Constants.FAB_SIZE;
        fabMargin = Constants.FAB_MARGIN;
        fab.setScaleX(1.0f);
        fab.setScaleY(1.0f);
        // Hidden until the first applyScrollOffset call decides whether the header is open far
        // enough to show it.
        fab.hide();

        TextView t1 = (TextView) findViewById(R.id.a_setting_hash_tag);
        t1.setTypeface(AndroidUtil.textTypeface);
        t1.setTextSize(17);
        t1.setTextColor(0xff222222);

        t1 = (TextView) findViewById(R.id.a_setting_username);
        t1.setTypeface(AndroidUtil.textTypeface);
        t1.setTextSize(14);
        t1.setTextColor(0xff8a8a8a);

        t1 = (TextView) findViewById(R.id.a_setting_phone);
        t1.setTypeface(AndroidUtil.textTypeface);
        t1.setTextSize(17);
        t1.setTextColor(0xff222222);

        t1 = (TextView) findViewById(R.id.a_setting_phone2);
        t1.setTypeface(AndroidUtil.textTypeface);
        t1.setTextSize(14);
        t1.setTextColor(0xff8a8a8a);

        t1 = (TextView) findViewById(R.id.a_setting_passcode_lock);
        t1.setTypeface(AndroidUtil.textTypeface);
        t1.setTextSize(17);
        t1.setTextColor(0xff222222);

        passcodeStatus = (TextView) findViewById(R.id.a_setting_passcode_status);
        passcodeStatus.setTypeface(AndroidUtil.textTypeface);
        passcodeStatus.setTextSize(16);
        passcodeStatus.setTextColor(0xff8a8a8a);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        String name = "";
        String subtitleName = "";
        String userName = "";
        TdApi.File photo = null;
        // These defaults stay in place when no user is current: empty title and subtitle, and an
        // icon built from user id 0 with no photo.
        int userId = 0;

        try {
            AccountManager accountManager = AccountManager.getInstance();
            if (accountManager.getCurrentUserId() != 0) {
                userId = accountManager.getCurrentUserId();
                profile = accountManager.getUserInfo(accountManager.getCurrentUserId());

                photo = profile.user.profilePhoto.small;
                userName = profile.initials;
                name = profile.fullName;
                subtitleName = AndroidUtil.getString(R.string.online);

                TextView t = (TextView) findViewById(R.id.a_setting_phone);
                // The stored number has no leading plus sign, so one is added for display.
                t.setText("+" + profile.user.phoneNumber);
                t = (TextView) findViewById(R.id.a_setting_hash_tag);
                t.setText(TextUtil.isNotEmpty(profile.user.username) ? profile.user.username : AndroidUtil.getString(R.string.unknown));
            }

            title.setText(name);
            subtitle.setText(subtitleName);

            parallaxIcon.setImageDrawable(IconLoader.createUserIcon(IconType.TITLE, userId, userName, photo));
        } catch (Exception e) {
            Crashlytics.logException(e);
        }

        RelativeLayout rl = (RelativeLayout) findView(R.id.a_setting_content_2);
        rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a passcode set, the user sees the lock screen first; otherwise the setup
                // screen opens directly.
                if (passcodeEnabled) {
                    (PassCodeManager.getInstance()).showLockScreen(SettingActivity.this, true);
                } else {
                    Intent intent = new Intent(SettingActivity.this, PassCodeLockActivity.class);
                    startActivity(intent);
                   overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
                }
            }
        });

        profilePhotoChoose = new ProfilePhotoChoose(1);

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                profilePhotoChoose.showChooser(SettingActivity.this);
            }
        });
    }

    @Override
    public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
        applyScrollOffset(scrollY);
    }

    /**
     * Required by ObservableScrollViewCallbacks; touch start and end need no handling here, as
     * only the scroll position drives the header.
     */
    @Override
    public void onDownMotionEvent() {

    }

    @Override
    public void onUpOrCancelMotionEvent(ScrollState scrollState) {

    }

    /**
     * Everything is computed from the fraction (scrollRange - clampedY) / scrollRange, which goes
     * from 1 when expanded to 0 when collapsed. Example with scrollRange 300: at scrollY 0 the
     * title scales 1.2 and the icon 1.72; at 150 they scale 1.1 and 1.36; at 300 or more both are
     * at normal size.
     */
    final void applyScrollOffset(int scrollY) {
        // The header background follows the raw scroll value unclamped, so it moves fully with the
        // content, while the other views use the clamped value.
        flexibleSpace.setTranslationY(-scrollY);
        int adjustedScrollY = (int) AndroidUtil.clamp(scrollY, 0, scrollRange);

        float scaleDelta = 0.2f * (scrollRange - adjustedScrollY) / scrollRange;
        title.setPivotX(0);
        title.setPivotY(0);
        title.setScaleX(1 + scaleDelta);
        title.setScaleY(1 + scaleDelta);

        // At full expansion the scaled title's bottom sits PARALLAX_TITLE_OFFSET below the
        // toolbar's bottom; the translation shrinks linearly to zero as the header collapses.
        int maxTitleTranslationY = toolbar.getHeight() + Constants.PARALLAX_TITLE_OFFSET - (int) (title.getHeight() * (1 + scaleDelta));
        int titleTranslationY = (int) (maxTitleTranslationY * ((float) scrollRange - adjustedScrollY) / scrollRange);
        title.setTranslationY(titleTranslationY);
        title.setTranslationX(-scaleDelta * Constants.PARALLAX_MARGIN);

        subtitle.setPivotX(0);
        subtitle.setPivotY(0);
        // The subtitle moves with the title plus an extra gap that scales with the title, so it
        // stays clear of the enlarged text.
        subtitle.setTranslationY(titleTranslationY + scaleDelta * Constants.PARALLAX_TITLE_OFFSET);
        subtitle.setTranslationX(-scaleDelta * Constants.PARALLAX_MARGIN);

        float parallaxIconScale = 0.72f * (scrollRange - adjustedScrollY) / scrollRange;
        parallaxIcon.setPivotX(0);
        parallaxIcon.setPivotY(0);
        parallaxIcon.setScaleX(1 + parallaxIconScale);
        parallaxIcon.setScaleY(1 + parallaxIconScale);
        parallaxIcon.setTranslationY(parallaxIconScale * Constants.PARALLAX_ICON_OFFSET_Y);
        parallaxIcon.setTranslationX(-parallaxIconScale * Constants.PARALLAX_ICON_OFFSET_X);

        // The upper bound equals the value at scrollY 0, so a negative overscroll cannot push the
        // button below its resting point.
        int maxFabTranslationY = scrollRange - fab.getHeight() / 2;
        int topFabTranslationY = Constants.PARALLAX_MARGIN;
        // Example with scrollRange 300 and a 100 px button: at scrollY 0 the value is 250, which
        // puts the button's centre on the header's bottom edge once the toolbar height is added;
        // at scrollY 250 or more the value is clamped to PARALLAX_MARGIN.
        float fabTranslationY = AndroidUtil.clamp(-scrollY + scrollRange - fab.getHeight() / 2, topFabTranslationY, maxFabTranslationY);
        fab.setTranslationX(flexibleSpace.getWidth() - fabMargin - fab.getWidth());
        fab.setTranslationY(getToolBarSize() + fabTranslationY);
        // Once the button is pinned at its top limit it is hidden and the title gets the collapsed
        // right margin; the titleCompact check keeps the layout request from repeating on every
        // scroll event.
        if (fabTranslationY <= topFabTranslationY) {
            if (titleCompact == null || titleCompact) {
                titleCompact = false;
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) title.getLayoutParams();
                lp.rightMargin = Constants.TITLE_MARGIN_COLLAPSED;
                title.requestLayout();
                title.invalidate();
            }
            fab.hide();
        } else {
            if (titleCompact == null || !titleCompact) {
                titleCompact = true;
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) title.getLayoutParams();
                lp.rightMargin = Constants.TITLE_MARGIN_EXPANDED;
                title.requestLayout();
                title.invalidate();
            }
            fab.show();
        }
    }

    @Override
    public void update(Observable observable, Object o) {
        if (o instanceof UpdateEvent) {
            UpdateEvent event = (UpdateEvent) o;
            switch (event.getCode()) {
                case 1: // data: profile photo file
                    TdApi.File avatar = (TdApi.File) event.getData();
                    final IconDrawable drawable = IconLoader.createIconFromPath(IconType.TITLE, avatar.path);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (parallaxIcon != null)
                                parallaxIcon.setImageDrawable(drawable);
                        }
                    });
                    break;
                case 2: // data: updated user info
                    final UserInfo userInfo = (UserInfo) event.getData();
                    TdApi.File photo = userInfo.user.profilePhoto.small;

                    final IconDrawable iconDrawable = IconLoader.createUserIcon(IconType.TITLE, userInfo.user.id, userInfo.initials, photo);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            title.setText(userInfo.fullName);
                            // Updated info replaces the fixed "online" subtitle set in onCreate
                            // with the user's formatted status.
                            subtitle.setText(UserStatusUtil.formatStatus(userInfo.user.status));
                            parallaxIcon.setImageDrawable(iconDrawable);
                        }
                    });
                    break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result is passed on, whatever its request code; ProfilePhotoChoose decides whether
        // it is one of its own.
        profilePhotoChoose.onActivityResult(requestCode, resultCode, data, this);
    }
}
