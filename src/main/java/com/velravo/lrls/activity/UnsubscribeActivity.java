/*
 * Collects a reason for unsubscribing and posts it as feedback. Choosing a radio option stores
 * that option's text in str. The button bound to cancel_btn checks the choice, calls setFeedBack
 * and shows UnsubscribeFirstDialog right away, without waiting for the reply. The button bound to
 * sure_btn and the close view only close the screen. The status bar is tinted according to the
 * platform version, and Umeng analytics sessions follow onResume and onPause.
 */
package com.velravo.lrls.activity;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;
import com.velravo.lrls.MyApplication;
import com.velravo.lrls.R;
import com.velravo.lrls.dialog.UnsubscribeFirstDialog;
import com.velravo.lrls.model.InfoResult;
import com.velravo.lrls.model.UserInfo;
import com.velravo.lrls.util.AppManager;
import com.velravo.lrls.util.Comment;
import com.velravo.lrls.util.HttpUtils;
import com.velravo.lrls.util.Md5Util;
import com.velravo.lrls.util.URLUtils;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;

public class UnsubscribeActivity extends AppCompatActivity {
    private RadioGroup radioGroup;
    private EditText editText;
    private Button cancel;
    private Button sure;
    /**
     * Text of the selected reason; empty until an option is chosen, and replaced with a new buffer
     * on every change.
     */
    private StringBuffer str = new StringBuffer("");

    private HttpUtils httpUtils = new HttpUtils();
    private UserInfo userInfo = AppManager.getAppManager().getUserInfo();

    /**
     * Returns the platform status_bar_height in pixels, or 0 when the resource id is not found.
     */
    public int getStatusBarHeight() {
        int statusBarHeight = 0;
        //获取status_bar_height资源的ID
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            //根据资源ID获取响应的尺寸值
            statusBarHeight = getResources().getDimensionPixelSize(resourceId);
        }
        return statusBarHeight;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lollipop and later can tint the status bar directly; older versions instead get a black
        // view, as tall as the status bar, added to the decor view.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.setStatusBarColor(getResources().getColor(R.color.new_red));
        } else {
            // Pre-Lollipop: add a view behind the status bar
            ViewGroup decorView = (ViewGroup) getWindow().getDecorView();
            View statusBarView = new View(this);
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getStatusBarHeight());
            statusBarView.setBackgroundColor(getResources().getColor(R.color.black));
            decorView.addView(statusBarView, lp);
        }
        setContentView(R.layout.activity_unsubscribe);
        // The latest created instance is kept in this static field before the listeners are
        // attached.
        instance = this;
        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        radioGroup = (RadioGroup) findViewById(R.id.radio_group);
        editText = (EditText) findViewById(R.id.feed_back_edit);

        cancel = (Button) findViewById(R.id.cancel_btn);
        sure = (Button) findViewById(R.id.sure_btn);

        // The sure_btn button only closes the screen; submission is wired to the cancel_btn button
        // below.
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A reason must be chosen; if it is the other-reason option, the edit box must
                // also contain text. Only then is feedback posted and the dialog shown.
                if (str.length() == 0) {
                    Toast.makeText(UnsubscribeActivity.this, "请选择您退订的原因", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (str.toString().equals("其他原因")) {
                    if (editText.getText() == null || editText.getText().toString().length() == 0) {
                        Toast.makeText(UnsubscribeActivity.this, "请告知我们您退订的具体原因", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                setFeedBack();
                new UnsubscribeFirstDialog(UnsubscribeActivity.this).show();
            }
        });
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.reason_one:
                        // Each case replaces the buffer, so only the latest selection is kept.
                        str = new StringBuffer("");
                        str.append("有点贵，还不如吃碗米粉长肉");
                        break;
                    case R.id.reason_two:
                        str = new StringBuffer("");
                        str.append("不小心误点“开通”");
                        break;
                    case R.id.reason_three:
                        str = new StringBuffer("");
                        str.append("没找到喜欢的铃声");
                        break;
                    case R.id.reason_four:
                        str = new StringBuffer("");
                        str.append("我有故事，你没酒");
                        break;
                    case R.id.reason_other:
                        str = new StringBuffer("");
                        str.append("其他原因");
                        InputMethodManager imm = (InputMethodManager) UnsubscribeActivity.this
                                .getSystemService(UnsubscribeActivity.INPUT_METHOD_SERVICE);
                        // Toggles the soft keyboard so the user can type the detailed reason.
                        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    public void setFeedBack() {
        Map<String, String> map = new HashMap<>();
        map.put("timestamp", MyApplication.getTime() + "");
        map.put("appKey", Comment.appkey);
        // The signature covers only timestamp and appKey, because userId, content and the other
        // fields are added after it is computed.
        String sign = Md5Util.sign(map, Comment.secret);
        map.put("sign", sign);
        map.put("userId", userInfo.getId());
        try {
            // The reason text is URL-encoded twice; for example "a b" becomes "a+b" and then
            // "a%2Bb". If encoding throws, content is left out of the map.
            String content = URLEncoder.encode(URLEncoder.encode(str.toString(), "utf-8"), "utf-8");
            map.put("content", content);
            String decode = URLDecoder.decode(content, "utf-8");
            decode = URLDecoder.decode(decode, "utf-8");
        } catch (Exception e) {

        }
        map.put("channelCode", "100023");
        map.put("unsubVip", "1");
        final String URL = URLUtils.getFeedBack();
        RequestParams params = new RequestParams(map);
        // Allows 30 seconds, longer than the 10 seconds used for the order requests.
        httpUtils.setTimeOut(30 * 1000);
        httpUtils.post(this, URL, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // Only a network or HTTP failure reaches the user; a success reply is parsed, but
                // nothing is shown.
                Toast.makeText(UnsubscribeActivity.this, "提交失败，请稍候再次尝试。", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                InfoResult result = new Gson().fromJson(responseString, InfoResult.class);
                result.getCode().equals("200");
            }
        });
    }

    public static UnsubscribeActivity instance;

    @Override
    protected void onResume() {
        super.onResume();
        // Umeng session tracking must be paired across onResume and onPause.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
