/*
 * Turns a left swipe on a row into opening that row's trailing menu. onInterceptTouchEvent records
 * the down point and the row under it. A mainly horizontal move beyond the touch slop, detected in
 * either touch method, switches the gesture into sliding mode. On release, open or close scrolls
 * the row's contents, and at most one row is open at a time.
 */
package com.velravo.lrls.activity5.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListView;

/**
 * 侧滑列表：向左滑动一行露出其末尾的菜单（行布局的最后一个子控件），向右滑动或滑开另一行时收起
 */
public class SideslipListView extends ListView {
    /**
     * Minimum finger travel in pixels before a move counts as a slide, taken from the system
     * configuration.
     */
    private final int touchSlop;
    private float downX, downY;
    /**
     * Row under the finger at ACTION_DOWN, or null when the touch began outside any row.
     */
    private View touchedRow;
    /**
     * The row that is currently scrolled open; open closes it first, so there is never more than
     * one.
     */
    private View openRow;
    private boolean sliding;

    public SideslipListView(Context context) {
        this(context, null);
    }

    public SideslipListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
            sliding = false;
            int position = pointToPosition((int) downX, (int) downY);
            // Converts the adapter position to a child index, because getChildAt counts only
            // visible rows; for example, position 12 with first visible position 10 gives child 2.
            touchedRow = position == INVALID_POSITION ? null : getChildAt(position - getFirstVisiblePosition());
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE && touchedRow != null
                && Math.abs(ev.getX() - downX) > touchSlop && Math.abs(ev.getX() - downX) > Math.abs(ev.getY() - downY)) {
            // Example: with a slop of 8, dx 30 and dy 10 start a slide; dx 30 and dy 40 do not,
            // because vertical travel wins. Returning true routes the rest of the gesture to
            // onTouchEvent.
            sliding = true;
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!sliding && ev.getAction() == MotionEvent.ACTION_MOVE && touchedRow != null
                && Math.abs(ev.getX() - downX) > touchSlop && Math.abs(ev.getX() - downX) > Math.abs(ev.getY() - downY)) {
            // Catches a slide that starts after the list has already taken the touch, for example
            // a down on a gap that the list handled itself.
            sliding = true;
            MotionEvent cancel = MotionEvent.obtain(ev);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            // A synthetic cancel ends the ListView's own press or scroll handling, so the slide
            // does not also scroll or click.
            super.onTouchEvent(cancel);
            cancel.recycle();
        }
        if (!sliding) {
            return super.onTouchEvent(ev);
        }
        if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
            // Releasing left of the down point opens the row; releasing to the right closes it
            // only if it is the open row.
            if (ev.getX() < downX) {
                open(touchedRow);
            } else if (touchedRow == openRow) {
                close();
            }
            // Resets so the next gesture begins in normal list mode.
            sliding = false;
        }
        return true;
    }

    private void open(View row) {
        // Closing first keeps the one-open-row rule, even when the same row is reopened.
        close();
        if (row instanceof ViewGroup && ((ViewGroup) row).getChildCount() > 0) {
            ViewGroup group = (ViewGroup) row;
            // Scrolls the row's content left by the width of its last child, so that child slides
            // in at the right edge.
            row.scrollTo(group.getChildAt(group.getChildCount() - 1).getWidth(), 0);
            openRow = row;
        }
    }

    private void close() {
        if (openRow != null) {
            openRow.scrollTo(0, 0);
            openRow = null;
        }
    }
}
