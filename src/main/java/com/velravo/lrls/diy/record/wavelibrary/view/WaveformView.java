package com.velravo.lrls.diy.record.wavelibrary.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.velravo.lrls.diy.record.wavelibrary.utils.SoundFile;

/**
 * The waveform of a finished recording, fitted to the view's width, with the play cursor.
 */
public class WaveformView extends View {
    private SoundFile mSoundFile;
    /** Margin kept free above and below the waveform. */
    private int line_offset;
    /** Frame heights as fractions of the loudest frame, from recomputeHeights. */
    private float[] mHeights;
    private float mDensity = 1f;
    /** Cursor in pixels; -1 hides it. */
    private int mPlayback = -1;
    /** Right edge, in pixels, of the part shaded as played/selected; 0 shades nothing. */
    private int mPlayFinish = 0;

    private final Paint wavePaint = new Paint();
    private final Paint cursorPaint = new Paint();
    private final Paint playedPaint = new Paint();

    public WaveformView(Context context) {
        this(context, null);
    }

    public WaveformView(Context context, AttributeSet attrs) {
        super(context, attrs);
        wavePaint.setColor(Color.rgb(0xF4, 0x43, 0x36));
        cursorPaint.setColor(Color.BLACK);
        playedPaint.setColor(0x33000000);
    }

    public void setLine_offset(int line_offset) {
        this.line_offset = line_offset;
    }

    public void setSoundFile(SoundFile soundFile) {
        mSoundFile = soundFile;
        mHeights = null;
    }

    /** Scales the frames' gains to the loudest one; density sizes the cursor line. */
    public void recomputeHeights(float density) {
        mDensity = density;
        if (mSoundFile == null) {
            return;
        }
        int[] gains = mSoundFile.getFrameGains();
        int max = 1;
        for (int gain : gains) {
            max = Math.max(max, gain);
        }
        mHeights = new float[gains.length];
        for (int i = 0; i < gains.length; i++) {
            mHeights[i] = (float) gains[i] / max;
        }
        cursorPaint.setStrokeWidth(density);
        invalidate();
    }

    /** Length of the loaded sound in ms; 0 when none is loaded. */
    public int pixelsToMillisecsTotal() {
        return mSoundFile == null ? 0 : mSoundFile.getDurationMs();
    }

    public int millisecsToPixels(int msecs) {
        int total = pixelsToMillisecsTotal();
        if (total <= 0) {
            return 0;
        }
        return (int) ((long) msecs * getWidth() / total);
    }

    public void setPlayback(int pos) {
        mPlayback = pos;
    }

    public void setPlayFinish(int playFinish) {
        mPlayFinish = playFinish;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        int center = height / 2;
        float half = Math.max(1, height / 2 - line_offset * mDensity / 2);
        if (mHeights != null && mHeights.length > 0) {
            for (int x = 0; x < width; x++) {
                float h = mHeights[(int) ((long) x * mHeights.length / width)] * half;
                canvas.drawLine(x, center - h, x, center + h, wavePaint);
            }
        }
        if (mPlayFinish > 0) {
            canvas.drawRect(0, 0, mPlayFinish, height, playedPaint);
        }
        if (mPlayback >= 0) {
            canvas.drawLine(mPlayback, 0, mPlayback, height, cursorPaint);
        }
    }
}
