/*
 * Start begins recording and runs a worker thread that reads 16-bit samples, writes them
 * little-endian to name.pcm, keeps one peak per read and redraws the peak history at most every 50
 * ms. Stop clears the flag and waits up to five seconds for that thread. The thread then stops and
 * releases the AudioRecord, wraps the PCM in a WAV header and posts MSG_RECORD_FINISH to the
 * callback on the main looper. The peaks list is locked whenever it is read or written.
 */
package com.velravo.lrls.diy.record.wavelibrary.draw;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.AudioRecord;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceView;

import com.velravo.lrls.diy.record.wavelibrary.utils.SoundFile;
import com.velravo.lrls.diy.record.wavelibrary.view.WaveSurfaceView;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Records from an AudioRecord on its own thread into path/name.pcm while drawing the live wave on
 * a SurfaceView; Stop ends the recording and turns the PCM into path/name.wav.
 */
public class WaveCanvas {
    /** Sent to the callback, on the main thread, once name.wav is written. */
    public static final int MSG_RECORD_FINISH = 1;

    /** Vertical centre of the trace in the surface; 0 means the middle. */
    public int baseLine = 0;

    /**
     * The field is volatile, so the recording thread's loop sees Stop's write without locking.
     */
    private volatile boolean isRecording = false;
    private Thread recordThread;
    /**
     * The list holds one absolute peak per buffer read and keeps growing for the life of this
     * object.
     */
    private final List<Integer> peaks = new ArrayList<>();
    private final Paint paint = new Paint();
    private final Paint centerPaint = new Paint();

    public WaveCanvas() {
        paint.setColor(Color.rgb(0xF4, 0x43, 0x36));
        paint.setStrokeWidth(2);
        paint.setAntiAlias(true);
        centerPaint.setColor(Color.LTGRAY);
    }

    public void Start(final AudioRecord audioRecord, final int recBufSize, final SurfaceView sfv,
                      final String audioName, final String path, final Handler.Callback callback) {
        isRecording = true;
        audioRecord.startRecording();
        recordThread = new Thread(new Runnable() {
            @Override
            public void run() {
                new File(path).mkdirs();
                File pcmFile = new File(path, audioName + ".pcm");
                int sampleRate = audioRecord.getSampleRate();
                int channels = audioRecord.getChannelCount();
                // recBufSize is halved into 16-bit samples, with at least 256 per read; 4096 gives
                // 2048 shorts and 8192 bytes.
                short[] buffer = new short[Math.max(recBufSize / 2, 256)];
                byte[] bytes = new byte[buffer.length * 2];
                long lastDraw = 0;
                try {
                    OutputStream out = new BufferedOutputStream(new FileOutputStream(pcmFile));
                    try {
                        while (isRecording) {
                            int read = audioRecord.read(buffer, 0, buffer.length);
                            // A negative count is an AudioRecord error code; the loop ends, and
                            // what was written so far still becomes a WAV.
                            if (read < 0) {
                                break;
                            }
                            int peak = 0;
                            for (int i = 0; i < read; i++) {
                                // The low byte goes first, then the high byte, giving
                                // little-endian PCM as WAV expects; the sample 0x1234 is written
                                // as 0x34, 0x12.
                                bytes[2 * i] = (byte) buffer[i];
                                bytes[2 * i + 1] = (byte) (buffer[i] >> 8);
                                // Taken as an int, the absolute value ranges from 0 to 32768, so
                                // -32768 yields 32768 rather than overflowing.
                                peak = Math.max(peak, Math.abs((int) buffer[i]));
                            }
                            out.write(bytes, 0, read * 2);
                            synchronized (peaks) {
                                peaks.add(peak);
                            }
                            long now = System.currentTimeMillis();
                            // Drawing is held to about 20 frames a second; reads between frames
                            // only add peaks.
                            if (now - lastDraw > 50) {
                                lastDraw = now;
                                draw(sfv);
                            }
                        }
                    } finally {
                        out.close();
                    }
                    // The recorder is stopped and released only after the loop ends, on this
                    // thread, so no read runs against a released recorder.
                    audioRecord.stop();
                    audioRecord.release();
                    pcmToWav(pcmFile, new File(path, audioName + ".wav"), sampleRate, channels);
                } catch (IOException e) {
                    e.printStackTrace();
                    // On an I/O error the recorder is released if still initialized, no WAV is
                    // written and the callback is never sent.
                    if (audioRecord.getState() == AudioRecord.STATE_INITIALIZED) {
                        audioRecord.stop();
                        audioRecord.release();
                    }
                    return;
                }
                if (callback != null) {
                    new Handler(Looper.getMainLooper(), callback).sendEmptyMessage(MSG_RECORD_FINISH);
                }
            }
        });
        recordThread.start();
    }

    /** Ends the recording and waits until the WAV file is written. */
    public void Stop() {
        isRecording = false;
        if (recordThread != null) {
            try {
                // Stop waits at most 5 s; if the WAV is not finished by then, it returns while the
                // thread may still be writing.
                recordThread.join(5000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            recordThread = null;
        }
    }

    /** Draws the latest peaks from the right edge leftwards, one every 3 pixels. */
    private void draw(SurfaceView sfv) {
        Canvas canvas = sfv.getHolder().lockCanvas();
        if (canvas == null) {
            return;
        }
        try {
            int width = canvas.getWidth();
            int height = canvas.getHeight();
            int lineOff = sfv instanceof WaveSurfaceView ? ((WaveSurfaceView) sfv).getLine_off() : 0;
            // A positive baseLine replaces the middle; otherwise a 400 px tall surface centres the
            // trace at 200.
            int center = baseLine > 0 ? baseLine : height / 2;
            // This is half the height minus the view's line offset, at least 1: height 400 with
            // offset 20 gives 180, so a peak of 32768 reaches 180 px each way.
            float half = Math.max(1, height / 2 - lineOff);
            canvas.drawColor(Color.WHITE);
            canvas.drawLine(0, center, width, center, centerPaint);
            synchronized (peaks) {
                int x = width;
                // The loop starts from the newest peak at the right edge, steps 3 px left and
                // stops below x 0, so a 300 px surface shows up to 101 peaks.
                for (int i = peaks.size() - 1; i >= 0 && x >= 0; i--, x -= 3) {
                    float h = peaks.get(i) / 32768f * half;
                    canvas.drawLine(x, center - h, x, center + h, paint);
                }
            }
        } finally {
            // The canvas is posted in finally, so the surface is unlocked even if drawing throws.
            sfv.getHolder().unlockCanvasAndPost(canvas);
        }
    }

    private static void pcmToWav(File pcm, File wav, int sampleRate, int channels) throws IOException {
        InputStream in = new BufferedInputStream(new FileInputStream(pcm));
        OutputStream out = new BufferedOutputStream(new FileOutputStream(wav));
        try {
            // The header takes the data size from the PCM file's length, which is final only
            // because the PCM stream was closed first.
            SoundFile.writeWavHeader(out, pcm.length(), sampleRate, channels);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) > 0) {
                out.write(buffer, 0, len);
            }
        } finally {
            in.close();
            out.close();
        }
    }
}
