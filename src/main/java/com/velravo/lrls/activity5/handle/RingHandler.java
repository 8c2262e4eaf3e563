/*
 * Runs the actions behind list-item taps for rings, music articles and short videos, all against
 * the one Activity given at construction. Each request built in this class follows the same
 * pattern. A map holding timestamp and appKey is signed with Md5Util, the sign is added, the item
 * fields follow, and the map goes through the shared httpUtils field as a POST whose text reply is
 * parsed with Gson or JSONObject into toasts, dialogs or model changes. settingRing, both like
 * methods and comment run only inside LogonHandler.checkLogon. The short-video path chains
 * getBackgroundMusic, saveBackgroundMusic and sls, and getBackgroundMusic stores the video in
 * mShortVideoInfo, which addVideoNum later reads to report which system sound was set.
 */
package com.velravo.lrls.activity5.handle;

import android.app.Activity;
import android.content.Intent;
import android.media.RingtoneManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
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
import com.velravo.lrls.activity.CommentActivity;
import com.velravo.lrls.activity.MoreArticleActivity;
import com.velravo.lrls.activity.MusicArticleDetaiActivity;
import com.velravo.lrls.dialog.BindPhoneDialog;
import com.velravo.lrls.dialog.DownloadDialog;
import com.velravo.lrls.dialog.OrderRingDialog;
import com.velravo.lrls.dialog.SettingRingDialog;
import com.velravo.lrls.dialog.SettingTipsDialog;
import com.velravo.lrls.diy.MyDiyActivity;
import com.velravo.lrls.diy.record.util.U;
import com.velravo.lrls.diy.util.DialogTool;
import com.velravo.lrls.diy.util.RingtoneUtils;
import com.velravo.lrls.diy.util.StringTool;
import com.velravo.lrls.diy.util.VideoHandler;
import com.velravo.lrls.model.ClickCommentResultInfo;
import com.velravo.lrls.model.GetVipInfo;
import com.velravo.lrls.model.MusicArticleInfo;
import com.velravo.lrls.model.ResultDataInfo;
import com.velravo.lrls.model.RingInfo;
import com.velravo.lrls.model.ShortVideoInfo;
import com.velravo.lrls.util.AppManager;
import com.velravo.lrls.util.Comment;
import com.velravo.lrls.util.Constants;
import com.velravo.lrls.util.FileUtil;
import com.velravo.lrls.util.HttpUtils;
import com.velravo.lrls.util.Md5Util;
import com.velravo.lrls.util.PhoneUtil;
import com.velravo.lrls.util.RingUtil;
import com.velravo.lrls.util.URLUtils;
import com.velravo.lrls.util.ValueUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 铃声ListView 列表项 点击事件
 */

public class RingHandler {
    /**
     * Context for every toast, dialog, intent and request made here; the anonymous callbacks read
     * this field when they fire, and nothing in this class reassigns it after construction.
     */
    private Activity activity;
    /**
     * One client instance serves every request in this handler, so the timeout that settingRing
     * and getVideoDownloadUrl set is applied to this shared object rather than to a single call.
     */
    private HttpUtils httpUtils = new HttpUtils();

    /**
     * Only keeps the Activity; no request, dialog or listener is created until an action method is
     * called.
     */
    public RingHandler(final Activity activity) {
        this.activity = activity;


    }

    ;

