/*
 * Plays a video as a live wallpaper. startWallPaper stores the file path in private preferences
 * and opens the system preview for this service. Each engine the system creates reads that path
 * back when its surface appears or becomes visible. Each VideoEngine owns one MediaPlayer drawn
 * onto its surface, and play always releases the old player before making a new one. Visibility
 * changes pause and resume the player, and a destroyed surface releases it.
 */
package com.velravo.lrls.service;

import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.service.wallpaper.WallpaperService;
import android.text.TextUtils;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * Live wallpaper that loops the chosen video, muted. startWallPaper keeps the video path and opens
 * the system live-wallpaper preview for this service.
 */
public class VideoWallpaper extends WallpaperService {

    private static final String PREFS = "video_wallpaper";
    private static final String KEY_PATH = "video_path";

    public static void startWallPaper(Context context, String videoPath) {
        // commit writes before it returns, so the path is in place before the preview's engine
        // reads it.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY_PATH, videoPath).commit();
        Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
        // Naming this service makes the system open its preview directly.
        intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, new ComponentName(context, VideoWallpaper.class));
        context.startActivity(intent);
    }

    @Override
    public Engine onCreateEngine() {
        return new VideoEngine();
    }

    /**
     * Every onCreateEngine call makes a new engine, so several engines can exist, each with its
     * own player and path.
     */
    private class VideoEngine extends Engine {
        private MediaPlayer mediaPlayer;
        /**
         * The path the current player was started with, compared on each show to detect a change
         * to the stored path.
         */
        private String playingPath;

        @Override
        public void onSurfaceCreated(SurfaceHolder holder) {
            super.onSurfaceCreated(holder);
            play(holder);
        }

        /**
         * A path chosen while this engine was hidden is picked up when it shows again.
         */
        @Override
        public void onVisibilityChanged(boolean visible) {
            if (visible) {
                String path = getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_PATH, null);
                // Reloads when there is no player (first show, a released surface or a failed
                // load) or when the stored path differs; otherwise it resumes the paused player.
                if (mediaPlayer == null || !TextUtils.equals(path, playingPath)) {
                    play(getSurfaceHolder());
                } else {
                    mediaPlayer.start();
                }
            } else if (mediaPlayer != null) {
                mediaPlayer.pause();
            }
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            super.onSurfaceDestroyed(holder);
            release();
        }

        private void play(SurfaceHolder holder) {
            // Releasing first keeps at most one player per engine.
            release();
            playingPath = getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_PATH, null);
            // With no stored path no player is made and mediaPlayer stays null, so the next show
            // tries again.
            if (TextUtils.isEmpty(playingPath)) {
                return;
            }
            mediaPlayer = new MediaPlayer();
            try {
                // The surface is set before prepare so frames go to the wallpaper; volume 0 mutes
                // the video, and looping repeats it.
                mediaPlayer.setSurface(holder.getSurface());
                mediaPlayer.setDataSource(playingPath);
                mediaPlayer.setLooping(true);
                mediaPlayer.setVolume(0, 0);
                // prepare blocks until the player is ready, then start begins playback at once.
                mediaPlayer.prepare();
                mediaPlayer.start();
            } catch (IOException e) {
                e.printStackTrace();
                // On a load failure the player is dropped, leaving mediaPlayer null so the next
                // show retries from the stored path.
                release();
            }
        }

        private void release() {
            if (mediaPlayer != null) {
                // The field is set to null after release so later calls never touch a released
                // player.
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }
    }
}
