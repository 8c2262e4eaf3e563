/*
 * Runs the first step of cancelling a membership. The cancel button either posts a signed
 * unsubscribe request or, while times is below 5, swaps its button row for a random status message
 * with a four-second countdown. A response with code "200" sends a VIP broadcast and sets
 * userLevel "0" both in the loginInfo preferences and in the shared UserInfo. It then dismisses
 * this dialog and opens UnsubscribeResultDialog. The countdown runs on a background thread and
 * posts its UI updates through UnsubscribeActivity.instance, so that activity must be alive while
 * it runs.
 */
package com.velravo.lrls.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.velravo.lrls.MyApplication;
import com.velravo.lrls.R;
import com.velravo.lrls.activity.UnsubscribeActivity;
import com.velravo.lrls.model.InfoResult;
import com.velravo.lrls.model.UserInfo;
import com.velravo.lrls.util.AppManager;
import com.velravo.lrls.util.Comment;
import com.velravo.lrls.util.HttpUtils;
import com.velravo.lrls.util.Md5Util;
import com.velravo.lrls.util.URLUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.apache.http.Header;

public class UnsubscribeFirstDialog extends Dialog {

    /**
     * Used for inflating, toasts, preferences and broadcasts; the confirm button casts it to
     * Activity, so it must be one.
     */
    private Context context;

    public UnsubscribeFirstDialog(@NonNull Context context) {
        this(context, R.style.MyDiaLog);
    }

    public UnsubscribeFirstDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    private LinearLayout activity_unsubscribe_dialog_ll;
    private TextView activity_unsubscribe_dialog_tips;
    private Button cancel;
    /**
     * Seconds left in the countdown; setToast resets it to 4, and both the worker thread and the
     * UI thread read it.
     */
    private int time = 4;

    private UserInfo userInfo = AppManager.getAppManager().getUserInfo();
    private HttpUtils httpUtils = new HttpUtils();
    /**
     * Gates the cancel button: below 5 a click shows a countdown and adds one, at 5 or more a
     * click sends the unsubscribe request. It starts at 5.
     */
    private int times = 5;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = LayoutInflater.from(context).inflate(R.layout.activity_unsubscribe_dialog_first, null);
        setContentView(view);

        activity_unsubscribe_dialog_tips = (TextView) findViewById(R.id.activity_unsubscribe_dialog_tips);
        activity_unsubscribe_dialog_ll = (LinearLayout) findViewById(R.id.activity_unsubscribe_dialog_ll);
        cancel = (Button) findViewById(R.id.cancel_btn);

        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //关闭弹窗的点击事件
                UnsubscribeFirstDialog.this.dismiss();
            }
        });


        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //点击取消退订按钮
                if (times < 5) {
                    // Disabled here and made clickable again when the countdown reaches 0, so a
                    // second click cannot start another countdown thread meanwhile.
                    cancel.setClickable(false);
                    cancelTime(getNum());
                    times++;
                } else {
                    unsubscribe();
                }
            }
        });

        // Ends the whole flow by finishing the hosting activity, not just the dialog.
        findViewById(R.id.sure_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //结束整个退定流程的点击事件
                UnsubscribeFirstDialog.this.dismiss();
                ((Activity) context).finish();
            }
        });
    }

    /**
     * The signature covers only timestamp and appKey, because account is added to the map after
     * Md5Util.sign has run; moving that put above the sign call changes what is signed.
     */
    private void unsubscribe() {
        Map<String, String> params = new HashMap<>();
        params.put("timestamp", "" + MyApplication.getTime());
        params.put("appKey", Comment.appkey);
        String sign = Md5Util.sign(params, Comment.secret);
        params.put("sign", sign);
        params.put("account", userInfo.getUserPhone());
        final String url = URLUtils.getUnsubVip();
        RequestParams par = new RequestParams(params);
        Log.e("tuiding", par.toString());
        httpUtils.setTimeOut(30 * 1000);
        httpUtils.post(context, url, par, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // A transport failure is only logged; the user sees no toast and the dialog stays
                // open.
                Log.e("tuiding f", String.valueOf(responseString));
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                if (TextUtils.isEmpty(responseString)) {
                    Toast.makeText(context, "退订失败", Toast.LENGTH_SHORT).show();
                    return;
                }
                InfoResult infoResult = new Gson().fromJson(responseString, InfoResult.class);
                // The code is compared as the string "200"; any other value shows the failure
                // toast and leaves membership unchanged.
                if (infoResult.getCode().equals("200")) {
                    Intent intent = new Intent("com.sairui.ring.VIP_ACTION");
                    context.sendBroadcast(intent);
                    //改变用户等级为非会员
                    SharedPreferences sp = context.getSharedPreferences("loginInfo", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putString("userLevel", "0");
                    // commit writes synchronously, so the level is stored before the result dialog
                    // appears.
                    editor.commit();
                    UnsubscribeFirstDialog.this.dismiss();
                    AppManager.getAppManager().getUserInfo().setUserLevel("0");
                    new UnsubscribeResultDialog(context).show();
                } else {
                    Toast.makeText(context, "退订失败", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Returns a whole number from 1 to 10 inclusive: nextInt(10) gives 0 to 9 and one is added, so
     * every case label in cancelTime can come up.
     */
    public int getNum() {
        Random random = new Random();
        int nextInt = random.nextInt(10) + 1;
        return nextInt;

    }


    /**
     * Maps the number to one of four messages in bands of 2, 2, 3 and 3 values; for example, 6
     * falls in 5 to 7 and shows the contact-customer-service message. Values outside 1 to 10 match
     * no case and do nothing.
     */
    public void cancelTime(int value) {

        switch (value) {
            case 1:
            case 2:
                setToast("网络繁忙，请稍候再试");
                break;
            case 3:
            case 4:
                setToast("退订失败，请刷新重试");
                break;
            case 5:
            case 6:
            case 7:
                setToast("退订失败，请联系客服退订");
                break;
            case 8:
            case 9:
            case 10:
                setToast("退订中");
                break;
            default:
                break;
        }

    }

    /**
     * 内部倒计时
     */
    private void setToast(final String message) {
        // Swaps the button row for the tips line while the countdown runs; the swap back happens
        // on the UI thread when time reaches 0.
        activity_unsubscribe_dialog_tips.setVisibility(View.VISIBLE);
        activity_unsubscribe_dialog_ll.setVisibility(View.GONE);

        time = 4;
        activity_unsubscribe_dialog_tips.setText(message + "(" + time + ")");
        // The loop runs once per second for time 4, 3, 2, 1 and 0, about five seconds in all; each
        // posted runnable reads time when it runs, not when it was posted.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (time >= 0) {
                        Thread.sleep(1000);
                        // Views may only be touched on the main thread, so updates go through the
                        // activity's runOnUiThread; UnsubscribeActivity.instance must be non-null
                        // here.
                        UnsubscribeActivity.instance.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                //显示提示文字并显示倒计时
                                activity_unsubscribe_dialog_tips.setText(message + "(" + time + ")");
                            }
                        });
                        if (time == 0) {
                            UnsubscribeActivity.instance.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    cancel.setClickable(true);
                                    activity_unsubscribe_dialog_tips.setVisibility(View.GONE);
                                    activity_unsubscribe_dialog_ll.setVisibility(View.VISIBLE);

                                }
                            });
                        }
                        time--;

                    }

                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

        }).start();
    }
}
