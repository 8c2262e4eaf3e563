/*
 * Broadcast receiver that passes every broadcast to an optional OnLogin callback and ignores the
 * intent. If setOnLogin has not been called yet, the broadcast is dropped.
 */
package com.velravo.lrls.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class LoginReceiver extends BroadcastReceiver {

    private OnLogin onLogin;

    public void setOnLogin(OnLogin onLogin) {
        this.onLogin = onLogin;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if(onLogin != null){
            onLogin.login();
        }
    }

    /**
     * Callback run once per received broadcast.
     */
    public interface OnLogin{
        void  login();
    }
}
