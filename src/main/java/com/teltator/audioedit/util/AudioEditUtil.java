/*
 * Cuts a time range out of a PCM WAV file. cutAudio turns the seconds into byte offsets inside the
 * "data" chunk that findData locates, writes a fresh header with writeHeader, then copies those
 * bytes through an 8 KB buffer. writeHeader is public and is also used by DecodeEngine.
 */
package com.teltator.audioedit.util;

import com.teltator.audioedit.bean.Audio;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;

/**
 * 音频剪辑: cuts a part out of a PCM WAV file.
 */
public class AudioEditUtil {

	/**
	 * Writes the part of the WAV file audio between startTime and endTime (seconds) to outPath as
	 * a WAV file of the same format (44-byte header). endTime past the end stops at the end.
	 */
	public static void cutAudio(Audio audio, String outPath, float startTime, float endTime) {
		RandomAccessFile in = null;
		OutputStream out = null;
		try {
			in = new RandomAccessFile(audio.getPath(), "r");
			long[] data = findData(in);
			// Offsets are counted in whole sample frames; 16-bit stereo has blockAlign 4, which at
			// 44100 Hz is 176400 bytes per second.
			int blockAlign = audio.getChannel() * audio.getBitNum() / 8;
			long bytesPerSecond = (long) audio.getSampleRate() * blockAlign;
			// Times are clamped to 0 and to the data length, then rounded down to a frame start so
			// channels stay aligned. Example at 176400 B/s: 1.5 s gives 264600 and 3.25 s gives
			// 573300, both multiples of 4, so 308700 bytes are copied.
			long start = Math.min(data[1], (long) (Math.max(0, startTime) * bytesPerSecond) / blockAlign * blockAlign);
			long end = Math.min(data[1], (long) (Math.max(0, endTime) * bytesPerSecond) / blockAlign * blockAlign);
			// An end before the start yields 0 bytes, so the output is a header-only WAV.
			long length = Math.max(0, end - start);

			File outFile = new File(outPath);
			if (outFile.getParentFile() != null) {
				outFile.getParentFile().mkdirs();
			}
			out = new BufferedOutputStream(new FileOutputStream(outFile));
			writeHeader(out, length, audio.getSampleRate(), audio.getChannel(), audio.getBitNum());
			in.seek(data[0] + start);
			byte[] buffer = new byte[8192];
			long left = length;
			while (left > 0) {
				int len = in.read(buffer, 0, (int) Math.min(buffer.length, left));
				if (len < 0) {
					break;
				}
				out.write(buffer, 0, len);
				left -= len;
			}
		} catch (IOException e) {
			e.printStackTrace();
			// The partial file is removed and the error rethrown unchecked, so callers see a
			// RuntimeException rather than an IOException.
			new File(outPath).delete();
			throw new RuntimeException("Audio cut failed: " + outPath, e);
		} finally {
			try {
				if (in != null) in.close();
				if (out != null) out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/** Offset and length of the "data" chunk. */
	private static long[] findData(RandomAccessFile in) throws IOException {
		in.seek(12);
		byte[] id = new byte[4];
		while (in.getFilePointer() + 8 <= in.length()) {
			in.readFully(id);
			long size = Integer.reverseBytes(in.readInt()) & 0xffffffffL;
			if ("data".equals(new String(id, "US-ASCII"))) {
				// The length is clamped to the bytes left in the file, so an oversized declared
				// size cannot push the copy past the end.
				return new long[]{in.getFilePointer(), Math.min(size, in.length() - in.getFilePointer())};
			}
			in.seek(in.getFilePointer() + size + (size & 1));
		}
		throw new IOException("no data chunk");
	}

	/** The 44-byte header of a PCM WAV file holding dataLength bytes. */
	public static void writeHeader(OutputStream out, long dataLength, int sampleRate, int channels, int bitNum)
			throws IOException {
		int blockAlign = channels * bitNum / 8;
		byte[] h = new byte[44];
		System.arraycopy("RIFF".getBytes("US-ASCII"), 0, h, 0, 4);
		// The RIFF size counts everything after its own 8 bytes: 36 header bytes plus the data.
		putInt(h, 4, (int) (dataLength + 36));
		System.arraycopy("WAVEfmt ".getBytes("US-ASCII"), 0, h, 8, 8);
		putInt(h, 16, 16);
		// Format tag 1 is uncompressed PCM; channels and bits fill only the low byte of their
		// 2-byte fields, and the high byte stays 0 from the new array.
		h[20] = 1;
		h[22] = (byte) channels;
		putInt(h, 24, sampleRate);
		putInt(h, 28, sampleRate * blockAlign);
		h[32] = (byte) blockAlign;
		h[34] = (byte) bitNum;
		System.arraycopy("data".getBytes("US-ASCII"), 0, h, 36, 4);
		putInt(h, 40, (int) dataLength);
		out.write(h);
	}

	private static void putInt(byte[] b, int at, int v) {
		b[at] = (byte) v;
		b[at + 1] = (byte) (v >> 8);
		b[at + 2] = (byte) (v >> 16);
		b[at + 3] = (byte) (v >> 24);
	}
}
