/*
 * Keeps one static MediaPlayer that each play() replaces, so only one ring plays at a time. play()
 * releases the old player, prepares the new one asynchronously and starts it in onPrepared, unless
 * pause() came first. After that, a Runnable on the main-thread handler reposts itself to report
 * the position while the ring plays. A prepare error or a setup failure releases the player before
 * listeners hear error(); stop() releases it and clears the prepared flag.
 */
package com.velravo.lrls.activity5.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * The one preview player of the app (rings in lists, articles and the floating mini player).
 * Every registered OnPlayListener hears start, progress (every 500 ms), completion and errors.
 */
public class MusicPlayer {
    private static MediaPlayer mediaPlayer;
    private static boolean prepared;
    /** False after pause() while the ring is still preparing, so it does not start by itself. */
    private static boolean playWhenReady;
    /**
     * Callers add and remove themselves here. Every callback loop walks a copy of the list, so a
     * listener may unregister during its own callback.
     */
    public static List<OnPlayListener> onPlayListenerList = new ArrayList<>();
    private static Handler handler = new Handler(Looper.getMainLooper());

    private static Runnable progress = new Runnable() {
        @Override
        public void run() {
            // The loop stops rescheduling itself once playback stops, so after a pause or a
            // completion it has to be posted again, which reStart does.
            if (mediaPlayer != null && prepared && mediaPlayer.isPlaying()) {
                int position = mediaPlayer.getCurrentPosition();
                for (OnPlayListener listener : new ArrayList<>(onPlayListenerList)) {
                    listener.updateRange(position);
                }
                handler.postDelayed(this, 500);
            }
        }
    };

    public static MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    /** Stops what plays and plays url from its start. */
    public static void play(Context context, String url) {
        stop();
        final MediaPlayer player = new MediaPlayer();
        mediaPlayer = player;
        playWhenReady = true;
        try {
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.setDataSource(url);
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // A player that a later play() has already replaced is ignored, so it cannot
                    // start or report an old ring.
                    if (mp != mediaPlayer) {
                        return;
                    }
                    prepared = true;
                    if (playWhenReady) {
                        mp.start();
                        for (OnPlayListener listener : new ArrayList<>(onPlayListenerList)) {
                            listener.start(mp.getDuration());
                        }
                        handler.post(progress);
                    }
                }
            });
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    handler.removeCallbacks(progress);
                    for (OnPlayListener listener : new ArrayList<>(onPlayListenerList)) {
                        listener.onCompletion();
                    }
                }
            });
            player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    failed();
                    // Returning true marks the error as handled, so MediaPlayer does not also call
                    // the completion listener.
                    return true;
                }
            });
            player.prepareAsync();
        } catch (Exception e) {
            // setDataSource can throw for a bad url; listeners then hear error() before play()
            // returns.
            failed();
        }
    }

    private static void failed() {
        // The player is released first, so listeners see getMediaPlayer() return null during
        // error().
        stop();
        for (OnPlayListener listener : new ArrayList<>(onPlayListenerList)) {
            listener.error();
        }
    }

    public static void pause() {
        playWhenReady = false;
        handler.removeCallbacks(progress);
        if (mediaPlayer != null && prepared && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    /** Goes on from where pause() left off (or from the start after completion). */
    public static void reStart() {
        playWhenReady = true;
        if (mediaPlayer != null && prepared) {
            mediaPlayer.start();
            // Removing before posting keeps a single progress loop running even if reStart is
            // called while the ring already plays.
            handler.removeCallbacks(progress);
            handler.post(progress);
        }
    }

    public static void stop() {
        handler.removeCallbacks(progress);
        if (mediaPlayer != null) {
            try {
                mediaPlayer.release();
            } catch (Exception e) {
            }
            mediaPlayer = null;
        }
        // Cleared so that pause and reStart do nothing until the next player is prepared.
        prepared = false;
    }

    public interface OnPlayListener {
        void onCompletion();

        void error();

        void updateRange(int position);

        void start(int total);
    }
}
