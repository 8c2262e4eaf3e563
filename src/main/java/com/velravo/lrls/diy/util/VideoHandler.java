/*
 * Pulls the first audio track out of a video into its own MPEG-4 file by copying compressed
 * samples from a MediaExtractor straight into a MediaMuxer, without decoding. The muxer's track
 * must be added before start(), and samples are written only after it; the extractor is released
 * on every path.
 */
package com.velravo.lrls.diy.util;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import java.io.File;
import java.nio.ByteBuffer;

/**
 * Takes the soundtrack out of a video file.
 */
public class VideoHandler {

    /**
     * Copies the first audio track of videoPath, without re-encoding, into an MPEG-4 audio file at
     * outPath (its folder is created). Returns false when the video has no audio track or the copy
     * fails; a half-written output is removed.
     */
    public static boolean muxerAudio(String videoPath, String outPath) {
        MediaExtractor extractor = new MediaExtractor();
        MediaMuxer muxer = null;
        // Records whether start() ran, so the error path calls stop() only on a muxer that was
        // actually started.
        boolean started = false;
        try {
            extractor.setDataSource(videoPath);
            int audioTrack = -1;
            MediaFormat format = null;
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                // When the loop breaks, format still holds the audio track's format, and the
                // muxer's track is built from that format.
                format = extractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                if (mime != null && mime.startsWith("audio/")) {
                    audioTrack = i;
                    break;
                }
            }
            if (audioTrack < 0) {
                return false;
            }
            extractor.selectTrack(audioTrack);
            // The output's parent folder must exist before MediaMuxer opens the path.
            new File(outPath).getParentFile().mkdirs();
            muxer = new MediaMuxer(outPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            int index = muxer.addTrack(format);
            muxer.start();
            started = true;
            // Uses the track's maximum input size when the format gives one, else 256 * 1024 =
            // 262144 bytes.
            int size = format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)
                    ? format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE) : 256 * 1024;
            ByteBuffer buffer = ByteBuffer.allocate(size);
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            while (true) {
                int sampleSize = extractor.readSampleData(buffer, 0);
                if (sampleSize < 0) {
                    break;
                }
                info.offset = 0;
                info.size = sampleSize;
                info.presentationTimeUs = extractor.getSampleTime();
                // Every copied audio sample is marked as a sync sample.
                info.flags = MediaCodec.BUFFER_FLAG_KEY_FRAME;
                muxer.writeSampleData(index, buffer, info);
                extractor.advance();
            }
            // If stop() throws here, the catch releases the muxer and deletes the output.
            muxer.stop();
            muxer.release();
            muxer = null;
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            if (muxer != null) {
                try {
                    if (started) {
                        muxer.stop();
                    }
                    muxer.release();
                } catch (Exception ignored) {
                }
            }
            new File(outPath).delete();
            return false;
        } finally {
            extractor.release();
        }
    }
}
