/*
 * Offers a new app version and downloads its APK. onCreate sizes the window, registers a download
 * status listener with DownloadUtil and wires the buttons. setVersionInfo must be called after the
 * dialog is shown, since it writes to views found in init and stores the dataBean the buttons rely
 * on. Pressing sure starts the download into Constants.ringCachePath, and the listener drives the
 * progress bar. On completion the dialog dismisses and hands the file path to the InstallListener;
 * closing exits the process for forced updates and otherwise stores a flag.
 */
package com.velravo.lrls.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velravo.lrls.R;
import com.velravo.lrls.activity5.handle.Constant;
import com.velravo.lrls.interfaces.OnDownloadStatusListener;
import com.velravo.lrls.model.VersionInfo;
import com.velravo.lrls.util.Constants;
import com.velravo.lrls.util.DownloadUtil;

import java.io.File;

import org.wlf.filedownloader.DownloadFileInfo;
import org.wlf.filedownloader.listener.OnFileDownloadStatusListener;

/**
 * 版本更新弹窗
 */
public class VersionUpdateDialog extends Dialog {
    private Context context;

    private TextView versionNum;
    private TextView versionDesc;
    private Button sure;
    private ProgressBar progressBar;
    private ImageView close;

    /**
     * Set by setVersionInfo; both click handlers and getApkFileName read it, so it must be set
     * before either button is pressed.
     */
    private VersionInfo.DataBean dataBean;

    public VersionUpdateDialog(@NonNull Context context) {
        this(context, R.style.MyDiaLog);
    }

    public VersionUpdateDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    /**
     * Must be set before a download completes; the completion callback calls it without a null
     * check.
     */
    private InstallListener installListener;

