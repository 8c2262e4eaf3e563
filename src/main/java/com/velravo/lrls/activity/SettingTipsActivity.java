/*
 * Shows a centered, full-width prompt about permission to change system settings, and records the
 * user's choice in MyApplication.settingAgree. Closing sets the flag to false. Confirming sets it
 * to true and opens the system write-settings page for this package in a new task. Either way,
 * this screen then finishes.
 */
package com.velravo.lrls.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.velravo.lrls.MyApplication;
import com.velravo.lrls.R;

public class SettingTipsActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_music_setting_tips);
        super.setFinishOnTouchOutside(true);
        Display display = this.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams layoutParams = this.getWindow().getAttributes();
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.width = display.getWidth();
        this.getWindow().setAttributes(layoutParams);

        ImageView close = (ImageView) findViewById(R.id.close);
        Button sure = (Button) findViewById(R.id.setting_dialog_sure);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing counts as declining.
                MyApplication.settingAgree = false;
                finish();
            }
        });
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is set before the system page opens, so it reflects the tap rather than
                // whether the permission was actually granted.
                MyApplication.settingAgree = true;
                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                intent.setData(Uri.parse("package:" + getPackageName()));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
            }
        });
        // This runs before any click can happen, so each time the prompt opens the flag starts out
        // false until confirm is tapped.
        MyApplication.settingAgree = false;
    }
}
