/*
 * Runs the app's sign-in screen. On launch it either restores a session saved in the "loginInfo"
 * preferences and goes straight to MainActivity, or binds the phone, code and skip views for a
 * fresh login. Phone login needs a successful SMS request first, because that response supplies
 * the sid sent along with the code; skip performs a device-based visitor login; a third-party path
 * collects profile data through UMShareAPI. All three login requests post a signed parameter map
 * to the same login URL. On a "200" code each stores the returned UserInfo in AppManager and in
 * preferences, then opens MainActivity and finishes.
 */
package com.velravo.lrls.activity;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.velravo.lrls.MyApplication;
import com.velravo.lrls.R;
import com.velravo.lrls.activity5.handle.Constant;
import com.velravo.lrls.activity5.handle.PushHandler;
import com.velravo.lrls.activity5.handle.ZYPayHandler;
import com.velravo.lrls.model.LoginInfo;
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

/**
 * Implements OnClickListener itself, so one onClick switch handles the SMS button, the login
 * button and the skip text wired up in initView.
 */
public class LoginActivity extends AppCompatActivity implements View.OnClickListener {

    private TextView skipText;
    private EditText phoneEdt, codeEdt;
    private Button codeBtn, loginBtn;
    /**
     * Seconds left on the SMS button lock. CountDown decrements it once per tick and resets it to
     * 60 in onFinish, and onClick multiplies it by 1000 to get the timer length, so it must be
     * back at 60 before the next countdown starts.
     */
    private int TIME = 60;
    /**
     * Assigned only in the SMS request's onSuccess. The login button refuses to proceed while it
     * is null, and its data becomes the sid sent with the code.
     */
    private SmsCodeInfo smsCodeInfo;
    private LoginInfo loginInfo;
    private UserInfo userInfo;
    private HttpUtils httpUtils = new HttpUtils();
    private String  phone, code;
    private SharedPreferences sp;
    private SharedPreferences.Editor editor;
    /**
     * Read once in onCreate and set to true only by saveLoginInfo after a successful login; it
     * decides between restoring the session and showing the form.
     */
    private boolean isSaveLogin;
    private String imei;
    /**
     * Optional intent extra, sent as the double-encoded label parameter on every login request
     * when it is present.
     */
    private String keyWord;

    /**
     * Profile values filled by authListener.onComplete and read by thirdLogin; they stay empty
     * until a platform authorization completes.
     */
    private String user_id = "";
    private String user_name = "";
    private String user_sex = "";
    private String user_icon = "";
    /**
     * Stays -1 unless the authorized platform is QQ (5), WEIXIN (2) or SINA (3); thirdLogin sends
     * it as loginType.
     */
    private int login_type = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        /**
         * 设置全屏
         */
        AppManager.fullScreen(this);
        setContentView(R.layout.activity_login);

        // Resets the operator type before any login; saveLoginInfo or getLoginInfo replaces it
        // once a user is known.
        MyApplication.phoneOperateType = "-1";

        sp = getSharedPreferences("loginInfo", MODE_PRIVATE);
        isSaveLogin = sp.getBoolean("isSaveLogin", false);

        keyWord = getIntent().getStringExtra("keyWord");

