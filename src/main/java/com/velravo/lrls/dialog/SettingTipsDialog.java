/*
 * A dialog 74% of the screen wide asks before opening the system screen that lets this app modify
 * system settings. Closing it sets the shared static flag MyApplication.settingAgree to false;
 * confirming sets it to true, launches that screen for this package and dismisses the dialog.
 */
package com.velravo.lrls.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.velravo.lrls.MyApplication;
import com.velravo.lrls.R;

/** 设置铃声窗口时的提示弹框 */
public class SettingTipsDialog extends Dialog {

    private Context context;

    public SettingTipsDialog(@NonNull Context context) {
        this(context, R.style.MyDiaLog);
    }

    public SettingTipsDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutInflater.from(context).inflate(R.layout.layout_music_setting_tips, null));
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // The cast truncates the result; for a 1080-pixel-wide display 1080 * 0.74 = 799.2, so the
        // width is 799.
        params.width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.74);
        window.setAttributes(params);
        init();
    }

    private void init() {
        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyApplication.settingAgree = false;
                dismiss();
            }
        });
        findViewById(R.id.setting_dialog_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyApplication.settingAgree = true;
                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                // The package: URI points the settings screen at this app's own entry rather than
                // a general list.
                intent.setData(Uri.parse("package:" + context.getPackageName()));
                // FLAG_ACTIVITY_NEW_TASK lets startActivity work when context is not an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                dismiss();
            }
        });
    }
}
