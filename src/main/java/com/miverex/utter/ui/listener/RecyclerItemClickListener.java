/*
 * On each DOWN the row under the finger and its adapter position are recorded; every event then
 * passes through a GestureDetector whose tap and long-press callbacks report that recorded row.
 * Returning false from the intercept keeps scrolling and the rows' own touch handling working, and
 * onTouchEvent stays empty since nothing is ever intercepted.
 */
package com.miverex.utter.ui.listener;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Reports taps and long presses on the rows of a RecyclerView with the row view and its adapter
 * position. It only watches the events, so the rows still get them.
 */
public class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);
    }

    private final OnItemClickListener listener;
    private final GestureDetector gestureDetector;
    private View pressedView;
    /**
     * NO_POSITION when the DOWN hit no row or a row without a valid adapter position; both
     * callbacks then report nothing.
     */
    private int pressedPosition = RecyclerView.NO_POSITION;

    public RecyclerItemClickListener(Context context, OnItemClickListener listener) {
        this.listener = listener;
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // One tap a press: a tap that changes the list has its UP handed here a second time.
                View view = pressedView;
                // Cleared so a repeated UP for the same press finds null and reports no second
                // tap.
                pressedView = null;
                if (view != null && pressedPosition != RecyclerView.NO_POSITION)
                    RecyclerItemClickListener.this.listener.onItemClick(view, pressedPosition);
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                // A long press reports the same recorded row and leaves it set.
                if (pressedView != null && pressedPosition != RecyclerView.NO_POSITION)
                    RecyclerItemClickListener.this.listener.onItemLongClick(pressedView, pressedPosition);
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
            pressedView = rv.findChildViewUnder(e.getX(), e.getY());
            // getChildAdapterPosition can give NO_POSITION for a row being removed or not yet laid
            // out, which also blocks the callbacks.
            pressedPosition = pressedView != null ? rv.getChildAdapterPosition(pressedView) : RecyclerView.NO_POSITION;
        }
        gestureDetector.onTouchEvent(e);
        // False keeps the RecyclerView from taking over the gesture, so scrolling still works.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