        // Mirrors the saved flag into AppManager before branching, so the restored-session path in
        // getLoginInfo does not need to set it again.
        AppManager.getAppManager().setLogin(isSaveLogin);
        // From API 23, phone-state access is granted at runtime, so the IMEI is read in
        // onRequestPermissionsResult after the user answers; older versions read it immediately.
        // Request code 123 must match the check there.
        if (Build.VERSION.SDK_INT >= 23) {
            ActivityCompat.requestPermissions(LoginActivity.this, new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.SET_WALLPAPER,
                    Manifest.permission.CALL_PHONE, Manifest.permission.READ_LOGS, Manifest.permission.READ_PHONE_STATE, Manifest
                    .permission.READ_EXTERNAL_STORAGE, Manifest.permission.SET_DEBUG_APP, Manifest.permission.SYSTEM_ALERT_WINDOW, Manifest.permission
                    .GET_ACCOUNTS, Manifest.permission.WRITE_APN_SETTINGS, Manifest.permission.WRITE_SETTINGS, Manifest.permission
                    .REQUEST_INSTALL_PACKAGES, Manifest.permission.RECORD_AUDIO}, 123);
        } else {
            getImei();
        }

        // A saved session skips initView entirely, so the view fields stay null on that path;
        // getLoginInfo finishes the activity instead.
        if (isSaveLogin) {
            getLoginInfo();
        } else {
            initView();
        }

    }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only READ_PHONE_STATE decides the outcome, whatever else the user granted or denied,
        // because it is the one permission getImei needs.
        if (requestCode == 123) {
            if (ContextCompat.checkSelfPermission(LoginActivity.this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                getImei();
            } else {
                Toast.makeText(this, "You denied the permission", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Leaves imei untouched when the permission is missing or the lookup throws, so callers must
     * treat null as an unknown device; imeiLogin does this by substituting a generated value.
     */
    public void getImei () {
        try {
            if (ContextCompat.checkSelfPermission(LoginActivity.this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
                imei = telephonyManager.getDeviceId();
            }
        } catch (Exception e) {

        }
    }

    private void initView() {
        phoneEdt = (EditText) findViewById(R.id.login_phone_edt);
        codeEdt = (EditText) findViewById(R.id.login_code_edt);
        codeBtn = (Button) findViewById(R.id.login_code_btn);
        loginBtn = (Button) findViewById(R.id.login_btn);
        skipText = (TextView) findViewById(R.id.login_skip);

        /**
         * 设置点击监听
         */
        codeBtn.setOnClickListener(this);
        loginBtn.setOnClickListener(this);
        skipText.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_code_btn:

                // 统计测试
                MobclickAgent.onEvent(LoginActivity.this, "50002");

                phone = phoneEdt.getText().toString();
                // Rejects only inputs shorter than 11 characters; longer ones fall through to the
                // pattern, which accepts exactly 11 digits.
                if (phone.isEmpty() || phone.length() < 11) {
                    Toast.makeText(LoginActivity.this, "请输入11位的手机号码", Toast.LENGTH_SHORT).show();
                    return;
                }
                // A three-digit prefix plus eight digits. "13812345678" matches through 13[0-9],
                // "12345678901" fails on the prefix, and a 12-digit number fails at the $ anchor.
                Pattern p = Pattern.compile("^((13[0-9])|(14[579])|(15[0-35-9])|(18[0-9])|(17[0-8])|(166)|(19[0-9]))\\d{8}$");
                Matcher m = p.matcher(phone);
                if(!m.matches()){
                    Toast.makeText(this, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
                    return ;
                }

                // Disables the button before sending, so repeated taps cannot start more requests
                // or more timers; CountDown.onFinish restores it.
                codeBtn.setTextColor(getResources().getColor(R.color.gray));
                codeBtn.setClickable(false);

                getSmsCode();
                // With TIME at 60, this is a 60000 ms timer that ticks every 1000 ms.
                new CountDown(TIME * 1000, 1000).start();
                break;
            case R.id.login_btn:

                // 统计测试
                MobclickAgent.onEvent(LoginActivity.this, "50001");

                code = codeEdt.getText().toString();
                // Codes of six or more characters pass. The SMS request must also have succeeded,
                // since smsCodeInfo is assigned only in its onSuccess.
                if (code.isEmpty() || code.length() < 6) {
                    Toast.makeText(LoginActivity.this, "请输6位数的验证码", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (smsCodeInfo == null) {
                    Toast.makeText(LoginActivity.this, "请先获取验证码", Toast.LENGTH_SHORT).show();
                    return;
                }
                /**
                 * 手机登录
                 */
                phoneLogin();
                break;
            case R.id.login_skip:
                // 统计测试
                MobclickAgent.onEvent(LoginActivity.this, "50005");
                // requestPermissions returns at once, so imeiLogin below runs before the user
                // answers. The account then uses an IMEI only if one was read earlier; otherwise
                // imeiLogin generates a value.
                if (Build.VERSION.SDK_INT >= 23) {
                    ActivityCompat.requestPermissions(LoginActivity.this, new String[]{
                            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.SET_WALLPAPER,
                            Manifest.permission.CALL_PHONE, Manifest.permission.READ_LOGS, Manifest.permission.READ_PHONE_STATE, Manifest
                            .permission.READ_EXTERNAL_STORAGE, Manifest.permission.SET_DEBUG_APP, Manifest.permission.SYSTEM_ALERT_WINDOW, Manifest.permission
                            .GET_ACCOUNTS, Manifest.permission.WRITE_APN_SETTINGS, Manifest.permission.WRITE_SETTINGS, Manifest.permission
                            .REQUEST_INSTALL_PACKAGES, Manifest.permission.RECORD_AUDIO}, 123);
                } else {
                    getImei();
                }
                imeiLogin();
                break;
        }
    }

    /**
     * Starts the platform lookup; the outcome arrives in authListener.
     */
    public void doThirdLogin(SHARE_MEDIA media) {
        UMShareAPI.get(LoginActivity.this).getPlatformInfo(LoginActivity.this, media, authListener);
    }

    /**
     * Success fills the user_* fields and login_type and then calls thirdLogin; errors and
     * cancellations only show a toast.
     */
    UMAuthListener authListener = new UMAuthListener() {

        @Override
        public void onStart(SHARE_MEDIA platform) {
        }

        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {

            Toast.makeText(LoginActivity.this, "成功了", Toast.LENGTH_LONG).show();

            if (platform == SHARE_MEDIA.QQ) {
                login_type = 5;
            } else if (platform == SHARE_MEDIA.WEIXIN) {
                login_type = 2;
            } else if (platform == SHARE_MEDIA.SINA) {
                login_type = 3;
            }

            user_id = data.get("uid");
            user_name = data.get("name");
            user_icon = data.get("iconurl");
            // Only the exact value "女" maps to "2"; any other or missing gender becomes "1".
            if ("女".equals(data.get("gender"))) {
                user_sex = "2";
            } else {
                user_sex = "1";
            }
            thirdLogin();

        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            Toast.makeText(LoginActivity.this, "失败：", Toast.LENGTH_LONG).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            Toast.makeText(LoginActivity.this, "取消了", Toast.LENGTH_LONG).show();
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes every activity result on to UMShareAPI, so it can process the authorization flow
        // started by doThirdLogin.
        UMShareAPI.get(LoginActivity.this).onActivityResult(requestCode, resultCode, data);
    }

    private void thirdLogin() {

        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("timestamp", MyApplication.getTime() + "");
        paramMap.put("appKey", Comment.appkey);
        // The signature is computed while the map holds only timestamp and appKey, so parameters
        // added afterwards are not part of its input. Moving this line down would change the
        // signed content.
        String sign = Md5Util.sign(paramMap, Comment.secret);
        paramMap.put("loginType", login_type + "");
        paramMap.put("account", user_id);
        paramMap.put("channelCode", "100023");
        paramMap.put("sign", sign);
        paramMap.put("sex", user_sex);
        try {
            // Encoded twice, so characters escaped in the first pass are escaped again: "a b"
            // becomes "a+b" after the first pass and "a%2Bb" after the second.
            String nick = URLEncoder.encode(URLEncoder.encode(user_name, "utf-8"), "utf-8");
            paramMap.put("name", nick);
            if (keyWord != null) {
                String label = URLEncoder.encode(URLEncoder.encode(keyWord, "utf-8"), "utf-8");
                paramMap.put("label", label);
            }
        } catch (Exception e) {

        }
        // The push token is added only once Constant.deviceToken has been set.
        if (Constant.deviceToken != null) {
            paramMap.put("umengToken", Constant.deviceToken);
        }
        paramMap.put("iconurl", user_icon);
        String url = URLUtils.getLoginUrl();
        RequestParams params = new RequestParams(paramMap);
        // Each request sets the timeout on the shared httpUtils just before posting: 20 seconds
        // for logins, 60 seconds for the SMS request.
        httpUtils.setTimeOut(20 * 1000);
        httpUtils.post(LoginActivity.this, url, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // A failed request is only logged; the user stays on this screen and sees no
                // message.
                Log.e("login ", " login failure " + responseString);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Log.e("login ", " login done");
                loginInfo = new Gson().fromJson(responseString, LoginInfo.class);
                // Any code other than "200" is ignored here, and the screen stays as it is.
                if (loginInfo.getCode().equals("200")) {
                    userInfo = loginInfo.getData();
                    AppManager.getAppManager().setUserInfo(userInfo);
                    /**
                     * 保存用户登录数据
                     */
                    saveLoginInfo(userInfo);
                    // Marks the session as logged in after saveLoginInfo has committed, so the
                    // next launch takes the restored-session path.
                    AppManager.getAppManager().setLogin(true);
                    if (userInfo.getIsNewUser() == 1) {
                        MobclickAgent.onEvent(LoginActivity.this, "10001");
                    } else {
                        MobclickAgent.onEvent(LoginActivity.this, "10002");
                    }

                    // Records two behavior events through AppManager; the second code is 1104 here
                    // and 1105 in phoneLogin.
                    AppManager.behaviorRecord(1011, httpUtils, LoginActivity.this);
                    AppManager.behaviorRecord(1104, httpUtils, LoginActivity.this);

                    Intent intent = new Intent(LoginActivity.this, com.velravo.lrls.activity5.MainActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        });
    }

    /**
     * 手机登录
     */
    private void phoneLogin() {

        // Everything runs inside one try block, including the encoding of keyWord. An exception
        // before httpUtils.post means no request is sent and nothing is shown.
        try {
            Map<String, String> paramMap = new HashMap<>();
            paramMap.put("timestamp", MyApplication.getTime() + "");
            paramMap.put("appKey", Comment.appkey);
            String sign = Md5Util.sign(paramMap, Comment.secret);
            paramMap.put("loginType", "0");
            // The sid comes from the SMS response, which ties this login to that request.
            paramMap.put("sid", smsCodeInfo.getData());
            paramMap.put("smsCode", code);
            paramMap.put("account", phone);
            paramMap.put("channelCode", "100023");
            paramMap.put("sign", sign);
            if (Constant.deviceToken != null) {
                paramMap.put("umengToken", Constant.deviceToken);
            }
            if (keyWord != null) {
                String label = URLEncoder.encode(URLEncoder.encode(keyWord, "utf-8"), "utf-8");
                paramMap.put("label", label);
            }
            String url = URLUtils.getLoginUrl();
            RequestParams params = new RequestParams(paramMap);
            httpUtils.setTimeOut(20 * 1000);
            httpUtils.post(LoginActivity.this, url, params, new TextHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable
                        throwable) {
                    Log.e("login ", " login failure " + responseString);
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    Log.e("login ", " login done");
                    loginInfo = new Gson().fromJson(responseString, LoginInfo.class);
                    if (loginInfo.getCode().equals("200")) {
                        userInfo = loginInfo.getData();
                        AppManager.getAppManager().setUserInfo(userInfo);
                        /**
                         * 保存用户登录数据
                         */
                        saveLoginInfo(userInfo);
                        AppManager.getAppManager().setLogin(true);
                        if (userInfo.getIsNewUser() == 1) {
                            MobclickAgent.onEvent(LoginActivity.this, "10001");
                        } else {
                            MobclickAgent.onEvent(LoginActivity.this, "10002");
                        }
                        AppManager.behaviorRecord(1011, httpUtils, LoginActivity.this);
                        AppManager.behaviorRecord(1105, httpUtils, LoginActivity.this);

                        // Navigation waits for ZYPayHandler.query with the phone number. Both
                        // failure and success open MainActivity and finish, so the query's result
                        // never stops the login.
                        ZYPayHandler.query(LoginActivity.this, phone, new ZYPayHandler.ZYPayListener()
                        {
                            @Override
                            public void failure(String message)
                            {
                                Intent intent = new Intent(LoginActivity.this, com.velravo.lrls.activity5.MainActivity.class);
                                startActivity(intent);
                                finish();
                            }

                            @Override
                            public void success(String message)
                            {
                                Intent intent = new Intent(LoginActivity.this, com.velravo.lrls.activity5.MainActivity.class);
                                startActivity(intent);
                                finish();
                            }
                        });
                    } else if (loginInfo.getCode().equals("201")) {
                        // A "201" code is reported as a wrong verification code; other non-200
                        // codes give no feedback.
                        Toast.makeText(LoginActivity.this, "验证码错误", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } catch (Exception e) {

        }

    }

    /**
     * 设备号（游客）登录
     */
    public void imeiLogin() {

        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("timestamp", MyApplication.getTime() + "");
        paramMap.put("appKey", Comment.appkey);
        String sign = Md5Util.sign(paramMap, Comment.secret);
        paramMap.put("loginType", "4");
        // Falls back to a generated value when no IMEI could be read. The value is kept in the
        // field, so repeated taps in this activity reuse the same account.
        if (imei == null) {
            imei = Md5Util.randomUUID();
        }
        paramMap.put("account", imei);
        paramMap.put("sign", sign);
        paramMap.put("channelCode", "100023");
        if (Constant.deviceToken != null) {
            paramMap.put("umengToken", Constant.deviceToken);
        }

        try {
            if (keyWord != null) {
                String label = URLEncoder.encode(URLEncoder.encode(keyWord, "utf-8"), "utf-8");
                paramMap.put("label", label);
            }
        } catch (Exception e) {

        }

        String url = URLUtils.getLoginUrl();
        RequestParams params = new RequestParams(paramMap);
        httpUtils.setTimeOut(20 * 1000);
        httpUtils.post(LoginActivity.this, url, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable
                    throwable) {
                Log.e("login ", " login failure " + responseString);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Log.e("login ", " login done");
                loginInfo = new Gson().fromJson(responseString, LoginInfo.class);
                if (loginInfo.getCode().equals("200")) {
                    userInfo = loginInfo.getData();
                    AppManager.getAppManager().setUserInfo(userInfo);
                    /**
                     * 保存用户登录数据
                     */
                    saveLoginInfo(userInfo);
                    AppManager.getAppManager().setLogin(true);

                    Intent intent = new Intent(LoginActivity.this, com.velravo.lrls.activity5.MainActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        });
    }

    /**
     * 获取验证码
     */
    public void getSmsCode() {

        // The smsType and appType values are fixed for this screen; phone must already hold the
        // number validated in onClick.
        String url = URLUtils.getSmsCodeUrl();
        RequestParams params = new RequestParams();
        params.put("smsType", "0");
        params.put("appType", "5");
        params.put("phone", phone);
        httpUtils.setTimeOut(60 * 1000);
        httpUtils.post(LoginActivity.this, url, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable
                    throwable) {
                Log.e("code", "failure " + responseString);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Log.e("code", "code  info : " + responseString);
                // Replaces any earlier smsCodeInfo, so after a second request phoneLogin sends the
                // newer sid.
                smsCodeInfo = new Gson().fromJson(responseString, SmsCodeInfo.class);
                Log.e("code", "code  done  :" + smsCodeInfo.getData());
            }

            @Override
            public void onRetry(int retryNo) {
                Log.e("code", "code  retry ");
            }
        });
    }

    /**
     * 保存用户登录信息
     *
     * @param userInfo
     */
    private void saveLoginInfo(UserInfo userInfo) {
        // Writes the same keys that getLoginInfo reads back. Fields skipped when null keep
        // whatever an earlier save stored under that key. nickName and iconUrl are cleared
        // instead, because putString with null removes the key.
        editor = sp.edit();
        editor.putBoolean("isSaveLogin", true);
        editor.putString("id", userInfo.getId());
        if (userInfo.getNickName() != null) {
            editor.putString("nickName", userInfo.getNickName());
        } else {
            editor.putString("nickName", null);
        }

        if (userInfo.getUserName() != null) {
            editor.putString("userName", userInfo.getUserName());
        } else {
            editor.putString("userName", userInfo.getUserName());
        }

        if (userInfo.getUserLevel() != null) {
            editor.putString("userLevel", userInfo.getUserLevel());
        }

        if (userInfo.getUserPwd() != null) {
            editor.putString("userPwd", userInfo.getUserPwd());
        }

        if (userInfo.getSex() != null) {
            editor.putString("sex", userInfo.getSex());
        }

        if (userInfo.getLabel() != null) {
            editor.putString("label", userInfo.getLabel());
        }

        if (userInfo.getSalt() != null) {
            editor.putString("salt", userInfo.getSalt());
        }

        // Only an 11-character phone is kept; its operator type comes from PhoneUtil.execute and
        // is also set on MyApplication. Otherwise both entries are reset, with operateType set to
        // "-1".
        if (userInfo.getUserPhone() != null && userInfo.getUserPhone().length() == 11) {
            editor.putString("userPhone", userInfo.getUserPhone());
            MyApplication.phoneOperateType = PhoneUtil.execute(userInfo.getUserPhone());
            editor.putString("operateType", MyApplication.phoneOperateType);
        } else {
            editor.putString("userPhone", null);
            editor.putString("operateType", "-1");
        }

        if (userInfo.getUserLoginType() != null) {
            editor.putString("userLoginType", userInfo.getUserLoginType());
        }

        if (userInfo.getVisitorToken() != null) {
            editor.putString("visitorToken", userInfo.getVisitorToken());
        }

        if (userInfo.getWeixinToken() != null) {
            editor.putString("weixinToken", userInfo.getWeixinToken());
        }

        if (userInfo.getWeiboToken() != null) {
            editor.putString("weiboToken", userInfo.getWeiboToken());
        }

        if (userInfo.getIconUrl() != null) {
            editor.putString("iconUrl", userInfo.getIconUrl());
        } else {
            editor.putString("iconUrl", null);
        }

        if (userInfo.getCreateTime() != null) {
            editor.putString("createTime", userInfo.getCreateTime());
        }

        if (userInfo.getUpdateTime() != null) {
            editor.putString("updateTime", userInfo.getUpdateTime());
        }

        if (userInfo.getState() != null) {
            editor.putString("state", userInfo.getState());
        }

        if (userInfo.getIsVisitor() != null) {
            editor.putString("isVisitor", userInfo.getIsVisitor());
        }

        // commit writes synchronously and returns only after the write, so the saved session is in
        // place before MainActivity starts.
        editor.commit();
    }

    /**
     * 获取本地用户登录信息
     */
    private void getLoginInfo() {

        // 统计测试
        MobclickAgent.onEvent(LoginActivity.this, "10001");

        // Rebuilds the UserInfo purely from the saved keys, with no server call. A missing
        // operateType defaults to "4" here, unlike the "-1" that saveLoginInfo writes for an
        // invalid phone.
        UserInfo userInfo = UserInfo.newInstance();
        String id = sp.getString("id", null);
        String nickName = sp.getString("nickName", null);
        String userName = sp.getString("userName", null);
        String userLevel = sp.getString("userLevel", null);
        String userPwd = sp.getString("userPwd", null);
        String sex = sp.getString("sex", null);
        String label = sp.getString("label", null);
        String salt = sp.getString("salt", null);
        String userPhone = sp.getString("userPhone", null);
        String userLoginType = sp.getString("userLoginType", null);
        String visitorToken = sp.getString("visitorToken", null);
        String weixinToken = sp.getString("weixinToken", null);
        String weiboToken = sp.getString("weiboToken", null);
        String iconUrl = sp.getString("iconUrl", null);
        String createTime = sp.getString("createTime", null);
        String updateTime = sp.getString("updateTime", null);
        String state = sp.getString("state", null);
        String operateType = sp.getString("operateType", "4");
        String isVisitor = sp.getString("isVisitor", null);

        userInfo.setId(id);
        userInfo.setNickName(nickName);
        userInfo.setUserName(userName);
        userInfo.setUserLevel(userLevel);
        userInfo.setUserPwd(userPwd);
        userInfo.setSex(sex);
        userInfo.setLabel(label);
        userInfo.setSalt(salt);
        userInfo.setUserPhone(userPhone);
        userInfo.setUserLoginType(userLoginType);
        userInfo.setVisitorToken(visitorToken);
        userInfo.setWeixinToken(weixinToken);
        userInfo.setWeiboToken(weiboToken);
        userInfo.setIconUrl(iconUrl);
        userInfo.setCreateTime(createTime);
        userInfo.setUpdateTime(updateTime);
        userInfo.setState(state);
        userInfo.setOperateType(operateType);
        userInfo.setIsVisitor(isVisitor);

        MyApplication.phoneOperateType = operateType;

        AppManager.getAppManager().setUserInfo(userInfo);
        // Hands the saved preferences to PushHandler.setUmengToken before leaving, since this path
        // sends no login request that could carry the push token.
        PushHandler.setUmengToken(httpUtils, LoginActivity.this, sp);

        Intent intent = new Intent(LoginActivity.this, com.velravo.lrls.activity5.MainActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * 验证码按钮倒计时
     */
    class CountDown extends CountDownTimer {

        /**
         * The label text comes from the TIME field rather than from millisUntilFinished, so it
         * depends on TIME starting at 60.
         */
        public CountDown(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            codeBtn.setText("获取验证码");
            codeBtn.setTextColor(getResources().getColor(R.color.new_red));
            codeBtn.setClickable(true);
            // Resets TIME for the next countdown, because onClick reads it when sizing the timer.
            TIME = 60;
        }

        @Override
        public void onTick(long millisUntilFinished) {
            TIME--;
            // The guard keeps the label from showing zero or a negative count if the ticks outrun
            // the field; onFinish then replaces the text.
            if (TIME > 0) {
                codeBtn.setText("重新发送(" + TIME + ")");
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the call in onPause, so MobclickAgent sees both when this screen resumes and
        // when it pauses.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
