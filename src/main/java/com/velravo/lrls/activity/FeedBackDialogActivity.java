/*
 * A dialog-styled screen that sends text-only feedback, signed the same way as the full feedback
 * screen but with no pictures. The close button finishes the screen, and the sure button calls
 * setFeedBack. On code "200" it confirms and closes. Any other code or a network failure shows a
 * retry message and keeps the typed text. Empty text shows a prompt and sends nothing.
 */
package com.velravo.lrls.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.velravo.lrls.MyApplication;
import com.velravo.lrls.R;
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

public class FeedBackDialogActivity extends BaseDialogActivity {
    private EditText editText;
    private HttpUtils httpUtils = new HttpUtils();
    /**
     * Read once when the activity object is built; its id is sent as userId.
     */
    private UserInfo userInfo = AppManager.getAppManager().getUserInfo();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed_back_dialog);
        editText = (EditText) findViewById(R.id.feed_back_edit);
        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        findViewById(R.id.sure_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setFeedBack();
            }
        });
    }

    /**
     * 意见反馈提交
     */
    public void setFeedBack() {
        String content = editText.getText().toString();
        if (content != null && content.length() != 0) {
            Map<String, String> params = new HashMap<>();
            params.put("timestamp", "" + MyApplication.getTime());
            params.put("appKey", Comment.appkey);
            // Only timestamp and appKey are in the map when the signature is computed; later keys
            // are outside it.
            params.put("sign", Md5Util.sign(params, Comment.secret));
            params.put("userId", userInfo.getId());
            try {
                //对内容进行两次utf-8编码
                String encode = URLEncoder.encode(URLEncoder.encode(content, "utf-8"), "utf-8");
                // The double encoding matches the full feedback screen, so the server decodes both
                // the same way.
                params.put("content", encode);
                //解码结果未使用
                String decode = URLDecoder.decode(URLDecoder.decode(encode, "utf-8"), "utf-8");
            } catch (Exception e) {
            }
            params.put("channelCode", "100023");//渠道号
            params.put("unsubVip", "0");//退订状态值 默认为0
            String url = URLUtils.getFeedBack();
            RequestParams par = new RequestParams(params);
            httpUtils.setTimeOut(30000);
            // Shown only after the content check passes, just before the request is sent.
            Toast.makeText(this, "内容提交中。", Toast.LENGTH_SHORT).show();
            httpUtils.post(this, url, par, new TextHttpResponseHandler() {
                @Override
                public void onSuccess(int i, Header[] headers, String s) {
                    Gson gson = new Gson();
                    InfoResult infoResult = gson.fromJson(s, InfoResult.class);
                    if (infoResult.getCode().equals("200")) {
                        Toast.makeText(FeedBackDialogActivity.this, "提交成功。", Toast.LENGTH_SHORT).show();
                        // The screen closes only on code "200". Other codes keep it open with the
                        // text, so the user can retry.
                        finish();
                    } else {
                        Toast.makeText(FeedBackDialogActivity.this, "提交失败，请稍候再次尝试。", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                    // Network failures get the same retry message as a rejected response.
                    Toast.makeText(FeedBackDialogActivity.this, "提交失败，请稍候再次尝试。", Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            // Empty input never reaches the network.
            Toast.makeText(this, "内容不能为空，请输入您想吐槽的话。", Toast.LENGTH_SHORT).show();
        }
    }
}
