/*
 * Shows a dialog where a user subscribes to a paid membership with a phone number. On creation it
 * inflates the layout and wires the buttons. If the stored user has no 11-digit phone, the user
 * types one; otherwise the masked stored number and the fee text are shown. The code button asks
 * the server for an order code (stored phone) or a new order code (typed phone), then locks itself
 * for a 60-second countdown. Fields such as phone, code, orderId, userId and smsCodeInfo are
 * filled by earlier callbacks and read by later requests, so login and order checks depend on a
 * code request having already returned.
 */
package com.velravo.lrls.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.aliyun.common.utils.ToastUtil;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;
import com.velravo.lrls.MyApplication;
import com.velravo.lrls.R;
import com.velravo.lrls.activity.H5OrderRingActivity;
import com.velravo.lrls.activity5.MyWebView;
import com.velravo.lrls.activity5.handle.Constant;
import com.velravo.lrls.activity5.handle.ZYPayHandler;
import com.velravo.lrls.model.GetOrderCodeInfo;
import com.velravo.lrls.model.LoginInfo;
import com.velravo.lrls.model.NewGetOrderCodeInfo;
import com.velravo.lrls.model.NewOrderCodeInfo;
import com.velravo.lrls.model.OrderCodeInfo;
import com.velravo.lrls.model.SmsCodeInfo;
import com.velravo.lrls.model.UserInfo;
import com.velravo.lrls.util.AppManager;
import com.velravo.lrls.util.Comment;
import com.velravo.lrls.util.HttpUtils;
import com.velravo.lrls.util.Md5Util;
import com.velravo.lrls.util.PhoneUtil;
import com.velravo.lrls.util.URLUtils;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * VIP购买
 */
public class OrderRingDialog extends Dialog {

    /**
     * Number sent with every request: set from the stored user in init, and replaced by the typed
     * number when the code button is pressed without a valid stored phone.
     */
    private String phone;

    /**
     * Order id from the latest successful order-code response; checkCode and newCheckCode send it
     * back to the server.
     */
    private String orderId;
    private EditText codeEdt;
    private Button codeBtn;
    private EditText phone_edit_num;
    private String ringId;
    private Context context;
    private HttpUtils httpUtils;
    /**
     * Verification code read from codeEdt when the login button is pressed; phoneLogin sends it as
     * smsCode, and the check methods send it as verifyCode.
     */
    private String code;
    /**
     * Read from AppManager at construction and replaced after a successful phoneLogin; init reads
     * it directly, so AppManager must hold a user before the dialog is built.
     */
    private UserInfo userInfo;
    private TextView coast;
    /**
     * Seconds left on the resend countdown. It also sets the timer length when the button is
     * pressed; that length is a full 60 seconds because the button stays disabled until onFinish
     * resets this to 60.
     */
    private int TIME = 60;
    private TextView userAccount;
    private Button sureBtn;
    private Button order_ring_login_btn;
    /**
     * Member id returned by getNewOrderCodeInfo; newCheckCode prefers it to the stored user's id.
     */
    private String userId;
    private LinearLayout phone_edit_text_ll;
    /**
     * Parsed SMS-code response; it stays null until getSmsCode succeeds. Its data is passed as the
     * sid for phoneLogin.
     */
    private SmsCodeInfo smsCodeInfo;


    /**
     * Delegates with the MyDiaLog style so every instance gets the same theme.
     */
    public OrderRingDialog(@NonNull Context context) {
        this(context, R.style.MyDiaLog);
    }

