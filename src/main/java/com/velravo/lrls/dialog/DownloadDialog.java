/*
 * Drives one download through DownloadUtil. setUrl registers statusListener and starts the file;
 * the listener updates the bar and the percentage for its own url; and finish unregisters the
 * listener, closes the dialog and calls DownloadComplete with the result. The completion listener
 * must be set before setUrl to hear about an empty url, because that case calls finish at once.
 * Outside taps cannot close the dialog while the download runs.
 */
package com.velravo.lrls.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.velravo.lrls.R;
import com.velravo.lrls.interfaces.OnDownloadStatusListener;
import com.velravo.lrls.util.Constants;
import com.velravo.lrls.util.DownloadUtil;

import org.wlf.filedownloader.DownloadFileInfo;

/**
 * 下载弹窗：把铃声(type 1, .mp3)或视频(type 2, .mp4)下载到 Constants.ringCachePath/名称，显示进度，
 * 结束后关闭并通知 DownloadComplete。
 */
public class DownloadDialog extends Dialog {
    private Context context;
    private ProgressBar progressBar;
    private TextView percent;
    private TextView title;
    private String url;
    private DownloadComplete downloadComplete;

    public DownloadDialog(@NonNull Context context) {
        this(context, R.style.MyDiaLog);
    }

    public DownloadDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_download);
        setCanceledOnTouchOutside(false);
        progressBar = (ProgressBar) findViewById(R.id.download_progress);
        percent = (TextView) findViewById(R.id.download_percent);
        title = (TextView) findViewById(R.id.download_title);
    }

    public void setOnDownloadCompleteListener(DownloadComplete downloadComplete) {
        this.downloadComplete = downloadComplete;
    }

    /**
     * @param type 1 铃声 mp3，2 视频 mp4
     */
    public void setUrl(String url, String name, int type) {
        this.url = url;
        // title is null until onCreate has run, so a setUrl call made before the dialog is shown
        // skips the title text.
        if (title != null) {
            title.setText(name);
        }
        if (url == null || url.length() == 0) {
            Toast.makeText(context, "下载失败", Toast.LENGTH_SHORT).show();
            finish(false);
            return;
        }
        DownloadUtil.registerDownloadStatusListener(statusListener);
        // Any type other than 2 is saved with .mp3, so name song with type 1 becomes song.mp3 in
        // Constants.ringCachePath.
        DownloadUtil.downloadFile(url, Constants.ringCachePath, name + (type == 2 ? ".mp4" : ".mp3"));
    }

    private void finish(boolean success) {
        DownloadUtil.unregisterDownloadStatusListener(statusListener);
        // dismiss is only called while the dialog is on screen, but the callback runs either way.
        if (isShowing()) {
            dismiss();
        }
        if (downloadComplete != null) {
            downloadComplete.complete(success);
        }
    }

    private OnDownloadStatusListener statusListener = new OnDownloadStatusListener() {
        @Override
        public void onFileDownloadStatusDownloading(DownloadFileInfo downloadFileInfo, float downloadSpeed, long remainingTime) {
            // Events for other urls are skipped. So are file sizes of 0 or less, which would make
            // the percentage divide by zero, and events before onCreate, when progressBar is null.
            if (!downloadFileInfo.getUrl().equals(url) || progressBar == null || downloadFileInfo.getFileSizeLong() <= 0) {
                return;
            }
            // Computed in long before the int cast: 512000 of 2048000 bytes gives 51200000 /
            // 2048000 = 25.
            int p = (int) (downloadFileInfo.getDownloadedSizeLong() * 100 / downloadFileInfo.getFileSizeLong());
            progressBar.setProgress(p);
            percent.setText(p + "%");
        }

        @Override
        public void onFileDownloadStatusCompleted(DownloadFileInfo downloadFileInfo) {
            if (downloadFileInfo.getUrl().equals(url)) {
                Toast.makeText(context, "下载完成", Toast.LENGTH_SHORT).show();
                finish(true);
            }
        }

        @Override
        public void onFileDownloadStatusFailed(String failUrl, DownloadFileInfo downloadFileInfo, FileDownloadStatusFailReason failReason) {
            // failUrl is checked for null before matching, and only a failure of this dialog's url
            // ends it.
            if (failUrl != null && failUrl.equals(url)) {
                Toast.makeText(context, "下载失败", Toast.LENGTH_SHORT).show();
                finish(false);
            }
        }
    };

    public interface DownloadComplete {
        void complete(boolean isSuccess);
    }
}
