/*
 * Shows a bottom-anchored, full-width window that applies an already downloaded audio file as the
 * phone ringtone, the notification sound or the alarm. Each of the three buttons first checks that
 * the file at path exists. If it does, the button applies the file through RingUtil, records a
 * behavior event for ringId with its own code, and refreshes its label from the system's current
 * setting. If it does not, a toast asks the user to download first. onResume refreshes all three
 * labels whenever the screen returns.
 */
package com.velravo.lrls.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.velravo.lrls.R;
import com.velravo.lrls.model.UserInfo;
import com.velravo.lrls.util.AppManager;
import com.velravo.lrls.util.FileUtil;
import com.velravo.lrls.util.HttpUtils;
import com.velravo.lrls.util.RingUtil;

public class SettingRingActivity extends Activity {
    private String ringId;
    private Button phoneChangeBtn;
    private Button alarmChangeBtn;
    private Button shortMsgChangeBtn;
    private TextView clickText;
    private TextView phoneText;
    private TextView alarmClockText;
    private TextView shortMsgText;
    private boolean isLogin = AppManager.getAppManager().getLogin();
    private HttpUtils httpUtils = new HttpUtils();
    private UserInfo userInfo = AppManager.getAppManager().getUserInfo();
    /**
     * Local path of the ring audio, taken from the intent; every button checks that this file
     * exists before applying it.
     */
    private String path = "";
    private int canDownload = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_setting_ring);
        // Touching outside the window closes it.
        super.setFinishOnTouchOutside(true);
        this.ringId = this.getIntent().getStringExtra("ringId");
        this.path = this.getIntent().getStringExtra("path");
        this.canDownload = this.getIntent().getIntExtra("canDownload", 0);

        Display display = this.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams layoutParams = this.getWindow().getAttributes();
        // Pins the window to the bottom edge and stretches it to the display width.
        layoutParams.gravity = Gravity.BOTTOM;
        layoutParams.width = display.getWidth();
        this.getWindow().setAttributes(layoutParams);

        this.initView();
        // Views are bound before this check; without a ringId the screen closes, because each
        // button records its action against ringId.
        if (this.ringId == null) {
            this.finish();
        }
    }

    public void initView() {
        this.phoneText = (TextView) this.findViewById(R.id.phone_text);
        this.alarmClockText = (TextView) this.findViewById(R.id.alarm_clock_text);
        this.shortMsgText = (TextView) this.findViewById(R.id.short_msg_text);
        this.phoneChangeBtn = (Button) this.findViewById(R.id.phone_change_btn);
        this.alarmChangeBtn = (Button) this.findViewById(R.id.alarm_clock_change_btn);
        this.shortMsgChangeBtn = (Button) this.findViewById(R.id.short_msg_change_btn);

        // Ring types: 0 = phone, 1 = short message, 2 = alarm clock
        this.phoneChangeBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Sets the file as the ringtone, records behavior code 1017, then reads the
                // ringtone back so the label shows the new value; a missing file only shows a
                // toast.
                if (FileUtil.isExist(SettingRingActivity.this.path)) {
                    new RingUtil().setVoice(SettingRingActivity.this, RingUtil.RINGTONES, SettingRingActivity.this.path);
                    AppManager.behaviorRecord(SettingRingActivity.this.ringId, 1017, SettingRingActivity.this.httpUtils, SettingRingActivity.this);
                    SettingRingActivity.this.phoneText.setText("当前电话铃声:" + new RingUtil().getRings(SettingRingActivity.this, RingUtil.RINGTONES));
                } else {
                    Toast.makeText(SettingRingActivity.this, "未下载，请先下载！", Toast.LENGTH_SHORT).show();
                }

            }
        });
        this.shortMsgChangeBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (FileUtil.isExist(SettingRingActivity.this.path)) {
                    // Same flow for the notification sound, recorded with code 1019.
                    new RingUtil().setVoice(SettingRingActivity.this, RingUtil.NOTIFICATIONS, SettingRingActivity.this.path);
                    AppManager.behaviorRecord(SettingRingActivity.this.ringId, 1019, SettingRingActivity.this.httpUtils, SettingRingActivity.this);
                    SettingRingActivity.this.shortMsgText.setText("当前短信铃声:" + new RingUtil().getRings(SettingRingActivity.this, RingUtil.NOTIFICATIONS));
                } else {
                    Toast.makeText(SettingRingActivity.this, "未下载，请先下载！", Toast.LENGTH_SHORT).show();
                }
            }
        });
        this.alarmChangeBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (FileUtil.isExist(SettingRingActivity.this.path)) {
                    // Same flow for the alarm sound, recorded with code 1018.
                    new RingUtil().setVoice(SettingRingActivity.this, RingUtil.ALARMS, SettingRingActivity.this.path);
                    AppManager.behaviorRecord(SettingRingActivity.this.ringId, 1018, SettingRingActivity.this.httpUtils, SettingRingActivity.this);
                    SettingRingActivity.this.alarmClockText.setText("当前闹钟铃声:" + new RingUtil().getRings(SettingRingActivity.this, RingUtil.ALARMS));
                } else {
                    Toast.makeText(SettingRingActivity.this, "未下载，请先下载！", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-reads all three current sounds each time the screen comes to the front, so changes
        // made outside this screen are also shown.
        this.phoneText.setText("当前电话铃声:" + new RingUtil().getRings(this, RingUtil.RINGTONES));
        this.alarmClockText.setText("当前闹钟铃声:" + new RingUtil().getRings(this, RingUtil.ALARMS));
        this.shortMsgText.setText("当前短信铃声:" + new RingUtil().getRings(this, RingUtil.NOTIFICATIONS));
    }
}
