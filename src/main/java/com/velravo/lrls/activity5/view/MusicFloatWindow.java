/*
 * A floating mini-player view that one instance of each Activity inflates, while play state lives
 * in static fields that all instances share: the current ring, isPlay, isShow and the
 * musicFloatWindowList registry. startPlay, pausePlay, nextPlay, show and close loop over every
 * registered window, so all windows show the same icon, name, artwork and disc rotation. Each
 * instance registers its onPlayListener with MusicPlayer in the constructor and removes it in
 * onDestroy. MusicPlayer's start, updateRange, onCompletion and error callbacks then drive the
 * progress ring and the disc. The caller must attach the inflated view with addFloatWindow, and
 * setMyPlayListener leaves only one window forwarding events outward.
 */
package com.velravo.lrls.activity5.view;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.umeng.analytics.MobclickAgent;
import com.velravo.lrls.R;
import com.velravo.lrls.activity5.util.MusicPlayer;
import com.velravo.lrls.dialog.ListernFailureDialog;
import com.velravo.lrls.model.RingInfo;
import com.velravo.lrls.view.CircleImageView;
import com.velravo.lrls.view.CircleProgressView;

import java.util.ArrayList;
import java.util.List;

public class MusicFloatWindow {
    private View music_float_window;
    private Activity context;
    private ImageView player_close;
    private ImageView player_state;
    private TextView player_name;
    private CircleProgressView player_progress;
    private FrameLayout player_showing;
    private FrameLayout music_anim;
    public CircleImageView player_img;
    private CircleImageView player_line;
    public LinearLayout music_view;
    /**
     * Bound to the thread that builds the window; used only to hide the revealed controls after
     * 3000 ms.
     */
    private Handler handler = new Handler();
    /**
     * The ring that every window shows; update, show, nextPlay and click_player_state read it.
     */
    public static RingInfo current_play_ring;
    public static boolean isPlay = false;
    //单个界面显示控制
    public static boolean isShow = false;
    public static List<RingInfo> ringInfos;
    /**
     * Registry of live windows: the constructor adds to it and onDestroy removes from it. Every
     * broadcast loop walks it, so a window that is never destroyed stays in these loops.
     */
    public static List<MusicFloatWindow> musicFloatWindowList = new ArrayList<>();
    /**
     * One disc animator per window, created in initView, driven by startPlay and pausePlay.
     */
    public ObjectAnimator objectAnimator;
    public MyPlayListener myPlayListener;

    /**
     * initView must run before update, which touches the views. The window is registered before
     * update so that startPlay, called from update, includes this new window.
     */
    public MusicFloatWindow(Activity context) {
        this.context = context;
        initView();
        MusicPlayer.onPlayListenerList.add(onPlayListener);
        musicFloatWindowList.add(this);
        update();
    }

