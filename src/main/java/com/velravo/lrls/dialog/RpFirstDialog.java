/*
 * Entry dialog of the claim flow. Tapping rp_now disables that button and posts a signed check
 * request. A non-empty reply dismisses this dialog and opens RpSecondDialog when the code is 200,
 * or RpEmptyDialog for any other code. Both success and failure re-enable the button, so one tap
 * never starts two overlapping requests. The window is widened to the full display width, like the
 * sibling dialogs.
 */
package com.velravo.lrls.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.velravo.lrls.MyApplication;
import com.velravo.lrls.R;
import com.velravo.lrls.model.ResultDataInfo;
import com.velravo.lrls.util.Comment;
import com.velravo.lrls.util.HttpUtils;
import com.velravo.lrls.util.Md5Util;
import com.velravo.lrls.util.URLUtils;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;

public class RpFirstDialog extends Dialog {
    private ImageView close;
    /**
     * Kept as a field because the response handler must re-enable it after the request ends.
     */
    private ImageView rpNow;
    private HttpUtils httpUtils = new HttpUtils();
    private Context context;
    private ImageView sure;

    public RpFirstDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    public RpFirstDialog(@NonNull Context context) {
        this(context, R.style.MyDiaLog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.layout_rp_main_dialog, null);
        setContentView(v);
        // The width override makes the dialog as wide as the screen, for example 1080 px on a
        // 1080-pixel-wide display.
        Window dialogWindow = this.getWindow();
        WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
        p.width = context.getResources().getDisplayMetrics().widthPixels; // 宽度设置为屏幕的1
        dialogWindow.setAttributes(p);

        init();
    }

    private void init() {
        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        rpNow = (ImageView) findViewById(R.id.rp_now);
        rpNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rpNow.setClickable(false);
                isExist();
            }
        });
    }

    private void isExist() {
        Map<String, String> map = new HashMap<>();
        String timestamp = MyApplication.getTime() + "";
        map.put("appKey", Comment.appkey);
        map.put("timestamp", timestamp);
        // The signature covers appKey and timestamp only and uses Comment.secret; activityCode is
        // added after signing.
        String sign = Md5Util.sign(map, Comment.secret);
        map.put("sign", sign);
        map.put("activityCode", "10000");
        String url = URLUtils.getExist();
        RequestParams params = new RequestParams(map);
        httpUtils.setTimeOut(10000);
        Log.e("rp info", params.toString());
        httpUtils.post(context, url, params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                rpNow.setClickable(true);
                Log.e("rp info", responseString);
                // An empty body does nothing more: the dialog stays open with rp_now clickable
                // again.
                if (!TextUtils.isEmpty(responseString)) {
                    ResultDataInfo resultDataInfo = new Gson().fromJson(responseString, ResultDataInfo.class);
                    // The guard covers the user closing the dialog while the request ran; the
                    // follow-up dialog is still opened in that case.
                    if (isShowing()) {
                        dismiss();
                    }

                    if (resultDataInfo.getCode().equals("200")) {
                        // The follow-up dialogs share this context, so they attach to the same
                        // host activity.
                        new RpSecondDialog(context, R.style.MyDiaLog).show();
                    } else {
                        new RpEmptyDialog(context, R.style.MyDiaLog).show();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                rpNow.setClickable(true);
            }
        });
    }

}
