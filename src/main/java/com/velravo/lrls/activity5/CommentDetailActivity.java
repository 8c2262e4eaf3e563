/*
 * Shows the detail page for one ring passed in the launching intent, with its artwork, name,
 * singer, play count, a paged comment list and action buttons for like, ringtone setting,
 * color-ring ordering, sharing and downloading. onCreate reads the RingInfo, binds the views and
 * calls showRingInfo, which fills the header, loads the first comment page and attaches every
 * click handler. Requests go through one shared HttpUtils and carry a timestamp, appKey and MD5
 * sign; most JSON replies are parsed with Gson and acted on only for code "200". The comment list,
 * page number and reply target are fields shared by getComment, setComment and deleteComment, and
 * a successful post or delete resets them and reloads page 1.
 */
package com.velravo.lrls.activity5;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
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
import com.velravo.lrls.adapter.NewCommentAdapter;
import com.velravo.lrls.dialog.BindPhoneDialog;
import com.velravo.lrls.dialog.OrderRingDialog;
import com.velravo.lrls.dialog.SettingRingDialog;
import com.velravo.lrls.interfaces.ListBtnClickListener;
import com.velravo.lrls.interfaces.OnDownloadStatusListener;
import com.velravo.lrls.model.ClickCommentResultInfo;
import com.velravo.lrls.model.CommentInfo;
import com.velravo.lrls.model.CommentResultInfo;
import com.velravo.lrls.model.GetVipInfo;
import com.velravo.lrls.model.InfoResult;
import com.velravo.lrls.model.RingInfo;
import com.velravo.lrls.model.UserInfo;
import com.velravo.lrls.util.AppManager;
import com.velravo.lrls.util.Comment;
import com.velravo.lrls.util.Constants;
import com.velravo.lrls.util.DownloadUtil;
import com.velravo.lrls.util.FileUtil;
import com.velravo.lrls.util.HttpUtils;
import com.velravo.lrls.util.Md5Util;
import com.velravo.lrls.util.URLUtils;
import com.velravo.lrls.view.CircleImageView;
import com.velravo.lrls.view.CircleProgressView;
import com.velravo.lrls.view.MyListView;

import java.io.File;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.wlf.filedownloader.DownloadFileInfo;
import org.wlf.filedownloader.FileDownloader;
import org.wlf.filedownloader.listener.OnDetectBigUrlFileListener;
import org.wlf.filedownloader.listener.OnFileDownloadStatusListener;

public class CommentDetailActivity extends BasicsActivity {
    /**
     * Read once when the activity is constructed; its id is sent as userId or fromUserId by the
     * like, color-ring, comment-list and comment-post requests.
     */
    private UserInfo userInfo = AppManager.getAppManager().getUserInfo(); // 已登录用户数据

    private HttpUtils httpUtils = new HttpUtils(); // 请求响应类

    /**
     * Gets the accumulated commentInfos through setData after each successful page load, so
     * adapter positions index straight into commentInfos.
     */
    private NewCommentAdapter adapter = new NewCommentAdapter(this); // 全部评论适配器

    private RingInfo ringInfo;

    private OrderRingDialog orderRingDialog;

    private BindPhoneDialog bindPhoneDialog;

    private TextView allCommentNum; // 全部评论字样

    private MyListView myListView; // 评论ListView

    private EditText commentEdt; // 评论输入框

    private Button commmentBtn; // 评论按钮

    /**
     * Holds every page loaded so far, with each page appended. It is cleared only when a post or
     * delete succeeds, just before page 1 is fetched again.
     */
    private List<CommentInfo> commentInfos = new ArrayList<CommentInfo>(); // 评论列表

    /**
     * 1-based page sent to the comment-list request; the "more comments" text raises it by one
     * before each extra fetch.
     */
    private int pageNum = 1; // 页码

    private TextView noCommentText; // 还没有评论信息

    private TextView moreCommentText; // 更多评论

    private CircleImageView musicIcon; // 音乐icon