    /**
     * The context is kept for inflation, toasts, preferences and starting activities.
     */
    public OrderRingDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
        httpUtils = new HttpUtils();
        userInfo = AppManager.getAppManager().getUserInfo();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.activity_order_ring, null));
        // Must follow setContentView, because init looks up views in the inflated layout.
        init();
    }

    public void setRingId(String ringId) {
        this.ringId = ringId;
    }

    /**
     * Binds the views, watches the typed number, chooses typed or stored-phone mode, and attaches
     * the close, login, confirm and code-button listeners.
     */
    private void init() {
        userAccount = (TextView) findViewById(R.id.user_account);
        coast = (TextView) findViewById(R.id.coast);
        // May be null when no phone is stored; the code button then overwrites it with the typed
        // number.
        phone = userInfo.getUserPhone();

        codeEdt = (EditText) findViewById(R.id.phone_edit_text);
        sureBtn = (Button) findViewById(R.id.order_ring_sure_btn);
        order_ring_login_btn = (Button) findViewById(R.id.order_ring_login_btn);
        codeBtn = (Button) findViewById(R.id.order_ring_get_code_btn);
        phone_edit_num = (EditText) findViewById(R.id.phone_edit_num);
        phone_edit_text_ll = (LinearLayout) findViewById(R.id.phone_edit_text_ll);
        phone_edit_num.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Reacts only at exactly 11 characters: typing the eleventh digit shows the fee
                // and runs updateMsg, and deleting one hides it again. Operators other than "2"
                // leave coast visible with whatever text it already had.
                String phone = phone_edit_num.getText().toString();
                if (phone.length() == 11) {
                    coast.setVisibility(View.VISIBLE);
                    updateMsg(PhoneUtil.execute(phone));
                } else {
                    coast.setVisibility(View.GONE);
                }

            }
        });

        // The same null-or-not-11-digits test is repeated in the code button, so both places agree
        // on which mode the dialog is in.
        if (null == userInfo.getUserPhone() || userInfo.getUserPhone().length() != 11) {
            phone_edit_num.setVisibility(View.VISIBLE);
            userAccount.setVisibility(View.GONE);
            coast.setVisibility(View.GONE);
        } else {
            phone_edit_num.setVisibility(View.GONE);
            userAccount.setVisibility(View.VISIBLE);
            coast.setVisibility(View.VISIBLE);
            // Masks the middle digits, e.g. 13800001234 becomes 138****1234.
            userAccount.setText("尊敬的" + getPhoneNumber(userInfo.getUserPhone()) + "用户：");
            updateMsg(PhoneUtil.execute(userInfo.getUserPhone()));
        }
        findViewById(R.id.order_ring_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Records behaviour 1023 before closing, then shows OrderExitDialog in place of
                // this dialog.
                AppManager.behaviorRecord(1023, httpUtils, context);
                dismiss();
                OrderExitDialog orderExitDialog = new OrderExitDialog(context);
                orderExitDialog.show();
            }
        });
        order_ring_login_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Accepts 4 to 6 characters: "123" is rejected and "1234" passes.
                code = codeEdt.getText().toString();
                if (null == code || code.length() == 0 || code.length() < 4 || code.length() > 6) {
                    Toast.makeText(context, "请输入正确的验证码", Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    // smsCodeInfo is filled only by getSmsCode, which runs after a 209 answer. The
                    // label is null, so no label parameter is sent.
                    if(smsCodeInfo!=null){
                        phoneLogin(smsCodeInfo.getData(),null);
                    }else{
                        Toast.makeText(context, "验证码失败，请重新获取验证码", Toast.LENGTH_SHORT).show();
                    }

                }
            }
        });
        sureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Payment goes ahead only for operator "2", which the toast and updateMsg tie to
                // Unicom numbers. phone is either the stored number or the last typed one.
                if (PhoneUtil.execute(phone).equals("2")) {
                    zYPay(phone);
                } else {
                    ToastUtil.showToast(context, "暂仅支持联通号码订购");
                }
            }
        });
        codeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Typed-phone mode validates the input and requests a new order code; stored-phone
                // mode requests an order code directly.
                if (null == userInfo.getUserPhone() || userInfo.getUserPhone().length() != 11) {
                    phone = phone_edit_num.getText().toString();
                    // Numbers shorter than 11 are stopped here. Longer ones fail the pattern,
                    // which needs exactly 3 prefix digits plus 8 more.
                    if (phone.isEmpty() || phone.length() < 11) {
                        Toast.makeText(context, "请输入11位的手机号码", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Accepted prefixes are 130-139, 145/147/149, 150-159 except 154, 170-178,
                    // 166, 180-189 and 190-199, so 15412345678 is rejected.
                    Pattern pattern = Pattern.compile("^((13[0-9])|(14[579])|(15[0-35-9])|(18[0-9])|(17[0-8])|(166)|(19[0-9]))\\d{8}$");
                    Matcher matcher = pattern.matcher(phone);
                    if (!(matcher.matches())) {
                        Toast.makeText(context, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        // Switches to pay mode before the response arrives; a 209 answer later
                        // switches back to login mode.
                        order_ring_login_btn.setVisibility(View.GONE);
                        sureBtn.setVisibility(View.VISIBLE);
                        getNewOrderCodeInfo();
                    }


                } else {
                    getOrderCodeInfo();
                }
                // Runs only after a request was sent, because invalid input returned earlier; the
                // countdown starts whatever the server answers.
                codeBtn.setTextColor(context.getResources().getColor(R.color.white));
                codeBtn.setClickable(false);
                // 60 * 1000 = 60000 ms in total, with one tick per 1000 ms.
                new CountDown(TIME * 1000, 1000).start();
            }
        });
    }

    /**
     * Only operator "2" is handled: it sets the fee text and hides the code input row, so a Unicom
     * user goes straight to the confirm button.
     */
    private void updateMsg(String operator) {
        switch (operator) {
            case "2":
                coast.setText("资费：联通用户6元/月");
                phone_edit_text_ll.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * The signature covers only timestamp and appKey, because sign is computed before userId is
     * added and before sourceType and channelCode go into the params. A "200" answer stores the
     * orderId that checkCode sends later.
     */
    public void getOrderCodeInfo() {
        Map<String, String> map = new HashMap<>();
        String timestamp = "" + MyApplication.getTime();
        map.put("timestamp", timestamp);

        map.put("appKey", Comment.appkey);
        String sign = Md5Util.sign(map, Comment.secret);
        map.put("sign", sign);
        map.put("userId", userInfo.getId());
        String url = URLUtils.getOrderCode();
        RequestParams params = new RequestParams(map);
        params.put("sourceType", 1);
        params.put("channelCode", "100023");
        Log.e("msg code vip ", "" + params.toString());
        httpUtils.setTimeOut(10000);
        httpUtils.post(context, url, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.e("msg code vip", " msg  failure " + responseString);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {

                Log.e("msg code vip", " msg  done : " + responseString);

                if (TextUtils.isEmpty(responseString)) {
                    Toast.makeText(context, "获取验证码失败", Toast.LENGTH_SHORT).show();
                    return;
                }
                Gson gson = new Gson();

                GetOrderCodeInfo codeInfo = gson.fromJson(responseString, GetOrderCodeInfo.class);
                // This response class carries the code as a string, unlike the numeric code in
                // NewGetOrderCodeInfo.
                if (codeInfo.getCode().equals("200")) {
                    OrderCodeInfo orderCodeInfo = codeInfo.getData();
                    orderId = orderCodeInfo.getOrderId();
                    AppManager.behaviorRecord(1021, httpUtils, context);
                } else {
                    Toast.makeText(context, "获取验证码失败", Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    /**
     * Same signing as getOrderCodeInfo, with the typed phone added to the params. A 200 stores the
     * member id and order id for newCheckCode; 209 switches to SMS login; anything else shows a
     * failure toast.
     */
    public void getNewOrderCodeInfo() {
        Map<String, String> map = new HashMap<>();
        String timestamp = "" + MyApplication.getTime();
        map.put("timestamp", timestamp);

        map.put("appKey", Comment.appkey);
        String sign = Md5Util.sign(map, Comment.secret);
        map.put("sign", sign);
        map.put("userId", userInfo.getId());
        String url = URLUtils.getNewGetCode();
        RequestParams params = new RequestParams(map);
        params.put("phone", phone);
        params.put("sourceType", 1);
        params.put("channelCode", "100023");
        Log.e("msg code vip ", "" + params.toString());
        httpUtils.setTimeOut(10000);
        httpUtils.post(context, url, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.e("msg code vip", " msg  failure " + responseString);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {

                Log.e("msg code vip", " msg  done : " + responseString);

                if (TextUtils.isEmpty(responseString)) {
                    Toast.makeText(context, "获取验证码失败", Toast.LENGTH_SHORT).show();
                    return;
                }
                Gson gson = new Gson();

                NewGetOrderCodeInfo newOrderCodeInfo = gson.fromJson(responseString, NewGetOrderCodeInfo.class);
                if (newOrderCodeInfo.getCode() == 200) {
                    NewOrderCodeInfo orderCodeInfo = newOrderCodeInfo.getData();
                    userId = orderCodeInfo.getMember().getId();
                    orderId = orderCodeInfo.getOrderId();
                    AppManager.behaviorRecord(1021, httpUtils, context);
                } else if (newOrderCodeInfo.getCode() == 209) {
                    order_ring_login_btn.setVisibility(View.VISIBLE);
                    sureBtn.setVisibility(View.GONE);
                    coast.setVisibility(View.GONE);
                    getSmsCode();
                } else {
                    Toast.makeText(context, "获取验证码失败", Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    /**
     * Unsigned request for an SMS code for phone, with smsType "0" and appType "5" and a 60-second
     * timeout. The parsed body is kept whatever its content.
     */
    public void getSmsCode() {
        String url = URLUtils.getSmsCodeUrl();
        RequestParams params = new RequestParams();
        params.put("smsType", "0");
        params.put("appType", "5");
        params.put("phone", phone);
        httpUtils.setTimeOut(60000);
        httpUtils.post(context, url, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

                Log.e("code", "failure " + responseString);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Log.e("code", "code  info : " + responseString);
                Gson gson = new Gson();
                // Gson returns null for an empty body, which leaves smsCodeInfo null; the login
                // button then asks the user to request a new code.
                smsCodeInfo = gson.fromJson(responseString, SmsCodeInfo.class);
                if (smsCodeInfo != null) {
                    Log.e("code", "code  done  :" + smsCodeInfo.getData());
                }
            }

            @Override
            public void onRetry(int retryNo) {
                Log.e("code", "code  retry ");
            }
        });
    }

    /**
     * Logs in with the SMS code. As in the other requests, sign covers only timestamp and appKey.
     * On a "200" answer it stores and saves the user, marks the app logged in, dismisses the
     * dialog, broadcasts VIP_ACTION and finishes the host activity.
     */
    private void phoneLogin(String sid, String label) {
        try {
            Map<String, String> map = new HashMap<>();
            String timestamp = "" + MyApplication.getTime();
            map.put("timestamp", timestamp);

            map.put("appKey", Comment.appkey);
            String sign = Md5Util.sign(map, Comment.secret);
            map.put("loginType", 0 + "");
            map.put("sid", sid);
            map.put("smsCode", code);
            map.put("account", phone);
            map.put("sign", sign);
            map.put("channelCode", "100023");
            if (label != null) {
                // Encoded twice: "a b" becomes "a+b" after the first pass, then "a%2Bb".
                map.put("label", URLEncoder.encode(URLEncoder.encode(label, "utf-8"), "utf-8"));
            }
            // umengToken is sent only when a device token has been registered.
            if (Constant.deviceToken != null

                    ) {
                map.put("umengToken", Constant.deviceToken);
            }
            String url = URLUtils.getLoginUrl();
            RequestParams params = new RequestParams(map);
            httpUtils.setTimeOut(20000);
            httpUtils.post(context, url, params, new TextHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    Log.e("login ", " login failure " + responseString);
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    Log.e("login ", " login done : " + responseString);
                    Gson gson = new Gson();
                    LoginInfo laohu = gson.fromJson(responseString, LoginInfo.class);
                    if (laohu.getCode().equals("200")) {
                        userInfo = laohu.getData();
                        AppManager.getAppManager().setUserInfo(userInfo);
                        Constant.saveLoginInfo(userInfo);
                        AppManager.getAppManager().setLogin(true);
                        // Sends event "10001" for a new user and "10002" otherwise.
                        if (userInfo.getIsNewUser() == 1) {

                            MobclickAgent.onEvent(context, "10001");
                        } else {
                            MobclickAgent.onEvent(context, "10002");
                        }

                        // The dialog is dismissed before the broadcast and before the host
                        // activity is finished.
                        dismiss();
                        Intent intent = new Intent("com.sairui.ring.VIP_ACTION");
                        context.sendBroadcast(intent);
                        finishVipActivity();
                    } else if (laohu.getCode().equals("201")) {
                        Toast.makeText(context, "验证码错误", Toast.LENGTH_SHORT).show();
                    }

                }
            });
        } catch (Exception e) {

        }
    }

    /**
     * Confirms the order for the typed-phone path. It sends orderId, phone and the code, and
     * prefers the userId from getNewOrderCodeInfo to the stored user's id.
     */
    private void newCheckCode() {
        AppManager.behaviorRecord(1022, httpUtils, context, userId);
        Map<String, String> map = new HashMap<>();
        String timestamp = "" + MyApplication.getTime();

        map.put("timestamp", timestamp);
        map.put("appKey", Comment.appkey);
        String sign = Md5Util.sign(map, Comment.secret);
        map.put("sign", sign);
        if (userId != null) {
            map.put("userId", userId);

        } else {
            map.put("userId", userInfo.getId());
        }
        map.put("orderId", orderId);
        map.put("phone", phone);
        map.put("verifyCode", code);


        // For operator "1", the timestamp is stored as the mobile token and sent with the request.
        if (PhoneUtil.execute(phone).equals("1")) {
            AppManager.getAppManager().setMobileToken(timestamp);
            map.put("mobileToken", AppManager.getAppManager().getMobileToken());
        }


        String url = URLUtils.getNewCheckCode();
        RequestParams params = new RequestParams(map);
        params.put("channelCode", "100023");
        params.put("sourceType", 1);
        httpUtils.setTimeOut(10000);
        httpUtils.post(context, url, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.e("msg code vip", " msg  failure " + responseString);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Log.e("msg code vip", " msg  done : " + responseString);
                Gson gson = new Gson();
                NewGetOrderCodeInfo newOrderCodeInfo = gson.fromJson(responseString, NewGetOrderCodeInfo.class);
                if (newOrderCodeInfo.getCode() == 200) {

                    // Operator "1" continues in H5OrderRingActivity with the phone passed in.
                    // Other operators are treated as already subscribed.
                    if (PhoneUtil.execute(phone).equals("1")) {
                        Intent intent = new Intent(context, H5OrderRingActivity.class);
                        intent.putExtra("h5_phone", phone);
                        context.startActivity(intent);
                        dismiss();
                    } else {

                        // For other operators, the returned member becomes the current user and is
                        // saved, the level "1" is written to preferences and to the in-memory
                        // user, then VIP_ACTION is broadcast.
                        SharedPreferences.Editor editor = context.getSharedPreferences("loginInfo", Context.MODE_PRIVATE).edit();
                        editor.putString("userLevel", "1");
                        UserInfo user_info=newOrderCodeInfo.getData().getMember();
                        Constant.saveLoginInfo(user_info);
                        AppManager.getAppManager().setUserInfo(user_info);
                        AppManager.getAppManager().getUserInfo().setUserLevel("1");
                        editor.commit();
                        dismiss();
                        Intent intent = new Intent("com.sairui.ring.VIP_ACTION");
                        context.sendBroadcast(intent);
                    }
                } else if (newOrderCodeInfo.getCode() == 201) {
                    Toast.makeText(context, "开通失败", Toast.LENGTH_SHORT).show();
                } else if (newOrderCodeInfo.getCode() == 202) {
                    Toast.makeText(context, "用户未绑定手机", Toast.LENGTH_SHORT).show();
                }

            }
        });
    }
    /**
     * Stored-phone counterpart of newCheckCode. It uses the stored user's id and phone and the
     * string-coded response. On success it raises the level on the existing user object instead of
     * replacing the user.
     */
    public void checkCode() {
        AppManager.behaviorRecord(1022, httpUtils, context);
        Map<String, String> map = new HashMap<>();
        String timestamp = "" + MyApplication.getTime();

        map.put("timestamp", timestamp);
        map.put("appKey", Comment.appkey);
        String sign = Md5Util.sign(map, Comment.secret);
        map.put("sign", sign);
        map.put("userId", userInfo.getId());
        map.put("orderId", orderId);
        map.put("verifyCode", code);
        if (PhoneUtil.execute(userInfo.getUserPhone()).equals("1")) {
            AppManager.getAppManager().setMobileToken(timestamp);
            map.put("mobileToken", AppManager.getAppManager().getMobileToken());
        }


        String url = URLUtils.getCheckCode();
        RequestParams params = new RequestParams(map);
        params.put("channelCode", "100023");
        params.put("sourceType", 1);
        httpUtils.setTimeOut(10000);
        httpUtils.post(context, url, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.e("msg code vip", " msg  failure " + responseString);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Log.e("msg code vip", " msg  done : " + responseString);
                Gson gson = new Gson();
                GetOrderCodeInfo codeInfo = gson.fromJson(responseString, GetOrderCodeInfo.class);
                if (codeInfo.getCode().equals("200")) {


                    if (PhoneUtil.execute(userInfo.getUserPhone()).equals("1")) {
                        Intent intent = new Intent(context, H5OrderRingActivity.class);
                        intent.putExtra("h5_phone", userInfo.getUserPhone());
                        context.startActivity(intent);
                        dismiss();
                    } else {

                        SharedPreferences.Editor editor = context.getSharedPreferences("loginInfo", Context.MODE_PRIVATE).edit();
                        editor.putString("userLevel", "1");

                        AppManager.getAppManager().getUserInfo().setUserLevel("1");
                        editor.commit();
                        dismiss();
                        Intent intent = new Intent("com.sairui.ring.VIP_ACTION");
                        context.sendBroadcast(intent);
                    }
                } else if (codeInfo.getCode().equals("201")) {
                    Toast.makeText(context, "开通失败", Toast.LENGTH_SHORT).show();
                } else if (codeInfo.getCode().equals("202")) {
                    Toast.makeText(context, "用户未绑定手机", Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    /**
     * 验证码倒计时
     */
    class CountDown extends CountDownTimer {

        public CountDown(long millisInFuture, long countDownInterval) {

            super(millisInFuture, countDownInterval);// 总时常,计时的时间间隔
        }

        /**
         * Restores the button's text, colour, background and clickability, and resets TIME to 60
         * so the next press starts a full minute.
         */
        @Override
        public void onFinish() {// 计时完毕时触发
            codeBtn.setText("获取验证码");
            codeBtn.setTextColor(context.getResources().getColor(R.color.white));
            codeBtn.setClickable(true);
            codeBtn.setBackgroundResource(R.drawable.btn_corner_pink_bg_shape);
            TIME = 60;
        }

        /**
         * TIME counts ticks rather than reading millisUntilFinished: the first tick shows 59. Once
         * TIME reaches 0 the label is left alone until onFinish.
         */
        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示

            TIME--;
            if (TIME > 0) {

                codeBtn.setText("重新发送(" + TIME + ")");
            }
        }
    }

    /**
     * On success, reads the "aid" field from the JSON message and opens it in MyWebView. If
     * parsing fails, the raw message is shown as a toast, and the dialog is dismissed either way.
     * On failure the dialog stays open.
     */
    private void zYPay(String phone) {
        ZYPayHandler.pay(context, phone, new ZYPayHandler.ZYPayListener() {
            @Override
            public void success(String message) {
                try {
                    JSONObject jsonObject = new JSONObject(message);
                    String aid = jsonObject.getString("aid");
                    Intent intent = new Intent(context, MyWebView.class);
                    intent.putExtra("url", aid);
                    context.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                }
                dismiss();
            }

            @Override
            public void failure(String errorMsg) {
                Toast.makeText(context, "开通失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Finishes the host activity when the context is an Activity; any other context causes a
     * ClassCastException, which is caught and ignored.
     */
    private void finishVipActivity() {
        try {
            ((Activity) context).finish();
        } catch (Exception e) {

        }
    }

    /**
     * Keeps the first 3 and the last 4 characters. init calls this only for 11-character numbers,
     * so both substrings are in range.
     */
    private String getPhoneNumber(String phone) {
        String head = phone.substring(0, 3);
        String tail = phone.substring(7, phone.length());
        return head + "****" + tail;
    }
}
