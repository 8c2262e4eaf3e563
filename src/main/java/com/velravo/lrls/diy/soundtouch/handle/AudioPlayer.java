/*
 * Plays a WAV file from an offset with speed and pitch changed. Callers use openAudio, then
 * prepare, then play. openAudio decodes the file, runs it through SoundTouchHandle.process and
 * keeps the result as little-endian PCM bytes. play starts a thread that streams those bytes to
 * the AudioTrack in 100 ms chunks and posts positions to the main thread. The volatile playing
 * flag and the playThread reference are shared with pause and releaseResource: a writer thread
 * stops once playing is false or it is no longer the current playThread.
 */
package com.velravo.lrls.diy.soundtouch.handle;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.Looper;

import com.velravo.lrls.diy.record.wavelibrary.utils.SoundFile;

import java.io.IOException;
import java.util.Arrays;

/**
 * Plays a WAV recording through an AudioTrack with the voice change applied, reporting the
 * position on the main thread in milliseconds of the original recording.
 */
public class AudioPlayer {

    public interface AudioPlayerListener {
        void playProgress(long playTime);
    }

    private AudioPlayerListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private byte[] pcm;
    private int sampleRate;
    private float speed = 1f;
    private long startMs;
    private long endMs;
    private AudioTrack audioTrack;
    private volatile Thread playThread;
    private volatile boolean playing;

    public void setAudioPlayerListener(AudioPlayerListener listener) {
        this.listener = listener;
    }

    /**
     * Loads path from offset (ms) and applies speed and pitch (see SoundTouchHandle). False when
     * the file can't be read.
     */
    public boolean openAudio(String path, int offset, float speed, float pitch) {
        try {
            SoundFile soundFile = SoundFile.create(path, null);
            if (soundFile == null) {
                return false;
            }
            sampleRate = soundFile.getSampleRate();
            short[] samples = soundFile.getSamples();
            // Converts the offset to a sample index, clamped to the length: 1500 ms at 44100 Hz
            // gives 66150.
            int from = (int) Math.min(samples.length, (long) offset * sampleRate / 1000);
            samples = SoundTouchHandle.process(Arrays.copyOfRange(samples, from, samples.length), sampleRate, speed, pitch);
            // Packs the samples as little-endian 16-bit PCM, the layout ENCODING_PCM_16BIT
            // expects.
            pcm = new byte[samples.length * 2];
            for (int i = 0; i < samples.length; i++) {
                pcm[2 * i] = (byte) samples[i];
                pcm[2 * i + 1] = (byte) (samples[i] >> 8);
            }
            this.speed = speed;
            startMs = offset;
            // The end reported is the whole file's length, not the length after the offset.
            endMs = soundFile.getDurationMs();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public void prepare() {
        int minSize = AudioTrack.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
        audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT, Math.max(minSize, sampleRate / 5), AudioTrack.MODE_STREAM);
    }

    public void play() {
        if (audioTrack == null || pcm == null) {
            return;
        }
        audioTrack.play();
        final AudioTrack track = audioTrack;
        playThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // sampleRate / 10 samples times 2 bytes each: 8820 bytes at 44100 Hz.
                    int chunk = Math.max(2, sampleRate / 10) * 2; // 100 ms
                    for (int offset = 0; offset < pcm.length && playing && playThread == Thread.currentThread(); offset += chunk) {
                        int written = track.write(pcm, offset, Math.min(chunk, pcm.length - offset));
                        if (written < 0) {
                            break;
                        }
                        // Reports after each chunk, using the head position rather than the bytes
                        // written so far.
                        report(playedMs(track));
                    }
                    // Waits for the buffered tail to be heard, then reports the end.
                    long deadline = System.currentTimeMillis() + 2000;
                    // The head position counts frames, and pcm.length / 2 is the frame total. The
                    // 2 s deadline ends the wait if the head never gets there.
                    while (playing && playThread == Thread.currentThread() && track.getPlaybackHeadPosition() < pcm.length / 2
                            && System.currentTimeMillis() < deadline) {
                        Thread.sleep(20);
                    }
                    // A thread that has been replaced or released doesn't report the end.
                    if (playThread == Thread.currentThread()) {
                        report(endMs);
                    }
                } catch (Exception e) {
                    // Released while playing.
                }
            }
        });
        // Must be true before start, or the loop condition would end the thread at once.
        playing = true;
        playThread.start();
    }

    private long playedMs(AudioTrack track) {
        // Frames played are converted to ms of the processed audio and multiplied by speed to give
        // time in the original recording: 44100 frames at 44100 Hz and speed 2 give startMs +
        // 2000.
        return startMs + (long) (track.getPlaybackHeadPosition() * 1000L * speed / sampleRate);
    }

    private void report(final long playTime) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Drops reports that were queued before a pause.
                if (playing && listener != null) {
                    listener.playProgress(playTime);
                }
            }
        });
    }

    public void pause() {
        playing = false;
        if (audioTrack != null) {
            audioTrack.pause();
            // flush discards audio still buffered, so a later play doesn't hear the old tail.
            audioTrack.flush();
        }
    }

    public void releaseResource() {
        pause();
        if (playThread != null) {
            try {
                playThread.join(500);
            } catch (InterruptedException e) {
                // Restores the interrupt flag that join cleared.
                Thread.currentThread().interrupt();
            }
            playThread = null;
        }
        if (audioTrack != null) {
            audioTrack.release();
            audioTrack = null;
        }
    }
}
