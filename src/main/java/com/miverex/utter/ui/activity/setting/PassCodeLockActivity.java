/*
 * Settings screen for the passcode lock: it turns the lock on or off, opens the screen that sets
 * or changes the code, and picks an auto-lock delay from a popup. onCreate builds the views and
 * popup only when App.isLocked reports the app unlocked, so every view field stays null otherwise.
 * updateViews reads the enabled flag from PassCodeSettings and shows or hides the dependent rows,
 * and onStart calls it again after the set-code screen returns. Popup choices are saved only after
 * the fade-out animation in dismissPopup ends, and the status text is refreshed then.
 */
package com.miverex.utter.ui.activity.setting;

import android.animation.Animator;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miverex.utter.App;
import com.miverex.utter.R;
import com.miverex.utter.bot.PassCodeSettings;
import com.miverex.utter.util.Fonts;
import com.miverex.utter.ui.activity.AbstractActivity;
import com.miverex.utter.ui.listener.AnimatorEndListener;
import com.miverex.utter.ui.view.Switch;

public class PassCodeLockActivity extends AbstractActivity {
    private View shadowView2;
    private View shadowView3;

    /**
     * Created in onCreate and null when the app was locked, which is why onBackPressed and
     * dismissPopup check it for null first.
     */
    View popupContentView;
    PopupWindow popupWindow;

    private RelativeLayout changePassLayout;
    private RelativeLayout autoLockLayout;

    private Switch passCodeSwitch;
    private TextView changePassCode;
    private TextView changePassHint;
    private TextView autoLockStatus;

    private TextView titleView;

    private boolean passCodeEnabled;

    @Override
    protected void onStart() {
        super.onStart();

        // The views exist only when onCreate found the app unlocked.
        if (passCodeSwitch != null) updateViews();
    }

