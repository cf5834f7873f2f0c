/*
 * Edits one name in one of three modes chosen by the "type" intent extra: the user's own first and
 * last name, a new contact's name with its phone number, or a group chat title. onCreate reads the
 * extras and adjusts the layout for the mode. onCreateOptionsMenu installs a check action whose
 * click sends the matching request through AccountManager or ActiveChatHolder. While a request is
 * out, a progress ring spins and the shared saving flag blocks repeat clicks. An accepted reply,
 * or an error whose text contains name_not_modified, closes the screen through onBackPressed.
 */
package com.miverex.utter.ui.activity.setting;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miverex.utter.App;
import com.miverex.utter.Dimens;
import com.miverex.utter.R;
import com.miverex.utter.icon.IconLoader;
import com.miverex.utter.icon.IconScope;
import com.miverex.utter.bot.AccountManager;
import com.miverex.utter.bot.ActiveChatHolder;
import com.miverex.utter.bot.RequestCallback;
import com.miverex.utter.util.Fonts;
import com.miverex.utter.util.StringUtils;
import com.miverex.utter.ui.activity.AbstractActivity;
import com.miverex.utter.ui.view.CircleProgressView;

import org.drinkless.td.libcore.telegram.TdApi;

public class EditNameActivity extends AbstractActivity {
    /**
     * Log tag used when sending the contact import throws.
     */
    static final String TAG=EditNameActivity.class.getSimpleName();

    /**
     * In group mode only the first field is used, for the title, and the second is hidden.
     */
    EditText firstNameEdit, lastNameEdit;
    private ImageView userIconView;
    private TextView phoneView;

    /**
     * Read in onCreate and switched on again at each click of the check action; set to 0 when no
     * extras supplied it.
     */
    Integer type;//0 - myName,1 - importContacts,2 - groupName

    /**
     * Set true just before a request is sent and cleared in its callback or catch block, so clicks
     * during an in-flight request do nothing.
     */
    boolean saving;

    /**
     * Shown with a leading "+" and sent as the contact's number in import mode; empty when the
     * extra is absent.
     */
    String phone;
    /**
     * Along with userId and photoFile, feeds IconLoader for the contact avatar shown in import
     * mode.
     */
    private String initials;
    private int userId;
    private TdApi.File photoFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Returns before the layout is set, so none of the view fields below are assigned in that
        // case.
        if(App.shouldSkipCreate(this))
            return;

        setContentView(R.layout.activity_edit_name);

        this.firstNameEdit=(EditText)findViewById(R.id.a_set_name_first);
        this.lastNameEdit=(EditText)findViewById(R.id.a_set_name_second);
        // Generic icon beside the name fields; hidden in import mode and swapped for a group icon
        // in group mode.
        ImageView userPic=(ImageView)findView(R.id.a_edit_name_ic_user);


        Fonts.applyFont(firstNameEdit);
        Fonts.applyFont(lastNameEdit);

        setupToolbar();

        phoneView=(TextView)findView(R.id.a_edit_name_phone);
        userIconView=(ImageView)findView(R.id.a_edit_name_user);


        // Without extras every field keeps its default and type stays null until the check below.
        Bundle extras = getIntent().getExtras();
        if(extras !=null) {
            type=extras.getInt("type");
            userId=extras.getInt("userId");
            firstNameEdit.setText(extras.getString("firstName"));
            // Moves the cursor to the end of the prefilled first name, so typing appends to it.
            firstNameEdit.setSelection(firstNameEdit.getText().length());
            lastNameEdit.setText(extras.getString("secondName"));
            phone=extras.getString("phone", "");
            initials=extras.getString("initials", "");
            // May be absent, which leaves photoFile null for the icon loader.
            photoFile=(TdApi.File)extras.getSerializable("file");


        }

        // Gives the switches here and in the click handler a value to unbox; a value other than 0,
        // 1 or 2 matches no case in either switch, so nothing is changed or sent.
        if(type==null)
            type=0;

