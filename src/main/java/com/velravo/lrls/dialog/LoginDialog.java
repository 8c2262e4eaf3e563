/*
 * Binds a phone number to the current user through an SMS code. When the dialog is created, init
 * sizes the window, opens the "loginInfo" preferences, wires the buttons and asks for a token at
 * once. The user then requests a code: getSmsCode stores the server reply, and a CountDown locks
 * the code button for 60 seconds. Pressing bind checks the code, the SMS reply and the token, then
 * bindPhone sends a request signed with the token. On code "200" it saves the phone, clears the
 * visitor flag, updates the in-memory user, broadcasts the change and closes.
 */
package com.velravo.lrls.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.velravo.lrls.MyApplication;
import com.velravo.lrls.R;
import com.velravo.lrls.model.InfoResult;
import com.velravo.lrls.model.SmsCodeInfo;
import com.velravo.lrls.model.TokenInfo;
import com.velravo.lrls.model.UserInfo;
import com.velravo.lrls.util.AppManager;
import com.velravo.lrls.util.Comment;
import com.velravo.lrls.util.HttpUtils;
import com.velravo.lrls.util.Md5Util;
import com.velravo.lrls.util.PhoneUtil;
import com.velravo.lrls.util.URLUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;

/**
 * 重新登录跳转登陆的dialog
 */
public class LoginDialog extends Dialog {


    private Context context;

    private Button bindBtn ,codeBtn;    // 绑定/获取验证码
    private EditText codeEdt, phoneEdt; // 验证码/手机号输入框
    /**
     * phone is taken when the code is requested, not when binding. So bindPhone sends the number
     * the code was asked for, even if the field is edited later. code holds the SMS code typed in
     * at bind time.
     */
    private String phone,code;


    /**
     * Stays null until getToken gets server code "0". bindPhone uses it as the signing key in
     * place of Comment.secret.
     */
    private String token;
    /**
     * Last reply from getSmsCode, kept even when its code is not "200". bindPhone sends its data
     * as sid.
     */
    private SmsCodeInfo smsCodeInfo;

    private UserInfo userInfo = AppManager.getAppManager().getUserInfo();
    private HttpUtils httpUtils = new HttpUtils();

    private SharedPreferences sp;
    private SharedPreferences.Editor editor;

