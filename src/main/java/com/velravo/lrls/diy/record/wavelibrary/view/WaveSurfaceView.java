/*
 * Draws a light-grey horizontal centre line on a white background once, when the surface is
 * created. After that it leaves all drawing to whatever else holds the surface.
 */
package com.velravo.lrls.diy.record.wavelibrary.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * The surface the live recording wave is drawn on (by WaveCanvas). Shows an empty centre line
 * until then.
 */
public class WaveSurfaceView extends SurfaceView implements SurfaceHolder.Callback {
    /** Margin kept free above and below the trace. */
    private int line_off;

    public WaveSurfaceView(Context context) {
        this(context, null);
    }

    public WaveSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    /**
     * Only stored and returned here; nothing in this class draws with it.
     */
    public void setLine_off(int line_off) {
        this.line_off = line_off;
    }

    public int getLine_off() {
        return line_off;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // lockCanvas can return null when the surface can't be drawn on, and then nothing is
        // drawn.
        Canvas canvas = holder.lockCanvas();
        if (canvas == null) {
            return;
        }
        Paint paint = new Paint();
        paint.setColor(Color.LTGRAY);
        canvas.drawColor(Color.WHITE);
        canvas.drawLine(0, canvas.getHeight() / 2, canvas.getWidth(), canvas.getHeight() / 2, paint);
        holder.unlockCanvasAndPost(canvas);
    }

    /**
     * No redraw happens on resize, so the centre line keeps the position from creation.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }
}
