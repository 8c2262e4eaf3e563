/*
 * Hosts a web page for ordering a membership and reports the page's outcome to the server.
 * onCreate builds the page address from the h5_phone extra and loads it in a WebView with script
 * enabled. The page calls miguOrderRes through the "android" bridge. That method records success
 * or failure in isSuccess and resultMsg, then picks setMobileReport or setNewMobileReport
 * depending on whether the stored user phone has 11 characters. Both post a signed request. When
 * the server answers 200 for a successful order, they raise the user level to "1", broadcast a VIP
 * action and close the screen; any other answer shows a failure toast and closes.
 */
package com.velravo.lrls.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.velravo.lrls.MyApplication;
import com.velravo.lrls.R;
import com.velravo.lrls.activity5.handle.Constant;
import com.velravo.lrls.model.InfoResult;
import com.velravo.lrls.model.NewMobileReportResult;
import com.velravo.lrls.model.UserInfo;
import com.velravo.lrls.util.AppManager;
import com.velravo.lrls.util.Comment;
import com.velravo.lrls.util.HttpUtils;
import com.velravo.lrls.util.Md5Util;
import com.velravo.lrls.util.StatusBarUtil;
import com.velravo.lrls.util.URLUtils;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;

public class H5OrderRingActivity extends AppCompatActivity {


    private ProgressBar progressBar;
    private WebView webView;

    private HttpUtils httpUtils = new HttpUtils();

    /**
     * Taken from AppManager when the activity is constructed. miguOrderRes and both report methods
     * read this same instance.
     */
    private UserInfo userInfo = AppManager.getAppManager().getUserInfo();
    /**
     * Set only on the success path of miguOrderRes, so a failed order sends whatever it last held,
     * which starts empty.
     */
    private String resultMsg = "";
    /**
     * Written by miguOrderRes and read again inside the asynchronous response handlers to choose
     * between the success and failure branches.
     */
    private boolean isSuccess = true;
    private String phone = "13000000000";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setColor(this, R.color.new_red);
        setContentView(R.layout.activity_h5_order_ring);

