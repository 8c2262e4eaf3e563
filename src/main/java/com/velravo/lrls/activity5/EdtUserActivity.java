/*
 * Displays the current user's avatar, name and phone, and opens dialogs or an image picker to
 * change them. setData fills the views once from the UserInfo reference held since the activity
 * was built. A receiver registered in onCreate and unregistered in onDestroy updates the name text
 * or reloads the avatar when the change-name or change-icon broadcast arrives. Renaming is allowed
 * only once a phone number is bound; otherwise the bind-phone dialog opens instead. Tapping the
 * phone row likewise opens that dialog only when no phone is bound.
 */
package com.velravo.lrls.activity5;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.umeng.analytics.MobclickAgent;
import com.velravo.lrls.R;
import com.velravo.lrls.dialog.BindPhoneDialog;
import com.velravo.lrls.dialog.ChangeNameDialog;
import com.velravo.lrls.model.UserInfo;
import com.velravo.lrls.util.AppManager;
import com.velravo.lrls.util.StatusBarUtil;
import com.velravo.lrls.view.CircleImageView;

public class EdtUserActivity extends BasicsActivity {

    private LinearLayout edt_user_close;
    private CircleImageView edt_user_icon;
    private TextView edt_user_name;
    private TextView edt_user_phone;
    private ImageView edt_user_phone_img;
    private RelativeLayout edt_user_name_rl;
    private RelativeLayout edt_user_phone_rl;
    private LinearLayout edt_user_icon_ll;
    /**
     * Taken from AppManager when the instance is created; setData and every click handler read
     * this same reference.
     */
    private UserInfo userInfo = AppManager.getAppManager().getUserInfo();
    private ChangeUserReciver changeUserReciver;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setColor(this, R.color.new_red);
        setContentView(R.layout.edt_user_layout);

        changeUserReciver = new ChangeUserReciver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.sairui.ring.CHANGE_NAME");
        filter.addAction("com.sairui.ring.CHANGE_ICON");
        // Registered before the views are looked up, which works because onReceive runs on the
        // main thread and so cannot run until onCreate has returned and the view fields are set.
        registerReceiver(changeUserReciver, filter);

        edt_user_close = (LinearLayout) findViewById(R.id.edt_user_close);
        edt_user_icon = (CircleImageView) findViewById(R.id.edt_user_icon);
        edt_user_name = (TextView) findViewById(R.id.edt_user_name);
        edt_user_phone = (TextView) findViewById(R.id.edt_user_phone);
        edt_user_phone_img = (ImageView) findViewById(R.id.edt_user_phone_img);
        edt_user_name_rl = (RelativeLayout) findViewById(R.id.edt_user_name_rl);
        edt_user_phone_rl = (RelativeLayout) findViewById(R.id.edt_user_phone_rl);
        edt_user_icon_ll = (LinearLayout) findViewById(R.id.edt_user_icon_ll);

        edt_user_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        edt_user_icon_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports event id 80024 to analytics, then opens the image picker screen.
                MobclickAgent.onEvent(EdtUserActivity.this, "80024");
                Intent intent1 = new Intent(EdtUserActivity.this, SelectImageActivity.class);
                startActivity(intent1);
            }
        });

        edt_user_name_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A non-null, non-empty phone is required to rename; e.g. with a null phone this
                // branch is skipped and BindPhoneDialog opens instead.
                if (userInfo.getUserPhone() != null && userInfo.getUserPhone().length() != 0) {
                    MobclickAgent.onEvent(EdtUserActivity.this, "80023");
                    ChangeNameDialog dialog = new ChangeNameDialog(EdtUserActivity.this, R.style.MyDiaLog);
                    dialog.show();
                } else {
                    BindPhoneDialog dialog = new BindPhoneDialog(EdtUserActivity.this, R.style.MyDiaLog);
                    dialog.show();
                }
            }
        });

        edt_user_phone_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Once a phone is bound, tapping this row does nothing; the row only ever leads to
                // binding.
                if (userInfo.getUserPhone() == null || userInfo.getUserPhone().length() == 0) {
                    BindPhoneDialog dialog = new BindPhoneDialog(EdtUserActivity.this, R.style.MyDiaLog);
                    dialog.show();
                }
            }
        });

        setData();
    }

    private void setData() {
        // Avatar order: the remote icon URL if present, otherwise a built-in image chosen by
        // whether a phone is bound.
        if (userInfo.getIconUrl() != null && userInfo.getIconUrl().length() != 0) {
            Glide.with(EdtUserActivity.this).load(userInfo.getIconUrl()).asBitmap().into(edt_user_icon);
        } else {
            if (userInfo.getUserPhone() == null || userInfo.getUserPhone().length() == 0) {
                edt_user_icon.setImageResource(R.mipmap.unlogin_logo_img);
            } else {
                edt_user_icon.setImageResource(R.mipmap.login_logo_img);
            }
        }

        // nickName is used whenever it is non-null, even if it is empty; userName is the fallback
        // only for null.
        if (userInfo.getNickName() != null) {
            edt_user_name.setText(userInfo.getNickName());
        } else {
            edt_user_name.setText(userInfo.getUserName());
        }

        // With no phone the row becomes a bind prompt and shows its indicator image; with a phone
        // the number is shown and the image is removed from the layout.
        if (userInfo.getUserPhone() == null || userInfo.getUserPhone().length() == 0) {
            edt_user_phone.setText("绑定手机号");
            edt_user_phone_img.setVisibility(View.VISIBLE);
        } else {
            edt_user_phone.setText(userInfo.getUserPhone());
            edt_user_phone_img.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver in onCreate so the receiver does not outlive the
        // activity.
        unregisterReceiver(changeUserReciver);
    }

    /**
     * Handles name and icon changes made elsewhere; it updates only the views and does not touch
     * userInfo.
     */
    private class ChangeUserReciver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.sairui.ring.CHANGE_NAME".equals(action)) {
                // The changeName extra carries the new name text, and the user_icon extra carries
                // the image source handed to Glide.
                String s = intent.getStringExtra("changeName");
                edt_user_name.setText(s);
            } else if ("com.sairui.ring.CHANGE_ICON".equals(action)) {
                String s = intent.getStringExtra("user_icon");

                Glide.with(context).load(s).asBitmap().into(edt_user_icon);
            }
        }
    }
}
