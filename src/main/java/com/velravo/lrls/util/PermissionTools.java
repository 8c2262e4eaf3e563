/*
 * Wraps ActivityCompat.requestPermissions for one or several permissions and checks a set of
 * permissions through RxDeviceTool, stopping at the first one not granted.
 */
package com.velravo.lrls.util;

import android.app.Activity;
import android.support.v4.app.ActivityCompat;

import com.vondear.rxtool.RxDeviceTool;

public class PermissionTools {

    public static void requestPermission(Activity activity, String permission, int requestCode) {
        ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
    }

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    /**
     * Returns true when no permissions are passed, since the loop never runs; otherwise it is true
     * only if every check passes.
     */
    public static boolean checkPermissions(Activity activity, String... permissions) {
        for (String permission : permissions) {
            boolean check = RxDeviceTool.checkPermission(activity, permission);
            if (!check) {
                return false;
            }
        }
        return true;
    }
}
