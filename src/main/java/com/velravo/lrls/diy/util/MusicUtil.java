/*
 * Copies the compressed samples of the first audio track in a file, from a given time onward, into
 * a new file without decoding or re-encoding them. clipMp3 finds the track with getAudioTrack and
 * seeks to the start. It then reads and writes samples until the stream ends or passes the cutoff.
 */
package com.velravo.lrls.diy.util;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.media.MediaExtractor;
import android.media.MediaFormat;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
* Mp3剪切器
*/
@TargetApi(16)
public class MusicUtil {
	
	
	
	private static final int SAMPLE_SIZE = 1024 * 200;

	/**
	 * 裁切音频文件
	 */
	@SuppressLint("InlinedApi")
	public static boolean clipMp3(String oldMP3, String newMp3, int beginTime,int length) {
		MediaExtractor extractor = null;
		BufferedOutputStream destination = null;
		try {
			extractor = new MediaExtractor();
			extractor.setDataSource(oldMP3);
			int audioTrack = getAudioTrack(extractor);
			if (audioTrack >= 0) {
				extractor.selectTrack(audioTrack);
				int trackIndex = 0;
				destination = new BufferedOutputStream(
						new FileOutputStream(newMp3), SAMPLE_SIZE);
				// Times arrive in milliseconds, but MediaExtractor works in microseconds. The int
				// products overflow above 2147483 ms. The cutoff is compared with the absolute
				// sample time, measured from the start of the file.
				final int end = length*1000;
					// SEEK_TO_PREVIOUS_SYNC makes the copy begin at a sync sample at or before
					// beginTime.
					extractor.seekTo(beginTime*1000,
							MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
					long sampleTime = 0;
					while (true) {
						ByteBuffer buffer = ByteBuffer.allocate(SAMPLE_SIZE);
						// trackIndex is passed as the buffer offset, so each sample lands at the
						// start of a fresh buffer. A negative size marks the end of the stream.
						int sampleSize = extractor.readSampleData(buffer,
								trackIndex);
						sampleTime = extractor.getSampleTime();
						// Samples are still copied after end until one lies at least one second
						// past it. With length 30000, end is 30,000,000 µs and the loop stops at
						// the first sample at or after 31,000,000 µs.
						if ((sampleTime > end) && (sampleTime - end >= 1000000)) {
							// 当前帧时间超过结束时间end达1000000微秒时跳出
							break;
						}
						if (sampleSize <= 0) {
							break;
						}
						byte[] data = new byte[sampleSize];
						buffer.get(data, 0, sampleSize);
						destination.write(data);
						extractor.advance();
					}
					destination.flush();
			}else{
				return false;
			}
			// true is returned even when no sample was written. An IOException gives false, while
			// other exceptions propagate after finally releases the extractor and closes the file.
			return true;
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (extractor != null) {
				extractor.release();
			}
			if (destination != null) {
				try {
					destination.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return false;
	}

	/**
	 * 获取音频通道
	 */
	@SuppressLint("InlinedApi")
	private static int getAudioTrack(MediaExtractor extractor) {
		// Returns the index of the first track whose MIME type begins with audio, or -1 if there
		// is none.
		for (int i = 0; i < extractor.getTrackCount(); i++) {
			MediaFormat format = extractor.getTrackFormat(i);
			String mime = format.getString(MediaFormat.KEY_MIME);
			if (mime.startsWith("audio")) {
				return i;
			}
		}
		return -1;
	}

}
