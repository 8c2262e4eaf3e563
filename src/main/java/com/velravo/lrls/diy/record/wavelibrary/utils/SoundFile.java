/*
 * Loads a WAV file into memory as mono 16-bit samples and writes such samples back out as WAV.
 * create walks the RIFF chunks: it reads the format from "fmt ", skips every other chunk, and
 * decodes "data" into mSamples, averaging the channels. It then calls computeGains, which fills
 * mFrameGains with the peak of each 20 ms frame. The getters read those two arrays, so they are
 * only meaningful on an instance returned by create. writeWav and writeWavHeader produce the
 * little-endian 44-byte header plus sample bytes.
 */
package com.velravo.lrls.diy.record.wavelibrary.utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * A 16-bit PCM WAV file loaded into memory (channels mixed to mono), with the loudness of each
 * short frame for drawing its waveform.
 */
public class SoundFile {

    public interface ProgressListener {
        /** fractionComplete runs from 0 to 1; returning false stops loading. */
        boolean reportProgress(double fractionComplete);
    }

    /** Length of one waveform frame in milliseconds. */
    private static final int FRAME_MS = 20;

    private int mSampleRate;
    private short[] mSamples;
    private int[] mFrameGains;

    public int getSampleRate() {
        return mSampleRate;
    }

    /** The mono samples. */
    public short[] getSamples() {
        return mSamples;
    }

    public int getNumFrames() {
        return mFrameGains.length;
    }

    /** Peak of each frame, 0..32767. */
    public int[] getFrameGains() {
        return mFrameGains;
    }

    /** Length in milliseconds. */
    public int getDurationMs() {
        // Uses long arithmetic so that large sample counts times 1000 can't overflow; 88200
        // samples at 44100 Hz gives 2000 ms.
        return (int) (mSamples.length * 1000L / mSampleRate);
    }

