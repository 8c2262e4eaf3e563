/*
 * A Dialog that shows the video ring layout and loops one fixed video file from the ring cache
 * directory. Playback starts when the VideoView reports prepared and starts again on each
 * completion. The decline button requests the CALL_PHONE permission, so the dialog's context must
 * be an Activity.
 */
package com.velravo.lrls.activity5.dialog;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.VideoView;

import com.velravo.lrls.R;
import com.velravo.lrls.util.Constants;

public class VideoRingDialog extends Dialog {

    private Context context;

    private VideoView v5_video_ring_vv;
    private Button v5_video_ring_call_off;
    private Button v5_video_ring_answer;

    public VideoRingDialog(@NonNull Context context) {
        this(context, R.style.MyDiaLog);
        // The single-argument constructor applies the MyDiaLog theme and sets the window type to
        // TYPE_SYSTEM_ALERT so the dialog can appear above other apps' windows.
        getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
    }

    public VideoRingDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Inflates through the context's inflater service. init looks up views afterwards, which
        // only works once setContentView has run.
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.v5_video_ring_activity, null);
        setContentView(v);

        init();
    }

    private void init() {
        v5_video_ring_vv = findViewById(R.id.v5_video_ring_vv);
        v5_video_ring_call_off = findViewById(R.id.v5_video_ring_call_off);
        v5_video_ring_answer = findViewById(R.id.v5_video_ring_answer);

        // Listeners are attached before setVideoPath, so the prepared callback is in place when
        // loading finishes.
        setListener();
        v5_video_ring_vv.setVideoPath(Constants.ringCachePath + "/超萌爱吃鬼.mp4");

    }

    private void setListener(){
        v5_video_ring_vv.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                v5_video_ring_vv.start();
            }
        });
        v5_video_ring_vv.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                v5_video_ring_vv.start();
            }
        });
        v5_video_ring_call_off.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast requires an Activity context, and request code 1 comes back to that
                // Activity's permission result callback.
                ActivityCompat.requestPermissions((Activity)context,
                        new String[] {Manifest.permission.CALL_PHONE},1);
            }
        });
        v5_video_ring_answer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }
}
