/*
 * Binds a phone number to the logged-in user in three server steps. onCreate at once requests a
 * token signed with the shared secret. Tapping the code button checks the number, requests an SMS
 * code and locks that button for 60 seconds. Tapping bind checks the code length and calls
 * bindPhone, which needs both the SMS reply, for its sid, and the token. On success the number is
 * saved to the "loginInfo" preferences, MyApplication.phoneOperateType is updated and the screen
 * closes.
 */
package com.velravo.lrls.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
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
import java.util.regex.Pattern;

import org.apache.http.Header;

public class BindPhoneActivity  extends Activity{

    private Button bindBtn,codeBtn;
    private EditText codeEdt,phoneEdt;


    private String code,token,phone;

    private  SmsCodeInfo smsCodeInfo;
    /**
     * Read once when the activity is created; getToken and bindPhone use its id and phone.
     */
    private  UserInfo userInfo = AppManager.getAppManager().getUserInfo();
    private HttpUtils httpUtils = new HttpUtils();
    /**
     * Seconds left on the resend lock; counts down from 60 and is reset to 60 in onFinish.
     */
    private int TIME = 60;

    private SharedPreferences sp;
    private SharedPreferences.Editor editor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_new_bind_phone);

        sp=getSharedPreferences("loginInfo", Context.MODE_PRIVATE);
        editor=sp.edit();

        codeBtn = findViewById(R.id.bind_phone_get_code_btn);
        bindBtn = findViewById(R.id.bind_btn);


        phoneEdt = findViewById(R.id.bind_phone_num_edit_text);
        codeEdt = findViewById(R.id.bind_phone_code_edit_text);

        // Bind stays unclickable until a valid number has been entered and a code requested.
        bindBtn.setClickable(false);


        findViewById(R.id.bind_phone_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });


        // Requested at start so a token is usually ready by the time the user taps bind.
        getToken();


        bindBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String a = codeEdt.getText().toString();
                // Only the length is checked, so any input of six or more characters is sent as
                // the code.
                if(a==null || a.length()<6){
                    Toast.makeText(BindPhoneActivity.this,"请输入6位数的验证码",Toast.LENGTH_SHORT).show();
                    return;
                }
                code = a;
                bindPhone();
            }
        });



        codeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               phone = phoneEdt.getText().toString();
                // Inputs longer than 11 characters pass this check but fail the pattern below,
                // which needs exactly 11 digits.
                if(phone.isEmpty() || phone.length()<11){
                    Toast.makeText(BindPhoneActivity.this,"请输入11位的手机号码",Toast.LENGTH_SHORT).show();
                    return;
                }
                // Accepts 11 digits whose first three are 130-139, 145, 147, 149, 150-153,
                // 155-159, 166, 170-178, 180-189 or 190-199; for example 13812345678 matches and
                // 15412345678 does not.
                Pattern pattern= Pattern.compile("^((13[0-9])|(14[579])|(15[0-35-9])|(18[0-9])|(17[0-8])|(166)|(19[0-9]))\\d{8}$");
                if(!pattern.matcher(phone).matches()){
                    Toast.makeText(BindPhoneActivity.this,"请输入正确的手机号码",Toast.LENGTH_SHORT).show();
                    return;
                }

                bindBtn.setClickable(true);
                getSmsCode();
                codeBtn.setTextColor(getResources().getColor(R.color.gray));
                codeBtn.setClickable(false);
                // Ticks every second for TIME seconds, which is 60000 ms when TIME is 60.
                CountDown countDown = new CountDown(TIME*1000,1000);
                countDown.start();

            }
        });

    }

    class CountDown extends CountDownTimer {

        public CountDown(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // TIME drops before the check, so the first tick, which CountDownTimer delivers right
            // after start, shows 59; at 0 the label is left for onFinish to reset.
            --TIME;
            if(TIME>0){
                codeBtn.setText("重新发送("+TIME+")");
            }
        }

        @Override
        public void onFinish() {
            codeBtn.setText("获取验证码");
            codeBtn.setTextColor(getResources().getColor(R.color.white));
            codeBtn.setClickable(true);
            codeBtn.setBackgroundResource(R.drawable.btn_corner_pink_bg_shape);

            TIME = 60;
        }
    }

    /**
     * Asks the server to send an SMS code to phone. The reply is stored in smsCodeInfo whatever
     * its code, so the null check in bindPhone only shows whether a reply has arrived.
     */
    public void getSmsCode(){
        String getSmsCodeUrl = URLUtils.getSmsCodeUrl();
        RequestParams params = new RequestParams();
        params.put("smsType", "0");
        params.put("appType", "5");
        params.put("phone", phone);

        httpUtils.setTimeOut(60000);
        HttpUtils.post(BindPhoneActivity.this, getSmsCodeUrl, params, new TextHttpResponseHandler() {
            @Override
            public void onRetry(int retryNo) {
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Gson gson = new Gson();
                smsCodeInfo = gson.fromJson(responseString,SmsCodeInfo.class);

                if(!smsCodeInfo.getCode().equals("200")){
                    Toast.makeText(BindPhoneActivity.this, "验证码获取失败", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Toast.makeText(BindPhoneActivity.this, "验证码获取失败", Toast.LENGTH_SHORT).show();
            }
        });

    }
    /**
     * Requests the token that signs the bind request. The signature covers only appKey and
     * timestamp, because userId and mobile are added after sign is computed. The token is stored
     * only when the reply code is "0", and a failed request leaves it unchanged.
     */
    public void getToken(){

        Map<String, String> map = new HashMap<>();
        String timestamp = MyApplication.getTime()+"";
        map.put("appKey", Comment.appkey);
        map.put("timestamp", timestamp);
        String sign = Md5Util.sign(map, Comment.secret);
        map.put("sign", sign);
        map.put("userId", userInfo.getId());   //id
        map.put("mobile", userInfo.getUserPhone());
        String url = URLUtils.getToken();

        RequestParams params = new RequestParams(map);
        httpUtils.setTimeOut(10000);
        HttpUtils.post(BindPhoneActivity.this,url,params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                Gson gson = new Gson();
                TokenInfo tk = gson.fromJson(s,TokenInfo.class);
                if(tk.getCode().equals("0")){
                    token = tk.getData();
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {

            }
        });
    }

    /**
     * Returns with no message if no SMS reply has arrived yet. If token is missing it reports
     * failure and requests a new one, so the user must tap bind again once it arrives.
     */
    public void bindPhone(){
        // 尚未获取验证码时无法绑定
        if (smsCodeInfo == null) {
            return;
        }
        if (token == null) {
            Toast.makeText(BindPhoneActivity.this,"绑定失败",Toast.LENGTH_SHORT).show();
            getToken();
            return;
        }

        Map<String, String> map = new HashMap<>();
        String timestamp = MyApplication.getTime()+"";
        map.put("appKey", Comment.appkey);
        map.put("timestamp", timestamp);
        // Signed with the token from getToken instead of the shared secret, again over appKey and
        // timestamp only.
        String sign = Md5Util.sign(map, token);
        map.put("sign", sign);
        map.put("userId", userInfo.getId());   //id
        map.put("phone", phone);
        // The id from the SMS reply ties this code to the message that was sent.
        map.put("sid", smsCodeInfo.getData());
        map.put("smsCode", code);
        String url = URLUtils.getBindPhone();

        RequestParams params = new RequestParams(map);
        httpUtils.setTimeOut(10000);
        HttpUtils.post(BindPhoneActivity.this,url,params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                Gson gson = new Gson();
                InfoResult result = gson.fromJson(s,InfoResult.class);
                if(result.getCode().equals("200")){
                    Toast.makeText(BindPhoneActivity.this,"手机号码绑定成功。",Toast.LENGTH_SHORT).show();
                    // Written to the same preferences file that MyApplication exposes as
                    // Constant.sp.
                    editor.putString("userPhone",phone);
                    editor.commit();

                    MyApplication.phoneOperateType = PhoneUtil.execute(phone);

                    finish();
                }else if(result.getCode().equals("201")){
                    Toast.makeText(BindPhoneActivity.this,"绑定失败",Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                Toast.makeText(BindPhoneActivity.this,"绑定失败",Toast.LENGTH_SHORT).show();
            }
        });
    }

}