        // Mode 0 keeps the layout as inflated, so only modes 1 and 2 have cases.
        switch (type){
            case 1://import contact, show phone number icon
                phoneView.setVisibility(View.VISIBLE);
                userIconView.setVisibility(View.VISIBLE);

                // For example, a phone extra of "15551234567" is displayed as "+15551234567".
                phoneView.setText("+"+phone);
                phoneView.setTextColor(0xff000000);
                phoneView.setTextSize(18);
                phoneView.setTypeface(Fonts.phoneTypeface);

                // The generic icon gives way to the contact avatar, and the first-name field gets
                // Dimens.nameLeftMargin so it sits beside that avatar.
                userPic.setVisibility(View.GONE);

                // Title-scope avatar built from the user id, initials and photo passed in the
                // extras.
                userIconView.setImageDrawable(IconLoader.load(IconScope.TITLE, userId, initials, photoFile));

                ((RelativeLayout.LayoutParams)firstNameEdit.getLayoutParams()).leftMargin= Dimens.nameLeftMargin;
                break;
            case 2://groupName
                userPic.setImageResource(R.mipmap.ic_groupusers);

                // A group title is a single field, so the last-name input is hidden and the first
                // input is relabelled as the chat name.
                lastNameEdit.setVisibility(View.GONE);
                firstNameEdit.setHint(Fonts.getStringRes(R.string.chat_name));
                break;
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_ok, menu);

        // Replaces the plain item with a custom view holding a check icon and a progress ring; the
        // listener goes on the container so a tap anywhere on it counts.
        final MenuItem item=menu.findItem(R.id.action_ok);
        item.setActionView(R.layout.action_check_layout);
        final FrameLayout vg=(FrameLayout)item.getActionView();
        final View ic=vg.findViewById(R.id.ic_check);
        final CircleProgressView progressView=(CircleProgressView)vg.findViewById(R.id.progressView);
        progressView.setMode(1);
        vg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores taps while an earlier request has not answered yet.
                if(saving)
                    return;

                final AccountManager accountManager=AccountManager.getInstance();

