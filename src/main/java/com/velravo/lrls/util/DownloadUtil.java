package com.velravo.lrls.util;

import org.wlf.filedownloader.FileDownloader;
import org.wlf.filedownloader.listener.OnFileDownloadStatusListener;

/** Downloads through FileDownloader (set up by MyApplication.initDownloader). */
public class DownloadUtil {

    public static void registerDownloadStatusListener(OnFileDownloadStatusListener listener) {
        FileDownloader.registerDownloadStatusListener(listener);
    }

    public static void unregisterDownloadStatusListener(OnFileDownloadStatusListener listener) {
        FileDownloader.unregisterDownloadStatusListener(listener);
    }

    /** Downloads url into saveDir as fileName; progress goes to the registered listeners. */
    public static void downloadFile(String url, String saveDir, String fileName) {
        FileDownloader.createAndStart(url, saveDir, fileName);
    }
}
