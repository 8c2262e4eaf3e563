// Stand-in for the file-downloader library's entry point: a small HTTP downloader
// (HttpURLConnection on worker threads, statuses posted to the main looper). A file is written as
// <name>.temp and renamed to <saveDir>/<name> once complete. Known downloads are kept in memory.
package org.wlf.filedownloader;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.wlf.filedownloader.listener.OnDetectBigUrlFileListener;
import org.wlf.filedownloader.listener.OnDetectBigUrlFileListener.DetectBigUrlFileFailReason;
import org.wlf.filedownloader.listener.OnFileDownloadStatusListener;
import org.wlf.filedownloader.listener.OnFileDownloadStatusListener.FileDownloadStatusFailReason;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Keeps every created download in a map keyed by URL and runs each on the task pool, where start
 * stops a second concurrent run of the same URL, retries a failed attempt up to the configured
 * count and posts each status to all registered listeners on the main thread. Each attempt starts
 * over from byte zero and overwrites the temp file, unlike the library's downloader, which resumes
 * a partial file.
 */
public class FileDownloader {
    private static final String TAG = "FileDownloader";
    private static final Handler main = new Handler(Looper.getMainLooper());
    private static final List<OnFileDownloadStatusListener> listeners = new CopyOnWriteArrayList<>();
    private static final Map<String, DownloadFileInfo> infos = new ConcurrentHashMap<>();
    private static final Set<String> running = Collections.synchronizedSet(new HashSet<String>());
    private static FileDownloadConfiguration config;
    private static ExecutorService tasks;
    private static ExecutorService detects;

    public static synchronized void init(FileDownloadConfiguration configuration) {
        config = configuration;
        tasks = Executors.newFixedThreadPool(configuration.taskSize);
    }

