// Stand-in for the file-downloader library's configuration: download dir, parallel tasks, retries,
// connect timeout.
package org.wlf.filedownloader;

import android.content.Context;

/**
 * Built by Builder, which defaults to the app's files dir, one task, no retries and 15000 ms
 * timeouts, and clamps tasks to at least one and retries to at least zero.
 */
public class FileDownloadConfiguration {
    final String downloadDir;
    final int taskSize;
    final int retryTimes;
    final boolean debug;
    final int connectTimeout;

    private FileDownloadConfiguration(Builder builder) {
        downloadDir = builder.downloadDir;
        taskSize = builder.taskSize;
        retryTimes = builder.retryTimes;
        debug = builder.debug;
        connectTimeout = builder.connectTimeout;
    }

    public static class Builder {
        private String downloadDir;
        private int taskSize = 1;
        private int retryTimes = 0;
        private boolean debug = false;
        private int connectTimeout = 15000;

        public Builder(Context context) {
            downloadDir = context.getFilesDir().getAbsolutePath();
        }

        public Builder configFileDownloadDir(String dir) {
            downloadDir = dir;
            return this;
        }

        public Builder configDownloadTaskSize(int size) {
            taskSize = Math.max(1, size);
            return this;
        }

        public Builder configRetryDownloadTimes(int times) {
            retryTimes = Math.max(0, times);
            return this;
        }

        public Builder configDebugMode(boolean debug) {
            this.debug = debug;
            return this;
        }

        public Builder configConnectTimeout(int millis) {
            connectTimeout = millis;
            return this;
        }

        public FileDownloadConfiguration build() {
            return new FileDownloadConfiguration(this);
        }
    }
}
