/*
 * Shows a feedback form that sends the user's text to the feedback endpoint. onCreate inflates the
 * layout and calls init, which sizes the window and wires the close and submit buttons. Submitting
 * runs setFeedBack, which checks that the text is not empty and builds a signed parameter map. It
 * then posts the map through the dialog's own HttpUtils and reports the outcome with a toast,
 * closing the dialog on server code "200".
 */
package com.velravo.lrls.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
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

/**
 * 建议反馈弹窗
 */
public class FeedBackDialog extends Dialog {

    private Context context;
    private HttpUtils httpUtils = new HttpUtils();
    private EditText editText;;

    /**
     * Read once, when the dialog is built, from AppManager. setFeedBack later sends its id as
     * userId, so a user change after construction is not seen by this dialog.
     */
    private UserInfo userInfo = AppManager.getAppManager().getUserInfo();

    public FeedBackDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;

    }

    public FeedBackDialog(@NonNull Context context) {
        this(context, R.style.MyDiaLog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.activity_feed_back_dialog, null));
        init();
    }

    private void init() {
        Window window = getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        int widthPixels = displayMetrics.widthPixels;
        // Width is 74% of the screen width, cut down to an int: a 1080 px wide screen gives 799
        // px, since 799.2 is truncated.
        attributes.width =  (int) (widthPixels * 0.74);
        window.setAttributes(attributes);
        editText = findViewById(R.id.feed_back_edit);


        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // hide() leaves the dialog created, so a later show() does not run onCreate again
                // and the typed text is still there.
                hide();
            }
        });
        findViewById(R.id.sure_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setFeedBack();
            }
        });

    }


    public void setFeedBack(){

        String content = editText.getText().toString();
        // Only an empty string is rejected here; text made only of spaces passes and is sent.
        if (content==null || content.length()==0){
            Toast.makeText(context,"内容不能为空，请输入您想吐槽的话。",Toast.LENGTH_SHORT).show();
            return;
        }
        String appkey = Comment.appkey;
        String secret = Comment.secret;
        Map<String, String> mapForMD5 = new HashMap<String, String>();
        String timestamp = "" + MyApplication.getTime();
        mapForMD5.put("timestamp", timestamp);
        mapForMD5.put("appKey", appkey);

        // The signature covers only timestamp and appKey, keyed with Comment.secret, because
        // userId, content, channelCode and unsubVip are added to the map after signing.
        String sign = Md5Util.sign(mapForMD5, secret);
        mapForMD5.put("sign",sign);
        mapForMD5.put("userId",userInfo.getId());

        try {
            // The content is URL-encoded twice in UTF-8, so "a b" becomes "a+b" and then "a%2Bb";
            // only the doubly encoded value goes into the map.
            String string = URLEncoder.encode(content, "utf-8");
            String conternt = URLEncoder.encode(string, "utf-8");
            mapForMD5.put("content",conternt);
            String decode = URLDecoder.decode(conternt, "utf-8");
            decode =URLDecoder.decode(decode,"utf-8");
        }catch (Exception e){

        }

        mapForMD5.put("channelCode","100023");
        mapForMD5.put("unsubVip","0");

        String url_feedBack = URLUtils.getFeedBack();

        RequestParams params = new RequestParams(mapForMD5);

        // The timeout is set on this dialog's HttpUtils right before the post.
        httpUtils.setTimeOut(30000);

        Toast.makeText(context, "内容提交中。", Toast.LENGTH_SHORT).show();
        httpUtils.post(context,url_feedBack,params,new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Toast.makeText(context, "提交失败，请稍候再次尝试。", Toast.LENGTH_SHORT).show();

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {

                // The reply is parsed as InfoResult. Only code "200" counts as success and hides
                // the dialog; any other code keeps the dialog open with its text.
                InfoResult infoResult = new Gson().fromJson(responseString, InfoResult.class);
                String code = infoResult.getCode();
                if (code.equals("200")){
                    Toast.makeText(context, "提交成功。", Toast.LENGTH_SHORT).show();
                    hide();
                }else {
                    Toast.makeText(context, "提交失败，请稍候再次尝试。", Toast.LENGTH_SHORT).show();
                }



            }
        });
    }
}
