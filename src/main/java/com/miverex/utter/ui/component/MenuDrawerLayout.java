/*
 * A DrawerLayout whose left drawer opens only through a rightward drag that starts anywhere, not
 * through the edge swipe. Each constructor zeroes the left drag helper's edge size by reflection.
 * onTouchEvent records the start point on ACTION_DOWN and hands moves to handleDrawerTouch, which
 * sends DrawerLayout a synthetic down at the left edge and then feeds it relocated moves.
 * dragStarted, startX and startY are shared by the two touch methods and reset when a gesture
 * ends. onFinishInflate fills the drawer list with contacts, settings and log out.
 */
package com.miverex.utter.ui.component;

import android.content.Context;
import android.content.Intent;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.ViewDragHelper;
import android.support.v7.app.AppCompatActivity;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.crashlytics.android.Crashlytics;
import com.miverex.utter.R;
import com.miverex.utter.bot.AccountManager;
import com.miverex.utter.bot.AuthController;
import com.miverex.utter.model.DrawerMenuItem;
import com.miverex.utter.util.Fonts;
import com.miverex.utter.ui.activity.ContactListActivity;
import com.miverex.utter.ui.activity.setting.SettingActivity;
import com.miverex.utter.ui.adapter.MenuDrawerAdapter;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class MenuDrawerLayout extends DrawerLayout {
    private static final String TAG = MenuDrawerLayout.class.getSimpleName();

    /**
     * True from the synthetic down until ACTION_UP, a non-drag cancel or the next ACTION_DOWN.
     */
    private boolean dragStarted;

    /**
     * Coordinates of the last ACTION_DOWN; zeroed when the gesture ends.
     */
    private float startX = 0;
    private float startY = 0;

    View leftDrawer;


    public MenuDrawerLayout(Context context) {
        super(context);
        disableEdgeDrag();
    }

    public MenuDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        disableEdgeDrag();
    }

    public MenuDrawerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        disableEdgeDrag();
    }

    /** Задаем, чтобы не вызывался drawer по свайпу **/
    private void disableEdgeDrag() {
        try {
            // getSuperclass resolves to DrawerLayout only while the runtime class is
            // MenuDrawerLayout itself.
            Field mLeftFieldDragger = getClass().getSuperclass().getDeclaredField("mLeftDragger");
            mLeftFieldDragger.setAccessible(true);

            ViewDragHelper leftViewDragHelper = (ViewDragHelper) mLeftFieldDragger.get(this);

            Field mEdgeSizeField = leftViewDragHelper.getClass().getDeclaredField("mEdgeSize");
            mEdgeSizeField.setAccessible(true);
            // With an edge size of 0 there is no edge zone, so DrawerLayout's own edge-swipe
            // opening is turned off.
            mEdgeSizeField.setInt(leftViewDragHelper, 0);
        } catch (Exception e) {
            // If the field lookup or access fails, the error is logged and reported, and edge
            // dragging stays at its default.
            Log.e(TAG, "init", e); Crashlytics.logException(e);
        }
    }

    /** Настраиваем выпадающее меню **/
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        leftDrawer = findViewById(R.id.left_drawer);
        ListView drawer = (ListView) findViewById(R.id.left_drawer_list);
        // Insertion order sets the click positions: 0 contacts, 1 settings, 2 log out.
        List<DrawerMenuItem> data = new ArrayList<>(3);

        data.add(new DrawerMenuItem(R.mipmap.menu_contacts, Fonts.getString(R.string.contacts)));
        data.add(new DrawerMenuItem(R.mipmap.ic_settings, Fonts.getString(R.string.settings)));
        data.add(new DrawerMenuItem(R.mipmap.ic_logout, Fonts.getString(R.string.log_out)));

        drawer.setAdapter(new MenuDrawerAdapter(getContext(), data));
        drawer.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View view, final int position, long id) {
                switch (position) {
                    case 0:
                        closeDrawer(leftDrawer);

                        // The activity starts 200 ms after the drawer begins to close, posted
                        // through Fonts.postDelayed.
                        Fonts.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Intent intent = new Intent(getContext(), ContactListActivity.class);
                                getContext().startActivity(intent);
                            }
                        }, 200);

                        break;
                    case 1:
                        // With a current user id of 0 the click does nothing and the drawer stays
                        // open.
                        if (AccountManager.getInstance().getCurrentUserId().intValue() != 0) {
                            closeDrawer(leftDrawer);

                            Fonts.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Intent intent = new Intent(getContext(), SettingActivity.class);
                                    getContext().startActivity(intent);
                                }
                            }, 200);
                        }

                        break;
                    case 2:
                        // The layout's context must be an AppCompatActivity for this cast.
                        new AuthController(null, null).resetAuth((AppCompatActivity) getContext());
                        break;
                }
            }
        });
    }

    //отображаем выпадающее меню, если свайп был в сторону правого края экрана
    private boolean handleDrawerTouch(final MotionEvent event) {
        // Returns true only when the drawer is open; in the closed branch it is always false.
        boolean isScroll = true;

        if (isDrawerOpen(leftDrawer)) {
            // While the drawer is open the event goes to DrawerLayout unchanged, so it can be
            // dragged closed.
            super.onTouchEvent(event);
        } else {
            //пропускаем только те, чьи y координаты начали касание и закончили их одной координате

            boolean directionFlag = Math.abs(startY - event.getY()) < 0.99f;
            // The vertical drift must stay under 0.99 px: starting at y 300, a move at 300.5
            // qualifies but one at 301 does not.
            boolean isMovingRight = (event.getX() > startX) && directionFlag;

            if (isMovingRight || dragStarted) {
                if (!dragStarted) { // если до этого не было ещё касаний
                    // The down is placed at x −1, left of the view's edge, so DrawerLayout sees
                    // the drag begin at the left edge.
                    event.setLocation(-1, 150);//эмулируем касание
                    event.setAction(MotionEvent.ACTION_DOWN);
                    super.onTouchEvent(event);
                    dragStarted = true;
                } else if (event.getX() != startX) { // если до этого касания уже были
                    // The drawer follows the distance dragged from the real start: start 200 and x
                    // 350 give location 150; x 180 gives −20, clamped to 0.1.
                    float x = event.getX() - startX;
                    event.setLocation(x <= 0 ? 0.1f : x, 150);
                    try {
                        super.onTouchEvent(event);
                    } catch (IllegalArgumentException e) {
                        // If DrawerLayout rejects the relocated event, the drawer is closed rather
                        // than letting the exception escape.
                        closeDrawer(leftDrawer);
                    }
                }
            }

            isScroll = false;
        }

        return isScroll;
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        boolean handled = false;

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startX = event.getX();
                startY = event.getY();
                dragStarted = false;
                break;
            case MotionEvent.ACTION_MOVE:
                handled = handleDrawerTouch(event);

                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancel during a drag is replayed as a move so the drawer follows the last
                // position, then its action is restored; the break skips the reset, so dragStarted
                // stays true until the next ACTION_DOWN.
                if (dragStarted) {
                    event.setAction(MotionEvent.ACTION_MOVE);
                    handleDrawerTouch(event);
                    event.setAction(MotionEvent.ACTION_CANCEL);
                    break;
                }
                // если перетаскивания не было, обрабатываем как завершение касания
            case MotionEvent.ACTION_UP:
            default:
                // handled reports whether a drag took place; state is cleared before DrawerLayout
                // gets the event, so it can settle the drawer.
                handled = dragStarted;
                dragStarted = false;
                startX = 0;
                startY = 0;

                super.onTouchEvent(event);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                // Extra pointers are consumed during a drag but never forwarded to DrawerLayout.
                if (dragStarted) {
                    handled = true;
                }
                break;
        }

        // This overrides the switch result: every event is consumed while a drag runs or the
        // drawer is open or visible.
        if(dragStarted || isDrawerOpen(leftDrawer) || isDrawerVisible(leftDrawer)) handled = true;

        return handled;
    }
}
