// Stand-in for the file-downloader library's listener of a URL check before download.
package org.wlf.filedownloader.listener;

public interface OnDetectBigUrlFileListener {
    void onDetectNewDownloadFile(String url, String fileName, String saveDir, long fileSize);

    void onDetectUrlFileExist(String url);

    void onDetectUrlFileFailed(String url, DetectBigUrlFileFailReason failReason);

    class DetectBigUrlFileFailReason extends Exception {
        public DetectBigUrlFileFailReason(String message, Throwable cause) {
            super(message, cause);
        }
    }
}