    public static void registerDownloadStatusListener(OnFileDownloadStatusListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static void unregisterDownloadStatusListener(OnFileDownloadStatusListener listener) {
        listeners.remove(listener);
    }

    /** Tells whether the URL is already known; if not, asks the server for the file's name and size. */
    public static void detect(final String url, final OnDetectBigUrlFileListener listener) {
        if (infos.containsKey(url)) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    listener.onDetectUrlFileExist(url);
                }
            });
            return;
        }
        detectExecutor().execute(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    conn = open(url);
                    int code = conn.getResponseCode();
                    if (code < 200 || code > 299) {
                        throw new IOException("HTTP " + code);
                    }
                    final long size = contentLength(conn);
                    final String fileName = fileName(url, conn.getHeaderField("Content-Disposition"));
                    final String dir = config != null ? config.downloadDir : null;
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onDetectNewDownloadFile(url, fileName, dir, size);
                        }
                    });
                } catch (final Exception e) {
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onDetectUrlFileFailed(url, new DetectBigUrlFileFailReason(url + ": " + e, e));
                        }
                    });
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        });
    }

    public static void createAndStart(String url, String saveDir, String fileName) {
        DownloadFileInfo info = new DownloadFileInfo(url, saveDir, fileName);
        infos.put(url, info);
        start(info);
    }

    /** Downloads a known URL again, unless it is downloading now. */
    public static void reStart(String url) {
        DownloadFileInfo info = infos.get(url);
        if (info != null) {
            start(info);
        }
    }

    private static void start(final DownloadFileInfo info) {
        // The running set holds a URL from here until the worker's finally removes it, so a second
        // createAndStart or reStart for that URL meanwhile does nothing.
        if (!running.add(info.url)) {
            return;
        }
        post(new Status() {
            @Override
            public void to(OnFileDownloadStatusListener l) {
                l.onFileDownloadStatusWaiting(info);
            }
        });
        taskExecutor().execute(new Runnable() {
            @Override
            public void run() {
                int retries = config != null ? config.retryTimes : 0;
                try {
                    for (int attempt = 0; ; attempt++) {
                        FileDownloadStatusFailReason reason = download(info);
                        if (reason == null) {
                            post(new Status() {
                                @Override
                                public void to(OnFileDownloadStatusListener l) {
                                    l.onFileDownloadStatusCompleted(info);
                                }
                            });
                            return;
                        }
                        // With retryTimes 2, attempts 0 and 1 fail into a retry and attempt 2
                        // reports failure; an illegal URL reports failure on its first attempt.
                        if (attempt >= retries || FileDownloadStatusFailReason.TYPE_URL_ILLEGAL.equals(reason.getType())) {
                            final FileDownloadStatusFailReason failReason = reason;
                            post(new Status() {
                                @Override
                                public void to(OnFileDownloadStatusListener l) {
                                    l.onFileDownloadStatusFailed(info.url, info, failReason);
                                }
                            });
                            return;
                        }
                        final int times = attempt + 1;
                        post(new Status() {
                            @Override
                            public void to(OnFileDownloadStatusListener l) {
                                l.onFileDownloadStatusRetrying(info, times);
                            }
                        });
                    }
                } finally {
                    running.remove(info.url);
                }
            }
        });
    }

    /** One attempt; null when the file is complete. */
    private static FileDownloadStatusFailReason download(final DownloadFileInfo info) {
        post(new Status() {
            @Override
            public void to(OnFileDownloadStatusListener l) {
                l.onFileDownloadStatusPreparing(info);
            }
        });
        HttpURLConnection conn = null;
        File dir = new File(info.saveDir);
        File temp = new File(dir, info.fileName + ".temp");
        try {
            conn = open(info.url);
            int code = conn.getResponseCode();
            if (code < 200 || code > 299) {
                return fail(info, "HTTP " + code, FileDownloadStatusFailReason.TYPE_UNKNOWN, null);
            }
            info.fileSize = contentLength(conn);
            info.downloadedSize = 0;
            post(new Status() {
                @Override
                public void to(OnFileDownloadStatusListener l) {
                    l.onFileDownloadStatusPrepared(info);
                }
            });
            dir.mkdirs();
            if (info.fileSize > 0 && dir.getUsableSpace() < info.fileSize) {
                return fail(info, "no room for " + info.fileSize + " bytes in " + dir,
                        FileDownloadStatusFailReason.TYPE_STORAGE_SPACE_IS_FULL, null);
            }
            long start = System.currentTimeMillis();
            long lastPost = 0;
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(temp);
            try {
                byte[] buf = new byte[16 * 1024];
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                    info.downloadedSize += n;
                    long now = System.currentTimeMillis();
                    // lastPost starts at 0, so the first chunk always posts; after that progress
                    // posts about every 200 ms, plus when the count reaches a known size.
                    if (now - lastPost >= 200 || info.downloadedSize == info.fileSize) {
                        lastPost = now;
                        // Speed is in KB per second: 512000 bytes after 2000 ms gives 250, and
                        // with fileSize 1024000 the remaining value is 500 KB / 250 = 2 seconds,
                        // or -1 when the size is unknown.
                        final float speed = info.downloadedSize / 1024f / Math.max(1, now - start) * 1000f;
                        final long remaining = info.fileSize > 0 && speed > 0
                                ? (long) ((info.fileSize - info.downloadedSize) / 1024f / speed) : -1;
                        post(new Status() {
                            @Override
                            public void to(OnFileDownloadStatusListener l) {
                                l.onFileDownloadStatusDownloading(info, speed, remaining);
                            }
                        });
                    }
                }
            } finally {
                out.close();
                in.close();
            }
            if (info.fileSize <= 0) {
                info.fileSize = info.downloadedSize;
            }
            File target = new File(dir, info.fileName);
            target.delete();
            if (!temp.renameTo(target)) {
                return fail(info, "cannot write " + target, FileDownloadStatusFailReason.TYPE_STORAGE_SPACE_IS_FULL, null);
            }
            return null;
        } catch (MalformedURLException | IllegalArgumentException e) {
            return fail(info, e.toString(), FileDownloadStatusFailReason.TYPE_URL_ILLEGAL, e);
        } catch (SocketTimeoutException e) {
            temp.delete();
            return fail(info, e.toString(), FileDownloadStatusFailReason.TYPE_NETWORK_TIMEOUT, e);
        } catch (IOException e) {
            temp.delete();
            return fail(info, e.toString(), FileDownloadStatusFailReason.TYPE_NETWORK_DENIED, e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static FileDownloadStatusFailReason fail(DownloadFileInfo info, String message, String type, Throwable cause) {
        if (config != null && config.debug) {
            Log.w(TAG, info.url + " failed: " + message);
        }
        return new FileDownloadStatusFailReason(info.url, message, type, cause);
    }

    private static HttpURLConnection open(String url) throws IOException {
        if (url == null || !(url.startsWith("http://") || url.startsWith("https://"))) {
            throw new MalformedURLException("not an http(s) url: " + url);
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        int timeout = config != null ? config.connectTimeout : 15000;
        conn.setConnectTimeout(timeout);
        conn.setReadTimeout(timeout);
        return conn;
    }

    /**
     * A missing or non-numeric Content-Length gives -1, which skips the space check and is
     * replaced by the downloaded count after the read.
     */
    private static long contentLength(HttpURLConnection conn) {
        try {
            return Long.parseLong(conn.getHeaderField("Content-Length"));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** The name in Content-Disposition, else the last path segment of the URL. */
    private static String fileName(String url, String disposition) throws IOException {
        if (disposition != null) {
            int i = disposition.indexOf("filename=");
            if (i >= 0) {
                return disposition.substring(i + 9).replace("\"", "").trim();
            }
        }
        String path = new URL(url).getPath();
        return URLDecoder.decode(path.substring(path.lastIndexOf('/') + 1), "UTF-8");
    }

    private static synchronized ExecutorService taskExecutor() {
        if (tasks == null) {
            tasks = Executors.newSingleThreadExecutor();
        }
        return tasks;
    }

    private static synchronized ExecutorService detectExecutor() {
        if (detects == null) {
            detects = Executors.newCachedThreadPool();
        }
        return detects;
    }

    private interface Status {
        void to(OnFileDownloadStatusListener listener);
    }

    private static void post(final Status status) {
        main.post(new Runnable() {
            @Override
            public void run() {
                for (OnFileDownloadStatusListener l : listeners) {
                    status.to(l);
                }
            }
        });
    }
}
