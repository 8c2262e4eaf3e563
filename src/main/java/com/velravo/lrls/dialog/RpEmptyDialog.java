/*
 * Full-width dialog that RpFirstDialog opens when its check request returns any code other than
 * 200. It inflates layout_rp_empty_dialog, widens its window to the display width and closes from
 * its single rp_know button. It also holds a private helper that posts a signed request, where
 * appKey and timestamp are signed and then the signature is added, and only logs the reply text.
 */
package com.velravo.lrls.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.velravo.lrls.MyApplication;
import com.velravo.lrls.R;
import com.velravo.lrls.util.Comment;
import com.velravo.lrls.util.HttpUtils;
import com.velravo.lrls.util.Md5Util;
import com.velravo.lrls.util.URLUtils;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;

public class RpEmptyDialog extends Dialog {
    private Context context;
    private HttpUtils httpUtils = new HttpUtils();

    public RpEmptyDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    public RpEmptyDialog(@NonNull Context context) {
        this(context, R.style.MyDiaLog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.layout_rp_empty_dialog, null);
        setContentView(v);
        // Setting width to widthPixels makes the dialog span the whole screen. For example, a
        // 1080-pixel-wide display gives a 1080 px wide dialog, while the height keeps the theme's
        // value.
        Window dialogWindow = this.getWindow();
        WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
        p.width = context.getResources().getDisplayMetrics().widthPixels; // 宽度设置为屏幕的1
        dialogWindow.setAttributes(p);

        init();
    }

    private void init() {
        findViewById(R.id.rp_know).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Order matters here: Md5Util.sign receives the map while it holds only appKey and timestamp,
     * and every field put afterwards is sent but was not part of what was signed.
     */
    private void isExist() {
        Map<String, String> map = new HashMap<>();
        String timestamp = MyApplication.getTime() + "";
        map.put("appKey", Comment.appkey);
        map.put("timestamp", timestamp);
        String sign = Md5Util.sign(map, Comment.appkey);
        map.put("sign", sign);
        map.put("awardId", sign);
        String url = URLUtils.getExist();
        RequestParams params = new RequestParams(map);

        // The timeout is set on this dialog's own helper instance just before posting.
        httpUtils.setTimeOut(10000);
        httpUtils.post(context, url, params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Log.e("rp info", responseString);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

            }
        });
    }
}
