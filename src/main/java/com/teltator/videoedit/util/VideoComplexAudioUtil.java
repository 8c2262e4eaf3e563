/*
 * Runs two background media jobs with Android's MediaExtractor and MediaMuxer and reports each
 * outcome through VideoComplexAudioListener. videoComplexAudio decodes a music file to WAV, trims
 * it when the music is longer than the video, and encodes it to AAC through AudioEncoder.
 * muxerVideo then writes the video's video track and that audio track into a new MPEG-4 file, and
 * the cache files are deleted. mergeVideo appends the video and audio tracks of several files into
 * one MPEG-4 output, using the track formats of the first file. Both jobs rewrite video timestamps
 * as a fixed step measured from the source's own frames, and both call the listener on their
 * worker thread.
 */
package com.teltator.videoedit.util;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.util.Log;

import com.teltator.audioedit.handle.AudioTaskHandler;
import com.teltator.audioedit.util.AudioEditUtil;
import com.teltator.videoedit.decoder.AudioEncoder;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;

public class VideoComplexAudioUtil {
	/**
	 * Callbacks are invoked on the worker thread started by each job, not on the caller's thread.
	 */
	public interface VideoComplexAudioListener {
		void succeed();

		void failed();
	}

	/**
	 * 视频添加音乐
	 * 
	 * @param videoPath
	 *            视频地址
	 * @param musicPath
	 *            音乐地址
	 * @param outVideoPath
	 *            合成后的输出地址
	 * @param videoDuration
	 *            视频时长
	 * @param musicDuration
	 *            音乐时长
	 * @param videoComplexAudioListener
	 *            回调
	 */
	public static void videoComplexAudio(final String videoPath,
			final String musicPath, final String outVideoPath,
			final int videoDuration, final int musicDuration,
			final VideoComplexAudioListener videoComplexAudioListener) {
		// The whole job runs on a new thread, so this method returns at once and results arrive
		// only through the listener.
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The three cache paths replace the music file's extension, so musicPath must
				// contain a '.'; otherwise substring(0, -1) throws here, before the try, and no
				// callback runs.
				String wavPath = musicPath.substring(0,
						musicPath.lastIndexOf('.'))
						+ "_out_cache.wav";
				String cutWavPath = musicPath.substring(0,
						musicPath.lastIndexOf('.'))
						+ "_out_cache_.wav";
				String aacPath = musicPath.substring(0,
						musicPath.lastIndexOf('.'))
						+ "_out_cache.acc";
				try {
					AudioTaskHandler audioTaskHandler = new AudioTaskHandler();
					audioTaskHandler.decodeAudio(musicPath, wavPath);// 先解析音乐
					// Only music longer than the video is trimmed; the end argument is
					// videoDuration / 1000 with integer division, minus 4, so a value of 20500
					// gives 16.
					if (musicDuration > videoDuration) {
						AudioEditUtil.cutAudio(
								AudioTaskHandler.getAudioFromPath(wavPath),
								cutWavPath, 0, (videoDuration / 1000) - 4);
						wavToAac(cutWavPath, aacPath);
					} else {
						wavToAac(wavPath, aacPath);
					}
					// Muxing reads the AAC cache file written by whichever branch ran above.
					muxerVideo(videoPath, aacPath, outVideoPath);
					// An exception thrown from succeed lands in the catch below, so failed can
					// also be called after it.
					videoComplexAudioListener.succeed();
				} catch (Exception e) {
					videoComplexAudioListener.failed();
				}
				// Cleanup runs after either callback, whatever the outcome, and skips files that
				// were never created, such as the cut file when no trim happened.
				File cacheFile = new File(wavPath);
				File cutCacheFile = new File(cutWavPath);
				File aacFile = new File(aacPath);
				if (cacheFile.exists()) {
					cacheFile.delete();
				}
				if (cutCacheFile.exists()) {
					cutCacheFile.delete();
				}
				if (aacFile.exists()) {
					aacFile.delete();
				}
			}
		}).start();
	}

	/**
	 * 音频编码为aac
	 * 
	 * @param srcPath
	 *            原音频地址
	 * @param decodePath
	 *            编码后音频的输出地址
	 */
	private static void wavToAac(String srcPath, String decodePath) {
		// Any unchecked exception from the encoder propagates to the catch in videoComplexAudio.
		AudioEncoder encoder = AudioEncoder.createAacEncoder(srcPath);
		encoder.encodeToFile(decodePath);
	}

	/**
	 * 合成视频
	 * 
	 * @param videoPath
	 *            视频地址
	 * @param audioPath
	 *            音频地址
	 * @param outPutPath
	 *            输出地址
	 * @throws IOException
	 */
	private static void muxerVideo(String videoPath, String audioPath,
			String outPutPath) throws IOException {
		// 视频信息去获取
		MediaExtractor videoExtractor = new MediaExtractor();
		MediaExtractor audioExtractor = null;
		MediaMuxer muxer = null;
		try {
		videoExtractor.setDataSource(videoPath);
		MediaFormat videoFormat = null;
		MediaFormat audioFormat = null;
		int videoTrackIndex = -1;
		int videoCount = videoExtractor.getTrackCount();
		int audioTrackIndex = -1;
		// Keeps the first track whose MIME type starts with video/; the loop below does the same
		// for audio/ in the AAC file.
		for (int i = 0; i < videoCount; i++) {
			videoFormat = videoExtractor.getTrackFormat(i);
			if (videoFormat.getString(MediaFormat.KEY_MIME).startsWith("video/")) {
				videoTrackIndex = i;
				break;
			}
		}

		audioExtractor = new MediaExtractor();
		audioExtractor.setDataSource(audioPath);

		int audioCount = audioExtractor.getTrackCount();
		for (int i = 0; i < audioCount; i++) {
			audioFormat = audioExtractor.getTrackFormat(i);
			if (audioFormat.getString(MediaFormat.KEY_MIME).startsWith("audio/")) {
				audioTrackIndex = i;
				break;
			}
		}
		videoExtractor.selectTrack(videoTrackIndex);
		audioExtractor.selectTrack(audioTrackIndex);

		MediaCodec.BufferInfo videoBufferInfo = new MediaCodec.BufferInfo();
		MediaCodec.BufferInfo audioBufferInfo = new MediaCodec.BufferInfo();

		// Both tracks must be added before start(), and writeSampleData is only valid between
		// start() and stop().
		muxer = new MediaMuxer(outPutPath,
				MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);

		int vIndex = muxer.addTrack(videoFormat);
		int aIndex = muxer.addTrack(audioFormat);
		Log.e("lzf_index", vIndex + "  " + aIndex);
		muxer.start();
		long stampTime = 0;
		{
			// Measures the frame step: the first sample is skipped when its flags equal exactly
			// SAMPLE_FLAG_SYNC, then the gap between the next two sample times is taken, e.g.
			// samples at 33333 and 66666 give a 33333 µs step.
			ByteBuffer buffer = ByteBuffer.allocate(500 * 1024);
			videoExtractor.readSampleData(buffer, 0);
			if (videoExtractor.getSampleFlags() == MediaExtractor.SAMPLE_FLAG_SYNC) {
				videoExtractor.advance();
			}
			videoExtractor.readSampleData(buffer, 0);
			long secondTime = videoExtractor.getSampleTime();
			videoExtractor.advance();
			long thirdTime = videoExtractor.getSampleTime();
			stampTime = Math.abs(thirdTime - secondTime);
			videoExtractor.unselectTrack(videoTrackIndex);
			videoExtractor.selectTrack(videoTrackIndex);

		}

		{
			// Every sample must fit in the 500 * 1024 = 512000-byte buffer.
			ByteBuffer buffer = ByteBuffer.allocate(500 * 1024);
			while (true) {
				int sampleSize = videoExtractor.readSampleData(buffer, 0);
				if (sampleSize < 0) {
					break;
				}

				videoBufferInfo.size = sampleSize;
				// Source timestamps are discarded: the value starts at 0 and grows by stampTime
				// per sample, so with a 33333 step the frames get 33333, 66666, 99999 µs.
				videoBufferInfo.presentationTimeUs += stampTime;
				videoBufferInfo.offset = 0;
				videoBufferInfo.flags = videoExtractor.getSampleFlags();

				muxer.writeSampleData(vIndex, buffer, videoBufferInfo);
				videoExtractor.advance();
			}
		}

		{
			ByteBuffer buffer = ByteBuffer.allocate(500 * 1024);
			while (true) {
				// readSampleData returns a negative size once the track is exhausted, which ends
				// the copy.
				int sampleSize = audioExtractor.readSampleData(buffer, 0);
				if (sampleSize < 0) {
					break;
				}

				audioBufferInfo.size = sampleSize;
				// Audio uses the extractor's own sample timestamps.
				audioBufferInfo.presentationTimeUs = audioExtractor.getSampleTime();
				audioBufferInfo.offset = 0;
				audioBufferInfo.flags = audioExtractor.getSampleFlags();

				muxer.writeSampleData(aIndex, buffer, audioBufferInfo);
				audioExtractor.advance();
			}
		}
		// stop() runs only when both copies finish; the finally block releases the muxer and both
		// extractors on every path, with null checks because an exception may come before they are
		// created.
		muxer.stop();
		} finally {
			if (muxer != null) {
				muxer.release();
			}
			videoExtractor.release();
			if (audioExtractor != null) {
				audioExtractor.release();
			}
		}
	}

	/**
	 * 视频合并
	 * @param combineVideoList 视频列表
	 * @param outPutPath 输出路径
	 * @param videoComplexAudioListener 回调
	 */
	public static void mergeVideo(final ArrayList<String> combineVideoList,final String outPutPath,
			final VideoComplexAudioListener videoComplexAudioListener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				MediaMuxer muxer = null;
				MediaExtractor videoExtractor = null;
				try {
					int videoTrackIndex = -1;
					int audioTrackIndex = -1;
					MediaCodec.BufferInfo videoBufferInfo = new MediaCodec.BufferInfo();
					MediaCodec.BufferInfo audioBufferInfo = new MediaCodec.BufferInfo();
					long stampTime = 0;
					int vIndex=0,aIndex=1;
					// The muxer and its two tracks are set up from the first file only; later
					// files are read with the first file's track indexes, so they need the same
					// track layout.
					for (int i = 0; i <combineVideoList.size(); i++) {
						String videoPath = combineVideoList.get(i);
						videoExtractor = new MediaExtractor();
						videoExtractor.setDataSource(videoPath);
						if(muxer==null){
							muxer = new MediaMuxer(outPutPath,
									MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
							int videoCount = videoExtractor.getTrackCount();
							MediaFormat vFormat=null,aFormat=null;
							// Scans until both a video/ and an audio/ track are found; before
							// that, a later track of the same kind overwrites an earlier one.
							for (int j = 0; j < videoCount; j++) {
								String mime=videoExtractor.getTrackFormat(j)
										.getString(MediaFormat.KEY_MIME);
								if (mime.startsWith("video/")) {
									vFormat = videoExtractor.getTrackFormat(j);
									videoTrackIndex = j;
								}else if (mime.startsWith("audio/")) {
									aFormat = videoExtractor.getTrackFormat(j);
									audioTrackIndex = j;
								}
								if(vFormat!=null&&aFormat!=null){
									break;
								}
							}
							vIndex=muxer.addTrack(vFormat);
							aIndex=muxer.addTrack(aFormat);
							muxer.start();
						}
						videoExtractor.selectTrack(videoTrackIndex);
						ByteBuffer buffer = ByteBuffer.allocate(500 * 1024);
						// The step is measured only from the first file and reused for the video
						// frames of every file.
						if(stampTime==0){
							videoExtractor.readSampleData(buffer, 0);
							if (videoExtractor.getSampleFlags() == MediaExtractor.SAMPLE_FLAG_SYNC) {
								videoExtractor.advance();
							}
							videoExtractor.readSampleData(buffer, 0);
							long secondTime = videoExtractor.getSampleTime();
							videoExtractor.advance();
							long thirdTime = videoExtractor.getSampleTime();
							stampTime = Math.abs(thirdTime - secondTime);
							videoExtractor.unselectTrack(videoTrackIndex);
							videoExtractor.selectTrack(videoTrackIndex);
						}
						// fileStartTime is the last video timestamp written so far, so this file's
						// audio is shifted to start there; e.g. with 90 frames at 33333 µs in the
						// first file, the second file's audio sample at 0 is written at 2999970
						// µs.
						long fileStartTime = videoBufferInfo.presentationTimeUs;
						while (true) {
							int sampleSize = videoExtractor.readSampleData(buffer, 0);
							if (sampleSize < 0) {
								break;
							}

							videoBufferInfo.size = sampleSize;
							videoBufferInfo.presentationTimeUs += stampTime;
							videoBufferInfo.offset = 0;
							videoBufferInfo.flags = videoExtractor.getSampleFlags();

							muxer.writeSampleData(vIndex, buffer, videoBufferInfo);
							videoExtractor.advance();
						}
					
						// The same extractor and buffer are reused to copy the current file's
						// audio track.
						videoExtractor.selectTrack(audioTrackIndex);
						while (true) {
							int sampleSize = videoExtractor.readSampleData(buffer, 0);
							if (sampleSize < 0) {
								break;
							}

							audioBufferInfo.size = sampleSize;
							audioBufferInfo.presentationTimeUs = fileStartTime + videoExtractor.getSampleTime();
							audioBufferInfo.offset = 0;
							audioBufferInfo.flags = videoExtractor.getSampleFlags();

							muxer.writeSampleData(aIndex, buffer, audioBufferInfo);
							videoExtractor.advance();
						}
						// Releasing and nulling each extractor per file leaves the catch block to
						// release only the one still open.
						videoExtractor.release();
						videoExtractor = null;
					}
					// With an empty list the muxer is still null here, so this call throws and the
					// catch reports failed.
					muxer.stop();
					muxer.release();
					videoComplexAudioListener.succeed();
				} catch (Exception e) {
					if (videoExtractor != null) {
						videoExtractor.release();
					}
					if (muxer != null) {
						muxer.release();
					}
					videoComplexAudioListener.failed();
				}
			}
		}).start();
	}

}
