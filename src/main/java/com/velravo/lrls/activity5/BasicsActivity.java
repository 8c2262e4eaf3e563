/*
 * Base activity that subclasses extend so every open screen can be closed with one
 * "com.cmapp.logout" broadcast. The receiver is registered in onCreate and unregistered in
 * onDestroy, and the two calls must stay paired. Each creation also reports app start to the push
 * agent.
 */
package com.velravo.lrls.activity5;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.umeng.message.PushAgent;

public class BasicsActivity extends AppCompatActivity {

    private LogOutReciver logOutReciver;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        logOutReciver = new LogOutReciver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.cmapp.logout");
        // Registered per instance, so each subclass screen that is alive receives the broadcast
        // and finishes itself.
        registerReceiver(logOutReciver,intentFilter);

        PushAgent.getInstance(this).onAppStart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(logOutReciver);
    }

    /**
     * A non-static inner class, so finish() closes the enclosing activity instance.
     */
    public class LogOutReciver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    }
}
