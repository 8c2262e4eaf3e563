/*
 * Shows a full-screen splash screen, prepares local folders and the downloader, and then decides
 * which screen comes next. onCreate calls init, which reads the saved-login and privacy flags from
 * the loginInfo preferences, may show the privacy dialog and may ask for runtime permissions.
 * onCreate then starts a one-second TimeThread. The thread's message is handled in handler, while
 * the permission answer is handled in gotoMain. Neither path moves on unless the privacy flag read
 * in init was true.
 */
package com.velravo.lrls.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.velravo.lrls.MyApplication;
import com.velravo.lrls.R;
import com.velravo.lrls.activity5.handle.LogonHandler;
import com.velravo.lrls.dialog.AppPrivacyTipsDialog;
import com.velravo.lrls.util.AppManager;
import com.velravo.lrls.util.Constants;
import com.velravo.lrls.util.FileUtil;
import com.velravo.lrls.util.HttpUtils;

public class GuideActivity extends AppCompatActivity {

    /**
     * Checked before isSaveLogin in handler, so when it is true the version guide opens whatever
     * the saved-login flag holds.
     */
    private boolean isFirst = true;
    /**
     * Read once from preferences in init. Both handler and gotoMain do nothing while it is false.
     */
    private boolean appIsPrivacy = false;
    /**
     * Holds this activity so the handler can cast it back and finish it.
     */
    private Context context;
    private int time = 0;
    private HttpUtils httpUtils = new HttpUtils();

    private SharedPreferences sp;
    private SharedPreferences.Editor editor;
    private boolean isSaveLogin;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message 1 comes from TimeThread about one second after onCreate. If the privacy flag
            // was false when init read it, the message is dropped and no screen change happens
            // here.
            if (msg.what == 1 && appIsPrivacy){
                if(isFirst){
                    startActivity(new Intent(GuideActivity.this,VersionGuideActivity.class));
                    ((GuideActivity) context).finish();
                }else if(isSaveLogin){
                    startActivity(new Intent(GuideActivity.this,LoginActivity.class));
                    ((GuideActivity) context).finish();
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.fullScreen(this);
        setContentView(R.layout.activity_guide);
        context = this;

        // Runs before init and before the timer starts, so the folders exist by the time either
        // path leaves this screen.
        createFileAndInitDownloader();

        // 一秒后跳转
       init();
        // The thread only sleeps and posts a message. The screen change itself runs in handler on
        // the main thread.
        new TimeThread().start();

    }



    private void init(){
        sp = getSharedPreferences("loginInfo", MODE_PRIVATE);
        // Falls back to "0000" when no id has been stored, so the behaviour record is still sent
        // before any login.
        String userId = sp.getString("id", "0000");
        AppManager.behaviorRecord(1010, httpUtils, GuideActivity.this, userId);

        isSaveLogin = sp.getBoolean("isSaveLogin",false);

        appIsPrivacy = sp.getBoolean("appIsPrivacy",false);

        // Permissions are requested only when no login is saved. With a saved login, neither the
        // request nor gotoMain runs from here.
        if (!isSaveLogin){
            requestPermission();
        }

        if (!appIsPrivacy){
            // 展示隐私政策
            AppPrivacyTipsDialog dialog = new AppPrivacyTipsDialog(this);
            dialog.show();
        }

    }

    private void requestPermission(){
        // Below API 23, permissions are granted at install time, so gotoMain runs directly. From
        // API 23 on, the answer arrives in onRequestPermissionsResult under request code 123.
        if (Build.VERSION.SDK_INT >= 23){
            String permissions[] = new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.SET_WALLPAPER,
                    Manifest.permission.CALL_PHONE,
                    Manifest.permission.READ_LOGS,
                    Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.SET_DEBUG_APP,
                    Manifest.permission.SYSTEM_ALERT_WINDOW,
                    Manifest.permission.GET_ACCOUNTS,
                    Manifest.permission.WRITE_APN_SETTINGS,
                    Manifest.permission.WRITE_SETTINGS,
                    Manifest.permission.REQUEST_INSTALL_PACKAGES,
                    Manifest.permission.RECORD_AUDIO
            };

            ActivityCompat.requestPermissions(this,permissions,123);
        }else {
            gotoMain();
        }
    }

    // 创建本地文件并且初始下载器
    private void createFileAndInitDownloader(){
        FileUtil.createFile(Constants.appPath);
        // The ring cache folder is created only once the app folder exists.
        if(FileUtil.isExist(Constants.appPath)) {
            FileUtil.createFile(Constants.ringCachePath);
        }
        MyApplication.initDownloader(getApplicationContext());
    }

    private void gotoMain(){
        // Does nothing when the privacy flag is false, which leaves this screen open.
        if (appIsPrivacy){
            LogonHandler.imeiLogin(this, null, new LogonHandler.LogonHandlerListener() {
                @Override
                public void finish() {
                    // Runs when imeiLogin reports that it is done. It opens the main screen and
                    // closes this one.
                    Intent intent = new Intent(GuideActivity.this, com.velravo.lrls.activity5.MainActivity.class);
                    startActivity(intent);
                    GuideActivity.this.finish();
                }
            });
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // 权限

        if (requestCode == 123){
            // Only the first entry of grantResults is checked. A denial still calls gotoMain after
            // the toast, so refusing permissions does not stop startup.
            if (grantResults.length>0&&grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                gotoMain();
            } else {
                Toast.makeText(this, "You denied the permission",Toast.LENGTH_SHORT).show();
                gotoMain();
            }
        }
    }

    class TimeThread extends Thread{
        @Override
        public void run() {
            try{
                // If the sleep is interrupted, the catch ignores it and no message is sent, so
                // handler never moves on.
                Thread.sleep(1000);
                handler.sendEmptyMessage(1);
            }catch (Exception e){

            }
        }
    }

}
