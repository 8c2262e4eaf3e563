package com.velravo.lrls.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;

/**
 * Base of the video-ring dialogs; each subclass sets its own content view in onCreate.
 */
public class BaseDialog extends Dialog {

    public BaseDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }
}
