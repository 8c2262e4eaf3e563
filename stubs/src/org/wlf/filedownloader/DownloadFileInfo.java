// Stand-in for the file-downloader library's record of one download (url, target file, sizes).
package org.wlf.filedownloader;

/**
 * Holds one download's URL, target and byte counts, which FileDownloader updates.
 */
public class DownloadFileInfo {
    final String url;
    final String saveDir;
    final String fileName;
    volatile long fileSize;
    volatile long downloadedSize;

    DownloadFileInfo(String url, String saveDir, String fileName) {
        this.url = url;
        this.saveDir = saveDir;
        this.fileName = fileName;
    }

    public String getUrl() {
        return url;
    }

    public String getFileName() {
        return fileName;
    }

    public long getFileSizeLong() {
        return fileSize;
    }

    public long getDownloadedSizeLong() {
        return downloadedSize;
    }
}
