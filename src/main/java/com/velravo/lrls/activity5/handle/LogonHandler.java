/*
 * Handles signing in. checkLogon reads the stored user. If a phone number is present it calls the
 * listener at once. If not, it shows a login dialog when the login type is "4", which is also the
 * default when no user is stored, and a bind-phone dialog otherwise; the listener is then called
 * only when that dialog reports success. imeiLogin posts a signed login request with a fresh
 * random identifier. On a "200" reply it stores the returned user in AppManager and Constant, then
 * calls the listener. getImei and requestPermissions wrap the platform phone-state and
 * runtime-permission calls.
 */
package com.velravo.lrls.activity5.handle;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.vondear.rxtool.RxDeviceTool;
import com.velravo.lrls.MyApplication;
import com.velravo.lrls.R;
import com.velravo.lrls.dialog.BindPhoneDialog;
import com.velravo.lrls.dialog.LoginUserDialog;
import com.velravo.lrls.model.LoginInfo;
import com.velravo.lrls.model.UserInfo;
import com.velravo.lrls.util.AppManager;
import com.velravo.lrls.util.Comment;
import com.velravo.lrls.util.HttpUtils;
import com.velravo.lrls.util.Md5Util;
import com.velravo.lrls.util.URLUtils;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;

public class LogonHandler {
    /**
     * The listener may never be called. Dismissing the login dialog or a failed phone binding
     * leads to nothing here, because the failed callback is empty.
     */
    public static void checkLogon(Context context, LogonHandler.LogonHandlerListener logonHandlerListener){
        UserInfo userInfo = AppManager.getAppManager().getUserInfo();
        String loginType = "4";
        if (userInfo!=null)
            loginType = userInfo.getUserLoginType();
        String phoneNumber = "";
        if (userInfo!=null)
            phoneNumber = userInfo.getUserPhone();
        // A null phone number and an empty one are treated the same way, and both send the user
        // through a dialog.
        if (phoneNumber==null||"".equals(phoneNumber)){
            if ("4".equals(loginType)){
                LoginUserDialog loginUserDialog = new LoginUserDialog(context);
                loginUserDialog.setLoginUserListener(new LoginUserDialog.LoginUserListener() {
                    @Override
                    public void succeed() {
                        logonHandlerListener.finish();
                    }
                });
                loginUserDialog.show();
            }else {
                final BindPhoneDialog bindPhoneDialog = new BindPhoneDialog(context, R.style.MyDiaLog);
                bindPhoneDialog.setBindPhoneListener(new BindPhoneDialog.BindPhoneListener() {
                    @Override
                    public void succeed() {
                        logonHandlerListener.finish();
                    }
                    @Override
                    public void failed() {

                    }
                });
                bindPhoneDialog.show();
            }
        }else {
            logonHandlerListener.finish();
        }

    }
    public static void imeiLogin(final Context context, String label, final LogonHandler.LogonHandlerListener logonHandlerListener){
        //      识别码
        String appIdentCode = Md5Util.randomUUID();

        HttpUtils httpUtils = new HttpUtils();
        Map<String,String> map = new HashMap<>();
        map.put("timestamp",MyApplication.getTime()+"");
        map.put("appKey",Comment.appkey);
        // The signature is computed while the map holds only timestamp and appKey, so it covers
        // just those two fields. Moving any later put above this line would add that field to what
        // gets signed.
        String sign = Md5Util.sign(map,Comment.secret);
        map.put("loginType","4");
        if (appIdentCode==null)
        {
            Toast.makeText(context, "识别码获取失败", Toast.LENGTH_SHORT).show();
            return;
        }
        map.put("account",appIdentCode);
        map.put("sign",sign);
        map.put("channelCode", "100003");
        // The push token is sent only after push registration has stored a device token in
        // Constant.deviceToken; before that the field is left out.
        if (Constant.deviceToken!=null)
            map.put("umengToken",Constant.deviceToken);

        if (label!=null){
            try {
                // The label is URL-encoded twice with UTF-8. For example, a space becomes "+"
                // after the first pass and "%2B" after the second. If encoding throws, the label
                // is left out and the request goes on without it.
                map.put("label",URLEncoder.encode(URLEncoder.encode(label,"utf-8"), "utf-8"));
            } catch (Exception e) {
            }
        }
        String url = URLUtils.getLoginUrl();
        RequestParams requestParams = new RequestParams(map);
        httpUtils.setTimeOut(20000);
        // The reply arrives asynchronously. A transport failure is only logged, and the listener
        // is not called.
        HttpUtils.post(context,url,requestParams,new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.e("login "," login failure "+responseString);

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Log.e("login "," login done : "+responseString);
                Gson gson = new Gson();
                LoginInfo loginInfo = gson.fromJson(responseString, LoginInfo.class);

                // Any code other than "200" is ignored silently, so no user is stored and the
                // listener is not called.
                if (loginInfo.getCode().equals("200")){

                    // This check runs before setUserInfo replaces the stored user. As a result,
                    // behaviour record 1103 is sent only when a user was already signed in before
                    // this login.
                    if (AppManager.getAppManager().getUserInfo()!=null)
                        AppManager.behaviorRecord(1103,new HttpUtils(),context);

                    UserInfo userInfo = loginInfo.getData();

                    AppManager.getAppManager().setUserInfo(userInfo);

                    Constant.saveLoginInfo(userInfo);

                    AppManager.getAppManager().setLogin(true);

                    MyApplication.phoneOperateType = "-1";

                    logonHandlerListener.finish();
                }
            }
        });
    }

    public interface LogonHandlerListener{
        void finish();
    }

    @SuppressLint("MissingPermission")
    public static String getImei(Context context) {
        // Returns null when READ_PHONE_STATE is not granted or when the lookup throws; the
        // exception is swallowed.
        String imei = null;
        try {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                imei = telephonyManager.getDeviceId();
            }
        } catch (Exception e) {
        }
        // These two log lines use a separate library lookup and do not affect the returned value.
        Log.i("getImei", "getImei: " + RxDeviceTool.getIMEI(context));
        Log.i("getIMSI", "getIMSI: " + RxDeviceTool.getIMSI(context));
        return imei;
    }

    public static void requestPermissions(final Activity context){
        // Runtime permission requests exist only from API 23. Below that nothing is requested
        // here. Results reach the activity's onRequestPermissionsResult with request code 123.
        if (Build.VERSION.SDK_INT >= 23) {
            ActivityCompat.requestPermissions(context,
                    new String[]{
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.SET_WALLPAPER,
                            Manifest.permission.CALL_PHONE,
                            Manifest.permission.READ_LOGS,
                            Manifest.permission.READ_PHONE_STATE,
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.SET_DEBUG_APP,
                            Manifest.permission.SYSTEM_ALERT_WINDOW,
                            Manifest.permission.GET_ACCOUNTS,
                            Manifest.permission.WRITE_APN_SETTINGS,
                            Manifest.permission.WRITE_SETTINGS,
                            Manifest.permission.REQUEST_INSTALL_PACKAGES,
                            Manifest.permission.RECORD_AUDIO}, 123);
        }
    }

}
