/*
 * Broadcast receiver that shows a ListernFailureDialog for every broadcast it receives, ignoring
 * the intent's contents.
 */
package com.velravo.lrls.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.velravo.lrls.R;
import com.velravo.lrls.dialog.ListernFailureDialog;

public class ListernFailureReceiver extends BroadcastReceiver {
    private Context mContext;
    public ListernFailureReceiver(Context context) {
        this.mContext = context;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Builds the dialog on the context given to the constructor, not on onReceive's context,
        // because a dialog needs a context that can own a window.
        ListernFailureDialog dialog = new ListernFailureDialog(mContext, R.style.MyDiaLog);
        dialog.show();
    }
}
