package com.velravo.lrls.activity5.util;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

/**
 * The player of the music-sign pages: one static MediaPlayer (null while nothing is loaded) and
 * one listener. While the thread from startThread runs, it reports the position of the playing
 * ring to the listener from that thread.
 */
public class SimpleMusicPlayer {
    public static MediaPlayer mediaPlayer;
    private static MusicPlayerListener musicPlayerListener;
    private static boolean prepared;
    /** False after pause() while the ring is still preparing, so it does not start by itself. */
    private static boolean playWhenReady;
    /** The progress thread; it ends once this no longer names it. */
    private static volatile Thread thread;
    private static Handler handler = new Handler(Looper.getMainLooper());

    public static void setMusicPlayerListener(MusicPlayerListener listener) {
        musicPlayerListener = listener;
    }

    /** Plays url from its start; start(max) is called once it is prepared. */
    public static void play(String url) {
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
                    if (mp != mediaPlayer) {
                        return;
                    }
                    prepared = true;
                    if (playWhenReady) {
                        mp.start();
                        if (musicPlayerListener != null) {
                            musicPlayerListener.start(mp.getDuration());
                        }
                    }
                }
            });
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    if (mp == mediaPlayer && musicPlayerListener != null) {
                        musicPlayerListener.onCompletion();
                    }
                }
            });
            player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    if (mp == mediaPlayer && musicPlayerListener != null) {
                        musicPlayerListener.error();
                    }
                    return true;
                }
            });
            player.prepareAsync();
        } catch (Exception e) {
            // reported after the caller has set its listener, like an error while preparing
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (player == mediaPlayer && musicPlayerListener != null) {
                        musicPlayerListener.error();
                    }
                }
            });
        }
    }

    public static void pause() {
        playWhenReady = false;
        if (mediaPlayer != null && prepared && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    /** Goes on from where pause() left off. */
    public static void reStart() {
        playWhenReady = true;
        if (mediaPlayer != null && prepared) {
            mediaPlayer.start();
        }
    }

    public static void stop() {
        if (mediaPlayer != null) {
            try {
                mediaPlayer.release();
            } catch (Exception e) {
            }
            mediaPlayer = null;
        }
        prepared = false;
    }

    /** Starts reporting the position of the playing ring, every 50 ms. */
    public static void startThread() {
        if (thread != null) {
            return;
        }
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (thread == Thread.currentThread()) {
                    MediaPlayer player = mediaPlayer;
                    MusicPlayerListener listener = musicPlayerListener;
                    try {
                        if (player != null && prepared && listener != null && player.isPlaying()) {
                            listener.updateRange(player.getCurrentPosition());
                        }
                    } catch (IllegalStateException e) {
                        // released meanwhile
                    }
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        });
        thread.start();
    }

    public static void stopThread() {
        thread = null;
    }

    public interface MusicPlayerListener {
        void onCompletion();

        void error();

        /** Called on the progress thread. */
        void updateRange(int currentPosition);

        void start(int max);
    }
}
