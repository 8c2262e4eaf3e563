/*
 * Shows the VIP subscription screen with a colored status bar, a close button, and either a
 * subscribe button or an unsubscribe link depending on the cached user's level. initClick chooses
 * between the two from userInfo. onResume reloads userInfo from AppManager, calls initClick at
 * once, and again when ZYPayHandler.query reports success, so the buttons follow the latest known
 * level. Subscribing opens OrderRingDialog only when the phone is null or PhoneUtil.execute
 * returns "2", and otherwise shows a toast; unsubscribing records a behavior and opens
 * UnsubscribeActivity.
 */
package com.velravo.lrls.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.aliyun.common.utils.ToastUtil;
import com.umeng.analytics.MobclickAgent;
import com.velravo.lrls.R;
import com.velravo.lrls.activity5.handle.ZYPayHandler;
import com.velravo.lrls.dialog.BindPhoneDialog;
import com.velravo.lrls.dialog.OrderRingDialog;
import com.velravo.lrls.model.UserInfo;
import com.velravo.lrls.util.AppManager;
import com.velravo.lrls.util.HttpUtils;
import com.velravo.lrls.util.PhoneUtil;

public class VipActivity extends AppCompatActivity {
    private BindPhoneDialog bindPhoneDialog;
    private OrderRingDialog orderRingDialog;
    /**
     * Read once when the activity is constructed and replaced on every onResume.
     */
    private UserInfo userInfo = AppManager.getAppManager().getUserInfo();
    private HttpUtils httpUtils = new HttpUtils();
    private Button vipBtn;
    private TextView unsubscribe;


    /**
     * Looks up the platform status_bar_height dimen by name and returns 0 when it is not found,
     * which gives the fallback bar a zero height.
     */
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //5.0
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.black));
        }
        //5.0以下
        else {
            ViewGroup decorView = (ViewGroup) getWindow().getDecorView();
            View statusBarView = new View(this);
            ViewGroup.LayoutParams lp = new
                    ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getStatusBarHeight());
            statusBarView.setBackgroundColor(getResources().getColor(R.color.new_red));
            decorView.addView(statusBarView, lp);
        }

        setContentView(R.layout.activity_vip);
        bindPhoneDialog = new BindPhoneDialog(this,R.style.MyDiaLog);
        orderRingDialog = new OrderRingDialog(this,R.style.MyDiaLog);
        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        vipBtn = (Button) findViewById(R.id.vip_btn);
        unsubscribe = (TextView)findViewById(R.id.unsubscribe);
        initClick();
    }

    void  initClick(){
        // A null level or "0" shows the subscribe button; any other string shows the unsubscribe
        // link.
        if (userInfo.getUserLevel() == null || userInfo.getUserLevel().equals("0")){
            unsubscribe.setVisibility(View.GONE);
            vipBtn.setVisibility(View.VISIBLE);
            vipBtn.setBackgroundResource(R.drawable.btn_corner_pink_bg_shape);
            vipBtn.setText("立即开通");
            vipBtn.setClickable(true);
            // The listener is set again on every initClick call, replacing the previous one.
            vipBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A null phone short-circuits before PhoneUtil.execute and also opens the
                    // order dialog.
                    if (userInfo.getUserPhone() == null || PhoneUtil.execute(userInfo.getUserPhone()).equalsIgnoreCase("2") ){
                        orderRingDialog.show();
                    }else {
                        ToastUtil.showToast(VipActivity.this,"暂仅支持联通号码订购");
                    }
                }
            });
        }else{
            unsubscribe.setVisibility(View.VISIBLE);
            vipBtn.setVisibility(View.GONE);
            unsubscribe.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AppManager.behaviorRecord(1024,httpUtils,VipActivity.this);
                    startActivity(new Intent(VipActivity.this,UnsubscribeActivity.class));
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        userInfo = AppManager.getAppManager().getUserInfo();
        // The query is asynchronous; on failure the screen keeps the state drawn by the immediate
        // initClick call below.
        ZYPayHandler.query(VipActivity.this, "", new ZYPayHandler.ZYPayListener() {
            @Override
            public void success(String response) {
                initClick();
            }

            @Override
            public void failure(String response) {

            }
        });
        initClick();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