    public void setInstallListener(InstallListener installListener) {
        this.installListener = installListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_version_update_dialog, null);
        setContentView(view);
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        DisplayMetrics d = context.getResources().getDisplayMetrics();
        // The dialog is 74% of the screen width, truncated: on a 1080-pixel-wide screen, 1080 *
        // 0.74 = 799.2 gives 799.
        lp.width = (int) (d.widthPixels * 0.74);
        dialogWindow.setAttributes(lp);
        init();
    }

    private void init() {

        // Registered before the views are found; onStop unregisters it.
        DownloadUtil.registerDownloadStatusListener(fileDownloadStatusListener);

        versionNum = (TextView) findViewById(R.id.version_num);
        versionDesc = (TextView) findViewById(R.id.version_desc);
        sure = (Button) findViewById(R.id.sure);
        close = (ImageView) findViewById(R.id.close);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);


        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VersionUpdateDialog.this.dismiss();
                // A non-zero isForced ends the whole process via System.exit(0); zero stores
                // IS_SHOW_VersionUpdateDialog as false through the shared Constant.editor.
                if (dataBean.getIsForced() != 0) {//强制更新
                    System.exit(0);
                } else {
                    Constant.editor.putBoolean("IS_SHOW_VersionUpdateDialog", false);
                    Constant.editor.commit();
                }
            }
        });

        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the button so the download cannot be started again while the bar shows
                // progress.
                sure.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                DownloadUtil.downloadFile(dataBean.getApkUrl(), Constants.ringCachePath, getApkFileName());
            }
        });
    }

    /**
     * Removes the listener registered in init once the dialog stops being visible.
     */
    @Override
    protected void onStop() {
        DownloadUtil.unregisterDownloadStatusListener(fileDownloadStatusListener);

    }

    /**
     * Both the download and the install path take their file name from here: name "3.2.1" gives
     * "ring_3.2.1.apk", a name with slashes keeps only its last segment, and a null name gives
     * "ring_null.apk".
     */
    private String getApkFileName() {
        String name = dataBean.getName() == null ? "null" : new File(dataBean.getName()).getName();
        return "ring_" + name + ".apk";
    }

    public void setVersionInfo(VersionInfo.DataBean dataBean) {
        this.dataBean = dataBean;

        // A null or empty description gets placeholder text but the view is hidden, so only the
        // version line shows.
        if (this.dataBean.getVersionDesc() == null || this.dataBean.getVersionDesc().length() == 0) {
            versionDesc.setText("懒人铃声新版本");
            versionDesc.setVisibility(View.GONE);
        } else {
            versionDesc.setText(this.dataBean.getVersionDesc());
        }
        versionNum.setText("发现新版本V" + this.dataBean.getName());
    }


    /**
     * Receives the full path of the finished APK: ringCachePath, then the separator, then
     * getApkFileName().
     */
    public interface InstallListener {
        void install(String apkPath);
    }

    /**
     * Three callbacks act here: downloading updates the bar, completed starts the install and
     * failed restores the button; the rest only defer to the parent class.
     */
    private OnFileDownloadStatusListener fileDownloadStatusListener = new OnDownloadStatusListener() {

        @Override
        public void onFileDownloadStatusRetrying(DownloadFileInfo downloadFileInfo, int retryTimes) {
            super.onFileDownloadStatusRetrying(downloadFileInfo, retryTimes);

        }

        @Override
        public void onFileDownloadStatusWaiting(DownloadFileInfo downloadFileInfo) {
            super.onFileDownloadStatusWaiting(downloadFileInfo);

        }

        @Override
        public void onFileDownloadStatusPreparing(DownloadFileInfo downloadFileInfo) {
            super.onFileDownloadStatusPreparing(downloadFileInfo);

        }

        @Override
        public void onFileDownloadStatusPrepared(DownloadFileInfo downloadFileInfo) {
            super.onFileDownloadStatusPrepared(downloadFileInfo);

        }

        @Override
        public void onFileDownloadStatusDownloading(DownloadFileInfo downloadFileInfo, float downloadSpeed, long remainingTime) {
            super.onFileDownloadStatusDownloading(downloadFileInfo, downloadSpeed, remainingTime);

            long max = downloadFileInfo.getFileSizeLong();
            long progress = downloadFileInfo.getDownloadedSizeLong();
            // ProgressBar takes int values, so sizes past Integer.MAX_VALUE are scaled down: a
            // file of 2 * MAX_VALUE bytes gives aa = 2, max becomes MAX_VALUE and progress is
            // halved, keeping the ratio.
            double aa = max / (double) Integer.MAX_VALUE;
            if (aa > 1) {
                max = Integer.MAX_VALUE;
                progress /= aa;
            }
            progressBar.setMax((int) max);
            progressBar.setProgress((int) progress);
            // 下载进度(值域[0, 1])
            float downloadPercent = downloadFileInfo.getDownloadedSizeLong() / ((float) downloadFileInfo.getFileSizeLong());

        }

        @Override
        public void onFileDownloadStatusPaused(DownloadFileInfo downloadFileInfo) {
            super.onFileDownloadStatusPaused(downloadFileInfo);

        }

        @Override
        public void onFileDownloadStatusCompleted(DownloadFileInfo downloadFileInfo) {
            super.onFileDownloadStatusCompleted(downloadFileInfo);

            VersionUpdateDialog.this.dismiss();
            // Rebuilds the path from the same cache folder and file name the download was started
            // with.
            String apkPath = Constants.ringCachePath + File.separator + getApkFileName();
            installListener.install(apkPath);
        }

        @Override
        public void onFileDownloadStatusFailed(String url, DownloadFileInfo downloadFileInfo, OnFileDownloadStatusListener.FileDownloadStatusFailReason failReason) {
            super.onFileDownloadStatusFailed(url, downloadFileInfo, failReason);

            // Puts the download button back so the user can start the download again.
            progressBar.setVisibility(View.GONE);
            sure.setVisibility(View.VISIBLE);

            // 失败类型
            String failType = failReason.getType();
            // 失败的url
            String failUrl = failReason.getUrl();

            if (OnFileDownloadStatusListener.FileDownloadStatusFailReason.TYPE_URL_ILLEGAL.equals(failType)) {
                // 下载failUrl时出现url错误

            } else if (OnFileDownloadStatusListener.FileDownloadStatusFailReason.TYPE_STORAGE_SPACE_IS_FULL.equals(failType)) {
                // 下载failUrl时出现本地存储空间不足

            } else if (OnFileDownloadStatusListener.FileDownloadStatusFailReason.TYPE_NETWORK_DENIED.equals(failType)) {
                // 下载failUrl时出现无法访问网络


            } else if (OnFileDownloadStatusListener.FileDownloadStatusFailReason.TYPE_NETWORK_TIMEOUT.equals(failType)) {
                // 下载failUrl时出现连接超时
            }

            // 查看详细异常信息
            Throwable failCause = failReason.getCause();

            // 查看错误描述信息
            String failMsg = failReason.getMessage();
        }
    };
}
