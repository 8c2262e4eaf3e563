/*
 * Reads this app's version code and name from PackageManager and the default display's metrics
 * from WindowManager. Each version lookup logs both values and returns 0 or an empty string on any
 * exception.
 */
package com.velravo.lrls.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

public class SystemUtil {

    /**
     * 获取当前应用程序的版本号
     */
    public static int getVersionCode(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            Log.e("TAG", "版本号" + info.versionCode);
            Log.e("TAG", "版本名" + info.versionName);
            return info.versionCode;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * 获取当前应用程序的版本名称
     */
    public static String getVersionName(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            Log.e("TAG", "版本号" + info.versionCode);
            Log.e("TAG", "版本名" + info.versionName);
            return info.versionName;
        } catch (Exception e) {
            return "";
        }
    }


    public static DisplayMetrics getScreenWH(Context context){
        WindowManager windowManager= (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics=new DisplayMetrics();
        // getMetrics fills the new DisplayMetrics in place with the default display's pixel size
        // and density, and that object is returned.
        windowManager.getDefaultDisplay().getMetrics(metrics);
        return metrics;
    }

}
