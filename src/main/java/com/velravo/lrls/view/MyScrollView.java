/*
 * Passes every scroll change on to one optional listener after the ScrollView has handled it.
 */
package com.velravo.lrls.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollView that reports every scroll change to its OnScrollChanged listener.
 */
public class MyScrollView extends ScrollView {

    public interface OnScrollChanged {
        /**
         * The arguments are the new and old horizontal (l) and vertical (t) scroll offsets in
         * pixels.
         */
        void onScrollChanged(int l, int t, int oldl, int oldt);
    }

    private OnScrollChanged onScrollChanged;

    public MyScrollView(Context context) {
        super(context);
    }

    public MyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnScrollChanged(OnScrollChanged onScrollChanged) {
        this.onScrollChanged = onScrollChanged;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // The superclass runs first, so the listener sees the view in its scrolled state; without
        // a listener the call only scrolls.
        super.onScrollChanged(l, t, oldl, oldt);
        if (onScrollChanged != null) {
            onScrollChanged.onScrollChanged(l, t, oldl, oldt);
        }
    }
}
