// Stand-in for the Aliyun video SDK's trim seek bar: two thumbs marking the kept part of a video
// (positions 0-100), kept at least progressMinDiff apart, and an optional play-position line.
// Dragging a thumb reports (left, right, action) to the listener: action 0 = left thumb moved,
// 1 = right thumb moved.
package com.aliyun.svideo.base.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class VideoSliceSeekBar extends View {
    private static final int SELECT_THUMB_LEFT = 0;
    private static final int SELECT_THUMB_RIGHT = 1;
    private static final int SELECT_THUMB_NONE = -1;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float thumbWidth;
    private float leftProgress = 0;
    private float rightProgress = 100;
    private int progressMinDiff = 0;
    private boolean showFrameProgress;
    private float frameProgress;
    private int selectedThumb = SELECT_THUMB_NONE;
    private SeekBarChangeListener listener;

    public interface SeekBarChangeListener {
        void seekBarValueChanged(float leftThumb, float rightThumb, int action);

        void onSeekStart();

        void onSeekEnd();
    }

    public VideoSliceSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        thumbWidth = 12 * context.getResources().getDisplayMetrics().density;
    }

    public void setSeekBarChangeListener(SeekBarChangeListener listener) {
        this.listener = listener;
    }

    public void setProgressMinDiff(int minDiff) {
        progressMinDiff = Math.max(0, Math.min(100, minDiff));
    }

    public void showFrameProgress(boolean show) {
        showFrameProgress = show;
        invalidate();
    }

    /** The play position as a fraction (0-1) of the whole video. */
    public void setFrameProgress(float progress) {
        frameProgress = Math.max(0, Math.min(1, progress));
        invalidate();
    }

    private float trackWidth() {
        return Math.max(1, getWidth() - 2 * thumbWidth);
    }

    private float xOf(float progress) {
        return thumbWidth + trackWidth() * progress / 100;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = xOf(leftProgress);
        float right = xOf(rightProgress);
        int h = getHeight();
        paint.setColor(0x99000000);
        canvas.drawRect(0, 0, left - thumbWidth, h, paint);
        canvas.drawRect(right + thumbWidth, 0, getWidth(), h, paint);
        paint.setColor(Color.WHITE);
        canvas.drawRect(left - thumbWidth, 0, left, h, paint);
        canvas.drawRect(right, 0, right + thumbWidth, h, paint);
        float edge = thumbWidth / 4;
        canvas.drawRect(left, 0, right, edge, paint);
        canvas.drawRect(left, h - edge, right, h, paint);
        if (showFrameProgress) {
            float x = xOf(frameProgress * 100);
            canvas.drawRect(x - edge / 2, 0, x + edge / 2, h, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float toLeft = Math.abs(x - (xOf(leftProgress) - thumbWidth / 2));
                float toRight = Math.abs(x - (xOf(rightProgress) + thumbWidth / 2));
                if (Math.min(toLeft, toRight) > 2 * thumbWidth) {
                    return false;
                }
                selectedThumb = toLeft <= toRight ? SELECT_THUMB_LEFT : SELECT_THUMB_RIGHT;
                getParent().requestDisallowInterceptTouchEvent(true);
                if (listener != null) {
                    listener.onSeekStart();
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                float progress = (x - thumbWidth) / trackWidth() * 100;
                if (selectedThumb == SELECT_THUMB_LEFT) {
                    leftProgress = Math.max(0, Math.min(progress, rightProgress - progressMinDiff));
                } else if (selectedThumb == SELECT_THUMB_RIGHT) {
                    rightProgress = Math.min(100, Math.max(progress, leftProgress + progressMinDiff));
                } else {
                    return false;
                }
                invalidate();
                if (listener != null) {
                    listener.seekBarValueChanged(leftProgress, rightProgress, selectedThumb);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (selectedThumb != SELECT_THUMB_NONE && listener != null) {
                    listener.onSeekEnd();
                }
                selectedThumb = SELECT_THUMB_NONE;
                return true;
        }
        return super.onTouchEvent(event);
    }
}
