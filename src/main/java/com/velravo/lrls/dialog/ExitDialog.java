/*
 * Shows a logout confirmation dialog whose cancel button only dismisses it. The OK button sets
 * "isSaveLogin" to false in the "loginInfo" preferences, marks AppManager as logged out and resets
 * MyApplication.phoneOperateType to "-1". It then dismisses itself, sends the logout broadcast and
 * starts LoginActivity.
 */
package com.velravo.lrls.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;

import com.velravo.lrls.MyApplication;
import com.velravo.lrls.R;
import com.velravo.lrls.activity.LoginActivity;
import com.velravo.lrls.util.AppManager;

/**
 * Asks to log out. Confirming forgets the saved login, closes every screen (broadcast
 * com.cmapp.logout) and opens the login screen.
 */
public class ExitDialog extends Dialog {

    /**
     * This is the context given to the constructor; the OK handler needs it for the preferences,
     * the broadcast and starting the login screen.
     */
    private Context context;

    public ExitDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_exit);
        findViewById(R.id.exit_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        findViewById(R.id.exit_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences.Editor editor = context.getSharedPreferences("loginInfo", Context.MODE_PRIVATE).edit();
                editor.putBoolean("isSaveLogin", false);
                // commit() writes synchronously, so the flag is stored before any screen is told
                // to close.
                editor.commit();
                AppManager.getAppManager().setLogin(false);
                MyApplication.phoneOperateType = "-1";
                // The dialog is dismissed before the broadcast goes out and the login screen is
                // started.
                dismiss();
                context.sendBroadcast(new Intent("com.cmapp.logout"));
                context.startActivity(new Intent(context, LoginActivity.class));
            }
        });
    }
}