    public LoginDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;

    }

    public LoginDialog(@NonNull Context context) {
        this(context, R.style.MyDiaLog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_main_login_dialog, null));
        init();
    }

    private void init() {
        Window window = getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        int widthPixels = displayMetrics.widthPixels;
        attributes.width =  (int) (widthPixels * 0.74);
        window.setAttributes(attributes);


        // The saved values are only written in bindPhone, and only after a successful bind.
        sp = context.getSharedPreferences("loginInfo", Context.MODE_PRIVATE);
        editor = sp.edit();

        codeBtn = (Button) findViewById(R.id.bind_phone_get_code_btn);
        bindBtn = (Button) findViewById(R.id.bind_btn);
        phoneEdt = (EditText) findViewById(R.id.bind_phone_num_edit_text);
        codeEdt = (EditText) findViewById(R.id.bind_phone_code_edit_text);
        bindBtn.setClickable(false);

        findViewById(R.id.bind_phone_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        getToken();     // 获取到token 直接在init里面调用

        bindBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in this order: the code must have at least six characters, an SMS
                // reply must have arrived, and a token must exist. Without a token, a new token
                // request starts and this press is dropped, so a later press can go through.
                String smsCode = codeEdt.getText().toString();
                if (smsCode == null || smsCode.length() < 6) {
                    Toast.makeText(context, "请输入6位数的验证码", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (smsCodeInfo == null) {
                    Toast.makeText(context, "请先获取验证码", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (token == null) {
                    getToken();
                    Toast.makeText(context, "绑定失败，请稍后重试", Toast.LENGTH_SHORT).show();
                    return;
                }
                code = smsCode;
                bindPhone();
            }
        });
        codeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                phone = phoneEdt.getText().toString();
                // Inputs shorter than 11 characters stop here; longer ones are rejected by the
                // pattern below.
                if (phone.isEmpty()||phone.length() < 11) {
                    Toast.makeText(context, "请输入11位的手机号码", Toast.LENGTH_SHORT).show();
                    return;
                }

                // The number must have exactly 11 digits and start with one of the listed
                // prefixes, followed by eight digits: "13812345678" matches through 13[0-9], while
                // "12812345678" does not.
                Pattern p = Pattern.compile("^((13[0-9])|(14[579])|(15[0-35-9])|(18[0-9])|(17[0-8])|(166)|(19[0-9]))\\d{8}$");
                Matcher m = p.matcher(phone);
                if (!m.matches()) {
                    Toast.makeText(context, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Bind is enabled only once a number has passed both checks and a code request is
                // about to be sent.
                bindBtn.setClickable(true);
                getSmsCode();

                codeBtn.setTextColor(context.getResources().getColor(R.color.white));
                codeBtn.setClickable(false);
                // TIME is 60 here, so the timer runs for 60000 ms and ticks once per second. The
                // code button stays unclickable until onFinish.
                new CountDown(TIME * 1000, 1000).start();
            }
        });
    }

    /**
     * Shared countdown value: onTick lowers it for the button label, and onFinish sets it back to
     * 60 for the next request.
     */
    private int TIME = 60;

    public void getSmsCode() {

        String url_code = URLUtils.getSmsCodeUrl();
        RequestParams params = new RequestParams();
        params.put("smsType", "0");
        params.put("appType", "5");
        params.put("phone", phone);
        // The same HttpUtils is used for all three requests, and each one sets its own timeout
        // before posting.
        httpUtils.setTimeOut(60000);
        httpUtils.post(context, url_code, params, new TextHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Toast.makeText(context, "验证码获取失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onRetry(int retryNo) {
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // Kept even on a non-200 reply, so the bind check that an SMS reply exists passes
                // after any reply that parses.
                smsCodeInfo = new Gson().fromJson(responseString, SmsCodeInfo.class);
                String code = smsCodeInfo.getCode();
                if (!code.equals("200")) {
                    Toast.makeText(context, "验证码获取失败", Toast.LENGTH_SHORT).show();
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
            codeBtn.setTextColor(context.getResources().getColor(R.color.white));
            codeBtn.setClickable(true);
            codeBtn.setBackgroundResource(R.drawable.btn_corner_pink_bg_shape);
            // Reset to 60 so that the next start uses TIME * 1000 = 60000 ms again.
            TIME = 60;

        }

        @Override
        public void onTick(long millis) {
            // Each tick lowers TIME by one, so the label reads "重新发送(59)", then "重新发送(58)", and so
            // on. A value of zero or less leaves the label unchanged until onFinish.
            TIME--;
            if (TIME > 0) {
                codeBtn.setText("重新发送(" +TIME  + ")");
            }
        }
    }
    /**
     * 获取token，以便绑定手机号
     */
    public void getToken() {
        Map<String, String> mapForMD5 = new HashMap<String, String>();
        String timestamp = "" + MyApplication.getTime();
        mapForMD5.put("appKey", Comment.appkey);
        mapForMD5.put("timestamp", timestamp);
        // Only appKey and timestamp are signed with Comment.secret. userId and the mobile number
        // stored for the user are added afterwards, outside the signature.
        String sign = Md5Util.sign(mapForMD5, Comment.secret);
        mapForMD5.put("sign", sign);
        mapForMD5.put("userId", userInfo.getId());
        mapForMD5.put("mobile", userInfo.getUserPhone());
        String url_token = URLUtils.getToken();
        RequestParams params = new RequestParams(mapForMD5);
        httpUtils.setTimeOut(10000);
        httpUtils.post(context, url_token, params, new TextHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                TokenInfo tokenInfo = new Gson().fromJson(responseString, TokenInfo.class);
                String code = tokenInfo.getCode();
                // This endpoint reports success as "0", while the other two use "200". Any other
                // reply, or a failure, leaves token as it was.
                if (code.equals("0")) {
                    token = tokenInfo.getData();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            }

        });
    }

    /**
     * 绑定手机号
     */
    public void bindPhone() {
        Map<String, String> mapForMD5 = new HashMap<String, String>();
        String timestamp = "" + MyApplication.getTime();
        mapForMD5.put("appKey", Comment.appkey);
        mapForMD5.put("timestamp", timestamp);
        // Signed with the token from getToken, over appKey and timestamp only. The bind button's
        // check ensures token is not null here.
        String sign = Md5Util.sign(mapForMD5, token);
        mapForMD5.put("sign", sign);
        mapForMD5.put("userId", userInfo.getId());
        mapForMD5.put("phone", phone);
        mapForMD5.put("sid", smsCodeInfo.getData());
        mapForMD5.put("smsCode", code);
        String url_bind = URLUtils.getBindPhone();

        RequestParams params = new RequestParams(mapForMD5);
        httpUtils.setTimeOut(10000);

        httpUtils.post(context, url_bind, params, new TextHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Log.e("bind", responseString);
                InfoResult infoResult = new Gson().fromJson(responseString, InfoResult.class);
                String code = infoResult.getCode();
                if (code.equals("200")) {
                    Toast.makeText(context, "手机号码绑定成功。", Toast.LENGTH_SHORT).show();
                    // commit() writes the preferences synchronously, so they are saved before the
                    // broadcast and the dismiss.
                    editor.putString("userPhone",phone);
                    editor.putString("isVisitor","0");
                    editor.putString("nickName",infoResult.getMsg());
                    editor.commit();
                    // The server's msg is taken as the new nickname in the preferences, in the
                    // shared UserInfo and in the broadcast.
                    userInfo.setNickName(infoResult.getMsg());
                    userInfo.setUserPhone(phone);
                    // setPackage limits delivery to receivers in this app's own package.
                    Intent intent = new Intent("com.sairui.ring.CHANGE_NAME");
                    intent.putExtra("changeName",infoResult.getMsg());
                    intent.putExtra("changePhone",phone);
                    intent.putExtra("changeVisitor","0");
                    intent.setPackage(context.getPackageName());
                    context.sendBroadcast(intent);
                    MyApplication.phoneOperateType = PhoneUtil.execute(phone);
                    dismiss();
                }else if (code.equals("201")){
                    Toast.makeText(context, "绑定失败", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Toast.makeText(context, "绑定失败", Toast.LENGTH_SHORT).show();
            }
        });

    }
}
