/*
 * Last dialog of the claim flow, opened by RpSecondDialog after a successful claim. Its close
 * button dismisses it. Its invite button dismisses it and opens the share panel with a web link,
 * title, description and thumbnail, offering four target platforms. shareListener reacts only to
 * errors, with a long toast. The window is widened to the full display width as in the sibling
 * dialogs, and a private helper posts a signed request and only logs the reply text.
 */
package com.velravo.lrls.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.velravo.lrls.MyApplication;
import com.velravo.lrls.R;
import com.velravo.lrls.util.Comment;
import com.velravo.lrls.util.HttpUtils;
import com.velravo.lrls.util.Md5Util;
import com.velravo.lrls.util.URLUtils;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;

public class RpSuccessDialog extends Dialog {
    private Context context;
    private HttpUtils httpUtils = new HttpUtils();

    public RpSuccessDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    public RpSuccessDialog(@NonNull Context context) {
        this(context, R.style.MyDiaLog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.layout_rp_success_dialog, null);
        setContentView(v);
        Window dialogWindow = this.getWindow();
        // The full-width override matches the other reward dialogs, for example 1080 px on a
        // 1080-pixel-wide display.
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
        findViewById(R.id.rp_invitation).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before the panel opens, so the panel appears over the host
                // activity alone.
                dismiss();
                // The thumbnail is loaded from the share_img mipmap resource.
                UMImage image = new UMImage(context, R.mipmap.share_img);
                UMWeb web = new UMWeb("http://share.example:1020/cmweb/activity_share.html");
                web.setTitle("懒人铃声邀您领红包啦!");//标题
                web.setThumb(image);  //缩略图
                web.setDescription("#懒人铃声#");//描述
                // ShareAction takes an Activity, so this dialog must be built with an Activity
                // context, or the cast throws ClassCastException.
                new ShareAction((Activity) context).withMedia(web)
                        .setDisplayList(SHARE_MEDIA.SINA, SHARE_MEDIA.QZONE,
                                SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE)
                        .setCallback(shareListener)//回调监听器
                        .open();
            }
        });
    }

    private void isExist() {
        Map<String, String> map = new HashMap<>();
        String timestamp = MyApplication.getTime() + "";
        map.put("appKey", Comment.appkey);
        map.put("timestamp", timestamp);
        // Signed over appKey and timestamp with Comment.appkey as the second argument; fields put
        // afterwards are not part of what was signed.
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

    /**
     * The field initializer runs during construction, so the listener exists before init registers
     * it; it captures context for the error toast.
     */
    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {
            //分享开始的回调

        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            // The toast appends the throwable's message, and a null message shows as the text
            // "null".
            Toast.makeText(context, "失败" + t.getMessage(), Toast.LENGTH_LONG).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
        }
    };
}
