/*
 * Cuts a time range out of an audio file on a worker thread. The source is converted to a WAV
 * beside it, loaded as an Audio, and AudioEditUtil.cutAudio writes the range to outPath. The
 * result reaches the caller only through the listener, called from the worker thread.
 */
package com.teltator.audioedit.handle;

import android.os.Build;

import com.teltator.audioedit.bean.Audio;
import com.teltator.audioedit.callback.DecodeOperateInterface;
import com.teltator.audioedit.util.AudioEditUtil;
import com.teltator.audioedit.util.DecodeEngine;
import com.teltator.audioedit.util.FileUtils;

import java.io.File;

public class AudioTaskHandler {
	public void cutAudio(final String srcPath, final String outPath,
			final float startTime, final float endTime,
			final AudioTaskHandlerListener audioTaskHandlerListener) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// The WAV sits next to the source with its extension swapped, e.g. /sdcard/a.mp3
				// becomes /sdcard/a_cut.wav; srcPath needs a '.', since lastIndexOf would give -1
				// and substring would throw.
				String srcWavPath = srcPath.substring(0,
						srcPath.lastIndexOf('.'))
						+ "_cut.wav";
				decodeAudio(srcPath, srcWavPath);

				if (FileUtils.checkFileExist(srcWavPath)) {
					Audio audioFromPath = getAudioFromPath(srcWavPath);
					if (audioFromPath != null) {
						// Only a RuntimeException from the cut leads to fail; otherwise success is
						// called after the try.
						try {
							AudioEditUtil.cutAudio(audioFromPath, outPath,
									startTime, endTime);
						} catch (RuntimeException e) {
							audioTaskHandlerListener.fail();
							return;
						}
						audioTaskHandlerListener.success();
					} else {
						audioTaskHandlerListener.fail();
					}
				} else {
					audioTaskHandlerListener.fail();
				}
			}
		}).start();
	}

	/**
	 * 解码，转换至WAV格式
	 * 
	 * @param srcPath
	 *            音频文件路径
	 * @param outPath
	 *            输出的WAV文件路径
	 */
	public void decodeAudio(final String srcPath, final String outPath) {
		// All three callbacks are empty, so cutAudio judges the conversion only by whether the WAV
		// file exists afterwards.
		DecodeEngine.getInstance().convertMusicFileToWaveFile(srcPath, outPath,
				new DecodeOperateInterface() {

					@Override
					public void updateDecodeProgress(int progress) {

					}

					@Override
					public void decodeSuccess() {

					}

					@Override
					public void decodeFail() {

					}
				});
	}

	/**
	 * 从路径转换为音频对象
	 * 
	 * @param audioPath
	 *            音频文件路径
	 * @return 音频对象，失败返回null
	 */
	public static Audio getAudioFromPath(final String audioPath) {
		if (!FileUtils.checkFileExist(audioPath)) {
			return null;
		}
		// Below Jelly Bean, or when createAudioFromFile throws, null is returned, which cutAudio
		// reports as fail.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			try {
				return Audio.createAudioFromFile(new File(audioPath));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	public interface AudioTaskHandlerListener {
		public void success();

		public void fail();
	}

}
