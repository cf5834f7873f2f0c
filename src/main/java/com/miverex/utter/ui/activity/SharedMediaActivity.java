/*
 * Shows a chat's shared media and audio in a two-page pager, with a toolbar spinner that mirrors
 * the current page. onCreate, when the app is not locked, registers with SelectionManager and
 * UpdateHandler, reads the page, chat id and back-behaviour extras, and builds the pages. Each
 * page resets its SelectionManager list, wraps it in an adapter and asks SelectionManager to load
 * it. AudioPlayer is observed from onStart. Events arriving in update switch the page, refresh one
 * adapter, finish the screen or feed the music bar, while back navigation and onDestroy unregister
 * the observers.
 */
package com.miverex.utter.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.miverex.utter.App;
import com.miverex.utter.R;
import com.miverex.utter.bot.AccountManager;
import com.miverex.utter.bot.SelectionManager;
import com.miverex.utter.bot.UpdateHandler;
import com.miverex.utter.model.UpdateEvent;
import com.miverex.utter.util.Fonts;
import com.miverex.utter.service.AudioPlayer;
import com.miverex.utter.ui.adapter.SharedAudioAdapter;
import com.miverex.utter.ui.adapter.SharedMediaAdapter;
import com.miverex.utter.ui.component.MusicBarWidget;
import com.miverex.utter.ui.view.DisabledViewPager;

import java.util.Observable;
import java.util.Observer;

public class SharedMediaActivity extends AbstractActivity implements Observer {

    /**
     * Number of grid columns: screen width divided by the thumbnail size with integer division, so
     * a width of 1080 and a thumb size of 270 give 4, and any remainder is dropped. It is static,
     * so it is shared across instances.
     */
    public static int spanCount;
    DisabledViewPager pager;
    Spinner selectorSpinner;
    LayoutInflater inflater;
    /**
     * Index of the page to show, taken from the extras and then updated by the spinner and by
     * event 90.
     */
    int selectedPage;
    /**
     * Chat whose content is loaded; it stays 0 when the extras lack "chatId".
     */
    public long chatId;
    private boolean openPlayerOnBack;
    private MusicBarWidget musicBar;
    /**
     * True between onStart and onStop; being static, it can be read by other code to tell whether
     * this screen is visible.
     */
    public static boolean isActive;
    SharedAudioAdapter audioAdapter;
    SharedMediaAdapter mediaAdapter;

    /**
     * Selection toolbar, hidden in initActionBar; its views are public fields, reachable from
     * other classes.
     */
    public Toolbar forwardToolbar;
    public ImageView cancelButton, deleteButton, forwardButton;
    public TextView counterText;

