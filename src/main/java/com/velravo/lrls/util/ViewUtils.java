package com.velravo.lrls.util;

import android.content.Context;

/** Screen measures of a context. */
public class ViewUtils {

    private final Context context;

    public ViewUtils(Context context) {
        this.context = context;
    }

    /** Screen width in pixels. */
    public int getWidth() {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
