package com.velravo.lrls.util;

import android.os.SystemClock;

public class DoubleClickUtils {

    private static long lastClickTime;

    /** True when the previous click was less than interval ms ago; each call counts as a click. */
    public static synchronized boolean isDoubleClick(long interval) {
        long now = SystemClock.elapsedRealtime();
        boolean doubleClick = lastClickTime != 0 && now - lastClickTime < interval;
        lastClickTime = now;
        return doubleClick;
    }
}