    /**
     * Reads a 16-bit PCM WAV file. Returns null when the file is not such a WAV file or the
     * listener stopped the loading.
     */
    public static SoundFile create(String path, ProgressListener listener) throws IOException {
        DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(path)));
        try {
            byte[] id = new byte[4];
            in.readFully(id);
            if (!"RIFF".equals(new String(id, "US-ASCII"))) {
                return null;
            }
            in.skipBytes(4);
            in.readFully(id);
            if (!"WAVE".equals(new String(id, "US-ASCII"))) {
                return null;
            }
            int channels = 0;
            int sampleRate = 0;
            int bits = 0;
            while (true) {
                try {
                    in.readFully(id);
                } catch (EOFException e) {
                    // The file ended before any "data" chunk was found.
                    return null;
                }
                // RIFF sizes are little-endian, but DataInputStream reads big-endian, so the bytes
                // are reversed and masked to unsigned: bytes 10 00 00 00 read as 0x10000000 and
                // become 16.
                long size = Integer.reverseBytes(in.readInt()) & 0xffffffffL;
                String chunk = new String(id, "US-ASCII");
                if ("fmt ".equals(chunk)) {
                    // Skips the 2-byte format code; channels, sample rate and bits follow it.
                    in.skipBytes(2);
                    channels = Short.reverseBytes(in.readShort());
                    sampleRate = Integer.reverseBytes(in.readInt());
                    // Skips the byte rate (4 bytes) and block align (2 bytes) to reach bits per
                    // sample.
                    in.skipBytes(6);
                    bits = Short.reverseBytes(in.readShort());
                    // Skips any fmt bytes past the 16 already read, plus the pad byte of an
                    // odd-sized chunk: size 18 skips 2, size 17 skips 17 - 16 + 1 = 2.
                    in.skipBytes((int) (size - 16 + (size & 1)));
                } else if ("data".equals(chunk)) {
                    if (bits != 16 || channels < 1 || sampleRate <= 0) {
                        return null;
                    }
                    // Caps the declared size by the file length, which bounds the array when the
                    // header claims more than was written. Stereo with size 176400 gives 176400 /
                    // 4 = 44100 frames.
                    int frames = (int) (Math.min(size, new File(path).length()) / (2 * channels));
                    SoundFile soundFile = new SoundFile();
                    soundFile.mSampleRate = sampleRate;
                    soundFile.mSamples = new short[frames];
                    int n = 0;
                    try {
                        for (; n < frames; n++) {
                            int sum = 0;
                            for (int c = 0; c < channels; c++) {
                                sum += Short.reverseBytes(in.readShort());
                            }
                            // Mixes to mono by averaging the channels: -100 and 300 give 100.
                            soundFile.mSamples[n] = (short) (sum / channels);
                            // The listener is asked once per second of audio (n = 0, sampleRate,
                            // ...) instead of on every frame.
                            if (listener != null && n % sampleRate == 0
                                    && !listener.reportProgress((double) n / frames)) {
                                return null;
                            }
                        }
                    } catch (EOFException e) {
                        // A data size larger than the file (an unfinished recording): keep what is there.
                        short[] read = new short[n];
                        System.arraycopy(soundFile.mSamples, 0, read, 0, n);
                        soundFile.mSamples = read;
                    }
                    soundFile.computeGains();
                    return soundFile;
                } else {
                    // An unknown chunk is skipped together with its pad byte when its size is odd.
                    in.skipBytes((int) (size + (size & 1)));
                }
            }
        } finally {
            in.close();
        }
    }

    private void computeGains() {
        // 44100 Hz gives 882 samples per frame. Below 50 Hz the division yields 0, so it is raised
        // to 1.
        int samplesPerFrame = Math.max(1, mSampleRate * FRAME_MS / 1000);
        // A trailing partial frame is dropped: 1000 samples at 882 per frame give one frame.
        mFrameGains = new int[mSamples.length / samplesPerFrame];
        for (int f = 0; f < mFrameGains.length; f++) {
            int peak = 0;
            for (int i = f * samplesPerFrame; i < (f + 1) * samplesPerFrame; i++) {
                peak = Math.max(peak, Math.abs((int) mSamples[i]));
            }
            // Math.abs of -32768 is 32768 as an int, so the peak is capped to keep the documented
            // 0..32767 range.
            mFrameGains[f] = Math.min(peak, 32767);
        }
    }

    /** Writes mono 16-bit samples as a WAV file, creating its folder. */
    public static void writeWav(File file, short[] samples, int sampleRate) throws IOException {
        file.getParentFile().mkdirs();
        OutputStream out = new BufferedOutputStream(new FileOutputStream(file));
        try {
            // The data length is counted in bytes, two per mono sample.
            writeWavHeader(out, samples.length * 2L, sampleRate, 1);
            byte[] bytes = new byte[samples.length * 2];
            for (int i = 0; i < samples.length; i++) {
                // Little-endian: the low byte comes first, so 0x1234 is written as 34 12.
                bytes[2 * i] = (byte) samples[i];
                bytes[2 * i + 1] = (byte) (samples[i] >> 8);
            }
            out.write(bytes);
        } finally {
            out.close();
        }
    }

    /** The 44-byte header of a 16-bit PCM WAV file holding dataLength bytes of samples. */
    public static void writeWavHeader(OutputStream out, long dataLength, int sampleRate, int channels) throws IOException {
        int byteRate = sampleRate * channels * 2;
        byte[] header = new byte[44];
        putString(header, 0, "RIFF");
        // The RIFF size counts everything after its own 8 bytes: the 44-byte header minus 8 gives
        // 36, plus the data.
        putInt(header, 4, (int) (dataLength + 36));
        putString(header, 8, "WAVE");
        putString(header, 12, "fmt ");
        putInt(header, 16, 16);
        header[20] = 1; // PCM
        // Only the low byte is set; the high byte stays 0 from the array's initial value.
        header[22] = (byte) channels;
        putInt(header, 24, sampleRate);
        putInt(header, 28, byteRate);
        // Block align is bytes per frame, two per channel at 16 bits.
        header[32] = (byte) (channels * 2);
        header[34] = 16;
        putString(header, 36, "data");
        putInt(header, 40, (int) dataLength);
        out.write(header);
    }

    /**
     * Writes exactly four characters, each as the low byte of its char.
     */
    private static void putString(byte[] b, int at, String s) {
        for (int i = 0; i < 4; i++) {
            b[at + i] = (byte) s.charAt(i);
        }
    }

    /**
     * Stores v little-endian, lowest byte at the lowest index.
     */
    private static void putInt(byte[] b, int at, int v) {
        b[at] = (byte) v;
        b[at + 1] = (byte) (v >> 8);
        b[at + 2] = (byte) (v >> 16);
        b[at + 3] = (byte) (v >> 24);
    }
}
