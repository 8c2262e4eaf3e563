/*
 * Dialog that binds a phone number to the current user in three server steps that share state
 * through fields. Opening it requests a token at once. The code button checks the number locally,
 * then calls isBind. If isBind returns 200, it requests an SMS code into smsCodeInfo and starts a
 * resend countdown. If it returns 9999 or 202, the dialog hands over to ChooseLoginDialog. The
 * bind button checks the code's length, then bindPhone sends userId, phone, sid and code signed
 * with the token. On success it saves the phone locally, updates the shared user info, broadcasts
 * the change and notifies the listener.
 */
package com.velravo.lrls.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.LayoutInflater;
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
import com.velravo.lrls.model.ResultDataInfo;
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

public class BindPhoneDialog extends Dialog {
    private Button bindBtn, codeBtn;
    private EditText codeEdt, phoneEdt;
    private SharedPreferences sp;
    private SharedPreferences.Editor editor;
    private SmsCodeInfo smsCodeInfo;

    private String phone, token, code;

    /**
     * Read once when the dialog is created. getToken and bindPhone read its id, and a successful
     * bind writes the new phone and nickname back into this same object.
     */
    private UserInfo userInfo = AppManager.getAppManager().getUserInfo();
    private HttpUtils httpUtils = new HttpUtils();

    private Context context;
    /**
     * Seconds left in the resend countdown. isBind multiplies it by 1000 for the timer length,
     * onTick counts it down for the button label, and onFinish puts it back to 60.
     */
    private int TIME = 60;

    /**
     * A preset number is replaced when the code button is pressed, because that handler reads
     * phone from the input field.
     */
    public void setPhone(String phone) {
        this.phone = phone;
    }

    /**
     * Gets failed() on close, on a 201 bind result or on a bind network failure, and succeed()
     * once binding succeeds. It may stay null, so each call site checks for that first.
     */
    private BindPhoneListener bindPhoneListener;

    public void setBindPhoneListener(BindPhoneListener bindPhoneListener) {
        this.bindPhoneListener = bindPhoneListener;
    }

    public BindPhoneDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    public BindPhoneDialog(@NonNull Context context) {
        this(context, R.style.MyDiaLog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //设置布局
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);// 加载布局文件
        View view = inflater.inflate(R.layout.layout_new_bind_phone, null);
        setContentView(view);

        // init must run after setContentView, because all of its findViewById lookups search the
        // content just set.
        init();
    }

