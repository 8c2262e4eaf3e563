/*
 * Collects a phone number and an SMS code to claim the reward. If the stored user already has an
 * 11-character phone, that number is locked in and the code button requests an SMS directly.
 * Otherwise the typed number is validated and sent to a bind check first: 200 goes on to the SMS
 * request, while 9999 or 202 replace this dialog with RpExistDialog. The claim button sends the
 * code along with the sid from the SMS reply. A 200 result saves phone and nickname to preferences
 * and to the in-memory user, broadcasts the change inside the app package and opens
 * RpSuccessDialog. After each SMS request, CountDown keeps the code button disabled for 60
 * seconds.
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
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.velravo.lrls.MyApplication;
import com.velravo.lrls.R;
import com.velravo.lrls.model.ResultDataInfo;
import com.velravo.lrls.model.SmsCodeInfo;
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

public class RpSecondDialog extends Dialog {
    private Context context;
    private HttpUtils httpUtils = new HttpUtils();
    private EditText phoneEdt;
    private EditText codeEdt;
    private TextView getCode;
    private String code;
    /**
     * Read once when the dialog is constructed; init and checkCode both call methods on it, so it
     * must be non-null.
     */
    private UserInfo userInfo = AppManager.getAppManager().getUserInfo();
    private String phone;
    private SharedPreferences sp;
    private SharedPreferences.Editor editor;
    /**
     * True when the stored phone passed the length test in init; it decides whether the code
     * button skips the bind request.
     */
    private boolean isBind = false;

    public RpSecondDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    public RpSecondDialog(@NonNull Context context) {
        this(context, R.style.MyDiaLog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.layout_rp_second_dialog, null);
        setContentView(v);
        Window dialogWindow = this.getWindow();
        WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
        p.width = context.getResources().getDisplayMetrics().widthPixels; // 宽度设置为屏幕的1
        dialogWindow.setAttributes(p);

        init();
    }

    /**
     * Set from the SMS reply. checkCode refuses to run while it is null, so a claim needs at least
     * one successful code request first, and its data value is sent as sid.
     */
    private SmsCodeInfo smsCodeInfo;

    private void init() {
        sp = this.context.getSharedPreferences("loginInfo", Context.MODE_PRIVATE);
        editor = sp.edit();
        phoneEdt = (EditText) findViewById(R.id.ed_phone);
        codeEdt = (EditText) findViewById(R.id.ed_code);
        // Only the length is tested here, not the prefix pattern that isPhone applies, so any
        // stored 11-character phone counts as bound.
        if (userInfo.getUserPhone() == null || userInfo.getUserPhone().length() != 11) {
            isBind = false;
            phoneEdt.setText("");
        } else {
            isBind = true;
            // Both focus flags are cleared so the bound number cannot be edited by touch or
            // keyboard.
            phoneEdt.setFocusable(false);
            phoneEdt.setFocusableInTouchMode(false);
            phone = userInfo.getUserPhone();
            phoneEdt.setText(phone);
        }
        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        findViewById(R.id.rp_free).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                code = codeEdt.getText().toString();
                // Input shorter than 6 characters, for example "12345", gets a toast. Six or more
                // characters go on to checkCode.
                if (code.isEmpty() || code.length() < 6) {
                    Toast.makeText(context, "请输6位数的验证码", Toast.LENGTH_SHORT).show();
                } else {
                    checkCode();
                }
            }
        });
        getCode = (TextView) findViewById(R.id.rp_code);
        getCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is disabled before any request. The countdown re-enables it in
                // onFinish, and isBind re-enables it for codes other than 200, 9999 and 202 and on
                // failure.
                if (isBind) {
                    getCode.setClickable(false);
                    getCode();
                } else if (isPhone()) {
                    getCode.setClickable(false);
                    isBind();
                }
            }
        });
    }

    /**
     * As a side effect, this stores the field text in phone, which the later getCode, isBind and
     * checkCode calls send.
     */
    private boolean isPhone() {
        phone = phoneEdt.getText().toString();
        if (phone.isEmpty() || phone.length() < 11) {
            Toast.makeText(context, "请输入11位的手机号码", Toast.LENGTH_SHORT).show();
            return false;
        } else {
            // Accepts exactly 11 digits whose leading digits match one of the listed prefixes. For
            // example, 13812345678 matches 13[0-9] followed by 8 digits, 12012345678 fails, and a
            // 12-digit number passes the length test but fails because of the $ anchor.
            Pattern pattern = Pattern.compile("^((13[0-9])|(14[579])|(15[0-35-9])|(18[0-9])|(17[0-8])|(166)|(19[0-9]))\\d{8}$");
            boolean isTrue = pattern.matcher(phone).matches();
            if (!isTrue) {
                Toast.makeText(context, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
                return false;
            } else {
                return true;
            }
        }
    }

    /**
     * Seconds left on the countdown, shared with CountDown, which lowers it on each tick and
     * restores 60 on finish; its value when getCode runs sets the next countdown's length.
     */
    private int TIME = 60;

    private void getCode() {
        // The countdown starts before the request is sent, so the button stays disabled for the
        // full 60 s even if the SMS request fails.
        CountDown cd = new CountDown(TIME * 1000, 1000);
        cd.start();
        String url = URLUtils.getSmsCodeUrl();
        RequestParams params = new RequestParams();
        // This request carries no appKey, timestamp or sign, unlike the other calls in the flow.
        params.put("smsType", "0");
        params.put("appType", "5");
        params.put("phone", phone);

        // 60 s timeout, compared with the 10 s the other requests set.
        httpUtils.setTimeOut(60000);
        httpUtils.post(context, url, params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // A later successful reply replaces the sid kept from an earlier one.
                smsCodeInfo = new Gson().fromJson(responseString, SmsCodeInfo.class);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.e("code", "failure " + responseString);
            }

            @Override
            public void onRetry(int retryNo) {
                Log.e("code", "code  retry ");
            }
        });

    }

    private void isBind() {
        Map<String, String> map = new HashMap<>();
        String timestamp = MyApplication.getTime() + "";
        map.put("appKey", Comment.appkey);
        map.put("timestamp", timestamp);
        // Signed over appKey and timestamp with Comment.secret; phone is added after signing.
        String sign = Md5Util.sign(map, Comment.secret);
        map.put("sign", sign);
        map.put("phone", phone);
        String url = URLUtils.getBind();
        RequestParams params = new RequestParams(map);
        httpUtils.setTimeOut(10000);
        httpUtils.post(context, url, params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Log.e("rp info", responseString);
                ResultDataInfo resultDataInfo = new Gson().fromJson(responseString, ResultDataInfo.class);
                if (resultDataInfo.getCode().equals("200")) {
                    getCode();
                } else if (resultDataInfo.getCode().equals("9999") || resultDataInfo.getCode().equals("202")) {
                    // Dismissing first leaves only RpExistDialog on screen.
                    dismiss();
                    new RpExistDialog(context, R.style.MyDiaLog).show();
                } else {
                    // No countdown has started on this path, so the button is re-enabled here for
                    // another attempt.
                    getCode.setClickable(true);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.e("rp info", "failure " + responseString);
                getCode.setClickable(true);
            }
        });
    }

    private void checkCode() {
        if (smsCodeInfo == null) {
            Toast.makeText(context, "请先获取验证码", Toast.LENGTH_SHORT).show();
            return;
        }
        // The map is filled in this order on purpose: sign is computed while it holds only
        // timestamp and appKey, and sid, smsCode, phone, activityCode and userId are added
        // afterwards.
        Map<String, String> map = new HashMap();
        map.put("timestamp", MyApplication.getTime() + "");
        map.put("appKey", Comment.appkey);
        String sign = Md5Util.sign(map, Comment.secret);
        map.put("sid", smsCodeInfo.getData());
        map.put("smsCode", code);
        map.put("phone", phone);
        map.put("sign", sign);
        map.put("activityCode", "10000");
        map.put("userId", userInfo.getId());
        String url = URLUtils.getReceive();
        RequestParams params = new RequestParams(map);

        httpUtils.post(context, url, params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Log.e("bind", responseString);
                ResultDataInfo resultDataInfo = new Gson().fromJson(responseString, ResultDataInfo.class);
                if (resultDataInfo.getCode().equals("200")) {
                    editor.putString("userPhone", phone);
                    editor.putString("isVisitor", "0");
                    editor.putString("nickName", resultDataInfo.getMsg());
                    // commit writes synchronously, so the new phone, visitor flag and nickname are
                    // stored before the broadcast goes out.
                    editor.commit();
                    userInfo.setNickName(resultDataInfo.getMsg());
                    userInfo.setUserPhone(phone);
                    // The shared operator type is recomputed from the newly claimed number.
                    MyApplication.phoneOperateType = PhoneUtil.execute(phone);
                    Intent CHANGE_NAME = new Intent("com.sairui.ring.CHANGE_NAME");
                    CHANGE_NAME.putExtra("changeName", resultDataInfo.getMsg());
                    CHANGE_NAME.putExtra("changePhone", phone);
                    CHANGE_NAME.putExtra("changeVisitor", "0");
                    // setPackage limits delivery to receivers in this app's own package.
                    CHANGE_NAME.setPackage(context.getPackageName());
                    context.sendBroadcast(CHANGE_NAME);
                    dismiss();
                    new RpSuccessDialog(context, R.style.MyDiaLog).show();
                } else if (resultDataInfo.getCode().equals("205")) {
                    Toast.makeText(context, "此号码已领取", Toast.LENGTH_SHORT).show();
                } else if (resultDataInfo.getCode().equals("208")) {
                    Toast.makeText(context, "验证码错误", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, "服务器开小差了", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

            }
        });
    }

    /**
     * Declared as an inner class so it can update getCode and the shared TIME field.
     */
    class CountDown extends CountDownTimer {

        public CountDown(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            getCode.setText("获取验证码");
            getCode.setClickable(true);
            // Resetting TIME makes the next getCode start another 60-second countdown.
            TIME = 60;
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // The first tick turns 60 into 59 and shows "(59)". Once TIME reaches 0 the text is
            // left unchanged until onFinish restores the label.
            --TIME;
            if (TIME > 0)
                getCode.setText("重新发送" + "(" + TIME + ")");

        }
    }


}
