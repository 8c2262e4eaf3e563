// Stand-in for the video-effect library's MP4 re-encoder. No GL renderer here: start() writes the
// input unchanged to the output on a worker thread (fill mode, filter and flips are not drawn)
// and reports onProgress(1.0) and onCompleted, or onFailed; cancel() stops the copy and reports onCanceled.
package com.marvhong.videoeffect.composer;

import com.marvhong.videoeffect.FillMode;
import com.marvhong.videoeffect.helper.MagicFilterType;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Mp4Composer {
    private final String srcPath;
    private final String destPath;
    private FillMode fillMode = FillMode.PRESERVE_ASPECT_FIT;
    private MagicFilterType filter = MagicFilterType.NONE;
    private boolean mute;
    private boolean flipHorizontal;
    private boolean flipVertical;
    private Listener listener;
    private volatile boolean canceled;

    public interface Listener {
        void onProgress(double progress);

        void onCompleted();

        void onCanceled();

        void onFailed(Exception exception);
    }

    public Mp4Composer(String srcPath, String destPath) {
        this.srcPath = srcPath;
        this.destPath = destPath;
    }

    public Mp4Composer fillMode(FillMode fillMode) {
        this.fillMode = fillMode;
        return this;
    }

    public Mp4Composer filter(MagicFilterType filter) {
        this.filter = filter;
        return this;
    }

    /**
     * The flag is only stored: start() copies the input byte for byte, so the output keeps its
     * audio track, unlike the library, where mute(true) leaves the audio out.
     */
    public Mp4Composer mute(boolean mute) {
        this.mute = mute;
        return this;
    }

    public Mp4Composer flipHorizontal(boolean flip) {
        flipHorizontal = flip;
        return this;
    }

    public Mp4Composer flipVertical(boolean flip) {
        flipVertical = flip;
        return this;
    }

    public Mp4Composer listener(Listener listener) {
        this.listener = listener;
        return this;
    }

    public Mp4Composer start() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    File out = new File(destPath);
                    if (out.getParentFile() != null) {
                        out.getParentFile().mkdirs();
                    }
                    try (InputStream in = new FileInputStream(srcPath); OutputStream os = new FileOutputStream(out)) {
                        byte[] buf = new byte[64 * 1024];
                        int n;
                        while (!canceled && (n = in.read(buf)) != -1) {
                            os.write(buf, 0, n);
                        }
                    }
                    if (canceled) {
                        out.delete();
                        if (listener != null) {
                            listener.onCanceled();
                        }
                    } else if (listener != null) {
                        listener.onProgress(1.0);
                        listener.onCompleted();
                    }
                } catch (IOException e) {
                    if (listener != null) {
                        listener.onFailed(e);
                    }
                }
            }
        }, "Mp4Composer").start();
        return this;
    }

    public void cancel() {
        canceled = true;
    }
}