    /**
     * 设置铃声
     *
     * @param ringInfo
     */
    public void settingRing(final RingInfo ringInfo) {

        // Everything below runs from the finish callback of LogonHandler.checkLogon, so the user's
        // phone, level and id are read after the logon check rather than when settingRing is
        // called.
        LogonHandler.checkLogon(activity, new LogonHandler.LogonHandlerListener() {
            @Override
            public void finish() {
                String userPhone = AppManager.getAppManager().getUserInfo().getUserPhone();
                AppManager.getAppManager().getUserInfo().getIsVisitor();

                String userLevel = AppManager.getAppManager().getUserInfo().getUserLevel();


                // A non-empty phone number for which PhoneUtil.execute returns anything other than
                // "2" (compared ignoring case) takes this branch. After the toast, user level "1"
                // goes to ZYPayHandler.setRing and any other level opens OrderRingDialog, and both
                // paths return before the server request below. An empty phone number, or one that
                // yields "2", skips the branch and uses the server call instead.
                if (!ValueUtil.StringEmpty(userPhone) && !PhoneUtil.execute(userPhone).equalsIgnoreCase("2")) {
                    Toast.makeText(activity, "仅支持联通号码设置彩铃！", Toast.LENGTH_SHORT).show();


                        if ("1".equals( userLevel)) {


                        // Passes the ring's ringingId; the plain id is used only for the behaviour
                        // record on success.
                        ZYPayHandler.setRing(activity, userPhone, ringInfo.getRingingId(), new ZYPayHandler.ZYPayListener() {
                            @Override
                            public void success(String result) {
                                // The reply is JSON text whose "status" field decides the outcome:
                                // only "000000" records behaviour 1020 and shows success, while
                                // any other status, an empty or null reply, or a JSONException all
                                // show the failure toast.
                                if (result != null && !"".equals(result)) {
                                    try {
                                        JSONObject rootObject = new JSONObject(result);
                                        if ("000000".equals(rootObject.getString("status"))) {
                                            AppManager.behaviorRecord(ringInfo.getId(), 1020, httpUtils, activity);
                                            Toast.makeText(activity, "彩铃设置成功。", Toast.LENGTH_SHORT).show();
                                        } else {
                                            Toast.makeText(activity, "彩铃设置失败", Toast.LENGTH_SHORT).show();
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        Toast.makeText(activity, "彩铃设置失败", Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    Toast.makeText(activity, "彩铃设置失败", Toast.LENGTH_SHORT).show();
                                }

                            }

                            @Override
                            public void failure(String error) {

                            }
                        });


                        return;
                    } else {
                        //非联通手机号
                        new OrderRingDialog(activity, R.style.MyDiaLog).show();
                        return;
                    }

                }

                MobclickAgent.onEvent(activity, "80012");

                // Md5Util.sign is called while the map holds only timestamp and appKey, so userId
                // and ringId, added after it returns, are sent but were not in the map when the
                // sign was computed.
                Map<String, String> param = new HashMap<>();
                param.put("timestamp", MyApplication.getTime() + "");
                param.put("appKey", Comment.appkey);
                String sign = Md5Util.sign(param, Comment.secret);
                param.put("sign", sign);

                param.put("userId", AppManager.getAppManager().getUserInfo().getId());
                param.put("ringId", ringInfo.getRingingId());

                String url = URLUtils.getSetRing();
                RequestParams requestParams = new RequestParams(param);
                // The 10-second timeout is set on the shared client just before this post, not
                // passed with the request.
                httpUtils.setTimeOut(10000);
                httpUtils.post(activity, url, requestParams, new TextHttpResponseHandler() {
                    @Override
                    public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                    }

                    @Override
                    public void onSuccess(int i, Header[] headers, String s) {
                        // An empty or null body counts as failure and is not parsed.
                        if (s != null && !"".equals(s)) {
                            Gson gson = new Gson();
                            GetVipInfo getVipInfo = gson.fromJson(s, GetVipInfo.class);

                            // Gson maps the reply onto GetVipInfo and its code picks the reaction:
                            // "203" opens OrderRingDialog, "202" opens BindPhoneDialog, "201"
                            // shows failure, and "200" records behaviour 1020 and shows success.
                            // Any other code leaves the screen unchanged.
                            if (getVipInfo.getCode().equals("203")) {
                                new OrderRingDialog(activity, R.style.MyDiaLog).show();
                            } else if (getVipInfo.getCode().equals("202")) {
                                new BindPhoneDialog(activity, R.style.MyDiaLog).show();
                            } else if (getVipInfo.getCode().equals("201")) {
                                Toast.makeText(activity, "彩铃设置失败", Toast.LENGTH_SHORT).show();
                            } else if (getVipInfo.getCode().equals("200")) {
                                AppManager.behaviorRecord(ringInfo.getId(), 1020, httpUtils, activity);
                                Toast.makeText(activity, "彩铃设置成功。", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(activity, "彩铃设置失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });


    }

    /**
     * 分享音乐文章
     */
    public void share(MusicArticleInfo musicArticleInfo) {

        MobclickAgent.onEvent(activity, "80007");
        UMImage image = new UMImage(activity, R.mipmap.share_img);
        // The shared page link is built from the article's newsId with type=2 in its query, while
        // share(RingInfo) uses the ring's id with type=1.
        UMWeb web = new UMWeb("http://share.example:1020/cmweb/article.html?id=" + musicArticleInfo.getNewsId() + "&type=2");
        web.setTitle(musicArticleInfo.getTitle());
        web.setThumb(image);
        String desc = "#懒人铃声";
       
        web.setDescription(desc);
        // The result goes to the shareListener field, which only shows toasts; unlike
        // share(RingInfo), no behaviour record or share request follows a success here.
        new ShareAction(activity).withMedia(web).setDisplayList(SHARE_MEDIA.SINA, SHARE_MEDIA.QZONE, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE)
                .setCallback(shareListener).open();

    }


    /**
     * 分享铃声
     */
    public void share(final RingInfo ringInfo) {
        MobclickAgent.onEvent(activity, "80007");
        UMImage image = new UMImage(activity, R.mipmap.share_img);
        UMWeb web = new UMWeb("http://share.example:1020/cmweb/single.html?id=" + ringInfo.getId() + "&type=1");
        web.setTitle(ringInfo.getRingName());//标题
        web.setThumb(image);  //缩略图
        String desc = "#懒人铃声";
        web.setDescription(desc);
       
        // Captured for the callback below, which reports this id to the share endpoint with type
        // "2".
        final String shareId = ringInfo.getId();
        // This listener is built per call so that a successful share can record behaviour 1015 for
        // this ring and post to the share endpoint; cancel does nothing and an error shows a
        // toast.
        new ShareAction(activity).withMedia(web).setDisplayList(SHARE_MEDIA.SINA, SHARE_MEDIA.QZONE, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE)
                .setCallback(new UMShareListener() {
                    @Override
                    public void onStart(SHARE_MEDIA share_media) {

                    }

                    @Override
                    public void onResult(SHARE_MEDIA share_media) {
                        // Recorded before the share request is built, so it does not depend on
                        // that request's outcome.
                        AppManager.behaviorRecord(ringInfo.getId(), 1015, httpUtils, activity);

                        Toast.makeText(activity, "成功了", Toast.LENGTH_LONG).show();

                        // Same signing order as the other requests: type, id and userId are added
                        // after the sign is computed.
                        Map<String, String> param = new HashMap<>();
                        param.put("timestamp", MyApplication.getTime() + "");
                        param.put("appKey", Comment.appkey);
                        String sign = Md5Util.sign(param, Comment.secret);
                        param.put("sign", sign);

                        param.put("type", "2");
                        param.put("id", shareId);
                        param.put("userId", AppManager.getAppManager().getUserInfo().getId());


                        String url = URLUtils.getShare();
                        RequestParams requestParams = new RequestParams(param);
                        httpUtils.post(activity, url, requestParams, new TextHttpResponseHandler() {
                            @Override
                            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {

                            }

                            @Override
                            public void onSuccess(int i, Header[] headers, String s) {

                            }
                        });
                    }

                    @Override
                    public void onError(SHARE_MEDIA share_media, Throwable throwable) {

                        Toast.makeText(activity, "分享失败", Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onCancel(SHARE_MEDIA share_media) {

                    }
                })
                .open();
    }

    /**
     * 铃声下载
     */
    public void download(final RingInfo ringInfo) {

        MobclickAgent.onEvent(activity, "80006");

        // The dialog is shown first, then setUrl hands it the ring's download URL, its name and
        // the third argument 1; getBackgroundMusic passes 2 there for videos.
        final DownloadDialog downloadDialog = new DownloadDialog(activity, R.style.MyDiaLog);
        downloadDialog.show();
        downloadDialog.setUrl(ringInfo.getRingingDownloadUrl(), ringInfo.getRingName(), 1);
        // Only a download that reports true is recorded, once as behaviour 1013 and once as a
        // download of this ring's id; a false result sends nothing.
        downloadDialog.setOnDownloadCompleteListener(new DownloadDialog.DownloadComplete() {
            @Override
            public void complete(boolean flag) {
                if (flag) {
                    AppManager.behaviorRecord(1013, httpUtils, activity);
                    AppManager.downloadRecord(activity, httpUtils, ringInfo.getId());
                }

            }
        });


    }


    /**
     * 铃声喜欢
     *
     * @param ringInfo
     * @param listener
     */
    public void like(final RingInfo ringInfo, final RingHandlerListener listener) {

        // Logon is checked first; the like request is only built in the finish callback.
        LogonHandler.checkLogon(activity, new LogonHandler.LogonHandlerListener() {
            @Override
            public void finish() {
                MobclickAgent.onEvent(activity, "80008");
                Map<String, String> param = new HashMap<>();
                param.put("timestamp", MyApplication.getTime() + "");
                param.put("appKey", Comment.appkey);
                String sign = Md5Util.sign(param, Comment.secret);
                param.put("sign", sign);

                param.put("userId", AppManager.getAppManager().getUserInfo().getId());
                // The ring's id goes in as typeId, and type is added to the RequestParams as the
                // integer 2 rather than through the string map.
                param.put("typeId", ringInfo.getId());
                String url = URLUtils.getLike();
                RequestParams requestParams = new RequestParams(param);
                requestParams.put("type", Integer.valueOf("2"));
                httpUtils.post(activity, url, requestParams, new TextHttpResponseHandler() {
                    @Override
                    public void onFailure(int i, Header[] headers, String s, Throwable throwable) {

                    }

                    @Override
                    public void onSuccess(int i, Header[] headers, String s) {
                        Gson gson = new Gson();
                        ClickCommentResultInfo commentResultInfo = gson.fromJson(s, ClickCommentResultInfo.class);
                        // Only code "200" changes the model: isLike 0 becomes 1 and likeNum goes
                        // up, and any other isLike becomes 0 and likeNum goes down. For example,
                        // isLike 0 with likeNum 5 ends as isLike 1 with likeNum 6. The listener is
                        // told after the change, so a list can redraw from the updated object;
                        // other codes leave both untouched and call no listener.
                        if (commentResultInfo.getCode().equals("200")) {
                            AppManager.behaviorRecord(ringInfo.getId(), 1014, httpUtils, activity);
                            if (ringInfo.getIsLike() == 0) {
                                ringInfo.setIsLike(1);
                                ringInfo.setLikeNum(ringInfo.getLikeNum() + 1);
                            } else {
                                ringInfo.setIsLike(0);
                                ringInfo.setLikeNum(ringInfo.getLikeNum() - 1);
                            }
                            listener.onSuccess();
                        }
                    }
                });
            }
        });


    }


    /**
     * 音乐文章（喜欢）
     *
     * @param musicArticleInfo
     * @param listener
     */
    public void like(final MusicArticleInfo musicArticleInfo, final RingHandlerListener listener) {

        LogonHandler.checkLogon(activity, new LogonHandler.LogonHandlerListener() {
            @Override
            public void finish() {

                MobclickAgent.onEvent(activity, "80007");
                Map<String, String> param = new HashMap<>();
                param.put("timestamp", MyApplication.getTime() + "");
                param.put("appKey", Comment.appkey);
                String sign = Md5Util.sign(param, Comment.secret);
                param.put("sign", sign);

                param.put("userId", AppManager.getAppManager().getUserInfo().getId());
                // Articles are liked through the same endpoint, with newsId as typeId and type 1.
                param.put("typeId", musicArticleInfo.getNewsId());
                String url = URLUtils.getLike();
                RequestParams requestParams = new RequestParams(param);
                requestParams.put("type", Integer.valueOf("1"));
                httpUtils.post(activity, url, requestParams, new TextHttpResponseHandler() {
                    @Override
                    public void onFailure(int i, Header[] headers, String s, Throwable throwable) {

                    }

                    @Override
                    public void onSuccess(int i, Header[] headers, String s) {
                        Gson gson = new Gson();
                        ClickCommentResultInfo commentResultInfo = gson.fromJson(s, ClickCommentResultInfo.class);
                        if (commentResultInfo.getCode().equals("200")) {
                            // The test is the reverse of the ring version: here only isLike 1
                            // counts as liked, so any other value becomes 1 with likeNum plus one.
                            // For example, isLike 1 with likeNum 3 ends as isLike 0 with likeNum
                            // 2.
                            if (musicArticleInfo.getIsLike() == 1) {
                                musicArticleInfo.setIsLike(0);
                                musicArticleInfo.setLikeNum(musicArticleInfo.getLikeNum() - 1);
                            } else {
                                musicArticleInfo.setIsLike(1);
                                musicArticleInfo.setLikeNum(musicArticleInfo.getLikeNum() + 1);
                            }
                            listener.onSuccess();
                        }
                    }
                });
            }
        });


    }

    /**
     * 铃声评论
     *
     * @param ringInfo
     */
    public void comment(final RingInfo ringInfo) {

        LogonHandler.checkLogon(activity, new LogonHandler.LogonHandlerListener() {
            @Override
            public void finish() {

                MobclickAgent.onEvent(activity, "80005");

                // CommentActivity receives the whole RingInfo as "ring_info" and its id again as
                // "composeId"; passing RingInfo as an extra compiles only because it is
                // Serializable or Parcelable.
                String composeId = ringInfo.getId();
                Intent intent = new Intent(activity, CommentActivity.class);
                intent.putExtra("ring_info", ringInfo);
                intent.putExtra("composeId", composeId);
                activity.startActivity(intent);
            }
        });


    }

    /**
     * 铃声设置
     *
     * @param ringInfo
     */
    public void settting(RingInfo ringInfo) {
        MobclickAgent.onEvent(activity, "80004");
        //判断是否获取设置系统设置的权限
        boolean isWriteSetting = RingUtil.getWriteSetting(activity);

        // Without permission to write system settings, only the tips dialog is shown and no path
        // or ring dialog is built.
        if (!isWriteSetting) {
            SettingTipsDialog settingTipsDialog = new SettingTipsDialog(activity, R.style.MyDiaLog);
            settingTipsDialog.show();
        } else {
            // The expected local file lives in ringCachePath, named after the ring with .mp3
            // appended; a ring named Rain gives ringCachePath/Rain.mp3, and SettingRingDialog
            // receives both this path and the RingInfo.
            String path = Constants.ringCachePath + File.separator + ringInfo.getRingName() + ".mp3";
            SettingRingDialog settingRingDialog = new SettingRingDialog(activity, R.style.MyDiaLog);
            ringInfo.getRingingId();
            settingRingDialog.setRingInfo(ringInfo);
            settingRingDialog.setPath(path);
            settingRingDialog.show();
        }
    }

    /**
     * 跳转到更多音乐文章
     */
    public void gotoMoreArticleActivity(MusicArticleInfo musicArticleInfo) {
        Intent intent = null;
        // The list of further articles is chosen by the article's typeId alone.
        intent = new Intent(activity, MoreArticleActivity.class);
        intent.putExtra("typeId", musicArticleInfo.getTypeId());
        activity.startActivity(intent);
    }

    /**
     * 跳转到音乐文章页面
     */
    public void gotoMusicArticleDetaiActivity(MusicArticleInfo musicArticleInfo) {
        Intent intent = null;
        intent = new Intent(activity, MusicArticleDetaiActivity.class);
        // The detail screen is told which article to load by newsId together with type.
        intent.putExtra("newsId", musicArticleInfo.getNewsId());
        intent.putExtra("type", musicArticleInfo.getType());
        activity.startActivity(intent);
    }


    /**
     * Callback handed to the two like methods, which call onSuccess only after code "200" and
     * after the model has been toggled.
     */
    public interface RingHandlerListener {
        public void onSuccess();

        public void onFailure();
    }


    /**
     * Shared callback for share(MusicArticleInfo); success and error only show toasts, and the
     * error toast carries the throwable's message.
     */
    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {

        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            Toast.makeText(activity, "成功了", Toast.LENGTH_LONG).show();
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(activity, "失败" + t.getMessage(), Toast.LENGTH_LONG).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
        }
    };


    /**
     * Set by getBackgroundMusic on every call and read by addVideoNum when a button in sls is
     * tapped. It holds the latest video passed in, so a tap in an older popup reports against
     * whichever video was requested last.
     */
    private ShortVideoInfo mShortVideoInfo;

    public void getBackgroundMusic(final ShortVideoInfo info) {

        // Stored before any branch, so the later sls clicks can report against this video,
        // including across the recursive calls below.
        mShortVideoInfo = info;
        // The video is looked up in the ring cache as its name plus ".mp4"; when that file exists,
        // its audio is extracted without any download.
        String path = Constants.ringCachePath + File.separator + info.getName() + ".mp4";
        if (FileUtil.isExist(path)) {
            // The extracted file is named after ringName, falling back to the video name only when
            // ringName is null; an empty ringName is used as it is.
            String bcMuisc = info.getRingName();
            if (bcMuisc == null) {
                bcMuisc = info.getName();
            }
            saveBackgroundMusic(path, bcMuisc);
        } else {
            // With a null or empty download URL, the URL is fetched first and stored into info,
            // then getBackgroundMusic runs again and reaches the download branch.
            if (info.getDownloadUrl() == null || info.getDownloadUrl().length() == 0) {
                Toast.makeText(activity, "获取铃声下载连接中....", Toast.LENGTH_SHORT).show();
                //没有下载链接获取下载链接
                getVideoDownloadUrl(info, new GetDataListener() {
                    @Override
                    public void onSuccess(String data) {
                        info.setDownloadUrl(data);
                        getBackgroundMusic(info);
                    }
                });
            } else {
                final DownloadDialog downloadDialog = new DownloadDialog(activity, R.style.MyDiaLog);
                // The listener is attached before the dialog starts. On success the download count
                // is posted and this method runs again, expecting the cached .mp4 to exist so it
                // takes the extraction branch; a failed download ends the chain.
                downloadDialog.setOnDownloadCompleteListener(new DownloadDialog.DownloadComplete() {
                    @Override
                    public void complete(boolean flag) {
                        if (flag) {
                            getVideoAddDownloadNum(info);
                            getBackgroundMusic(info);
                        }
                    }
                });
                downloadDialog.show();
                downloadDialog.setUrl(info.getDownloadUrl(), info.getName(), 2);
            }
        }
    }

    /**
     * 添加短视频下载次数
     */
    public void getVideoAddDownloadNum(ShortVideoInfo info) {
        // A null video sends nothing.
        if (info == null) {
            return;
        }

        // Signed like the other requests, then videoId, userId and a fixed channelCode are added;
        // the reply is only logged.
        Map<String, String> param = new HashMap<>();
        param.put("timestamp", MyApplication.getTime() + "");
        param.put("appKey", Comment.appkey);
        String sign = Md5Util.sign(param, Comment.secret);
        param.put("sign", sign);
        param.put("videoId", info.getVideoId());
        param.put("userId", AppManager.getAppManager().getUserInfo().getId());
        param.put("channelCode", "100003");
        String url = URLUtils.getVideoAddDownloadNum();
        RequestParams requestParams = new RequestParams(param);
        httpUtils.post(activity, url, requestParams, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {

            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                Log.e("video add", s);
            }
        });
    }

   
    /**
     * Extracts the audio of the cached video at path into DIY_DATA_DIRECTORY as name plus ".mp3",
     * then opens the sls popup for it with source_type 1, so choosing a sound there is reported
     * through addVideoNum.
     */
    private void saveBackgroundMusic(final String path, final String name) {

        // muxerAudio runs on a new thread to keep the file work off the main thread; the toast or
        // popup that follows is posted back with runOnUiThread because Android views and toasts
        // must be used on the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // For a name Rain this is DIY_DATA_DIRECTORY + "Rain.mp3"; the strings are joined
                // directly, so no separator is inserted between directory and name.
                String file = U.DIY_DATA_DIRECTORY + name + ".mp3";
                final boolean isSuccess = VideoHandler.muxerAudio(path, file);
                final String newPath = file;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isSuccess) {
                            sls(newPath, name, 1);
                        } else {
                            Toast.makeText(activity, "获取失败！", Toast.LENGTH_LONG).show();
                        }
                    }
                });

            }
        }).start();
    }

   
    private void save(final String path) {
        View rootView = View.inflate(activity, R.layout.diy_rename, null);
        final PopupWindow popupWindow = DialogTool.showPopupWindow(rootView, Gravity.CENTER);
        ImageView diy_rename_close = (ImageView) rootView.findViewById(R.id.diy_rename_close);

        ImageView diy_rename_delete2 = (ImageView) rootView.findViewById(R.id.diy_rename_delete2);
        diy_rename_delete2.setVisibility(View.VISIBLE);


        final EditText diy_rename_et = (EditText) rootView.findViewById(R.id.diy_rename_et);
        Button diy_rename_qd = (Button) rootView.findViewById(R.id.diy_rename_qd);

        diy_rename_et.setText(StringTool.getFileNameNoEx(new File(path).getName()));
        diy_rename_qd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String str = diy_rename_et.getText() + "";
                if ("".equals(str)) {
                    Toast.makeText(activity, "名字不能为空！", Toast.LENGTH_SHORT).show();
                } else {
                    final String file = U.DIY_DATA_DIRECTORY + diy_rename_et.getText() + ".mp3";
                    final PopupWindow popupWindow = DialogTool.showLoading(activity);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            final boolean isSuccess = VideoHandler.muxerAudio(path, file);
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (isSuccess) {
                                        Intent intent = new Intent(activity, MyDiyActivity.class);
                                        activity.startActivity(intent);
                                    } else {
                                        Toast.makeText(activity, "获取失败！", Toast.LENGTH_LONG).show();
                                    }
                                    popupWindow.dismiss();
                                }
                            });
                        }
                    }).start();


                }
            }
        });

    }

    /**
     * 获取短视频下载URL
     *
     * @param getDataListener
     */
    public void getVideoDownloadUrl(ShortVideoInfo info, final GetDataListener getDataListener) {

        // Signs timestamp and appKey, then adds videoId only to the RequestParams, so it is sent
        // but is not in the signed map.
        Map<String, String> param = new HashMap<>();
        param.put("timestamp", MyApplication.getTime() + "");
        param.put("appKey", Comment.appkey);
        String sign = Md5Util.sign(param, Comment.secret);
        param.put("sign", sign);


        RequestParams requestParams = new RequestParams(param);
        requestParams.put("videoId", info.getVideoId());
        // Sets the 10-second timeout on the shared client, as settingRing also does.
        httpUtils.setTimeOut(10000);
        String url = URLUtils.getVideoDownload();
        httpUtils.post(activity, url, requestParams, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {

            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                Log.e("music down", s);
                // Handling by reply: empty or null text shows the failure toast, and code "200"
                // with non-empty data passes that string to the listener as the download URL.
                // "200" with empty or null data shows the same toast. Any other code does nothing
                // and never calls the listener, which also ends a getBackgroundMusic chain.
                if (!TextUtils.isEmpty(s)) {
                    Gson gson = new Gson();
                    ResultDataInfo resultDataInfo = gson.fromJson(s, ResultDataInfo.class);
                    if (resultDataInfo.getCode().equals("200")) {
                        if (resultDataInfo.getData() != null && resultDataInfo.getData().length() > 0) {
                            getDataListener.onSuccess(resultDataInfo.getData());
                        } else {
                            Toast.makeText(activity, "视频下载地址获取失败，暂时无法下载。", Toast.LENGTH_SHORT).show();
                        }
                    }

                } else {
                    Toast.makeText(activity, "视频下载地址获取失败，暂时无法下载。", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


    /**
     * Single-method callback; getBackgroundMusic uses it to receive the fetched URL and run again.
     */
    public interface GetDataListener {
        public void onSuccess(String data);
    }

   
    /**
     * Opens a bottom popup for setting the file at path as notification, alarm or incoming-call
     * sound, with each current system title beside its button. Each button checks write-settings
     * permission, calls RingtoneUtils twice for its type, relabels its row with name, and reports
     * to addVideoNum only when source_type is 1. A button does not close the popup, so more than
     * one type can be set in one visit.
     */
    public void sls(final String path, final String name, final int source_type) {
        View rootView = View.inflate(activity, R.layout.my_diy_list_sls_layout, null);
        final PopupWindow popupWindow = DialogTool.showPopupWindow(rootView, Gravity.BOTTOM);

        RelativeLayout my_diy_list_sls_rl = (RelativeLayout) rootView.findViewById(R.id.my_diy_list_sls_rl);


        // The three name views are final because the button listeners, as anonymous classes,
        // relabel them after a successful set.
        final TextView my_diy_list_sls_wddx_name = (TextView) rootView.findViewById(R.id.my_diy_list_sls_wddx_name);

        final TextView my_diy_list_sls_wdnz_name = (TextView) rootView.findViewById(R.id.my_diy_list_sls_wdnz_name);

        final TextView my_diy_list_sls_wdld_name = (TextView) rootView.findViewById(R.id.my_diy_list_sls_wdld_name);

        //标题
        TextView my_diy_list_sls_title = (TextView) rootView.findViewById(R.id.my_diy_list_sls_title);
        // For a name Rain the title reads 设置“Rain”为：.
        my_diy_list_sls_title.setText("设置“" + name + "”为：");
        //我的短信
        Button my_diy_list_sls_wddx_btn = (Button) rootView.findViewById(R.id.my_diy_list_sls_wddx_btn);
        //我的闹钟
        Button my_diy_list_sls_wdnz_btn = (Button) rootView.findViewById(R.id.my_diy_list_sls_wdnz_btn);
        //我的来电
        Button my_diy_list_sls_wdld_btn = (Button) rootView.findViewById(R.id.my_diy_list_sls_wdld_btn);
        //赋值
        my_diy_list_sls_wddx_name.setText(RingtoneUtils.getRingtoneTitleList(RingtoneManager.TYPE_NOTIFICATION, activity));
        // Each row starts with the title RingtoneUtils reports for that sound type, so the user
        // sees the current sound before replacing it.
        my_diy_list_sls_wdnz_name.setText(RingtoneUtils.getRingtoneTitleList(RingtoneManager.TYPE_ALARM, activity));
        my_diy_list_sls_wdld_name.setText(RingtoneUtils.getRingtoneTitleList(RingtoneManager.TYPE_RINGTONE, activity));
        //取消
        my_diy_list_sls_rl.setOnClickListener(new View.OnClickListener() {
            // Tapping this layout dismisses the popup; it is the only dismissal this method sets
            // up.
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });
        //设置短信
        my_diy_list_sls_wddx_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //上报
                MobclickAgent.onEvent(activity, "80009");

                //判断是否有系统设置权限
                boolean isWriteSetting = RingUtil.getWriteSetting(activity);
                // Without write-settings permission only the tips dialog appears; nothing is set,
                // relabelled or reported.
                if (!isWriteSetting) {
                    SettingTipsDialog settingTipsDialog = new SettingTipsDialog(activity, R.style.MyDiaLog);
                    settingTipsDialog.show();
                } else {
                    // setMyNotification and setMyRingtone2 both receive the same path; the second
                    // also gets the success text shown for this type.
                    RingtoneUtils.setMyNotification(path, activity);
                    RingtoneUtils.setMyRingtone2(path, activity, RingtoneManager.TYPE_NOTIFICATION, "设置短信铃声成功！");
                    my_diy_list_sls_wddx_name.setText(name);

                    // Only source_type 1, the value saveBackgroundMusic passes, sends a report;
                    // any other value sets the sound without a request.
                    if (source_type == 1) {
                        addVideoNum(8);//短视频短信提示音
                    }
                }
            }
        });
        //设置闹钟
        my_diy_list_sls_wdnz_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //上报
                MobclickAgent.onEvent(activity, "80010");
                //判断是否有系统设置权限
                boolean isWriteSetting = RingUtil.getWriteSetting(activity);
                if (!isWriteSetting) {
                    SettingTipsDialog settingTipsDialog = new SettingTipsDialog(activity, R.style.MyDiaLog);
                    settingTipsDialog.show();
                } else {
                    RingtoneUtils.setMyAlarm(path, activity);
                    RingtoneUtils.setMyRingtone2(path, activity, RingtoneManager.TYPE_ALARM, "设置闹钟铃声成功！");
                    my_diy_list_sls_wdnz_name.setText(name);

                    // Alarm reports type 9 under the same source_type rule.
                    if (source_type == 1) {
                        addVideoNum(9);//短视频闹钟提示音
                    }
                }
            }
        });
        //设置来电
        my_diy_list_sls_wdld_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //上报
                MobclickAgent.onEvent(activity, "80011");
                //判断是否有系统设置权限
                boolean isWriteSetting = RingUtil.getWriteSetting(activity);
                if (!isWriteSetting) {
                    SettingTipsDialog settingTipsDialog = new SettingTipsDialog(activity, R.style.MyDiaLog);
                    settingTipsDialog.show();
                } else {
                    RingtoneUtils.setMyRingtone(path, activity);
                    RingtoneUtils.setMyRingtone2(path, activity, RingtoneManager.TYPE_RINGTONE, "设置来电铃声成功！");
                    my_diy_list_sls_wdld_name.setText(name);

                    // Incoming-call reports type 7 and, like the others, sends nothing if
                    // mShortVideoInfo was never set.
                    if (source_type == 1) {
                        addVideoNum(7);//短视频来电铃声
                    }
                }
            }
        });


    }

   
    /**
     * Posts which system sound was set for the stored video; videoType goes into RequestParams as
     * an integer after signing, and the reply is only logged.
     */
    public void addVideoNum(int videoType) {

        // If getBackgroundMusic has never run on this handler, the field is null and the call
        // returns without a request.
        if (mShortVideoInfo == null) {
            return;
        }

        Map<String, String> param = new HashMap<>();
        param.put("timestamp", MyApplication.getTime() + "");
        param.put("appKey", Comment.appkey);
        String sign = Md5Util.sign(param, Comment.secret);
        param.put("sign", sign);
        param.put("videoId", mShortVideoInfo.getVideoId());
        param.put("userId", AppManager.getAppManager().getUserInfo().getId());
        String url = URLUtils.getVideoSetNum();
        RequestParams requestParams = new RequestParams(param);
        requestParams.put("type", videoType);
        Log.e("video add", requestParams.toString());
        httpUtils.post(activity, url, requestParams, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {

            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                Log.e("video add", s);
            }
        });
    }


}
