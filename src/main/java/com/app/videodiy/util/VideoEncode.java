/*
 * Trims a video file into a new MP4 on a background thread by copying compressed samples from
 * MediaExtractor straight into MediaMuxer. init starts the thread and brackets the work with
 * onStart and onStop. cut picks the audio and video tracks, seeks, and copies samples until the
 * end time, reporting percentages through the same listener. Set the listener before calling init
 * so onStart is not missed.
 */
package com.app.videodiy.util;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import java.io.File;
import java.nio.ByteBuffer;

/**
 * Cuts the part of a video between two times into a new MP4 file, on its own thread. The video
 * and audio samples are copied as they are (no re-encode), starting at the key frame at or before
 * the start time.
 */
public class VideoEncode {

    public interface OnEncoderListener {
        void onStart();

        /** Called on the worker thread when the encoder has finished, whether or not it succeeded. */
        void onStop();

        /** Percent done, 0 to 100. */
        void onProgress(int p);
    }

    private OnEncoderListener encoderListener;

    public void setEncoderListener(OnEncoderListener encoderListener) {
        this.encoderListener = encoderListener;
    }

    /**
     * Starts cutting srcPath from startTimeUs to endTimeUs (microseconds) into outPath. The size
     * and texture matrix describe the source frames; the samples are copied unchanged, so the
     * output keeps the source's size and orientation.
     */
    public void init(final String srcPath, final String outPath, final long startTimeUs, final long endTimeUs,
                     int width, int height, float[] matrix) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (encoderListener != null) {
                    encoderListener.onStart();
                }
                try {
                    cut(srcPath, outPath, startTimeUs, endTimeUs);
                } catch (Exception e) {
                    e.printStackTrace();
                    new File(outPath).delete();
                } finally {
                    if (encoderListener != null) {
                        encoderListener.onStop();
                    }
                }
            }
        }).start();
    }

    private void cut(String srcPath, String outPath, long startTimeUs, long endTimeUs) throws Exception {
        new File(outPath).getParentFile().mkdirs();
        MediaExtractor extractor = new MediaExtractor();
        MediaMuxer muxer = null;
        try {
            extractor.setDataSource(srcPath);
            int trackCount = extractor.getTrackCount();
            int[] muxerTracks = new int[trackCount];
            muxer = new MediaMuxer(outPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            // The sample buffer is at least 1 MiB and grows to the largest KEY_MAX_INPUT_SIZE that
            // any kept track declares.
            int maxSize = 1024 * 1024;
            for (int i = 0; i < trackCount; i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                // Tracks that are neither video nor audio stay -1 and are not selected, so the
                // extractor does not return their samples.
                muxerTracks[i] = -1;
                if (mime != null && (mime.startsWith("video/") || mime.startsWith("audio/"))) {
                    extractor.selectTrack(i);
                    muxerTracks[i] = muxer.addTrack(format);
                    if (format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)) {
                        maxSize = Math.max(maxSize, format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE));
                    }
                    if (mime.startsWith("video/") && format.containsKey("rotation-degrees")) {
                        // All tracks and the orientation must be set before muxer.start(); the
                        // rotation is carried over as metadata because the frames are copied
                        // unrotated.
                        muxer.setOrientationHint(format.getInteger("rotation-degrees"));
                    }
                }
            }
            muxer.start();
            // The output may start a little before startTimeUs, because reading begins at the
            // preceding sync sample.
            extractor.seekTo(startTimeUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);

            ByteBuffer buffer = ByteBuffer.allocate(maxSize);
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            long firstTimeUs = -1;
            int lastProgress = -1;
            while (true) {
                int size = extractor.readSampleData(buffer, 0);
                if (size < 0) {
                    break;
                }
                long timeUs = extractor.getSampleTime();
                // Reading stops at the first sample, of any track, whose time is past endTimeUs.
                if (timeUs > endTimeUs) {
                    break;
                }
                if (firstTimeUs < 0) {
                    // The first sample read becomes time zero; every written timestamp is shifted
                    // by it so the output starts at 0.
                    firstTimeUs = timeUs;
                }
                int track = extractor.getSampleTrackIndex();
                // Samples of another track timed before that first sample are dropped, so no
                // written timestamp is negative.
                if (timeUs >= firstTimeUs && muxerTracks[track] >= 0) {
                    info.offset = 0;
                    info.size = size;
                    info.presentationTimeUs = timeUs - firstTimeUs;
                    info.flags = (extractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0
                            ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0;
                    muxer.writeSampleData(muxerTracks[track], buffer, info);
                }
                // Percent of the requested range covered so far, clamped to 0..100; samples before
                // startTimeUs count as 0. Example: start 2,000,000 µs, end 12,000,000 µs and a
                // sample at 7,000,000 µs give 50. An empty or reversed range reports 100.
                int progress = endTimeUs > startTimeUs
                        ? (int) Math.min(100, Math.max(0, (timeUs - startTimeUs) * 100 / (endTimeUs - startTimeUs))) : 100;
                // Reported only when the whole-number percent changes, not for every sample.
                if (progress != lastProgress && encoderListener != null) {
                    lastProgress = progress;
                    encoderListener.onProgress(progress);
                }
                extractor.advance();
            }
            muxer.stop();
        } finally {
            if (muxer != null) {
                muxer.release();
            }
            extractor.release();
        }
    }
}