    private void init() {
        sp = context.getSharedPreferences("loginInfo", Context.MODE_PRIVATE);
        editor = sp.edit();
        codeBtn = (Button) findViewById(R.id.bind_phone_get_code_btn);
        bindBtn = (Button) findViewById(R.id.bind_btn);
        phoneEdt = (EditText) findViewById(R.id.bind_phone_num_edit_text);
        codeEdt = (EditText) findViewById(R.id.bind_phone_code_edit_text);
        bindBtn.setClickable(false);
        findViewById(R.id.bind_phone_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (bindPhoneListener != null) {
                    bindPhoneListener.failed();
                }
                dismiss();
            }
        });
        // The token is requested as soon as the dialog opens. bindPhone signs with it, so it has
        // to arrive before the user submits a code. If the reply's code is not "0" or the request
        // fails, the token is never set.
        getToken();
        bindBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String tempCode = codeEdt.getText().toString();
                // Only inputs shorter than 6 characters are rejected. Longer input is sent as it
                // is.
                if (tempCode == null || tempCode.length() < 6) {
                    Toast.makeText(context, "请输入6位数的验证码", Toast.LENGTH_SHORT).show();
                } else {
                    code = tempCode;
                    bindPhone();
                }
            }
        });
        // Needed after setting the listener, because Android's setOnClickListener makes a view
        // clickable again. The bind button stays disabled until isBind gets a 200 reply.
        bindBtn.setClickable(false);
        codeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                phone = phoneEdt.getText().toString();
                // Inputs longer than 11 characters get past this check but fail the pattern below,
                // which requires exactly 11 digits.
                if (phone.isEmpty() || phone.length() < 11) {
                    Toast.makeText(context, "请输入11位的手机号码", Toast.LENGTH_SHORT).show();
                } else {
                    // Three-digit prefix plus 8 digits makes 11, e.g. "150" + 8 digits. Prefixes:
                    // 13x, 145/147/149, 15x except 154, 18x, 170-178, 166, 19x.
                    String tel = "^((13[0-9])|(14[579])|(15[0-35-9])|(18[0-9])|(17[0-8])|(166)|(19[0-9]))\\d{8}$";
                    // matches() tests the whole string, so "1501234567" (10 digits) and
                    // "15412345678" (the 154 prefix) both fail, while "15012345678" passes.
                    Pattern p = Pattern.compile(tel);
                    Matcher m = p.matcher(phone);
                    if (!m.matches()) {
                        Toast.makeText(context, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The SMS code is requested only after the server check in isBind, not here.
                    isBind();
                }
            }
        });
    }

    /**
     * Stores the parsed reply in smsCodeInfo even when its code is not "200". bindPhone checks
     * that code and uses its data as the sid.
     */
    public void getSmsCode() {
        String urlStr = URLUtils.getSmsCodeUrl();
        RequestParams params = new RequestParams();
        params.put("smsType", "0");
        params.put("appType", "5");
        params.put("phone", phone);
        // Sets a 60-second timeout on the shared httpUtils before posting. The other requests set
        // 10 seconds on the same object.
        httpUtils.setTimeOut(60 * 1000);
        httpUtils.post(context, urlStr, params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int arg0, Header[] arg1, String arg2) {
                Gson gson = new Gson();
                smsCodeInfo = gson.fromJson(arg2, SmsCodeInfo.class);
                if (!smsCodeInfo.getCode().equals("200")) {
                    Toast.makeText(context, "验证码获取失败", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onRetry(int retryNo) {
            }

            @Override
            public void onFailure(int arg0, Header[] arg1, String arg2,
                                  Throwable arg3) {
                Toast.makeText(context, "验证码获取失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 获取 token
     */
    public void getToken() {
        Map<String, String> map = new HashMap<String, String>();
        String timestamp = MyApplication.getTime() + "";
        map.put("appKey", Comment.appkey);
        map.put("timestamp", timestamp);

        // The signature is computed while the map holds only appKey and timestamp. The userId and
        // mobile entries added afterwards are sent but not signed.
        String sign = Md5Util.sign(map, Comment.secret);

        map.put("sign", sign);
        map.put("userId", userInfo.getId());
        map.put("mobile", userInfo.getUserPhone());

        String urlStr = URLUtils.getToken();
        RequestParams params = new RequestParams(map);
        httpUtils.setTimeOut(10 * 1000);
        httpUtils.post(context, urlStr, params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int arg0, Header[] arg1, String arg2) {
                Gson gson = new Gson();
                TokenInfo tokenInfo = gson.fromJson(arg2, TokenInfo.class);
                if (tokenInfo.getCode().equals("0")) {
                    token = tokenInfo.getData();
                }
            }

            @Override
            public void onFailure(int arg0, Header[] arg1, String arg2,
                                  Throwable arg3) {

            }
        });
    }

    /**
     * 绑定手机号码
     */
    public void bindPhone() {
        // Refuses to bind if no SMS code was requested or if its request did not return "200".
        if (smsCodeInfo == null || !"200".equals(smsCodeInfo.getCode())) {
            Toast.makeText(context, "验证码获取失败", Toast.LENGTH_SHORT).show();
            return;
        }
        Map<String, String> map = new HashMap<String, String>();
        String timestamp = MyApplication.getTime() + "";
        map.put("appKey", Comment.appkey);
        map.put("timestamp", timestamp);

        // Signs with the token from getToken rather than Comment.secret. As in the other requests,
        // only appKey and timestamp are covered by the signature.
        String sign = Md5Util.sign(map, token);

        map.put("sign", sign);
        map.put("userId", userInfo.getId());
        map.put("phone", phone);
        map.put("sid", smsCodeInfo.getData());
        map.put("smsCode", code);

        String urlStr = URLUtils.getBindPhone();
        RequestParams params = new RequestParams(map);
        httpUtils.setTimeOut(10 * 1000);
        httpUtils.post(context, urlStr, params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int arg0, Header[] arg1, String arg2) {
                Log.e("bindphone", arg2);
                Gson gson = new Gson();
                InfoResult infoResult = gson.fromJson(arg2, InfoResult.class);
                // Handles only 200, 201 and 401. Any other code leaves the dialog open, shows no
                // message and does not call the listener.
                if (infoResult.getCode().equals("200")) {
                    Toast.makeText(context, "手机号码绑定成功。", Toast.LENGTH_SHORT).show();
                    editor.putString("userPhone", phone);
                    editor.putString("isVisitor", "0");
                    editor.putString("nickName", infoResult.getMsg());
                    // commit writes synchronously, so the stored phone, visitor flag and nickname
                    // (taken from the reply's msg) are saved before the broadcast below goes out.
                    editor.commit();

                    userInfo.setNickName(infoResult.getMsg());
                    userInfo.setUserPhone(phone);

                    // Recomputes the app-wide operator type from the newly bound number.
                    MyApplication.phoneOperateType = PhoneUtil.execute(phone);

                    Intent intent = new Intent("com.sairui.ring.CHANGE_NAME");
                    intent.putExtra("changeName", infoResult.getMsg());
                    intent.putExtra("changePhone", phone);
                    intent.putExtra("changeVisitor", "0");
                    // setPackage limits delivery to receivers inside this app.
                    intent.setPackage(context.getPackageName());
                    context.sendBroadcast(intent);

                    AppManager.behaviorRecord(1106, httpUtils, context);
                    if (bindPhoneListener != null) {
                        bindPhoneListener.succeed();
                    }
                    dismiss();
                } else if (infoResult.getCode().equals("201")) {
                    Toast.makeText(context, "绑定失败", Toast.LENGTH_SHORT).show();
                    if (bindPhoneListener != null) {
                        bindPhoneListener.failed();
                    }
                } else if (infoResult.getCode().equals("401")) {
                    dismiss();
                    ChooseLoginDialog dialog = new ChooseLoginDialog(context);
                    dialog.show();
                }
            }

            @Override
            public void onFailure(int arg0, Header[] arg1, String arg2,
                                  Throwable arg3) {
                Toast.makeText(context, "绑定失败", Toast.LENGTH_SHORT).show();
                if (bindPhoneListener != null) {
                    bindPhoneListener.failed();
                }
            }
        });
    }

    /**
     * 判断手机号是否已绑定
     */
    private void isBind() {
        Map<String, String> map = new HashMap<String, String>();
        String timestamp = MyApplication.getTime() + "";
        map.put("appKey", Comment.appkey);
        map.put("timestamp", timestamp);

        // Same signing scheme as getToken. The phone added afterwards is not part of the
        // signature.
        String sign = Md5Util.sign(map, Comment.secret);

        map.put("sign", sign);
        map.put("phone", phone);

        String urlStr = URLUtils.getBind();
        RequestParams params = new RequestParams(map);
        httpUtils.setTimeOut(10 * 1000);
        httpUtils.post(context, urlStr, params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int arg0, Header[] arg1, String arg2) {
                Log.e("rp info", arg2);
                Gson gson = new Gson();
                ResultDataInfo resultDataInfo = gson.fromJson(arg2,
                        ResultDataInfo.class);
                // Only a 200 reply unlocks the bind button, requests the SMS code and starts the
                // countdown. Other codes and failures only log, so the code button stays usable
                // for another try.
                if (resultDataInfo.getCode().equals("200")) {
                    bindBtn.setClickable(true);
                    getSmsCode();
                    codeBtn.setTextColor(context.getResources()
                            .getColor(R.color.white));
                    // Disabled for the countdown. CountDown.onFinish makes it clickable again.
                    codeBtn.setClickable(false);
                    // With TIME at 60 this runs for 60000 ms, ticking every 1000 ms.
                    CountDown countDown = new CountDown(TIME * 1000, 1000);
                    countDown.start();
                } else if (resultDataInfo.getCode().equals("9999") || resultDataInfo.getCode().equals("202")) {
                    dismiss();
                    ChooseLoginDialog dialog = new ChooseLoginDialog(context);
                    dialog.setPhone(phone);
                    dialog.show();
                }
            }

            @Override
            public void onFailure(int arg0, Header[] arg1, String arg2,
                                  Throwable arg3) {
                Log.e("rp info", "failure " + arg2);
            }
        });
    }

    public interface BindPhoneListener {
        void succeed();

        void failed();
    }

    /**
     * Drives the resend label on codeBtn from the TIME field rather than from millisUntilFinished.
     * Each tick lowers TIME by one, whatever time has really passed.
     */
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
            // Resetting to 60 means the next countdown started by isBind again lasts 60 seconds
            // and counts from 60.
            TIME = 60;
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // The first tick turns 60 into 59 and shows "重新发送(59)". When TIME reaches 0 the label
            // is left unchanged until onFinish resets it.
            TIME--;
            if (TIME > 0) {
                codeBtn.setText("重新发送(" + TIME + ")");
            }
        }
    }
}
