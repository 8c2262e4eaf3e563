// Stand-in for the Aliyun video SDK's frame extractor: video frames by time, over
// MediaMetadataRetriever.
package com.aliyun.snap.crop.media;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

public class FrameExtractor10 {
    private final MediaMetadataRetriever retriever = new MediaMetadataRetriever();
    private boolean ready;

    public synchronized void setDataSource(String path) {
        try {
            retriever.setDataSource(path);
            ready = true;
        } catch (RuntimeException e) {
            ready = false;
        }
    }

    /** The frame nearest to timeMs, scaled to fit width x height; null when there is none. */
    synchronized Bitmap getFrameAt(long timeMs, int width, int height) {
        if (!ready) {
            return null;
        }
        Bitmap frame = retriever.getFrameAtTime(timeMs * 1000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
        if (frame == null || width <= 0 || height <= 0) {
            return frame;
        }
        float scale = Math.max((float) width / frame.getWidth(), (float) height / frame.getHeight());
        return Bitmap.createScaledBitmap(frame, Math.max(1, (int) (frame.getWidth() * scale)),
                Math.max(1, (int) (frame.getHeight() * scale)), true);
    }
}
