/*
 * Shrinks its window to one pixel at the top-left and acts on an incoming call according to the
 * "type" extra. "autoAnswerPhone" accepts the call through CallHelper and finishes, and "endPhone"
 * ends it through PhoneUtils and leaves the activity open. A receiver registered in onCreate and
 * unregistered in onDestroy listens for a close action; it finishes the activity and closes
 * videoRingWindow when one is set. Permission results for request codes 1 and 123 retry ending or
 * answering the call. init sets up a looping VideoView with answer and end buttons.
 */
package com.velravo.lrls.activity5;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.VideoView;

import com.app.videodiy.helper.CallHelper;
import com.velravo.lrls.R;
import com.velravo.lrls.activity5.dialog.VideoRingDialog;
import com.velravo.lrls.activity5.dialog.VideoRingWindow;
import com.velravo.lrls.activity5.util.PhoneUtils;
import com.velravo.lrls.util.Constants;

/**
 * 以1像素窗口自动接听或挂断电话，收到关闭广播时结束本页面
 */
public class VideoRingActivity extends Activity {
    private MyBroadcastReceiver myBroadcastReceiver;
    private VideoRingDialog videoRingDialog;
    private VideoRingWindow videoRingWindow;
    private VideoView v5_video_ring_vv;
    private Button v5_video_ring_call_off;
    private Button v5_video_ring_answer;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 强制变小
        Window window = getWindow();
        window.setGravity(Gravity.LEFT | Gravity.TOP);
        WindowManager.LayoutParams params = window.getAttributes();
        // A 1 by 1 window at the top-left keeps the activity in the foreground while showing
        // nothing visible.
        params.width = 1;
        params.height = 1;
        window.setAttributes(params);

        // Registered here and unregistered in onDestroy; each onCreate must be paired with that
        // onDestroy, or the receiver would leak.
        myBroadcastReceiver = new MyBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.sairui.ring.close_VideoRingActivity");
        registerReceiver(myBroadcastReceiver, intentFilter);

        // With a missing or unrecognised type, neither branch runs and the 1-pixel activity stays
        // open until the close broadcast arrives.
        String type = getIntent().getStringExtra("type");

        // 自动接听
        if ("autoAnswerPhone".equals(type)) {

            try {
                // Failures are only printed, and finish runs in every case, so this activity never
                // outlives an answer attempt.
                CallHelper.getsInstance(this).acceptCall(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
            finish();
        } else if ("endPhone".equals(type)) {
            // 挂断
            PhoneUtils.endPhone((TelephonyManager) getSystemService(TELEPHONY_SERVICE));
        }


    }

    private void init() {
        setContentView(R.layout.v5_video_ring_activity);
        v5_video_ring_vv = findViewById(R.id.v5_video_ring_vv);
        v5_video_ring_call_off = findViewById(R.id.v5_video_ring_call_off);
        v5_video_ring_answer = findViewById(R.id.v5_video_ring_answer);
        setListener();
        // The video is read from a fixed file name in the ringtone cache folder.
        v5_video_ring_vv.setVideoPath(Constants.ringCachePath + "/超萌爱吃鬼.mp4");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(myBroadcastReceiver);
    }

    private void setListener() {
        // 准备从头播放
        v5_video_ring_vv.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                v5_video_ring_vv.start();
            }
        });

        v5_video_ring_vv.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // 重新播放
                v5_video_ring_vv.start();
            }
        });
        // 挂断
        v5_video_ring_call_off.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PhoneUtils.endPhone((TelephonyManager) getSystemService(TELEPHONY_SERVICE));
            }
        });
        // 接听
        v5_video_ring_answer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch(requestCode)
        {
            case 1:
                // An empty result array, as from a cancelled request, falls through without
                // acting.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {//判断是否同意
                    PhoneUtils.endPhone((TelephonyManager) getSystemService(TELEPHONY_SERVICE));
                }
                break;
            case 123:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {//判断是否同意
                    PhoneUtils.autoAnswerPhone(this, (TelephonyManager) getSystemService(TELEPHONY_SERVICE));
                }
                break;
        }
    }


    public class MyBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // finish is only requested here, so closing videoRingWindow still runs in the same
            // call.
            finish();
            if (videoRingWindow != null) {
                videoRingWindow.close();
            }
        }
    }
}
