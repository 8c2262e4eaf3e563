/*
 * Sends the user to a screen where the app can be allowed to start on its own. A maker-specific
 * security-center activity is chosen from Build.MANUFACTURER; the app's system details page is
 * used when the maker is not recognised or that activity cannot be started.
 */
package com.app.videodiy.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

public class MobileInfoUtils {

    /**
     * Opens the phone maker's auto-start settings where one is known, else the app's own
     * settings page.
     */
    public static void jumpStartInterface(Context context) {
        Intent intent = new Intent();
        // NEW_TASK lets a context that is not an Activity, such as a service or the application,
        // start the screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The maker string is lowercased and matched by substring, so case does not matter; a null
        // maker matches none of the names and goes to the fallback.
        String manufacturer = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toLowerCase();
        ComponentName componentName = null;
        if (manufacturer.contains("xiaomi")) {
            componentName = new ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity");
        } else if (manufacturer.contains("huawei") || manufacturer.contains("honor")) {
            componentName = new ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity");
        } else if (manufacturer.contains("vivo")) {
            componentName = new ComponentName("com.iqoo.secure", "com.iqoo.secure.ui.phoneoptimize.AddWhiteListActivity");
        } else if (manufacturer.contains("oppo")) {
            componentName = new ComponentName("com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity");
        }
        if (componentName != null) {
            intent.setComponent(componentName);
            try {
                context.startActivity(intent);
                return;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Intent settings = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        settings.setData(Uri.fromParts("package", context.getPackageName(), null));
        settings.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(settings);
    }
}
