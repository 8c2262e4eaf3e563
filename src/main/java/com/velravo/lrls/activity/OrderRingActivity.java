/*
 * Lets the user request a verification code and then confirm it to place an order for the ring
 * passed in as ringId. Tapping the get-code button posts a signed request through
 * getOrderCodeInfo, which keeps the returned orderId, and starts a 60-second resend countdown that
 * keeps the button disabled. Tapping confirm reads the typed code, and checkCode posts it together
 * with orderId. A "200" reply opens ResultActivity, marks the user level in preferences and closes
 * this screen. The fields orderId, code and TIME are shared between the click handlers, the HTTP
 * callbacks and the timer.
 */
package com.velravo.lrls.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.velravo.lrls.MyApplication;
import com.velravo.lrls.R;
import com.velravo.lrls.model.GetOrderCodeInfo;
import com.velravo.lrls.model.OrderCodeInfo;
import com.velravo.lrls.model.UserInfo;
import com.velravo.lrls.util.AppManager;
import com.velravo.lrls.util.Comment;
import com.velravo.lrls.util.HttpUtils;
import com.velravo.lrls.util.Md5Util;
import com.velravo.lrls.util.URLUtils;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;

public class OrderRingActivity extends Activity {
    private EditText codeEdt;
    private Button sureBtn;
    private Button codeBtn;
    /**
     * Code typed by the user, read again on each confirm tap and then sent by checkCode as
     * verifyCode.
     */
    private String code;
    /**
     * Set only by a "200" reply to the code request; until then it stays null, and checkCode sends
     * whatever it holds.
     */
    private String orderId;
    private String ringId;
    private HttpUtils httpUtils = new HttpUtils();
    private UserInfo userInfo = AppManager.getAppManager().getUserInfo();
    /**
     * Seconds left on the resend countdown; the click handler uses it to size the timer, and
     * CountDown decrements it each tick and resets it to 60 on finish.
     */
    private int TIME = 60;
    private CountDown countDown;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_ring);
        ringId = getIntent().getStringExtra("ringId");
        codeEdt = (EditText) findViewById(R.id.phone_edit_text);
        sureBtn = (Button) findViewById(R.id.order_ring_sure_btn);
        codeBtn = (Button) findViewById(R.id.order_ring_get_code_btn);
        findViewById(R.id.order_ring_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        sureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                code = codeEdt.getText().toString();
                // Empty input shows a prompt instead of sending a request.
                if (code == null || code.length() == 0) {
                    Toast.makeText(OrderRingActivity.this, "请输入验证码", Toast.LENGTH_SHORT).show();
                } else {
                    checkCode();
                }
            }
        });
        codeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button stays unclickable until onFinish re-enables it, so TIME is back at 60
                // here and the timer runs 60 × 1000 = 60000 ms, ticking every 1000 ms.
                getOrderCodeInfo();
                codeBtn.setTextColor(getResources().getColor(R.color.white));
                codeBtn.setClickable(false);
                countDown = new CountDown(TIME * 1000, 1000);
                countDown.start();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops pending ticks that would otherwise update codeBtn after the activity is
        // destroyed.
        if (countDown != null) {
            countDown.cancel();
        }
        super.onDestroy();
    }

    public void getOrderCodeInfo() {
        Map<String, String> map = new HashMap<>();
        map.put("timestamp", MyApplication.getTime() + "");
        map.put("appKey", Comment.appkey);
        // The signature is computed while the map holds only timestamp and appKey, so userId and
        // the later params are not covered; reordering these lines changes what is signed.
        String sign = Md5Util.sign(map, Comment.secret);
        map.put("sign", sign);
        map.put("userId", userInfo.getId());
        final String url = URLUtils.getOrderCode();
        RequestParams params = new RequestParams(map);
        params.put("sourceType", 1);
        params.put("channelCode", "100023");
        Log.e("msg code vip ", params.toString());
        httpUtils.setTimeOut(10 * 1000);
        httpUtils.post(this, url, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.e("msg code vip", " msg  failure " + responseString);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Log.e("msg code vip", " msg  done : " + responseString);
                GetOrderCodeInfo getOrderCodeInfo = new Gson().fromJson(responseString, GetOrderCodeInfo.class);
                // Only a "200" reply stores the order id; other codes and network failures leave
                // orderId unchanged and show nothing to the user.
                if (getOrderCodeInfo.getCode().equals("200")) {
                    OrderCodeInfo model = getOrderCodeInfo.getData();
                    orderId = model.getOrderId();
                }
            }
        });
    }

    public void checkCode() {
        Map<String, String> map = new HashMap<>();
        map.put("timestamp", MyApplication.getTime() + "");
        map.put("appKey", Comment.appkey);
        String sign = Md5Util.sign(map, Comment.secret);
        map.put("sign", sign);
        map.put("userId", userInfo.getId());
        map.put("orderId", orderId);
        map.put("verifyCode", code);
        final String url = URLUtils.getCheckCode();
        RequestParams params = new RequestParams(map);
        params.put("channelCode", "100023");
        params.put("sourceType", 1);
        httpUtils.setTimeOut(10 * 1000);
        httpUtils.post(this, url, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.e("msg code vip", " msg  failure " + responseString);
                Toast.makeText(OrderRingActivity.this, "网络异常，请重试", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Log.e("msg code vip", " msg  done : " + responseString);
                GetOrderCodeInfo getOrderCodeInfo = new Gson().fromJson(responseString, GetOrderCodeInfo.class);
                // On "200" this opens ResultActivity with the same ringId, writes userLevel "1" to
                // the "loginInfo" preferences with a synchronous commit, and closes the screen;
                // "201" and "202" show toasts, and any other code shows nothing.
                if (getOrderCodeInfo.getCode().equals("200")) {
                    Intent intent = new Intent(OrderRingActivity.this, ResultActivity.class);
                    intent.putExtra("ringId", ringId);
                    startActivity(intent);
                    SharedPreferences sp = getSharedPreferences("loginInfo", MODE_PRIVATE);
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putString("userLevel", "1");
                    editor.commit();
                    finish();
                } else if (getOrderCodeInfo.getCode().equals("201")) {
                    Toast.makeText(OrderRingActivity.this, "失败", Toast.LENGTH_SHORT).show();
                } else if (getOrderCodeInfo.getCode().equals("202")) {
                    Toast.makeText(OrderRingActivity.this, "用户未绑定手机", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    class CountDown extends CountDownTimer {
        public CountDown(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            codeBtn.setText("获取验证码");
            codeBtn.setTextColor(getResources().getColor(R.color.white));
            codeBtn.setClickable(true);
            codeBtn.setBackgroundResource(R.drawable.btn_corner_pink_bg_shape);
            // Restoring 60 lets the next tap start a full 60-second timer.
            TIME = 60;
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // The decrement happens before the label is set, so with TIME at 60 the first tick
            // shows 59; at 0 the label is left alone until onFinish restores the original text.
            TIME--;
            if (TIME > 0) {
                codeBtn.setText("重新发送(" + TIME + ")");
            }
        }
    }
}
