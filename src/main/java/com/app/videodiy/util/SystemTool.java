package com.app.videodiy.util;

import android.content.Context;
import android.util.DisplayMetrics;

public class SystemTool {

    /** The display metrics of the screen the context shows on. */
    public static DisplayMetrics getDisplayMetrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }
}
