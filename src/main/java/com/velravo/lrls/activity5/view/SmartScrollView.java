/*
 * A ScrollView that reports the vertical scroll position to one registered listener as a top,
 * middle or lower band. On API level 9 and later, onOverScrolled passes each new offset to
 * handleScrollY, which picks a band; on older platforms onScrollChanged runs that check itself.
 * onScrollChanged also recomputes the top and bottom flags that the public getters return.
 * notifyScrollChangedListeners turns those flags into top or bottom callbacks, and the private
 * edge-update helpers call it.
 */
package com.velravo.lrls.activity5.view;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ScrollView;

/**
 * An extension to a ScrollView, used for detecting whenever the user has scrolled to the top or bottom
 */
public class SmartScrollView extends ScrollView
{
    private boolean isScrolledToTop = true;
    private boolean isScrolledToBottom = false;
    private ISmartScrollChangedListener mSmartScrollChangedListener;

    /**
     * Pixel thresholds for handleScrollY; offsets from mid1 up to and including mid2 fall in no
     * band and fire nothing.
     */
    private int mid2 = 900;
    private int mid1 = 300;

    public SmartScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScanScrollChangedListener(ISmartScrollChangedListener smartScrollChangedListener) {
        mSmartScrollChangedListener = smartScrollChangedListener;
    }

    public interface ISmartScrollChangedListener {
        void onScrolledToBottom();
        void onScrolledToTop();
        void onScrolledToMid1();
        void onScrolledToMid2();
    }

    /**
     * ScrollView calls this with the offset it is applying, so the band check runs on each scroll
     * step, not only when scrolling stops.
     */
    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
        handleScrollY(scrollY);
    }

    /**
     * The first matching branch wins: scrollY 20 calls onScrolledToTop, 150 calls
     * onScrolledToMid1, 500 calls nothing, and 1000 calls onScrolledToMid2; the same callback
     * repeats on every step inside a band.
     */
    private void handleScrollY(int scrollY){
        if (scrollY<40){
            if (mSmartScrollChangedListener!=null)
            mSmartScrollChangedListener.onScrolledToTop();
        }else if (scrollY < mid1){
            if (mSmartScrollChangedListener!=null)
                mSmartScrollChangedListener.onScrolledToMid1();
        }else if (scrollY> mid2){
            if (mSmartScrollChangedListener!=null)
                mSmartScrollChangedListener.onScrolledToMid2();
        }
    }
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        // Top means exactly 0; bottom means offset plus inner height reaches the child's height,
        // e.g. t 600, height 800, no padding and child 1400 gives 1400 >= 1400, so bottom.
        isScrolledToTop = t == 0;
        isScrolledToBottom = getChildCount() > 0
                && t + getHeight() - getPaddingTop() - getPaddingBottom() >= getChildAt(0).getHeight();

        // onOverScrolled is not available before API level 9, so the band check runs here on those
        // platforms.
        if (Build.VERSION.SDK_INT < 9)
            handleScrollY(this.getScrollY());
    }

    /**
     * A zero offset marks top only when up is true; any other offset marks bottom only when up is
     * true; clampedY is not read.
     */
    private void updateScrollEdges(int scrollY, boolean clampedY, boolean up) {
        if (scrollY == 0) {
            isScrolledToTop = up;
            isScrolledToBottom = false;
        } else {
            isScrolledToTop = false;
            isScrolledToBottom = up;
        }

        notifyScrollChangedListeners();
    }

    private void updateScrollEdgesFromPosition() {
        if (Build.VERSION.SDK_INT < 9) {
            Log.e("SmartScrollView","move_"+this.getScrollY());
            if (this.getScrollY() == 0) {
                isScrolledToTop = true;
                isScrolledToBottom = false;
            } else if (this.getScrollY() + this.getHeight() - this.getPaddingTop() - this.getPaddingBottom() == this.getChildAt(0).getHeight()) {
                isScrolledToBottom = true;
                isScrolledToTop = false;
            } else {
                isScrolledToTop = false;
                isScrolledToBottom = false;
            }

            notifyScrollChangedListeners();
        }
    }

    /**
     * Top is checked first, so when both flags are set only onScrolledToTop fires.
     */
    private void notifyScrollChangedListeners() {
        if (isScrolledToTop) {
            if (mSmartScrollChangedListener != null){
                mSmartScrollChangedListener.onScrolledToTop();
                Log.e("SmartScrollView","onScrolledToTop");
            }

        } else if (isScrolledToBottom) {
            if (mSmartScrollChangedListener != null){
                mSmartScrollChangedListener.onScrolledToBottom();
                Log.e("SmartScrollView","onScrolledToBottom");
            }

        }
    }

    public boolean isScrolledToTop() {
        return isScrolledToTop;
    }

    public boolean isScrolledToBottom() {
        return isScrolledToBottom;
    }
}