                switch(type){
                    case 0:
                        // Nothing is sent unless the first name passes StringUtils.hasText; the
                        // last name may be empty.
                        if(StringUtils.hasText(firstNameEdit.getText().toString())) {
                            saving = true;
                            progressView.startProgress();
                            // The callback clears the progress and the flag for every reply, then
                            // closes the screen on Ok or on an error naming name_not_modified, so
                            // an unchanged name is treated like success; any other error leaves
                            // the screen open for another try.
                            accountManager.updateName(firstNameEdit.getText().toString(), lastNameEdit.getText().toString(), new RequestCallback() {
                                @Override
                                public void onResult(TdApi.TLObject object, int requestId) {
                                    progressView.stopProgress();
                                    saving = false;
                                    if (object.getConstructor() == TdApi.Ok.CONSTRUCTOR) {
                                        // Closing is posted through Fonts.runOnUi rather than
                                        // called directly inside the callback.
                                        Fonts.runOnUi(new Runnable() {
                                            @Override
                                            public void run() {
                                                onBackPressed();
                                            }
                                        });
                                    } else if (object.getConstructor() == TdApi.Error.CONSTRUCTOR) {
                                        TdApi.Error error = (TdApi.Error) object;
                                        // The error text is lowercased before matching, so
                                        // "NAME_NOT_MODIFIED" matches as well.
                                        if (error.text.toLowerCase().contains("name_not_modified"))
                                            Fonts.runOnUi(new Runnable() {
                                                @Override
                                                public void run() {
                                                    onBackPressed();
                                                }
                                            });
                                    }
                                }
                            });
                        }
                        break;
                    case 1:
                        if(StringUtils.hasText(firstNameEdit.getText().toString()))
                            try {
                                saving=true;
                                progressView.startProgress();

                                // importContacts takes an array, so the one contact is wrapped in
                                // a one-element array with the phone from the extras.
                                TdApi.InputContact[] contacts={new TdApi.InputContact()};
                                contacts[0].firstName=firstNameEdit.getText().toString();
                                contacts[0].lastName=lastNameEdit.getText().toString();
                                contacts[0].phoneNumber=phone;

                                accountManager.importContacts(contacts, new RequestCallback() {
                                    @Override
                                    public void onResult(TdApi.TLObject object, int requestId) {
                                        progressView.stopProgress();
                                        saving=false;
                                        // Here any reply that is not an Error closes the screen,
                                        // not only Ok.
                                        if(object.getConstructor() != TdApi.Error.CONSTRUCTOR){
                                            Fonts.runOnUi(new Runnable() {
                                                @Override
                                                public void run() {
                                                    onBackPressed();
                                                }
                                            });
                                        }else if(object.getConstructor() == TdApi.Error.CONSTRUCTOR) {
                                            TdApi.Error error = (TdApi.Error) object;
                                            if (error.text.toLowerCase().contains("name_not_modified"))
                                                Fonts.runOnUi(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        onBackPressed();
                                                    }
                                                });
                                        }
                                    }
                                });
                            }catch(Exception e) {
                                // An exception while building or sending the import resets the
                                // ring and the flag, so the check action can be tapped again.
                                progressView.stopProgress();
                                saving=false;
                                Log.e(TAG, "click", e);
                            }
                        break;
                    case 2://group name
                        // The title goes to whichever chat ActiveChatHolder currently holds; this
                        // screen passes no chat id of its own.
                        final ActiveChatHolder activeChatHolder=ActiveChatHolder.getInstance();
                        if(StringUtils.hasText(firstNameEdit.getText().toString())) {
                            saving=true;
                            progressView.startProgress();
                            // Reply handling matches the own-name case: Ok or name_not_modified
                            // closes the screen, and other errors keep it open.
                            activeChatHolder.updateChatTitle(firstNameEdit.getText().toString(), new RequestCallback() {
                                @Override
                                public void onResult(TdApi.TLObject object, int requestId) {
                                    progressView.stopProgress();
                                    saving=false;
                                    if (object.getConstructor() == TdApi.Ok.CONSTRUCTOR) {
                                        Fonts.runOnUi(new Runnable() {
                                            @Override
                                            public void run() {
                                                onBackPressed();
                                            }
                                        });
                                    } else if (object.getConstructor() == TdApi.Error.CONSTRUCTOR) {
                                        TdApi.Error error = (TdApi.Error) object;
                                        if (error.text.toLowerCase().contains("name_not_modified"))
                                            Fonts.runOnUi(new Runnable() {
                                                @Override
                                                public void run() {
                                                    onBackPressed();
                                                }
                                            });
                                    }
                                }
                            });
                        }
                        break;
                }
            }
        });

        // Returning true makes the inflated menu, with its custom check view, appear in the
        // toolbar.
        return true;
    }

    private void setupToolbar() {
        // A layout without this toolbar skips all setup below, leaving the default action bar and
        // no back arrow.
        Toolbar toolbar = (Toolbar)findViewById(R.id.a_action_bar);

        if (toolbar != null) {
            setSupportActionBar(toolbar);
            TextView titleView=(TextView)toolbar.findViewById(R.id.t_toolbar_title);
            titleView.setTypeface(Fonts.titleTypeface);
            titleView.setTextColor(0xffffffff);
            titleView.setTextSize(20);

            setSupportActionBar(toolbar);
            // The built-in title is hidden; the styled TextView inside the toolbar shows the title
            // instead.
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            toolbar.setNavigationIcon(R.mipmap.ic_back);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The back arrow takes the same exit path as the back key and a successful
                    // save.
                    onBackPressed();
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        // Finishes through the transition-aware call, then sets the slide animations used for
        // leaving this screen.
        supportFinishAfterTransition();
        overridePendingTransition(R.anim.slide_enter, R.anim.slide_exit);
    }
}
