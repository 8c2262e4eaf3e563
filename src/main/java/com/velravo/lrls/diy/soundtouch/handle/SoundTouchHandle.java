package com.velravo.lrls.diy.soundtouch.handle;

import com.velravo.lrls.diy.record.wavelibrary.utils.SoundFile;

import java.io.File;
import java.io.IOException;

/**
 * The voice changer, in plain Java on 16-bit PCM: the speed changes the length (2 plays twice as
 * fast) and the pitch is on the scale of the voice presets, where 1 keeps the voice and each step
 * up or down moves it by one semitone. Pitch is changed by a time-stretch (overlap-add of windows
 * aligned by cross-correlation) followed by resampling.
 */
public class SoundTouchHandle {

    public interface SoundChangeListener {
        void succeed();

        void failed(String msg);
    }

    /**
     * Reads the WAV file inPath, changes its speed and pitch and writes the result as a WAV file
     * to outPath. Runs on its own thread; the listener is called on that thread.
     */
    public static void SoundChange(final String inPath, final String outPath, final float speed, final float pitch,
                                   final SoundChangeListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    SoundFile soundFile = SoundFile.create(inPath, null);
                    if (soundFile == null) {
                        listener.failed("不支持的音频文件");
                        return;
                    }
                    short[] out = process(soundFile.getSamples(), soundFile.getSampleRate(), speed, pitch);
                    SoundFile.writeWav(new File(outPath), out, soundFile.getSampleRate());
                    listener.succeed();
                } catch (IOException e) {
                    e.printStackTrace();
                    listener.failed(e.getMessage());
                }
            }
        }).start();
    }

    /** Returns the samples played speed times as fast with the pitch moved (pitch - 1) semitones. */
    public static short[] process(short[] in, int sampleRate, float speed, float pitch) {
        double ratio = Math.pow(2, (pitch - 1) / 12.0);
        if (speed <= 0 || (speed == 1f && pitch == 1f)) {
            return in.clone();
        }
        // Stretch to length * ratio / speed, then resampling by ratio raises the pitch by ratio and
        // brings the length to length / speed.
        short[] stretched = stretch(in, sampleRate, ratio / speed);
        return resample(stretched, ratio);
    }

    /** Changes the length by factor without changing the pitch. */
    static short[] stretch(short[] in, int sampleRate, double factor) {
        int outLen = (int) (in.length * factor);
        if (Math.abs(factor - 1) < 1e-6) {
            return in.clone();
        }
        int win = Math.max(64, sampleRate / 25) & ~1; // 40 ms
        int hop = win / 2;
        int tolerance = win / 8;
        float[] window = new float[win];
        for (int i = 0; i < win; i++) {
            window[i] = (float) (0.5 - 0.5 * Math.cos(2 * Math.PI * i / win));
        }
        float[] acc = new float[outLen + win];
        float[] norm = new float[outLen + win];
        int prev = -1;
        for (int outPos = 0; outPos < outLen; outPos += hop) {
            int pos = (int) (outPos / factor);
            if (prev >= 0) {
                // Pick the segment near pos that best continues the previous one.
                int natural = prev + hop;
                int best = pos;
                double bestCorr = -Double.MAX_VALUE;
                for (int d = -tolerance; d <= tolerance; d++) {
                    int c = pos + d;
                    if (c < 0 || c + hop > in.length || natural + hop > in.length) {
                        continue;
                    }
                    double corr = 0;
                    for (int i = 0; i < hop; i += 4) {
                        corr += in[c + i] * (double) in[natural + i];
                    }
                    if (corr > bestCorr) {
                        bestCorr = corr;
                        best = c;
                    }
                }
                pos = best;
            }
            for (int i = 0; i < win; i++) {
                int s = pos + i;
                if (s >= in.length) {
                    break;
                }
                acc[outPos + i] += in[s] * window[i];
                norm[outPos + i] += window[i];
            }
            prev = pos;
        }
        short[] out = new short[outLen];
        for (int i = 0; i < outLen; i++) {
            out[i] = clip(norm[i] > 1e-3f ? acc[i] / norm[i] : 0);
        }
        return out;
    }

    /** Reads in at ratio times its rate (linear interpolation), so the output is 1/ratio as long. */
    static short[] resample(short[] in, double ratio) {
        int outLen = (int) (in.length / ratio);
        short[] out = new short[outLen];
        for (int i = 0; i < outLen; i++) {
            double p = i * ratio;
            int a = (int) p;
            int b = Math.min(a + 1, in.length - 1);
            double f = p - a;
            out[i] = clip((float) (in[a] * (1 - f) + in[b] * f));
        }
        return out;
    }

    private static short clip(float v) {
        return (short) Math.max(-32768, Math.min(32767, Math.round(v)));
    }
}
