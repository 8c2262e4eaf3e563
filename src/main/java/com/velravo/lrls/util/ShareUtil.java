/*
 * Opens the Umeng share panel for a web page, an album or a single ring. After a successful album
 * or single share, it reports the share to the server with a signed POST. One lazily created
 * instance is shared, while the Context and user id are static fields that each getInstance call
 * overwrites, so the latest caller's Context is used for toasts, panels and the report. The open*
 * methods set shareType, shareId and isH5 before opening the panel, and the shared listener reads
 * them when the result arrives.
 */
package com.velravo.lrls.util;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.velravo.lrls.MyApplication;
import com.velravo.lrls.R;
import com.velravo.lrls.model.AlbumDetailInfo;
import com.velravo.lrls.model.RingInfo;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;

public class ShareUtil {
    private static ShareUtil instance;

    /**
     * Must be an Activity when an open* method runs, because those methods cast it to build the
     * ShareAction.
     */
    private static Context context;
    private int shareType = 0;
    private String shareId;
    /**
     * Only the two-argument getInstance sets this; the one-argument form keeps the earlier value,
     * which may still be null.
     */
    private static String userId;
    private boolean isH5 = false;

    /**
     * Double-checked creation under the class lock. The context and userId are assigned on every
     * call, before and outside the lock.
     */
    public static ShareUtil getInstance(Context context, String userId) {
        ShareUtil.context = context;
        ShareUtil.userId = userId;
        if (instance == null) {
            synchronized (ShareUtil.class) {
                if (instance == null) {
                    instance = new ShareUtil();
                }
            }
        }
        return instance;
    }
    public static ShareUtil getInstance(Context context) {
        ShareUtil.context = context;
        if (instance == null) {
            synchronized (ShareUtil.class) {
                if (instance == null) {
                    instance = new ShareUtil();
                }
            }
        }
        return instance;
    }
    /**
     * Offers four platforms with a fixed description. Setting isH5 to true makes onResult skip the
     * server report.
     */
    public void openH5(String url, String title) {
        isH5 = true;
        UMImage image = new UMImage(context, R.mipmap.ic_launcher);
        UMWeb web = new UMWeb(url);
        web.setTitle(title);
        web.setThumb(image);
        web.setDescription("#懒人铃声");
        new ShareAction((Activity) context).withMedia(web)
                .setDisplayList(SHARE_MEDIA.SINA, SHARE_MEDIA.QZONE, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE).
                setCallback(shareListener).open();
    }
    /**
     * Same as the two-argument form but with a description supplied by the caller.
     */
    public void openH5(String url, String title,String description) {
        isH5 = true;
        UMImage image = new UMImage(context, R.mipmap.ic_launcher);
        UMWeb web = new UMWeb(url);
        web.setTitle(title);
        web.setThumb(image);
        web.setDescription(description);
        new ShareAction((Activity) context).withMedia(web)
                .setDisplayList(SHARE_MEDIA.SINA, SHARE_MEDIA.QZONE, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE).
                setCallback(shareListener).open();
    }
    /**
     * 分享专辑
     *
     * @param albumInfo AlbumInfo
     * @param type      分享类型
     */
    public void openAlbum(AlbumDetailInfo albumInfo, int type) {
        UMImage image = new UMImage(context, R.mipmap.share_img);
        // The link carries type=3 (openSingle uses type=1). The type argument goes only to
        // shareType for the report, not into the link.
        UMWeb web = new UMWeb("http://share-host.example:1020/cmweb/musicList.html?id=" + albumInfo.getAlbumId()+"&type="+3);
        web.setTitle(albumInfo.getName());
        web.setThumb(image);
        web.setDescription("#懒人铃声#");
        // shareType and shareId are read later in onResult. openH5 does not set them; it sets
        // isH5 instead, and onResult then sends no report.
        shareType = type;
        shareId = albumInfo.getAlbumId();
        isH5 = false;
        new ShareAction((Activity) context).withMedia(web)
                .setDisplayList(SHARE_MEDIA.SINA)
                .setCallback(shareListener).open();
    }

    /**
     * 分享单曲
     *
     * @param bean RingInfo
     * @param type 分享类型
     */
    public void openSingle(RingInfo bean, int type) {
        // Logs an analytics event before opening the panel; openAlbum logs none.
        MobclickAgent.onEvent(context, "80007");
        UMImage image = new UMImage(context, R.mipmap.share_img);
        UMWeb web = new UMWeb("http://share-host.example:1020/cmweb/single.html?id=" + bean.getId()+"&type="+1);
        web.setTitle(bean.getRingName());
        web.setThumb(image);
        web.setDescription("#懒人铃声");
        shareId = bean.getId();
        shareType = type;
        isH5 = false;
        new ShareAction((Activity) context).withMedia(web)
                .setDisplayList(SHARE_MEDIA.SINA)
                .setCallback(shareListener).open();
    }


    /**
     * One listener serves every share, so a result reports the fields set by whichever open* call
     * ran last.
     */
    private UMShareListener shareListener = new UMShareListener() {
        /**
         * @descrption 分享开始的回调
         * @param share_media 平台类型
         */
        @Override
        public void onStart(SHARE_MEDIA share_media) {

        }
        /**
         * @descrption 分享成功的回调
         * @param share_media 平台类型
         */
        @Override
        public void onResult(SHARE_MEDIA share_media) {
            // The success toast shows for every successful share, H5 pages included, because it
            // comes before the isH5 check.
            Toast.makeText(context, "成功了", Toast.LENGTH_LONG).show();
            if (isH5) {
                return;
            }
            Map<String, String> paramsMap = new HashMap<>();
            // The signature covers only timestamp and appKey, because Md5Util.sign runs before
            // type, id and userId are added to the map.
            paramsMap.put("timestamp", "" + MyApplication.getTime());
            paramsMap.put("appKey", Comment.appkey);
            String sign = Md5Util.sign(paramsMap, Comment.secret);
            //添加sign到Map中
            paramsMap.put("sign", sign);
            paramsMap.put("type", "" + shareType);
            paramsMap.put("id", shareId);
            paramsMap.put("userId", userId);

            String url = URLUtils.getShare();
            final RequestParams params = new RequestParams(paramsMap);
            Log.e("share add", params.toString());
            // The response is only logged; a failure is ignored and not retried.
            HttpUtils.post(context, url, params, new TextHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    Log.e("share add", responseString);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

                }
            });


        }
        /**
         * @descrption 分享失败的回调
         * @param share_media 平台类型
         * @param throwable 错误原因
         */
        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
            // A null message is appended as the text "null".
            Toast.makeText(context, "失败" + throwable.getMessage(), Toast.LENGTH_LONG).show();
        }
        /**
         * @descrption 分享取消的回调
         * @param share_media 平台类型
         */
        @Override
        public void onCancel(SHARE_MEDIA share_media) {

        }
    };


}
