/*
 * Base screen that lays its content out under a transparent or translucent status bar. It finishes
 * itself when a "com.cmapp.logout" broadcast arrives and sends a "GONE_FLOAT_VIEW" broadcast at
 * the start of every touch. The receiver is registered in onCreate and unregistered in onDestroy,
 * so subclasses must call through to both super methods.
 */
package com.velravo.lrls.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

public class BaseActivity extends AppCompatActivity {
    private LogOutReciver logOutReciver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //布局占满整个屏幕
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);

        //透明状态栏
        if (Build.VERSION.SDK_INT >= 21) {
            // On API 21 and above the status bar is made transparent and the layout extends
            // beneath it; API 19 and 20 fall back to the translucent-status flag, and older
            // versions get neither.
            View decorView = getWindow().getDecorView();
            int option = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            decorView.setSystemUiVisibility(option);
            getWindow().setStatusBarColor(Color.TRANSPARENT);

        } else if (Build.VERSION.SDK_INT >= 19) {
            WindowManager.LayoutParams localLayoutParams = getWindow().getAttributes();
            localLayoutParams.flags = (WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | localLayoutParams.flags);
        }

        logOutReciver = new LogOutReciver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.cmapp.logout");
        registerReceiver(logOutReciver, intentFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(logOutReciver);
    }

    /**
     * An inner class, so onReceive can finish the enclosing activity; every open screen built on
     * this base closes on the logout broadcast.
     */
    public class LogOutReciver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN triggers the broadcast, so one gesture sends it once; the event is then
        // passed on, so normal touch handling is unchanged.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            Log.e("activity", " touch");
            Intent intent = new Intent();  //最小化播放浮窗
            intent.setAction("GONE_FLOAT_VIEW");
            sendBroadcast(intent);
        }
        return super.dispatchTouchEvent(ev);
    }
}
