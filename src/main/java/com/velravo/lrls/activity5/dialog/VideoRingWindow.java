/*
 * Shows a full-screen overlay window with a looping video or GIF and a phone number, through one
 * shared instance. show saves the ring volume and ringer mode, silences the ringer, builds overlay
 * layout params and adds the view. close restores the ringer, removes the view and releases the
 * player and its surface. Video is played through a TextureView whose surface callbacks either
 * create one MediaPlayer or reattach the existing one. Both buttons forward to VideoRingActivity
 * with a type extra, but only answer closes the overlay itself.
 */
package com.velravo.lrls.activity5.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.videodiy.util.VideoUtil;
import com.bumptech.glide.Glide;
import com.velravo.lrls.R;
import com.velravo.lrls.activity5.VideoRingActivity;
import com.velravo.lrls.util.SystemUtil;

import java.io.IOException;

public class VideoRingWindow {

    /**
     * Created on first use. The Context from that first getInstance call is kept, and later calls
     * ignore their argument.
     */
    private static VideoRingWindow instance;
    private Context context;
    private WindowManager wm;
    private WindowManager.LayoutParams params;
    private View v5_video_ring_activity;
    private TextureView v5_video_ring_vv;
    private Button v5_video_ring_call_off;
    private Button v5_video_ring_answer;
    private ImageView v5_video_ring_img;
    private TextView v5_video_ring_phone;
    private RelativeLayout v5_video_ring_bg;
    private RelativeLayout main_view;
    private boolean is_show;
    private MediaPlayer mediaPlayer;
    private Surface mSurface;
    /**
     * -1 means nothing is saved. restoreRinger checks savedRingerMode against it, so each show
     * leads to at most one restore.
     */
    private int savedRingVolume = -1;
    private int savedRingerMode = -1;

    public static VideoRingWindow getInstance(Context context){
        // Checks, locks, then checks again, so concurrent first calls build only one instance.
        if (instance == null){
            synchronized (VideoRingWindow.class){
                if (instance == null){
                    instance = new VideoRingWindow(context);
                }
            }
        }
        return instance;
    }

    private VideoRingWindow(Context context){
        this.context = context;
        // The window manager comes from the application context, so the overlay is not tied to any
        // Activity's window.
        wm = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);

