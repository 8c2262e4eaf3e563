/*
 * Decodes the first audio track of a file to a WAV file. MediaExtractor feeds compressed samples
 * into a MediaCodec decoder, and each decoded PCM buffer is appended after a 44-byte placeholder,
 * which is overwritten with the real header once the total length is known. Progress and the
 * result go to the DecodeOperateInterface callback on the calling thread, and the finally block
 * releases the decoder, extractor and file.
 */
package com.teltator.audioedit.util;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;

import com.teltator.audioedit.callback.DecodeOperateInterface;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;

/**
 * 解码引擎: decodes a music file (mp3, aac, ...) with MediaExtractor and MediaCodec into a 16-bit
 * PCM WAV file.
 */
public class DecodeEngine {
	private static final long TIMEOUT_US = 10000;
	private static DecodeEngine instance;

	/**
	 * One shared instance that holds no per-decode state, so each decode works only on its own
	 * locals.
	 */
	public static synchronized DecodeEngine getInstance() {
		if (instance == null) {
			instance = new DecodeEngine();
		}
		return instance;
	}

	/**
	 * Decodes musicFileUrl into decodeFileUrl, on the calling thread. A failed decode removes the
	 * output and calls decodeFail.
	 */
	public void convertMusicFileToWaveFile(String musicFileUrl, String decodeFileUrl,
			DecodeOperateInterface decodeOperateInterface) {
		boolean ok = decode(musicFileUrl, decodeFileUrl, decodeOperateInterface);
		if (ok) {
			decodeOperateInterface.decodeSuccess();
		} else {
			new File(decodeFileUrl).delete();
			decodeOperateInterface.decodeFail();
		}
	}

	private boolean decode(String src, String dest, DecodeOperateInterface callback) {
		MediaExtractor extractor = new MediaExtractor();
		MediaCodec codec = null;
		RandomAccessFile out = null;
		try {
			extractor.setDataSource(src);
			int track = -1;
			MediaFormat format = null;
			for (int i = 0; i < extractor.getTrackCount(); i++) {
				format = extractor.getTrackFormat(i);
				String mime = format.getString(MediaFormat.KEY_MIME);
				// Only the first audio track is decoded; a file with none fails before any output
				// is created.
				if (mime != null && mime.startsWith("audio/")) {
					track = i;
					break;
				}
			}
			if (track < 0) {
				return false;
			}
			extractor.selectTrack(track);
			int sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
			int channels = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
			// Duration is used only for progress; without it, nothing is reported until the final
			// 100.
			long duration = format.containsKey(MediaFormat.KEY_DURATION) ? format.getLong(MediaFormat.KEY_DURATION) : 0;

			codec = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME));
			codec.configure(format, null, null, 0);
			codec.start();

			File destFile = new File(dest);
			if (destFile.getParentFile() != null) {
				destFile.getParentFile().mkdirs();
			}
			out = new RandomAccessFile(destFile, "rw");
			out.setLength(0);
			out.write(new byte[44]); // header, written once the length is known
			long dataLength = 0;
			int lastProgress = -1;
			boolean inputDone = false;
			MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
			byte[] chunk = new byte[0];
			int idle = 0;
			while (true) {
				if (!inputDone) {
					// Each pass offers at most one input buffer and takes at most one output
					// buffer, each waiting up to TIMEOUT_US (10 ms).
					int in = codec.dequeueInputBuffer(TIMEOUT_US);
					if (in >= 0) {
						ByteBuffer buffer = codec.getInputBuffer(in);
						buffer.clear();
						int size = extractor.readSampleData(buffer, 0);
						if (size < 0) {
							// An empty buffer flagged END_OF_STREAM tells the decoder to flush;
							// output is read until a buffer with that flag comes back.
							codec.queueInputBuffer(in, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
							inputDone = true;
						} else {
							long time = extractor.getSampleTime();
							codec.queueInputBuffer(in, 0, size, Math.max(0, time), 0);
							extractor.advance();
							if (duration > 0) {
								// Progress follows the input position: a sample at 45,000,000 µs
								// in a 180,000,000 µs track gives 25, reported only when the value
								// changes.
								int progress = (int) Math.min(100, time * 100 / duration);
								if (progress != lastProgress) {
									lastProgress = progress;
									callback.updateDecodeProgress(progress);
								}
							}
						}
					}
				}
				int outIndex = codec.dequeueOutputBuffer(info, TIMEOUT_US);
				if (outIndex >= 0) {
					idle = 0;
					if (info.size > 0) {
						ByteBuffer buffer = codec.getOutputBuffer(outIndex);
						buffer.position(info.offset);
						buffer.limit(info.offset + info.size);
						if (chunk.length < info.size) {
							chunk = new byte[info.size];
						}
						buffer.get(chunk, 0, info.size);
						out.write(chunk, 0, info.size);
						dataLength += info.size;
					}
					// Every output buffer, empty ones included, is handed back to the codec so it
					// can be refilled.
					codec.releaseOutputBuffer(outIndex, false);
					if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
						break;
					}
				} else if (outIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
					// The header takes the decoder's output rate and channel count, which can
					// differ from the container's values.
					MediaFormat outFormat = codec.getOutputFormat();
					if (outFormat.containsKey(MediaFormat.KEY_SAMPLE_RATE)) {
						sampleRate = outFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
					}
					if (outFormat.containsKey(MediaFormat.KEY_CHANNEL_COUNT)) {
						channels = outFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
					}
				} else if (inputDone && ++idle > 100) {
					// The decoder gave nothing for a second after the end of the input.
					break;
				}
			}
			out.seek(0);
			ByteArrayOutputStream header = new ByteArrayOutputStream();
			// Bits per sample is written as 16, the PCM sample size this code takes the decoder to
			// produce.
			AudioEditUtil.writeHeader(header, dataLength, sampleRate, channels, 16);
			out.write(header.toByteArray());
			callback.updateDecodeProgress(100);
			// Success needs at least one PCM byte; otherwise the caller deletes the file.
			return dataLength > 0;
		} catch (IOException | RuntimeException e) {
			e.printStackTrace();
			return false;
		} finally {
			extractor.release();
			if (codec != null) {
				try {
					// stop() can throw when the codec never started, for example after a failed
					// configure; this is ignored so release() still runs.
					codec.stop();
				} catch (RuntimeException ignored) {
				}
				codec.release();
			}
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