    /**
     * A showing popup is closed with its fade-out and the screen stays open. Otherwise
     * dismissPopup on a hidden popup just calls dismiss, and the activity then finishes with the
     * slide exit transition.
     */
    @Override
    public void onBackPressed() {
        if (popupWindow != null && popupWindow.isShowing()) {
            dismissPopup(null);
        } else {
            dismissPopup(null);
            supportFinishAfterTransition();
            overridePendingTransition(R.anim.slide_enter, R.anim.slide_exit);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When locked, no content view is set, and the activity shows nothing of its own.
        if (!App.isLocked(this)) {
            setContentView(R.layout.activity_pass_code_lock);

            ViewGroup pa = (ViewGroup) findViewById(R.id.a_pass_code_main);

            // The main layout is passed so the popup's layout params resolve against it, but
            // attachToRoot is false because the PopupWindow, not the activity layout, holds this
            // view.
            popupContentView = LayoutInflater.from(this).inflate(R.layout.popup_auto_lock, pa, false);

            popupWindow = new PopupWindow(popupContentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setContentView(popupContentView);
            popupWindow.setAnimationStyle(R.style.popup_anim_style);

            // Tapping the popup's background closes it without changing the setting.
            popupContentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismissPopup(null);
                }
            });

            // One listener serves all five delay rows and reads the minutes from the clicked row's
            // tag. Saving waits for dismissPopup's end callback. For example, tapping the
            // 15-minute row stores 15, and updateAutoLockStatus then shows the in_15_min string.
            View.OnClickListener optionListener = new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    dismissPopup(new Runnable() {
                        @Override
                        public void run() {
                            // The Integer cast depends on every row using this listener having an
                            // Integer tag, set a few lines below, before any click can happen.
                            PassCodeSettings.getInstance().setAutoLockMinutes(PassCodeLockActivity.this, (Integer) view.getTag());
                            updateAutoLockStatus();
                        }
                    });
                }
            };

            shadowView2 = findView(R.id.a_change_pass_code_shadow_2);
            shadowView3 = findView(R.id.a_change_pass_code_shadow_3);

            View l1 = popupContentView.findViewById(R.id.p_lock_hour_layout);
            View l2 = popupContentView.findViewById(R.id.p_lock_30_min_layout);
            View l3 = popupContentView.findViewById(R.id.p_lock_15_min_layout);
            View l4 = popupContentView.findViewById(R.id.p_lock_5_min_layout);
            View l5 = popupContentView.findViewById(R.id.p_lock_disable_layout);

            l1.setOnClickListener(optionListener);
            l2.setOnClickListener(optionListener);
            l3.setOnClickListener(optionListener);
            l4.setOnClickListener(optionListener);
            l5.setOnClickListener(optionListener);

            // Tags hold the auto-lock delay in minutes (0 disables it)
            l1.setTag(60);
            l2.setTag(30);
            l3.setTag(15);
            l4.setTag(5);
            l5.setTag(0);

            setupToolbar();

            passCodeSwitch = (Switch) findView(R.id.a_pass_code_switch);
            // Starts disabled; updateViews enables it once a passcode is found to be on.
            passCodeSwitch.setEnabled(false);

            TextView passCodeText = (TextView) findViewById(R.id.a_pass_code_lock_text);
            changePassCode = (TextView) findViewById(R.id.a_change_pass_code);

            passCodeText.setTypeface(Fonts.regularFont);
            passCodeText.setTextSize(17);
            passCodeText.setTextColor(0xff222222);
            changePassCode.setTypeface(Fonts.regularFont);
            changePassCode.setTextSize(17);
            changePassCode.setTextColor(0xff222222);

            TextView hint1 = (TextView) findViewById(R.id.a_change_pass_code_text1);
            hint1.setTypeface(Fonts.regularFont);
            hint1.setTextSize(14);
            hint1.setTextColor(0xff808080);

            TextView hint2 = (TextView) findViewById(R.id.a_change_pass_code_text2);
            hint2.setTypeface(Fonts.regularFont);
            hint2.setTextSize(14);
            hint2.setTextColor(0xff808080);

            changePassHint = (TextView) findViewById(R.id.a_change_pass_code_text3);
            changePassHint.setTypeface(Fonts.regularFont);
            changePassHint.setTextSize(14);
            changePassHint.setTextColor(0xff808080);

            TextView autoLockText = (TextView) findViewById(R.id.a_change_pass_code_auto_lock);

            autoLockStatus = (TextView) findViewById(R.id.a_change_pass_code_auto_lock_status);

            autoLockText.setTypeface(Fonts.regularFont);
            autoLockText.setTextSize(17);
            autoLockText.setTextColor(0xff222222);

            autoLockStatus.setTypeface(Fonts.regularFont);
            autoLockStatus.setTextSize(16);
            autoLockStatus.setTextColor(0xff8a8a8a);

            autoLockLayout = (RelativeLayout) findViewById(R.id.a_change_pass_code_rl_auto_lock);

            autoLockLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The isShowing check keeps a second tap from re-showing the popup and
                    // restarting the background fade.
                    if (!popupWindow.isShowing()){
                        popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);

                        // Fade in a translucent dark background behind the popup
                        ObjectAnimator.ofObject(popupContentView, "backgroundColor",
                                new ArgbEvaluator(),
                                0x00000000,
                                0x33000000).setDuration(1100).start();
                    }
                }
            });

            changePassLayout = (RelativeLayout) findViewById(R.id.a_change_pass_code_rl_change_pass);
            RelativeLayout lockLayout = (RelativeLayout) findViewById(R.id.a_change_pass_code_rl_lock);

            // Shared by the lock row and the switch. Turning off happens here and refreshes at
            // once. Turning on opens SetPassCodeActivity, and the screen is refreshed by onStart
            // when the user comes back.
            final View.OnClickListener lockListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PassCodeSettings settings = PassCodeSettings.getInstance();

                    if (settings.isEnabled(PassCodeLockActivity.this)) {
                        settings.setEnabled(PassCodeLockActivity.this, false, null);
                        updateViews();

                    } else {
                        startSetPassCode();
                    }
                }
            };

            changePassLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startSetPassCode();
                }
            });

            lockLayout.setOnClickListener(lockListener);
            // Any checked change on the switch is routed to the same toggle logic as a tap on the
            // row, so both controls behave the same.
            passCodeSwitch.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(Switch _switch, boolean isChecked) {
                    lockListener.onClick(_switch);
                }
            });
        }
    }

    /**
     * Used both to create a first passcode and to change an existing one.
     */
    final void startSetPassCode() {
        startActivity(new Intent(PassCodeLockActivity.this, SetPassCodeActivity.class));
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
    }

    /**
     * The optional runnable runs only after an animated dismissal, that is, when the popup was
     * showing. If it was already hidden, dismiss is called directly and the runnable is skipped.
     * When popupWindow is null, nothing happens.
     */
    private void dismissPopup(final Runnable runnable) {
        if (popupWindow != null) {
            if (popupWindow.isShowing()) {
                // Reverses the open fade, from 0x33000000 to fully transparent, over 200 ms
                // instead of the 1100 ms used to open.
                ObjectAnimator animator = ObjectAnimator.ofObject(popupContentView, "backgroundColor",
                        new ArgbEvaluator(),
                        0x33000000,
                        0x00000000);

                animator.addListener(new AnimatorEndListener() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Dismissal comes at the end of the animation so the fade stays visible
                        // until the window closes.
                        popupWindow.dismiss();

                        if (runnable != null) {
                            runnable.run();
                        }
                    }
                });
                animator.setDuration(200).start();
            } else {
                popupWindow.dismiss();
            }
        }
    }

    /**
     * Keeps the rows that only apply to an active passcode (auto-lock, its shadows and the change
     * hint) in step with the stored flag. It also greys out and disables the change-passcode row
     * when the lock is off.
     */
    final void updateViews() {
        passCodeEnabled = PassCodeSettings.getInstance().isEnabled(this);

        if (passCodeEnabled) {
            shadowView2.setVisibility(View.VISIBLE);
            autoLockLayout.setVisibility(View.VISIBLE);
            shadowView3.setVisibility(View.VISIBLE);
            changePassHint.setVisibility(View.VISIBLE);

            changePassCode.setTextColor(0xff222222);
            changePassLayout.setClickable(true);
            passCodeSwitch.setCheckedImmediately(true);
            passCodeSwitch.setEnabled(true);

            // The status text is only refreshed when the auto-lock row is visible to show it.
            updateAutoLockStatus();
        } else {
            shadowView2.setVisibility(View.GONE);
            autoLockLayout.setVisibility(View.GONE);
            shadowView3.setVisibility(View.GONE);
            changePassHint.setVisibility(View.GONE);

            changePassCode.setTextColor(0xffa6a6a6);
            changePassLayout.setClickable(false);
            passCodeSwitch.setCheckedImmediately(false);
        }
    }

    /**
     * Maps the stored minutes to a label. For example, a stored 30 gives in_30_min and 0 gives
     * disabled. A value outside 60, 30, 15, 5 and 0 matches no case and leaves the text empty.
     */
    final void updateAutoLockStatus() {
        String text = "";
        switch (PassCodeSettings.getInstance().getAutoLockMinutes(this)) {
            case 60:
                text = Fonts.getString(R.string.in_1_hour);
                break;
            case 30:
                text = Fonts.getString(R.string.in_30_min);
                break;
            case 15:
                text = Fonts.getString(R.string.in_15_min);
                break;
            case 5:
                text = Fonts.getString(R.string.in_5_min);
                break;
            case 0:
                text = Fonts.getString(R.string.disabled);
                break;
        }
        autoLockStatus.setText(text);
    }

    /**
     * Replaces the default action bar title with a custom title view inside the toolbar. The
     * toolbar is optional in the layout, so everything is skipped when it is absent.
     */
    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.a_action_bar);

        if (toolbar != null) {
            setSupportActionBar(toolbar);

            titleView = (TextView) toolbar.findViewById(R.id.t_pass_code_title);
            titleView.setText(Fonts.getString(R.string.passcode_lock));

            titleView.setTypeface(Fonts.titleFont);
            titleView.setTextColor(0xffffffff);
            titleView.setTextSize(20);

            toolbar.setNavigationIcon(R.mipmap.ic_back);
            // Set after setSupportActionBar, so the support action bar exists here. Hiding the
            // built-in title keeps it from drawing over the custom title view.
            getSupportActionBar().setDisplayShowTitleEnabled(false);

            // The navigation arrow reuses onBackPressed, so it closes an open popup first, exactly
            // as the back key does.
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }
    }
}