        v5_video_ring_activity = View.inflate(context, R.layout.v5_video_ring_activity, null);
        v5_video_ring_vv = v5_video_ring_activity.findViewById(R.id.v5_video_ring_vv);
        v5_video_ring_call_off = v5_video_ring_activity.findViewById(R.id.v5_video_ring_call_off);
        v5_video_ring_answer = v5_video_ring_activity.findViewById(R.id.v5_video_ring_answer);
        v5_video_ring_phone = v5_video_ring_activity.findViewById(R.id.v5_video_ring_phone);
        v5_video_ring_img = v5_video_ring_activity.findViewById(R.id.v5_video_ring_img);
        is_show = false;
        setListener();
    }

    private void initTextureview(final String video_path) {
        v5_video_ring_vv.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                // The first time a surface is available, a player is created and prepared
                // asynchronously. If a player already exists, it gets a new Surface and resumes.
                // closeVideo nulls the player, so the next show after a close builds a fresh one.
                if (mediaPlayer==null) {
                    mSurface = new Surface(surface);
                    mediaPlayer = new MediaPlayer();
                    mediaPlayer.setSurface(mSurface);
                    try {
                        mediaPlayer.setDataSource(video_path);
                        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                            @Override
                            public void onPrepared(MediaPlayer mediaPlayer) {
                                // Sizing happens in onPrepared because the video's dimensions are
                                // known only after preparation.
                                VideoUtil.adaptiveSize(context, mediaPlayer, v5_video_ring_vv);
                                mediaPlayer.start();
                            }
                        });
                        mediaPlayer.prepareAsync();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    // Restarting on completion loops the video until closeVideo stops it. This
                    // listener is attached even when setDataSource threw.
                    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mediaPlayer) {
                            mediaPlayer.start();
                        }
                    });
                } else {
                    mSurface = new Surface(surface);
                    mediaPlayer.setSurface(mSurface);
                    mediaPlayer.start();
                }
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                // closeVideo may already have released the Surface and nulled the field, and this
                // null check covers that case.
                if (mSurface != null) {
                    mSurface.release();
                    mSurface = null;
                }
                // Returning true lets the TextureView release the SurfaceTexture.
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {
            }
        });
    }

    private void setListener() {
        v5_video_ring_call_off.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Decline leaves the overlay up and hands VideoRingActivity the type "endPhone".
                // FLAG_ACTIVITY_NEW_TASK is needed because the stored context need not be an
                // Activity.
                Intent intent = new Intent(context, VideoRingActivity.class);
                intent.putExtra("type","endPhone");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });
        v5_video_ring_answer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, VideoRingActivity.class);
                intent.putExtra("type","autoAnswerPhone");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                close();
            }
        });
    }

    public void show(String video_path, String phone){

        // A second show while the overlay is visible returns early, so the silenced values never
        // overwrite the ringer state saved by the first call.
        if (is_show) {
            return;
        } else {
            Intent intent = new Intent();
            // A broadcast with this action goes out each time the overlay is about to appear.
            intent.setAction("com.cmapp.logout");
            context.sendBroadcast(intent);
        }
        v5_video_ring_phone.setText(phone);

        try {
            // Any exception here is swallowed. If the values were saved but silencing failed,
            // restoreRinger still writes them back; if getRingerMode threw, savedRingerMode stays
            // -1 and no restore happens.
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            savedRingVolume = audioManager.getStreamVolume(AudioManager.STREAM_RING);
            savedRingerMode = audioManager.getRingerMode();
            audioManager.setStreamVolume(AudioManager.STREAM_RING, 0, AudioManager.FLAG_PLAY_SOUND);
            audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        } catch (Exception e){

        }
        is_show = true;
        DisplayMetrics dm = SystemUtil.getScreenWH(context);
        // The height is the screen height plus 50 px. The type and flags given here are replaced
        // just below.
        params = new WindowManager.LayoutParams(dm.widthPixels, dm.heightPixels+50,
                WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                PixelFormat.TRANSLUCENT);

        // From Android O onward, app overlay windows must use TYPE_APPLICATION_OVERLAY; older
        // versions get TYPE_SYSTEM_ALERT.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }
        // NOT_FOCUSABLE leaves key input with the windows underneath, NOT_TOUCH_MODAL lets touches
        // outside the view pass through, and KEEP_SCREEN_ON keeps the display awake while the
        // overlay shows.
        params.flags = WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        params.gravity = Gravity.CENTER;
        // Overrides the TRANSLUCENT format passed to the constructor above.
        params.format = 1;
        // Paths ending in the exact lowercase ".gif" are shown as an animated image through Glide;
        // every other path is played through the TextureView.
        if (video_path.endsWith(".gif")) {
            v5_video_ring_vv.setVisibility(View.GONE);
            v5_video_ring_img.setVisibility(View.VISIBLE);
            Glide.with(context).load(video_path).asGif().into(v5_video_ring_img);
        } else {
            v5_video_ring_vv.setVisibility(View.VISIBLE);
            v5_video_ring_img.setVisibility(View.GONE);
            initTextureview(video_path);
        }

        // Adding the view attaches the TextureView, which fires onSurfaceTextureAvailable and
        // starts playback.
        wm.addView(v5_video_ring_activity, params);
    }

    public void close(){
        // The flag reset and the ringer restore run before removeView, so they happen even if
        // removal throws. closeVideo comes after removeView in the same try, so a failed removal
        // skips it.
        is_show = false;
        restoreRinger();
        try {
            wm.removeView(v5_video_ring_activity);
            closeVideo();
        } catch (Exception e){

        }
    }

    /**
     * Builds a separate set of params at screen size, using TYPE_TOAST on API 19 through 24 and
     * TYPE_PHONE on other versions.
     */
    public static WindowManager.LayoutParams getWindowManagerParams(Context context){
        DisplayMetrics dm = SystemUtil.getScreenWH(context);
        int maxSize = Math.max(dm.widthPixels,dm.heightPixels);
        WindowManager.LayoutParams mLayoutParams = new WindowManager.LayoutParams();
        mLayoutParams.width = dm.widthPixels;
        mLayoutParams.height = dm.heightPixels;
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT&&Build.VERSION.SDK_INT<=Build.VERSION_CODES.N){
            mLayoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
        }else {
            mLayoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        mLayoutParams.format = PixelFormat.TRANSLUCENT;
        mLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        mLayoutParams.dimAmount = -1;
        mLayoutParams.gravity = Gravity.CENTER;
        return mLayoutParams;
    }

    public void setMain_view(RelativeLayout main_view) {
        this.main_view = main_view;
    }

    private void restoreRinger() {
        // Returns early when nothing was saved or a restore already ran. Setting the field back to
        // -1 at the end makes repeat close calls leave the ringer alone.
        if (savedRingerMode == -1) {
            return;
        }
        try {
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            audioManager.setRingerMode(savedRingerMode);
            // Flags of 0 restore the volume without a sound or on-screen UI.
            audioManager.setStreamVolume(AudioManager.STREAM_RING, savedRingVolume, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        savedRingerMode = -1;
    }

    public static Bitmap capture(Activity activity) {
        // Turns on the decor view's drawing cache and returns that cached bitmap, which belongs to
        // the view.
        activity.getWindow().getDecorView().setDrawingCacheEnabled(true);
        return activity.getWindow().getDecorView().getDrawingCache();
    }

    private void closeVideo(){
        if(mediaPlayer != null){
            try {
                mediaPlayer.stop();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            // release runs even when stop threw, for example on a player that was never prepared.
            mediaPlayer.release();
            mediaPlayer = null;
            // removeView detaches the view later, so the Surface is released here and not left to
            // onSurfaceTextureDestroyed.
            if (mSurface != null) {
                mSurface.release();
            }
            mSurface = null;
        }
    }
}
