// Stand-in for the float-window permission helper: checks the overlay permission and, when it is
// off, shows the app's confirm dialog and on confirm opens the system overlay setting.
package com.android.permission;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

public class FloatWindowManager {
    private static FloatWindowManager instance;
    private ConfirmDialog confirmDialog;

    public interface OnConfirmResult {
        void confirmResult(boolean confirm);
    }

    public interface ConfirmDialog {
        void show(OnConfirmResult result);
    }

    public static synchronized FloatWindowManager getInstance() {
        if (instance == null) {
            instance = new FloatWindowManager();
        }
        return instance;
    }

    public void setConfirmDialog(ConfirmDialog dialog) {
        confirmDialog = dialog;
    }

    /** Overlays need no grant before Android 6. */
    public boolean checkPermission(Context context) {
        return Build.VERSION.SDK_INT < 23 || Settings.canDrawOverlays(context);
    }

    /**
     * True when the overlay permission is on. Otherwise asks through the confirm dialog (or
     * directly when none is set) to open the overlay setting, and returns false.
     */
    public boolean applyOrShowFloatWindow(final Context context) {
        if (checkPermission(context)) {
            return true;
        }
        OnConfirmResult result = new OnConfirmResult() {
            @Override
            public void confirmResult(boolean confirm) {
                if (confirm) {
                    Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                            Uri.parse("package:" + context.getPackageName()));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            }
        };
        if (confirmDialog != null) {
            confirmDialog.show(result);
        } else {
            result.confirmResult(true);
        }
        return false;
    }
}
