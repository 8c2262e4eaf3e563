/*
 * Draws a 2 dp ring: a faint full circle plus an arc starting at 12 o'clock whose sweep is
 * progress / max of 360 degrees. Each setter stores its value and invalidates, and the arc is
 * recomputed on every draw.
 */
package com.velravo.lrls.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.velravo.lrls.R;

/**
 * Play progress drawn as a ring: a faint full circle with an arc from 12 o'clock covering
 * progress / max of it, clockwise.
 */
public class CircleProgressView extends View {
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int max = 100;
    private int progress;

    public CircleProgressView(Context context) {
        this(context, null);
    }

    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float stroke = 2 * getResources().getDisplayMetrics().density;
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(stroke);
        trackPaint.setColor(0x33FFFFFF);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(stroke);
        progressPaint.setColor(ContextCompat.getColor(context, R.color.new_red));
    }

    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The oval is inset by half the stroke so the line is not cut off at the view edge; in a
        // 100×80 view with a 4 px stroke, size is 80 and the oval spans 12..88 by 2..78.
        float half = trackPaint.getStrokeWidth() / 2;
        float size = Math.min(getWidth(), getHeight());
        float left = (getWidth() - size) / 2 + half;
        float top = (getHeight() - size) / 2 + half;
        oval.set(left, top, left + size - 2 * half, top + size - 2 * half);
        canvas.drawOval(oval, trackPaint);
        // Skipping the arc when max is zero or below avoids dividing by zero; progress above max
        // is clamped, so the arc never exceeds a full turn. For example, 30 of 120 sweeps 90
        // degrees.
        if (max > 0 && progress > 0) {
            canvas.drawArc(oval, -90, 360f * Math.min(progress, max) / max, false, progressPaint);
        }
    }
}
