package com.app.videodiy.helper;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the screens of one video DIY pass so that the last step can close them all at once.
 */
public class VideoDiyHelper {
    private static final List<Activity> activityList = new ArrayList<Activity>();

    public static void addActivity(Activity activity) {
        if (!activityList.contains(activity)) {
            activityList.add(activity);
        }
    }

    public static void removeActivity(Activity activity) {
        activityList.remove(activity);
    }

    /**
     * Finishes every registered screen that is still open.
     */
    public static void finish() {
        List<Activity> list = new ArrayList<Activity>(activityList);
        activityList.clear();
        for (Activity activity : list) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }
}