    /**
     * Brings a newly built window in line with the shared state. When isShow is true it reads
     * current_play_ring's name, so it relies on a ring being set whenever isShow is true.
     */
    private void update() {
        if (isShow) {
            music_view.setVisibility(View.VISIBLE);
            player_name.setText(current_play_ring.getRingName());
        } else {
            music_view.setVisibility(View.GONE);
        }
        if (isPlay) {
            startPlay();
        }
        if (MusicPlayer.getMediaPlayer() != null) {
            // The max is set before the progress, in MediaPlayer milliseconds, so the current
            // position fits the range.
            player_progress.setMax(MusicPlayer.getMediaPlayer().getDuration());
            player_progress.setProgress(MusicPlayer.getMediaPlayer().getCurrentPosition());
        }
        // With an icon URL, Glide loads the artwork and the placeholder line is hidden; otherwise
        // the image is cleared and the placeholder is shown.
        if (current_play_ring != null && current_play_ring.getMvIconUrl() != null) {
            Glide.with(context).load(current_play_ring.getMvIconUrl()).asBitmap().into(player_img);
            player_line.setVisibility(View.GONE);
        } else {
            player_img.setImageDrawable(null);
            player_line.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Must be called when the Activity ends. Otherwise MusicPlayer keeps calling this listener and
     * the broadcast loops keep touching this window's views. Removing all handler callbacks drops
     * any pending auto-hide.
     */
    public void onDestroy() {
        objectAnimator.cancel();
        handler.removeCallbacksAndMessages(null);
        MusicPlayer.onPlayListenerList.remove(onPlayListener);
        musicFloatWindowList.remove(this);
    }

    private void initView() {
        music_float_window = View.inflate(context, R.layout.music_float_window, null);
        player_close = (ImageView) music_float_window.findViewById(R.id.player_close);
        player_state = (ImageView) music_float_window.findViewById(R.id.player_state);
        player_name = (TextView) music_float_window.findViewById(R.id.player_name);
        player_progress = (CircleProgressView) music_float_window.findViewById(R.id.player_progress);
        player_showing = (FrameLayout) music_float_window.findViewById(R.id.player_showing);
        music_anim = (FrameLayout) music_float_window.findViewById(R.id.music_anim);
        player_img = (CircleImageView) music_float_window.findViewById(R.id.player_img);
        player_line = (CircleImageView) music_float_window.findViewById(R.id.player_line);
        music_view = (LinearLayout) music_float_window.findViewById(R.id.music_view);
        setListener();
        initObjectAnim();
    }

    private void initObjectAnim() {
        // One full turn every 3000 ms at constant speed; a repeat count of -1 is
        // ValueAnimator.INFINITE, so the disc spins until it is paused or cancelled.
        objectAnimator = ObjectAnimator.ofFloat(music_anim, "rotation", 0f, 360.0f);
        objectAnimator.setDuration(3000);
        objectAnimator.setInterpolator(new LinearInterpolator());
        objectAnimator.setRepeatCount(-1);
        objectAnimator.setRepeatMode(ValueAnimator.RESTART);
    }

    private void setListener() {
        player_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing pauses playback first, so hiding the window never leaves audio running.
                if (isPlay) {
                    pause();
                }
                MusicFloatWindow.this.close();
            }
        });
        player_showing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(context, "80013");
                // The first tap reveals close, name and state for 3 seconds; a tap while they are
                // visible toggles play or pause.
                if (player_close.getVisibility() == View.VISIBLE) {
                    click_player_state();
                } else {
                    player_close.setVisibility(View.VISIBLE);
                    player_name.setVisibility(View.VISIBLE);
                    player_state.setVisibility(View.VISIBLE);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            player_close.setVisibility(View.GONE);
                            player_name.setVisibility(View.GONE);
                            player_state.setVisibility(View.GONE);
                        }
                    }, 3000);
                }
            }
        });
        player_state.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                click_player_state();
            }
        });
    }

    /**
     * Toggles playback. When paused with a ring set and a MediaPlayer present, it resumes, then
     * updates the UI and listener directly with start(0). With no MediaPlayer it only calls
     * MusicPlayer.play, and the UI changes later through onPlayListener.start. With no ring it
     * does nothing.
     */
    public void click_player_state() {
        if (isPlay) {
            pausePlay();
            MusicPlayer.pause();
            if (myPlayListener != null) {
                myPlayListener.pause();
            }
        } else {
            if (current_play_ring != null) {
                if (MusicPlayer.getMediaPlayer() != null) {
                    MusicPlayer.reStart();
                    isShow = true;
                    music_view.setVisibility(View.VISIBLE);
                    if (myPlayListener != null) {
                        myPlayListener.start(0);
                    }
                    startPlay();
                } else {
                    MusicPlayer.play(context, current_play_ring.getRingingListenUrl());
                }
            }
        }
    }

    /**
     * Sets the shared flag, then gives every window the play icon and spins its disc. On API 19
     * and above a paused animator resumes from its current angle; otherwise start restarts it from
     * 0 degrees.
     */
    private void startPlay() {
        isPlay = true;
        for (int i = 0; i < musicFloatWindowList.size(); i++) {
            MusicFloatWindow musicFloatWindow = musicFloatWindowList.get(i);
            musicFloatWindow.player_state.setImageDrawable(musicFloatWindow.player_state.getResources().getDrawable(R.drawable.ic_player_play));
            if (Build.VERSION.SDK_INT >= 19 && musicFloatWindow.objectAnimator.isPaused()) {
                musicFloatWindow.objectAnimator.resume();
            } else {
                musicFloatWindow.objectAnimator.start();
            }
        }
    }

    /**
     * Animator pause exists only from API 19, so on older devices the icon switches to pause but
     * the disc keeps spinning.
     */
    private void pausePlay() {
        isPlay = false;
        Log.e("pausePlay", "8888888");
        for (int i = 0; i < musicFloatWindowList.size(); i++) {
            MusicFloatWindow musicFloatWindow = musicFloatWindowList.get(i);
            musicFloatWindow.player_state.setImageDrawable(musicFloatWindow.player_state.getResources().getDrawable(R.drawable.ic_player_pause));
            if (musicFloatWindow.objectAnimator.isStarted()) {
                if (Build.VERSION.SDK_INT >= 19) {
                    musicFloatWindow.objectAnimator.pause();
                }
            }
        }
    }

    /**
     * Switches rings unconditionally and starts the new URL. ringInfo must be non-null, because
     * the name is read after the assignment.
     */
    public void nextPlay(RingInfo ringInfo) {
        current_play_ring = ringInfo;
        for (int i = 0; i < musicFloatWindowList.size(); i++) {
            MusicFloatWindow musicFloatWindow = musicFloatWindowList.get(i);
            if (ringInfo != null && ringInfo.getMvIconUrl() != null) {
                musicFloatWindow.player_line.setVisibility(View.GONE);
                Glide.with(musicFloatWindow.player_img.getContext()).load(ringInfo.getMvIconUrl()).asBitmap().into(musicFloatWindow.player_img);
            } else {
                musicFloatWindow.player_img.setImageDrawable(null);
                musicFloatWindow.player_line.setVisibility(View.VISIBLE);
            }
            musicFloatWindow.player_name.setText(current_play_ring.getRingName());
        }
        MusicPlayer.play(context, current_play_ring.getRingingListenUrl());
    }

    /**
     * Compares rings by reference. Only a different object stops playback, resets isPlay and
     * reloads the artwork. The closing click_player_state then starts a new ring because isPlay is
     * false. For the same ring it toggles, so tapping a ring that is already playing pauses it.
     */
    public void show(RingInfo ringInfo) {
        boolean is = false;
        if (current_play_ring != ringInfo) {
            MusicPlayer.stop();
            isPlay = false;
            is = true;
            current_play_ring = ringInfo;
        }
        for (int i = 0; i < musicFloatWindowList.size(); i++) {
            MusicFloatWindow musicFloatWindow = musicFloatWindowList.get(i);
            if (is) {
                if (ringInfo != null && ringInfo.getMvIconUrl() != null) {
                    musicFloatWindow.player_line.setVisibility(View.GONE);
                    Glide.with(musicFloatWindow.player_img.getContext()).load(ringInfo.getMvIconUrl()).asBitmap().into(musicFloatWindow.player_img);
                } else {
                    musicFloatWindow.player_img.setImageDrawable(null);
                    musicFloatWindow.player_line.setVisibility(View.VISIBLE);
                }
            }
            musicFloatWindow.player_name.setText(current_play_ring.getRingName());
        }
        click_player_state();
    }

    /**
     * Hides every window and clears isShow without touching playback.
     */
    public void close() {
        for (int i = 0; i < musicFloatWindowList.size(); i++) {
            MusicFloatWindow musicFloatWindow = musicFloatWindowList.get(i);
            musicFloatWindow.music_view.setVisibility(View.GONE);
        }
        isShow = false;
    }

    /**
     * Every registered window gets each MusicPlayer callback, so a single event runs startPlay or
     * pausePlay once per window.
     */
    private MusicPlayer.OnPlayListener onPlayListener = new MusicPlayer.OnPlayListener() {
        @Override
        public void onCompletion() {
            player_progress.setProgress(0);
            pausePlay();
            if (myPlayListener != null) {
                myPlayListener.onCompletion();
            }
        }

        @Override
        public void error() {
            // Flags, icons and disc are reset. Visible views stay until the next update.
            pausePlay();
            isShow = false;
            // Only the most recently registered window shows the failure dialog, so one error
            // produces one dialog rather than one per window.
            if (musicFloatWindowList.indexOf(MusicFloatWindow.this) == musicFloatWindowList.size() - 1) {
                new ListernFailureDialog(context, R.style.MyDiaLog).show();
            }
        }

        @Override
        public void updateRange(int position) {
            if (myPlayListener != null) {
                myPlayListener.updateRange(position);
            }
            player_progress.setProgress(position);
        }

        @Override
        public void start(int total) {
            // total becomes the progress maximum, and the same units then arrive through
            // updateRange.
            player_progress.setMax(total);
            isShow = true;
            music_view.setVisibility(View.VISIBLE);
            startPlay();
            if (myPlayListener != null) {
                myPlayListener.start(total);
            }
        }
    };

    /**
     * The view is inflated without a parent and stays invisible until it is attached here.
     */
    public void addFloatWindow(RelativeLayout my_music_layout) {
        my_music_layout.addView(music_float_window);
    }

    /**
     * Clears the listener on every window first, so only this window forwards events outward.
     */
    public void setMyPlayListener(MyPlayListener myPlayListener) {
        for (int i = 0; i < musicFloatWindowList.size(); i++) {
            MusicFloatWindow musicFloatWindow = musicFloatWindowList.get(i);
            musicFloatWindow.myPlayListener = null;
        }
        this.myPlayListener = myPlayListener;
    }

    /**
     * Callbacks passed out to a single outside consumer of play events.
     */
    public interface MyPlayListener {
        void pause();

        void play();

        void start(int total);

        void updateRange(int position);

        void onCompletion();
    }

    /**
     * Same steps as the pausing branch of click_player_state; the close button calls it.
     */
    public void pause() {
        pausePlay();
        MusicPlayer.pause();
        if (myPlayListener != null) {
            myPlayListener.pause();
        }
    }
}