    @Override
    protected void onStart() {
        isActive = true;
        super.onStart();
        // musicBar is created only in the unlocked branch of onCreate; a locked screen only finishes.
        if (musicBar == null) return;
        musicBar.refresh();
        AudioPlayer ap = AudioPlayer.getInstance();
        ap.addObserver(this);
        // When audio is already playing at start, the player's playing flag is cleared and the
        // audio list is redrawn against that state.
        if (ap.isPlaying()) {
            ap.setPlaying(false);
            if (audioAdapter != null) {
                audioAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void onStop() {
        isActive = false;
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // java.util.Observable.deleteObserver ignores an observer that is not registered, so
        // repeating the removals already done in onBackPressed or finishActivity has no effect.
        SelectionManager.getInstance().deleteObserver(SharedMediaActivity.this);
        AudioPlayer.getInstance().deleteObserver(this);
        UpdateHandler.getInstance().deleteObserver(this);
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Recomputed from the new screen width with the same formula used when the media page is
        // built.
        spanCount = screenWidth / SharedMediaAdapter.THUMB_SIZE;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On a locked app nothing is built or registered here, which leaves musicBar, pager and
        // both adapters null.
        if (!App.isLocked(this)) {
            SelectionManager.getInstance().addObserver(this);
            // Event 100 (an audio file downloaded) comes from UpdateHandler.
            UpdateHandler.getInstance().addObserver(this);
            setContentView(R.layout.activity_shared_media);
            initActionBar();
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                selectedPage = bundle.getInt("selectedPage", 0);
                chatId = bundle.getLong("chatId", 0L);
                // The extra key is "openPlayerByBack", and its value is handed to the music bar
                // below.
                openPlayerOnBack = bundle.getBoolean("openPlayerByBack", false);
            }
            inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            pager = (DisabledViewPager) findViewById(R.id.a_shared_pager);
            PagerAdapter adapter = new PagerAdapter() {

                @Override
                public int getCount() {
                    // Exactly two pages: position 1 is the audio list and any other position is
                    // the media grid. Spinner positions map straight onto these indexes, so the
                    // order of R.array.shared_list must match.
                    return 2;
                }

                @Override
                public boolean isViewFromObject(View view, Object o) {
                    // instantiateItem returns the inflated view itself as the page key, so an
                    // identity comparison is enough.
                    return view == o;
                }

                @Override
                @SuppressLint("NewApi")
                public Object instantiateItem(ViewGroup container, int position) {
                    View view = null;
                    SelectionManager sm = SelectionManager.getInstance();
                    switch (position) {
                        case 1:
                            view = inflater.inflate(R.layout.pager_shared_music, container, false);
                            RecyclerView sharedAudioList = (RecyclerView) view.findViewById(R.id.a_shared_music_list);
                            LinearLayoutManager sharedAudioListLm = new LinearLayoutManager(SharedMediaActivity.this);
                            // The shared list is cleared before it is wrapped, so the adapter
                            // starts empty; the load for this chat and the current user is
                            // requested only after the list view is wired up.
                            sm.resetAudioList();
                            audioAdapter = new SharedAudioAdapter(sm.getAudioList(), SharedMediaActivity.this, sharedAudioListLm);
                            sharedAudioList.setLayoutManager(sharedAudioListLm);
                            sharedAudioList.setAdapter(audioAdapter);
                            sm.loadAudio(chatId, AccountManager.getInstance().getCurrentUserId());
                            break;
                        default:
                            view = inflater.inflate(R.layout.pager_shared_media, container, false);
                            RecyclerView sharedMediaList = (RecyclerView) view.findViewById(R.id.a_shared_media_list);
                            // Computed here too, so the grid uses the width current at the moment
                            // this page is inflated.
                            spanCount = screenWidth / SharedMediaAdapter.THUMB_SIZE;
                            GridLayoutManager sharedMediaListLm = new GridLayoutManager(SharedMediaActivity.this, spanCount);
                            // The same flag pair (false, true) is passed to the reset and to the
                            // load.
                            sm.resetMediaList(false, true);
                            mediaAdapter = new SharedMediaAdapter(sm.getMediaList(), SharedMediaActivity.this, sharedMediaListLm);
                            sharedMediaList.setLayoutManager(sharedMediaListLm);
                            sharedMediaList.setAdapter(mediaAdapter);
                            sm.loadMedia(chatId, AccountManager.getInstance().getCurrentUserId(), false, true);
                            break;
                    }

                    // Under the PagerAdapter contract, instantiateItem must add the page to the
                    // container itself; without addView the page would never appear.
                    container.addView(view);
                    return view;
                }

                @Override
                public void destroyItem(ViewGroup container, int position, Object object) {
                    container.removeView((View) object);
                }
            };
            pager.setAdapter(adapter);
            pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageSelected(int position) {
                    // Keeps the spinner in step with swipes. Setting it fires onItemSelected,
                    // which sets the pager to the page it already shows and records selectedPage.
                    selectorSpinner.setSelection(position, true);
                }

                @Override
                public void onPageScrolled(int arg0, float arg1, int arg2) {
                }

                @Override
                public void onPageScrollStateChanged(int arg0) {
                }
            });

            // Opens the page requested by the extras, or page 0 by default.
            pager.setCurrentItem(selectedPage);
            musicBar = new MusicBarWidget();
            musicBar.bind(this);
            musicBar.setOpenPlayerByBack(openPlayerOnBack);
        }
    }
    private void initForwardToolbar() {
        forwardToolbar = (Toolbar) findViewById(R.id.a_actionBarOne);
        cancelButton = (ImageView) forwardToolbar.findViewById(R.id.t_forward_cancel);
        counterText = (TextView) forwardToolbar.findViewById(R.id.t_forward_counter);
        deleteButton = (ImageView) forwardToolbar.findViewById(R.id.t_forward_delete);
        forwardButton = (ImageView) forwardToolbar.findViewById(R.id.t_forward_forward);

        counterText.setTypeface(Fonts.regular);
        counterText.setTextColor(Color.WHITE);
        counterText.setTextSize(20);
    }

