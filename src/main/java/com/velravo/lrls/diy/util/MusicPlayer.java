/*
 * Plays one audio file at a time through a single shared static MediaPlayer, starting from a given
 * offset. play records the start point and the completion listener. A nonzero endProgress marks a
 * clip end, which one of two self-reposting runnables on the static handler checks: run counts
 * elapsed seconds and run2 polls the playback position. play never posts either runnable, so the
 * caller posts one after play. stop removes both runnables before releasing the player.
 */
package com.velravo.lrls.diy.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.Log;

/**
 * 音频播放
 */
public class MusicPlayer {
	private static MediaPlayer mediaPlayer;
	private static int start_time;// 开始裁剪的时间点
	public static OnCompletionListener onCompletionListener;// 播放结束监听;
	public static long endProgress = 0;// 结束的时间
	public Handler listener;

	public static MediaPlayer getMediaPlayer() {
		return mediaPlayer;
	}

	public static void setMediaPlayer(MediaPlayer mediaPlayer) {
		MusicPlayer.mediaPlayer = mediaPlayer;
	}


	// 播放音乐
	@SuppressLint("NewApi")
	public static void play(final Context context,
			String path, final int progress,
			OnCompletionListener onCompletionListener) {
		MusicPlayer.onCompletionListener = onCompletionListener;
		// time restarts at the start offset so that run counts from there. endProgress must be set
		// before preparation finishes, because a zero value makes playback loop.
		start_time = progress;
		time=start_time;
		
		if (mediaPlayer == null) {
			mediaPlayer = new MediaPlayer();
		}
		// reset returns a reused player to the idle state that setDataSource requires.
		mediaPlayer.reset();
		try {
			mediaPlayer.setDataSource(path);
			mediaPlayer.prepareAsync();
			mediaPlayer
					.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
						public void onPrepared(MediaPlayer player) {
							if (progress != 0) {
								MusicPlayer.mediaPlayer.seekTo(progress);
							}
							MusicPlayer.mediaPlayer.start();
							if (endProgress == 0) {
								MusicPlayer.mediaPlayer.setLooping(true);
							} 
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// 继续播放
	public static void reStart() {
		if (mediaPlayer != null) {
			mediaPlayer.start();
		}
	}

	// 暂停
	public static void pause() {
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
		}
	}

	// 停止
	public static void stop() {
		time = start_time;
		if (handler != null) {
			try {
				handler.removeCallbacks(run);
			} catch (Exception e) {
			}
			try {
				handler.removeCallbacks(run2);
			} catch (Exception e) {
			}
		}
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	// 重置
	public static void reset() {
		time = start_time;
		if (mediaPlayer != null) {
			mediaPlayer.reset();
		}
	}

	public interface OnCompletionListener {
		void onCompletion();// 播放结束

		void updateRange(float progress);// 更新当前时间点
	}

	/**
	 * The handler is created when the class loads, so it binds to that thread's Looper, and both
	 * runnables execute there.
	 */
	public static Handler handler = new Handler();

	public static long time;// 裁剪时间

	// 按播放位置判断裁剪结束
	public static Runnable run2 = new Runnable() {
		@Override
		public void run() {
			// While playback is paused, isPlaying is false, so this branch reposts every 100 ms
			// until playback resumes and reaches endProgress.
			if (endProgress != 0) {
				if (getMediaPlayer().isPlaying()
						&& getMediaPlayer().getCurrentPosition() >= endProgress) {
					reset();

					handler.removeCallbacks(run2);
					onCompletionListener.onCompletion();
				} else {
					handler.postDelayed(run2, 100);
				}
				if (getMediaPlayer() != null && getMediaPlayer().isPlaying()) {
					onCompletionListener.updateRange(getMediaPlayer()
							.getCurrentPosition());
				}
			}
		}
	};
	// 按计时判断裁剪结束
	public static Runnable run = new Runnable() {
		@Override
		public void run() {
			if (time >= endProgress) {
				Log.e("----------", time + "==" + getMediaPlayer().getCurrentPosition() + "==" + endProgress);
				reset();
				handler.removeCallbacks(run);
				onCompletionListener.onCompletion();
			} else {
				// Each tick adds 1000 ms to time. With a start of 5000 and an endProgress of 8000,
				// the fourth run sees 8000 and completes.
				time += 1000;
				handler.postDelayed(run, 1000);
			}
			if (getMediaPlayer() != null && getMediaPlayer().isPlaying()) {
				onCompletionListener.updateRange(getMediaPlayer()
						.getCurrentPosition());
			}
		}
	};
}
