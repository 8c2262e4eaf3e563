// Stand-in for the Aliyun video SDK's trim thumbnail adapter: a row of video frames under the trim
// seek bar, eight across its width (more, scrolling, when the video is longer than maxDuration).
// Frames are read off the main thread.
package com.aliyun.snap.crop.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.aliyun.svideo.base.widget.VideoSliceSeekBar;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class VideoTrimAdapter extends BaseAdapter {
    private static final int PER_SCREEN = 8;

    private final Context context;
    private final long duration;
    private final FrameExtractor10 extractor;
    private final VideoSliceSeekBar seekBar;
    private final int count;
    private final Bitmap[] frames;
    private final ExecutorService loader = Executors.newSingleThreadExecutor();
    private final Handler main = new Handler(Looper.getMainLooper());

    public VideoTrimAdapter(Context context, long duration, int maxDuration, FrameExtractor10 extractor, VideoSliceSeekBar seekBar) {
        this.context = context;
        this.duration = duration;
        this.extractor = extractor;
        this.seekBar = seekBar;
        int n = PER_SCREEN;
        if (maxDuration > 0 && duration > maxDuration) {
            n = (int) Math.ceil(PER_SCREEN * (double) duration / maxDuration);
        }
        count = n;
        frames = new Bitmap[n];
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public Object getItem(int position) {
        return frames[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ImageView view = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(context);
        int width = seekBar.getWidth() > 0 ? seekBar.getWidth() : context.getResources().getDisplayMetrics().widthPixels;
        final int itemWidth = width / PER_SCREEN;
        final int itemHeight = parent.getHeight() > 0 ? parent.getHeight() : itemWidth;
        view.setLayoutParams(new ViewGroup.LayoutParams(itemWidth, ViewGroup.LayoutParams.MATCH_PARENT));
        view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        view.setTag(position);
        view.setImageBitmap(frames[position]);
        if (frames[position] == null) {
            loader.execute(new Runnable() {
                @Override
                public void run() {
                    final Bitmap frame = extractor.getFrameAt((long) ((position + 0.5) * duration / count), itemWidth, itemHeight);
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            frames[position] = frame;
                            if (Integer.valueOf(position).equals(view.getTag())) {
                                view.setImageBitmap(frame);
                            }
                        }
                    });
                }
            });
        }
        return view;
    }
}