    private void initActionBar() {
        initForwardToolbar();
        // Starts hidden; only the second toolbar, which holds the spinner, is installed as the
        // action bar.
        forwardToolbar.setVisibility(View.GONE);
        Toolbar toolbar = (Toolbar) findViewById(R.id.a_actionBarTwo);
        selectorSpinner = (Spinner) findViewById(R.id.t_shared_spinner);
        selectorSpinner.setBackgroundColor(0xffffffff);
        CharSequence[] sharedArr = getResources().getTextArray(R.array.shared_list);
        ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(this, android.R.layout.simple_spinner_item, sharedArr) {

            // The closed spinner uses the regular font in dark grey, while the dropdown rows below
            // use bold text on a click background.
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                TextView tv = (TextView) view;
                tv.setTypeface(Fonts.regular);
                tv.setTextColor(0xff222222);
                tv.setTextSize(20);
                return view;
            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View view = super.getDropDownView(position, convertView, parent);
                TextView tv = (TextView) view;
                tv.setTypeface(Fonts.bold);
                tv.setTextColor(0xff212121);
                tv.setTextSize(20);
                tv.setBackgroundResource(R.drawable.item_click_white);
                return view;
            }
        };
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        selectorSpinner.setAdapter(adapter);
        selectorSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View view, int position,
                                       long arg3) {
                pager.setCurrentItem(position);
                // Kept in step with the page now shown.
                selectedPage = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setNavigationIcon(R.mipmap.ic_back_grey);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

    }

    @Override
    public void onBackPressed() {
        // Selection and player events are unsubscribed before the clear and release, so any
        // notification they raise does not reach this screen. UpdateHandler stays subscribed until
        // onDestroy.
        SelectionManager.getInstance().deleteObserver(this);
        AudioPlayer.getInstance().deleteObserver(this);
        SelectionManager.getInstance().clearSelection();
        SelectionManager.getInstance().release();
        supportFinishAfterTransition();
        // Replaces the default exit animation with the slide pair.
        overridePendingTransition(R.anim.slide_enter, R.anim.slide_exit);
    }

    /**
     * Finishes without clearing or releasing the selection, unlike onBackPressed; event 31 uses
     * it.
     */
    private void finishActivity() {
        SelectionManager.getInstance().deleteObserver(this);
        AudioPlayer.getInstance().deleteObserver(this);
        finish();
    }

    @Override
    public void update(Observable observable, Object data) {
        if (data instanceof UpdateEvent) {
            UpdateEvent event = (UpdateEvent) data;
            switch (event.getCode()) {
                case 90:
                    // The page index arrives boxed in the event data. It is stored before posting,
                    // so the runnable reads it when it runs.
                    selectedPage = (int) event.getData();
                    Fonts.post(new Runnable() {

                        @Override
                        public void run() {
                            pager.setCurrentItem(selectedPage);
                        }
                    });
                    break;
                // Events 80 and 82 refresh the media grid, and 81 and 100 refresh the audio list.
                // Each refresh is posted through Fonts.post instead of running inside update, and
                // it skips an adapter whose page has not been built.
                case 80:
                case 82:
                    Fonts.post(new Runnable() {

                        @Override
                        public void run() {
                            if (mediaAdapter != null)
                                mediaAdapter.notifyDataSetChanged();
                        }
                    });
                    break;
                case 81:
                case 100:
                    Fonts.post(new Runnable() {

                        @Override
                        public void run() {
                            if (audioAdapter != null) {
                                audioAdapter.notifyDataSetChanged();
                            }
                        }
                    });
                    break;
                case 31:
                    finishActivity();
                    break;
                case 50:
                    // Event 50 carries an Object array, which the music bar interprets.
                    musicBar.handleEvent((Object[]) event.getData());
                    break;
            }
        }
    }
}
