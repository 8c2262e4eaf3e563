/*
 * Shows a full-screen privacy consent prompt over a host activity and acts on the user's choice.
 * Declining finishes the activity and ends the process. Accepting stores appIsPrivacy=true in the
 * "loginInfo" preferences, opens VersionGuideActivity and finishes the host. Either of the two
 * privacy links opens AppPrivacyTipsActivity without closing the dialog. Every action goes through
 * the Activity passed to the constructor, so the dialog must be built with the activity it is
 * meant to close.
 */
package com.velravo.lrls.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.velravo.lrls.R;
import com.velravo.lrls.activity.VersionGuideActivity;
import com.velravo.lrls.activity5.AppPrivacyTipsActivity;

public class AppPrivacyTipsDialog extends Dialog {

    private TextView tvAppPrivacyNo, tvAppPrivacyOk;
    private Activity activity;
    private boolean appIsPrivacy;
    private TextView tvToPrivacyOne;
    private TextView tvToPrivacyTwo;

    /**
     * Uses the MyDiaLog theme by default.
     */
    public AppPrivacyTipsDialog(@NonNull Activity context) {
        this(context, R.style.MyDiaLog);
    }

    public AppPrivacyTipsDialog(@NonNull Activity context, int themeResId) {
        super(context, themeResId);
        this.activity = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //设置布局
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);// 加载布局文件
        View view = inflater.inflate(R.layout.dialog_app_privacy_tips, null);
        setContentView(view);
        // Runs after setContentView, once the window has its content, and stretches the dialog
        // over the whole screen in both directions instead of keeping the theme's size.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        tvAppPrivacyNo = (TextView) findViewById(R.id.tvAppPrivacyNo);
        tvAppPrivacyOk = (TextView) findViewById(R.id.tvAppPrivacyOk);
        tvToPrivacyOne = (TextView) findViewById(R.id.tvToPrivacyOne);
        tvToPrivacyTwo = (TextView) findViewById(R.id.tvToPrivacyTwo);
        tvAppPrivacyNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing the activity and then calling System.exit ends the whole process, not
                // only this screen, so refusing consent leaves nothing of the app running.
                activity.finish();
                System.exit(0);
            }
        });
        tvAppPrivacyOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startMainActivity();
            }
        });

        // Both link views share one target, which is started on top, so the dialog and its host
        // stay in place when the user comes back.
        tvToPrivacyOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toPrivacyTips();
            }
        });
        tvToPrivacyTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toPrivacyTips();
            }
        });

        appIsPrivacy = activity.getSharedPreferences("loginInfo", Context.MODE_PRIVATE).getBoolean("appIsPrivacy", false);

    }

    private void toPrivacyTips() {
        Intent intent = new Intent(activity, AppPrivacyTipsActivity.class);
        activity.startActivity(intent);
    }

    private void startMainActivity() {
        // apply writes the flag asynchronously. It is stored before navigating so the consent is
        // kept even though the host activity finishes right after.
        activity.getSharedPreferences("loginInfo", Context.MODE_PRIVATE).edit().putBoolean("appIsPrivacy", true).apply();
        activity.startActivity(new Intent(activity, VersionGuideActivity.class));
        activity.finish();
    }
}