    private TextView ringName;

    private TextView singerName;

    private TextView playNum;

    private LinearLayout llGroup, llChild; // 列表

    private TextView ringImg; // 原创信息

    private LinearLayout likeLinear;  // 点赞

    private LinearLayout downloadLinear; // 下载

    private LinearLayout shareLinear; // 分享

    private LinearLayout commentLinear; // 评论

    private LinearLayout settingLinear; // 铃声设置

    private LinearLayout settingRingLinear;  // 彩铃设置

    private ImageView btnStart; // 播放

    /**
     * Set together with toUserId when a comment's reply button is tapped; setComment sends both
     * only when both are non-null.
     */
    private String commentId = null; // 3级评论id

    private String toUserId = null; // 3级评论toUserId

    /**
     * Sent as composeType: 2 posts a comment on the ring, 3 posts a reply to commentId. It returns
     * to 2 after a successful post or delete.
     */
    private int type = 2; // 评论还是评论回复，3为评论回复

    private ImageView musicLine;

    private ImageView playBg;

    private ImageView likeImg;

    private SettingRingDialog settingRingDialog;

    private boolean isPause = false;

    private CircleProgressView myProgress;

    /**
     * Set to false in onDestroy.
     */
    private boolean flag = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // From API 21 the status bar is tinted directly. Older versions get a red View, as tall as
        // getStatusBarHeight reports, added to the decor view instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.setStatusBarColor(getResources().getColor(R.color.new_red));
        } else {
            ViewGroup window = (ViewGroup) getWindow().getDecorView();
            View statusBarView = new View(this);
            // 获得状态栏高度
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getStatusBarHeight());
            statusBarView.setBackgroundColor(getResources().getColor(R.color.new_red));
            window.addView(statusBarView, lp);
        }

        setContentView(R.layout.activity_comment_detail);

        bindPhoneDialog = new BindPhoneDialog(this, R.style.MyDiaLog);
        orderRingDialog = new OrderRingDialog(this, R.style.MyDiaLog);

        // Registered before the ringInfo check. A missing ring still ends in finish() and
        // onDestroy, so the matching unregister in onDestroy always runs.
        DownloadUtil.registerDownloadStatusListener(fileDownloadStatusListener);

        // Everything below reads ringInfo, so without the extra the activity closes at once and
        // binds no views.
        ringInfo = (RingInfo) getIntent().getSerializableExtra("ringInfo");
        if (ringInfo == null) {
            finish();
            return;
        }
        // 返回
        findViewById(R.id.detail_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        allCommentNum = (TextView) findViewById(R.id.all_comment_num);
        commentEdt = (EditText) findViewById(R.id.comment_edt);
        commmentBtn = (Button) findViewById(R.id.comment_btn);

        myListView = (MyListView) findViewById(R.id.detail_all_comment_list);

        myListView.setAdapter(adapter);

        noCommentText = (TextView) findViewById(R.id.no_comment_text);
        moreCommentText = (TextView) findViewById(R.id.more_comment_text);

        musicIcon = (CircleImageView) findViewById(R.id.musicIcon);
        ringName = (TextView) findViewById(R.id.tvRingName);
        singerName = (TextView) findViewById(R.id.tvArtistName);
        playNum = (TextView) findViewById(R.id.music_play_num);
        ringImg = (TextView) findViewById(R.id.music_ring_img);

        llGroup = (LinearLayout) findViewById(R.id.llGroup);
        llChild = (LinearLayout) findViewById(R.id.llChild);

        likeLinear = (LinearLayout) findViewById(R.id.music_like_linear);
        downloadLinear = (LinearLayout) findViewById(R.id.music_download_linear);
        shareLinear = (LinearLayout) findViewById(R.id.music_share_linear);
        settingLinear = (LinearLayout) findViewById(R.id.setting_linear);
        settingRingLinear = (LinearLayout) findViewById(R.id.setting_ring_linear);
        commentLinear = (LinearLayout) findViewById(R.id.music_comment_linear);

        btnStart = (ImageView) findViewById(R.id.btnStart);
        musicLine = (ImageView) findViewById(R.id.music_line);
        playBg = (ImageView) findViewById(R.id.play_bg);
        // Starts fully transparent.
        playBg.setAlpha(0f);
        likeImg = (ImageView) findViewById(R.id.music_like_img);

        myProgress = (CircleProgressView) findViewById(R.id.musicProgress);

        // The comment shortcut is hidden here, because commenting is done through the input box on
        // this page.
        commentLinear.setVisibility(View.GONE);
        showRingInfo();
    }

    /**
     * Looks up the platform's "status_bar_height" dimension by name and returns it in pixels. If
     * the resource id is not found, the result stays 0, so the pre-Lollipop filler view gets no
     * height.
     */
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    void showRingInfo() {

        // isLike 0 means not liked; any other value shows the liked icon.
        if (ringInfo.getIsLike() == 0) {
            likeImg.setImageResource(R.drawable.ic_unlike);
        } else {
            likeImg.setImageResource(R.drawable.ic_like);
        }

        allCommentNum.setText("所有评论 (" + ringInfo.getCommentsNum() + ")");
        // icon图片
        if (ringInfo.getMvIconUrl() != null) {
            Glide.with(this).load(ringInfo.getMvIconUrl())
                    .asBitmap()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(musicIcon);
            musicLine.setVisibility(View.GONE);
        } else {
            musicIcon.setBackgroundDrawable(getResources().getDrawable(R.drawable.circle_bg));
            musicLine.setVisibility(View.VISIBLE);
        }

        // 铃声名
        ringName.setText(ringInfo.getRingName());
        // 歌手名
        if (ringInfo.getSingerName() == null || ringInfo.getSingerName().length() == 0) {
            singerName.setText("网络歌手");
        }else{
            singerName.setText(ringInfo.getSingerName());
        }
        // 播放数量
        if (ringInfo.getRingingPlayAmount() == null || ringInfo.getRingingPlayAmount().length() == 0) {
            playNum.setText("0");
        } else {
            if (Integer.valueOf(ringInfo.getRingingPlayAmount()) < 10000) {
                playNum.setText(ringInfo.getRingingPlayAmount());
            } else if (Integer.valueOf(ringInfo.getRingingPlayAmount()) >= 10000 && Integer.valueOf(ringInfo.getRingingPlayAmount()) < 100000000) {
                DecimalFormat decimalFormat = new DecimalFormat("0.00");
                String format = decimalFormat.format((float) Integer.valueOf(ringInfo.getRingingPlayAmount()) / 10000);
                playNum.setText(format + "万");
            } else {
                DecimalFormat decimalFormat = new DecimalFormat("0.00");
                String format = decimalFormat.format((float) Integer.valueOf(ringInfo.getRingingPlayAmount()) / 100000000);
                playNum.setText(format + "亿");
            }
        }
        // 原创信息显示
        if (ringInfo.getOperateType() == null || !MyApplication.phoneOperateType.equals(ringInfo.getOperateType())) {
            ringImg.setVisibility(View.GONE);
        } else {
            ringImg.setVisibility(View.VISIBLE);
        }

        // Loads page 1 (pageNum starts at 1) before the handlers are attached.
        getComment();
        // 更多评论
        moreCommentText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The page number is raised first, so getComment requests the next page and
                // appends it to the list already shown.
                pageNum++;
                getComment();
            }
        });
        //回复、删除操作
        adapter.setBtnClickListener(new ListBtnClickListener() {
            @Override
            public void onButtonClicked(View view, int position) {
                // Enters reply mode: the target comment id and its author are remembered, the hint
                // names the person being replied to, and type 3 makes the next post a reply.
                if (view.getId() == R.id.user_comment) {
                    commentId = commentInfos.get(position).getId();
                    toUserId = commentInfos.get(position).getFromUserId();
                    commentEdt.setHint("回复：" + commentInfos.get(position).getUserName());
                    type = 3;
                    commentEdt.setFocusable(true);
                } else if (view.getId() == R.id.user_delete) {
                    // Sends the tapped comment's id; a successful delete reloads the list from
                    // page 1.
                    deleteComment(commentInfos.get(position).getId());
                }
            }
        });
        // 发表评论
        commmentBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String comment = commentEdt.getText().toString();

                // An empty input sends nothing.
                if (comment == null || comment.length() == 0) {
                    return;
                }
                setComment(comment);
            }
        });
        // 底部列表
        llGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // 点赞
        likeLinear.setOnClickListener(new View.OnClickListener() {
            // Posts a like toggle for this ring with type 2. The local state changes only when the
            // server answers code "200"; a failed request leaves the icon and count as they were.
            @Override
            public void onClick(View v) {
                Map<String, String> map = new HashMap<String, String>();
                map.put("timestamp", "" + MyApplication.getTime());
                map.put("appKey", Comment.appkey);
                // The sign is computed while the map holds only timestamp and appKey; userId and
                // typeId are added afterwards and sent unsigned.
                map.put("sign", Md5Util.sign(map, Comment.secret));
                map.put("userId", userInfo.getId());
                map.put("typeId", ringInfo.getId());

                String url = URLUtils.getLike();

                RequestParams params = new RequestParams(map);
                params.put("type", Integer.valueOf("2"));

                httpUtils.post(CommentDetailActivity.this, url, params, new TextHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        Gson gson = new Gson();
                        ClickCommentResultInfo resultInfo = gson.fromJson(responseString, ClickCommentResultInfo.class);
                        if (resultInfo.getCode().equals("200")) {
                            // The new state is chosen from the state before the tap. For example,
                            // isLike 0 with likeNum 5 becomes isLike 1 with likeNum 6; tapping
                            // again gives isLike 0 and 5.
                            if (ringInfo.getIsLike() == 0) {
                                //未点赞状态下点击
                                ringInfo.setIsLike(1);
                                ringInfo.setLikeNum(ringInfo.getLikeNum() + 1);
                                likeImg.setImageResource(R.drawable.ic_like);
                            } else {
                                //点赞状态下点击
                                ringInfo.setLikeNum(ringInfo.getLikeNum() - 1);
                                ringInfo.setIsLike(0);
                                likeImg.setImageResource(R.drawable.ic_unlike);
                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        return;
                    }
                });
            }
        });
        // 铃声设置
        settingLinear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog gets the path where the download handler saves this ring,
                // ringCachePath plus the ring name plus ".mp3", so the same file name is used in
                // both places.
                String path = Constants.ringCachePath + File.separator + ringInfo.getRingName() + ".mp3";
                String id = ringInfo.getRingingId();
                settingRingDialog = new SettingRingDialog(CommentDetailActivity.this, R.style.MyDiaLog);
                settingRingDialog.setRingInfo(ringInfo);
                settingRingDialog.setPath(path);
                settingRingDialog.show();
            }
        });
        // 彩铃设置
        settingRingLinear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks the server to set this ring as the user's color ring. The signed part again
                // covers only timestamp and appKey; userId and ringId are added after signing.
                Map<String, String> map = new HashMap<String, String>();
                map.put("timestamp", "" + MyApplication.getTime());
                map.put("appKey", Comment.appkey);
                map.put("sign", Md5Util.sign(map, Comment.secret));

                map.put("userId", userInfo.getId());
                map.put("ringId", ringInfo.getRingingId());

                String url = URLUtils.getSetRing();

                RequestParams params = new RequestParams(map);

                // Sets the shared HttpUtils' timeout to 10 seconds, which also applies to any
                // later request made through it.
                httpUtils.setTimeOut(10000);
                httpUtils.post(CommentDetailActivity.this, url, params, new TextHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        Toast.makeText(CommentDetailActivity.this, "彩铃订购失败。", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        Gson gson = new Gson();
                        GetVipInfo resultInfo = gson.fromJson(responseString, GetVipInfo.class);
                        // Each reply code gets its own response: 203 opens the order dialog, 202
                        // (no bound phone number) opens the bind-phone dialog, 201 reports failure
                        // and 200 reports success. Any other code shows nothing.
                        if (resultInfo.getCode().equals("203")) {
                            orderRingDialog.show();
                        } else if (resultInfo.getCode().equals("202")) {
                            //未绑定手机号码
                            bindPhoneDialog.show();
                        } else if (resultInfo.getCode().equals("201")) {
                            Toast.makeText(CommentDetailActivity.this, "彩铃设置失败", Toast.LENGTH_SHORT).show();
                        } else if (resultInfo.getCode().equals("200")) {
                            Toast.makeText(CommentDetailActivity.this, "彩铃设置成功。", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                // Runs right after the request is queued, not in its callback, so it happens
                // whatever the server answers.
                AppManager.addRingNum(ringInfo, httpUtils, CommentDetailActivity.this);
            }
        });
        //分享
        shareLinear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shares a web page for this ring's id, titled with the ring name and using a
                // bundled thumbnail, through the share panel limited to four platforms. Results go
                // to shareListener.
                UMImage image = new UMImage(CommentDetailActivity.this, R.mipmap.share_img);
                UMWeb web = new UMWeb("http://share.example:1020/cmweb/single.html?id=" + ringInfo.getId() + "&type=1");
                web.setTitle(ringInfo.getRingName());//标题
                web.setThumb(image);  //缩略图
                web.setDescription("#懒人铃声#");//描述
                new ShareAction(CommentDetailActivity.this)
                        .withMedia(web)
                        .setDisplayList(SHARE_MEDIA.SINA, SHARE_MEDIA.QZONE, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE)
                        .setCallback(shareListener)
                        .open();
            }
        });
        // 下载
        downloadLinear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A ring with canDownload 0 ignores the tap without any message.
                if (ringInfo.getCanDownload() == 0) {
                    return;
                }
                String path = Constants.ringCachePath + File.separator + ringInfo.getRingName() + ".mp3";
                // Checks the same cache path the download below writes to, so a finished earlier
                // download is not fetched again.
                boolean islocal = FileUtil.isExist(path);
                if (islocal) {
                    Toast.makeText(CommentDetailActivity.this, "该歌曲已下载。", Toast.LENGTH_SHORT).show();
                    return;
                }
                // FileDownloader first checks the URL. A new file is created and started in
                // ringCachePath under the ring's name, and a URL the downloader already knows is
                // restarted. Progress and completion come back through fileDownloadStatusListener.
                FileDownloader.detect(ringInfo.getRingingDownloadUrl(), new OnDetectBigUrlFileListener() {
                    @Override
                    public void onDetectNewDownloadFile(String url, String fileName, String saveDir, long fileSize) {
                        FileDownloader.createAndStart(url, Constants.ringCachePath, ringInfo.getRingName() + ".mp3");
                    }

                    @Override
                    public void onDetectUrlFileExist(String url) {
                        FileDownloader.reStart(url);
                    }

                    @Override
                    public void onDetectUrlFileFailed(String url, DetectBigUrlFileFailReason failReason) {
                        Toast.makeText(CommentDetailActivity.this, "下载链接失效，该歌曲无法下载", Toast.LENGTH_SHORT).show();
                        Map<String, String> map = new HashMap<>();
                        map.put("timestamp", "" + MyApplication.getTime());
                        map.put("appKey", Comment.appkey);
                        map.put("sign", Md5Util.sign(map, Comment.secret));

                        map.put("id", ringInfo.getId());

                        String downloadUrl = URLUtils.getChangeDownload();
                        RequestParams params = new RequestParams(map);

                        // The server's reply to this report is not read, so nothing on screen
                        // changes afterwards.
                        httpUtils.post(CommentDetailActivity.this, downloadUrl, params, new TextHttpResponseHandler() {
                            @Override
                            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                                return;
                            }

                            @Override
                            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Umeng share callbacks: a successful share shows a long toast, and an error shows "失败"
     * followed by the exception message. Start and cancel do nothing.
     */
    private UMShareListener shareListener = new UMShareListener() {
        /**
         * @descrption 分享开始的回调
         * @param platform 平台类型
         */
        @Override
        public void onStart(SHARE_MEDIA platform) {

        }

        /**
         * @descrption 分享成功的回调
         * @param platform 平台类型
         */
        @Override
        public void onResult(SHARE_MEDIA platform) {
            Toast.makeText(CommentDetailActivity.this,"成功了",Toast.LENGTH_LONG).show();
        }

        /**
         * @descrption 分享失败的回调
         * @param platform 平台类型
         * @param t 错误原因
         */
        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(CommentDetailActivity.this,"失败"+t.getMessage(),Toast.LENGTH_LONG).show();
        }

        /**
         * @descrption 分享取消的回调
         * @param platform 平台类型
         */
        @Override
        public void onCancel(SHARE_MEDIA platform) {

        }
    };



    /**
     * Registered with DownloadUtil in onCreate and removed in onDestroy. It announces when a
     * download is prepared and when it completes; the other states only pass through to the base
     * listener.
     */
    private OnFileDownloadStatusListener fileDownloadStatusListener = new OnDownloadStatusListener() {

        @Override
        public void onFileDownloadStatusRetrying(DownloadFileInfo downloadFileInfo, int retryTimes) {
            super.onFileDownloadStatusRetrying(downloadFileInfo, retryTimes);
        }

        @Override
        public void onFileDownloadStatusWaiting(DownloadFileInfo downloadFileInfo) {
            super.onFileDownloadStatusWaiting(downloadFileInfo);
        }

        @Override
        public void onFileDownloadStatusPreparing(DownloadFileInfo downloadFileInfo) {
            super.onFileDownloadStatusPreparing(downloadFileInfo);
        }

        @Override
        public void onFileDownloadStatusPrepared(DownloadFileInfo downloadFileInfo) {
            super.onFileDownloadStatusPrepared(downloadFileInfo);
            // Prepared is the first state in which the file is about to be transferred, so the
            // "starting" toast is shown here rather than in waiting or preparing.
            Toast.makeText(CommentDetailActivity.this,"开始下载...",Toast.LENGTH_SHORT).show();

        }

        @Override
        public void onFileDownloadStatusDownloading(DownloadFileInfo downloadFileInfo, float downloadSpeed, long remainingTime) {
            super.onFileDownloadStatusDownloading(downloadFileInfo, downloadSpeed, remainingTime);

            // Byte counts are longs and are brought into int range. When size / Integer.MAX_VALUE
            // is at least 2 the value is scaled down by integer division; otherwise it is cast
            // directly. For example, 3000000 bytes gives quotient 0 and stays 3000000, while
            // 5000000000 gives quotient 2 and becomes 5000000000 / 2 / 1073741823 = 2.
            int total = 0;
            if (downloadFileInfo.getFileSizeLong() / Integer.MAX_VALUE > 1) {
                total = (int) (downloadFileInfo.getFileSizeLong() / 2 / (Integer.MAX_VALUE / 2));
            } else {
                total = (int) downloadFileInfo.getFileSizeLong();
            }
            int downloaded = 0;
            if (downloadFileInfo.getDownloadedSizeLong() / Integer.MAX_VALUE > 1) {
                downloaded = (int) (downloadFileInfo.getDownloadedSizeLong() / 2 / (Integer.MAX_VALUE / 2));
            } else {
                downloaded = (int) downloadFileInfo.getDownloadedSizeLong();
            }
        }

        @Override
        public void onFileDownloadStatusPaused(DownloadFileInfo downloadFileInfo) {
            super.onFileDownloadStatusPaused(downloadFileInfo);
        }

        @Override
        public void onFileDownloadStatusCompleted(DownloadFileInfo downloadFileInfo) {
            super.onFileDownloadStatusCompleted(downloadFileInfo);
            Toast.makeText(CommentDetailActivity.this,"下载完成。",Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onFileDownloadStatusFailed(String url, DownloadFileInfo downloadFileInfo, FileDownloadStatusFailReason failReason) {
            super.onFileDownloadStatusFailed(url, downloadFileInfo, failReason);
        }
    };

    /**
     * Fetches one page of comments on this ring for the current user and appends it to
     * commentInfos. The UI is updated only when the reply code is "200"; other codes and network
     * failures leave the list as it was.
     */
    public void getComment() {
        Map<String, String> map = new HashMap<String, String>();

        map.put("timestamp", "" + MyApplication.getTime());
        map.put("appKey", Comment.appkey);
        // The sign covers timestamp and appKey only; userId, composeId and the paging values are
        // added after it is computed.
        map.put("sign", Md5Util.sign(map, Comment.secret));
        map.put("userId", userInfo.getId());
        map.put("composeId", ringInfo.getId());

        String url = URLUtils.getCommentList();

        RequestParams params = new RequestParams(map);
        // Pages are fixed at 10 entries. The same 10 is the threshold below that decides whether
        // another page may exist.
        params.put("pageNum", pageNum);
        params.put("pageSize", 10);

        httpUtils.setTimeOut(10000);
        httpUtils.post(this, url, params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Gson gson = new Gson();
                CommentResultInfo commentResultInfo = gson.fromJson(responseString, CommentResultInfo.class);

                // The "more" text is first made visible and clickable; the branches below then
                // hide it or set its final state.
                if (commentResultInfo.getCode().equals("200")) {
                    moreCommentText.setVisibility(View.VISIBLE);
                    moreCommentText.setClickable(true);
                    // Appended before the emptiness check. The check therefore looks at all pages
                    // loaded so far, so an empty later page never hides comments already shown.
                    commentInfos.addAll(commentResultInfo.getData());
                    // The list has no comments at all, so the list and the "more" text are hidden
                    // and the "no comments yet" text is shown.
                    if (commentInfos == null || commentInfos.size() == 0) {
                        myListView.setVisibility(View.GONE);
                        moreCommentText.setVisibility(View.GONE);
                        noCommentText.setVisibility(View.VISIBLE);
                    } else { //有评论
                        myListView.setVisibility(View.VISIBLE);
                        noCommentText.setVisibility(View.GONE);
                        moreCommentText.setVisibility(View.VISIBLE);
                        // A page shorter than 10 is taken as the last one. For example, with 23
                        // comments, pages 1 and 2 return 10 each and page 3 returns 3, which
                        // switches the text to "no more comments" and stops further taps. With
                        // exactly 20 comments, a third tap is still needed to get an empty page.
                        if (commentResultInfo.getData().size() < 10) {
                            moreCommentText.setTextColor(getResources().getColor(R.color.new_music_article_text_color));
                            moreCommentText.setText("没有更多评论。");
                            moreCommentText.setClickable(false);
                        } else {
                            moreCommentText.setTextColor(getResources().getColor(R.color.app_blue));
                            moreCommentText.setText("点击查看更多评论");
                            moreCommentText.setClickable(true);
                        }
                        // The whole accumulated list is handed over, not only the new page.
                        adapter.setData(commentInfos);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                return;
            }
        });
    }


    /**
     * 删除评论
     */
    public void deleteComment(String id) {
        // Asks the server to delete one comment by id. Only the timestamp and appKey are signed;
        // commentId is added afterwards.
        Map<String, String> map = new HashMap<String, String>();

        map.put("timestamp", "" + MyApplication.getTime());
        map.put("appKey", Comment.appkey);
        map.put("sign", Md5Util.sign(map, Comment.secret));
        map.put("commentId", id);

        RequestParams params = new RequestParams(map);

        String url = URLUtils.getDeleteComment();

        httpUtils.setTimeOut(10000);
        httpUtils.post(this, url, params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Gson gson = new Gson();
                InfoResult resultInfo = gson.fromJson(responseString, InfoResult.class);
                // On success, reply mode and the input box are cleared, paging restarts at 1, and
                // the list is emptied and fetched again. This drops the deleted entry and any
                // pages that would now be out of step.
                if (resultInfo.getCode().equals("200")) {
                    Toast.makeText(CommentDetailActivity.this, "删除成功。", Toast.LENGTH_SHORT).show();
                    commentEdt.setHint("");
                    commentEdt.setText("");
                    commentId = null;
                    toUserId = null;
                    pageNum = 1;
                    commentInfos.clear();
                    getComment();
                    type = 2;
                } else {
                    Toast.makeText(CommentDetailActivity.this, "评论删除失败", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Toast.makeText(CommentDetailActivity.this, "评论删除失败", Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * 发表评论
     */
    public void setComment(String comment) {
        // Posts the input text as a comment on the ring, or as a reply when commentId and toUserId
        // are set by the reply button. Any exception thrown while building or sending the request
        // is caught below and the method returns without a message.
        try {
            // Text that AppManager reports as containing emoji is rejected with a toast, and no
            // request is made.
            if (AppManager.containsEmoji(comment)) {
                Toast.makeText(CommentDetailActivity.this, "暂时不能发表情。", Toast.LENGTH_SHORT).show();
                return;
            }

            Map<String, String> map = new HashMap<String, String>();
            map.put("timestamp", "" + MyApplication.getTime());
            map.put("appKey", Comment.appkey);
            map.put("sign", Md5Util.sign(map, Comment.secret));

            // The content is URL-encoded twice with UTF-8, so "你" becomes "%E4%BD%A0" and then
            // "%25E4%25BD%25A0". The double-encoded form is what goes into the content field.
            comment = URLEncoder.encode(URLEncoder.encode(comment, "utf-8"), "utf-8");
            String dec = URLDecoder.decode(comment, "utf-8");
            dec = URLDecoder.decode(dec, "utf-8");
            map.put("content", comment);
            map.put("fromUserId", userInfo.getId());
            map.put("composeId", ringInfo.getId());
            // Both reply fields must be present; a half-set target sends a plain post but still
            // uses the current type.
            if (commentId != null && toUserId != null) {
                map.put("id", commentId);
                map.put("toUserId", toUserId);
            }

            String url = URLUtils.getToComment();

            RequestParams params = new RequestParams(map);
            // 2 for a comment, 3 for a reply, taken from the type field.
            params.put("composeType", type);

            httpUtils.setTimeOut(10000);
            httpUtils.post(this, url, params, new TextHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    InfoResult infoResult = new Gson().fromJson(responseString, InfoResult.class);
                    // A null parse result or any code other than "200" counts as failure, and the
                    // input and reply state are kept.
                    if (infoResult == null || !"200".equals(infoResult.getCode())) {
                        Toast.makeText(CommentDetailActivity.this, "评论失败", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The presence of toUserId in the sent map decides between the "reply" and
                    // "comment" success messages.
                    if (map.get("toUserId") != null) {
                        Toast.makeText(CommentDetailActivity.this, "回复成功。", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(CommentDetailActivity.this, "评论成功。", Toast.LENGTH_SHORT).show();
                    }
                    // Any success ends reply mode and reloads the first page so the new entry
                    // shows.
                    commentEdt.setHint("");
                    commentEdt.setText("");
                    commentId = null;
                    toUserId = null;
                    pageNum = 1;
                    commentInfos.clear();
                    getComment();
                    type = 2;
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    return;
                }
            });
        } catch (Exception e) {
            return;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Umeng analytics page tracking; each onResume is paired with the onPause call below.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the listener registered in onCreate, so later download events are no longer
        // delivered to this activity.
        DownloadUtil.unregisterDownloadStatusListener(fileDownloadStatusListener);
        flag = false;
    }
}