        // Replaces the initial value. If the extra is missing, this becomes null and the page
        // address ends with the text null.
        phone = getIntent().getStringExtra("h5_phone");

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (webView.canGoBack()){
                    webView.goBack();
                }else {
                    finish();
                }
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressbar);
        webView = (WebView) findViewById(R.id.webView);

        //与js交互时用到
        webView.addJavascriptInterface(this, "android");

        webView.setWebChromeClient(webChromeClient);
        webView.setWebViewClient(webViewClient);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);//设置使用够执行JS脚本
        // LOAD_NO_CACHE makes each visit fetch the page from the network instead of using a cached
        // copy.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setSupportZoom(true);//设置支持缩放
        webSettings.setBuiltInZoomControls(true);//设置内置的缩放控件。
        webView.loadUrl("http://web.example:1001/cmMigu/index.html?phone=" + phone);
    }

    private WebViewClient webViewClient = new WebViewClient(){
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // The default WebViewClient handling of an SSL error cancels the load. The error is
            // also logged here.
            super.onReceivedSslError(view, handler, error);
            Log.e("H5OrderRingActivity", error.toString());
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            progressBar.setVisibility(View.GONE);//加载完网页进度条消失
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            progressBar.setVisibility(View.VISIBLE);//开始加载网页时显示进度条
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return super.shouldOverrideUrlLoading(view, url);
        }
    };

    private WebChromeClient webChromeClient = new WebChromeClient() {

        /**
         * 处理alert弹出框
         */
        @Override
        public boolean onJsAlert(WebView view, String url, final String message, final JsResult result) {
            Log.e("js dialog", "done");
            AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
            builder.setMessage(message).setPositiveButton("确定", null);
            builder.setCancelable(false);
            builder.create().show();
            // Confirming right away lets page script continue without waiting for the dialog's
            // button. Returning true stops WebView from showing its own alert.
            result.confirm();
            return true;
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            Log.i("h5log", "网页标题:" + title);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Moves the bar from 0 to 100. onPageFinished hides it afterwards.
            progressBar.setProgress(newProgress);//设置进度值
        }

    };

    /**
     * Callable from page script, and WebView runs it on a thread other than the UI thread. Both
     * branches choose the report the same way; they differ only in isSuccess and in whether msg is
     * kept. For example, code "0" with msg "ok" sets isSuccess to true and resultMsg to "ok". Code
     * "1" sets isSuccess to false and leaves resultMsg unchanged.
     */
    @JavascriptInterface
    public void miguOrderRes(String code, String msg) {
        // code 为 null 或 "1" 时视为失败
        if (code == null || code.equals("1")) {
            isSuccess = false;
            // A stored phone of exactly 11 characters selects setMobileReport. A null phone or one
            // of any other length selects setNewMobileReport.
            if (userInfo.getUserPhone() != null && userInfo.getUserPhone().length() == 11) {
                setMobileReport();
            } else {
                setNewMobileReport();
            }
        } else {
            isSuccess = true;
            resultMsg = msg;
            if (userInfo.getUserPhone() != null && userInfo.getUserPhone().length() == 11) {
                setMobileReport();
            } else {
                setNewMobileReport();
            }
        }
    }

    public void setNewMobileReport() {
        Map params = new HashMap<>();
        params.put("timestamp", "" + MyApplication.getTime());
        params.put("appKey", Comment.appkey);
        // The signature is computed while the map holds only timestamp and appKey, so the fields
        // added after it are not covered. Moving this line would change the signature sent.
        params.put("sign", Md5Util.sign(params, Comment.secret));
        params.put("userId", userInfo.getId());
        params.put("channelCode", "100023");
        params.put("phone", phone);
        params.put("mobileToken", AppManager.getAppManager().getMobileToken());
        params.put("resultMessage", resultMsg);


        String url = URLUtils.getNewMobileReport() ;

        RequestParams requestParams = new RequestParams(params);
        // isSuccess is added to RequestParams as a boolean after construction, not to the map, so
        // it is outside the signature too.
        requestParams.put("isSuccess", Boolean.valueOf(isSuccess));

        // A 10000 ms timeout is set on this activity's HttpUtils before each report post.
        httpUtils.setTimeOut(10000);
        httpUtils.post(this, url, requestParams, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String s, Throwable throwable) {
                // A network failure is only logged. The screen stays open and shows no toast.
                Log.e("msg code vip", " msg  failure " + s);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String s) {
                Log.e("msg code vip", " msg  done : " + s);
                NewMobileReportResult result = new Gson().fromJson(s,NewMobileReportResult.class);
                // Here the code is compared as an int, while setMobileReport compares the string
                // "200". A 200 reply for a failed order still takes the failure branch, because
                // isSuccess is false.
                if (result.getCode() == 200 && isSuccess) {
                    UserInfo data = result.getData();

                    // The returned user is saved to stored login info and set as the global user
                    // before its level is set to "1".
                    Constant.saveLoginInfo(data);

                    AppManager.getAppManager().setUserInfo(data);
                    // 设置到全局
                    AppManager.getAppManager().getUserInfo().setUserLevel("1");
                    Toast.makeText(H5OrderRingActivity.this, "开通会员成功", Toast.LENGTH_SHORT).show();

                    //发广播 告诉需要发生的刷新
                    Intent intent = new Intent("com.sairui.ring.VIP_ACTION");
                    sendBroadcast(intent);

                    finish();
                } else {
                    Toast.makeText(H5OrderRingActivity.this, "开通会员失败", Toast.LENGTH_SHORT).show();
                    finish();
                }

            }
        });
    }

    public void setMobileReport() {
        Map params = new HashMap<>();
        params.put("timestamp", "" + MyApplication.getTime());
        params.put("appKey", Comment.appkey);
        // Uses the same signing order as setNewMobileReport: only timestamp and appKey go into the
        // signature.
        params.put("sign", Md5Util.sign(params, Comment.secret));
        params.put("userId", userInfo.getId());
        params.put("channelCode", "100023");
        params.put("phone", phone);
        params.put("mobileToken", AppManager.getAppManager().getMobileToken());
        params.put("resultMessage", resultMsg);

        String url = URLUtils.getMobileReport() ;

        RequestParams requestParams = new RequestParams(params);
        requestParams.put("isSuccess", Boolean.valueOf(isSuccess));

        httpUtils.setTimeOut(10000);
        httpUtils.post(this, url, requestParams, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String s, Throwable throwable) {
                Log.e("msg code vip"," msg  failure " + s);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String s) {
                Log.e("msg code vip"," msg  done : " + s);
                InfoResult infoResult = new Gson().fromJson(s, InfoResult.class);
                // Unlike setNewMobileReport, this method reads no user from the reply. Only
                // userLevel in loginInfo and the global user's level are updated.
                if (infoResult.getCode().equals("200") && isSuccess){

                    SharedPreferences sp = getSharedPreferences("loginInfo",MODE_PRIVATE);
                    sp.edit().putString("userLevel","1").apply();
                    // 设置到全局
                    AppManager.getAppManager().getUserInfo().setUserLevel("1");
                    Toast.makeText(H5OrderRingActivity.this, "开通会员成功", Toast.LENGTH_SHORT).show();

                    //发广播 告诉需要发生的刷新
                    Intent intent = new Intent("com.sairui.ring.VIP_ACTION");
                    sendBroadcast(intent);

                    finish();
                }else {
                    Toast.makeText(H5OrderRingActivity.this, "开通会员失败", Toast.LENGTH_SHORT).show();
                    finish();
                }
            }
        });
    }




    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first walks the page history. It reaches the default handling, which closes the
        // activity, only when there is no page to go back to.
        if ((webView.canGoBack()) && (keyCode == KeyEvent.KEYCODE_BACK)) {//表示按返回键 时的操作
            webView.goBack();   //后退
            return true;    //已处理
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Loading is stopped and child views are removed before destroy. The field is then cleared
        // so the destroyed view is no longer referenced.
        webView.stopLoading();
        webView.removeAllViews();
        webView.destroy();
        webView = null;
    }
}
