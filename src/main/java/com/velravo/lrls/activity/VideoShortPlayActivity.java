/*
 * Plays short videos full screen, one per page, and keeps an overlay of author, title, scrolling
 * music name and like, comment, share and download counts in step with the page on screen. Input
 * is either a single video id, loaded through getVideoDetail, or a prepared list with a start
 * index and tab id. Either way setVideoInfo builds the paged RecyclerView and setData fills the
 * overlay from mShortVideoInfo. startPosition holds the current index and is shared by the scroll
 * listener, the like response and the comment-count receiver, and getMoreVideo appends pages as
 * the end nears. A background ticker moves the music labels and the progress bar every 20 ms until
 * onDestroy stops it.
 */
package com.velravo.lrls.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMVideo;
import com.velravo.lrls.MyApplication;
import com.velravo.lrls.R;
import com.velravo.lrls.activity5.handle.LogonHandler;
import com.velravo.lrls.activity5.handle.RingHandler;
import com.velravo.lrls.adapter.VideoPlayAdapter;
import com.velravo.lrls.dialog.DownloadDialog;
import com.velravo.lrls.dialog.MobileSetRingChoose;
import com.velravo.lrls.diy.MyDiyActivity;
import com.velravo.lrls.diy.record.util.U;
import com.velravo.lrls.diy.util.DialogTool;
import com.velravo.lrls.diy.util.StringTool;
import com.velravo.lrls.diy.util.VideoHandler;
import com.velravo.lrls.model.ClickCommentResultInfo;
import com.velravo.lrls.model.ResultDataInfo;
import com.velravo.lrls.model.ShortVideoDetailInfo;
import com.velravo.lrls.model.ShortVideoInfo;
import com.velravo.lrls.model.ShortVideoResultInfo;
import com.velravo.lrls.model.UserInfo;
import com.velravo.lrls.service.VideoWallpaper;
import com.velravo.lrls.util.AppManager;
import com.velravo.lrls.util.Comment;
import com.velravo.lrls.util.Constants;
import com.velravo.lrls.util.DimenUtil;
import com.velravo.lrls.util.FileUtil;
import com.velravo.lrls.util.HttpUtils;
import com.velravo.lrls.util.Md5Util;
import com.velravo.lrls.util.StatusBarUtil;
import com.velravo.lrls.util.URLUtils;
import com.velravo.lrls.util.ValueUtil;
import com.velravo.lrls.view.CircleImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

/**
 * onClick serves every overlay button registered in onCreate and dispatches on the clicked view's
 * id.
 */
public class VideoShortPlayActivity extends BaseActivity implements View.OnClickListener {

    private VideoPlayAdapter playAdapter;
    private RecyclerView recyclerView;
    private MediaPlayer mPlayer;
    private PagerSnapHelper snapHelper;
    private RelativeLayout rlShortVideoPlay;

    private ImageView ivShortVideoPlayBack, tvShortVideoPlayLikeImg;
    private TextView tvShortVideoPlayLike, tvShortVideoPlayComment, tvShortVideoPlayShare, tvShortVideoPlayDownload;
    private LinearLayout tvShortVideoPlayLike_ll, tvShortVideoPlayComment_ll, tvShortVideoPlayShare_ll, shot_video_play_music_name_ll, ivShortVideoPlayBack_ll,
            tvShortVideoPlayDownload_ll, tvShortVideoPlayWallpaper_ll;
    private RelativeLayout ivShortVideoPlayBack_rl;

    private CircleImageView ivShortVideoIcon;
    private TextView tvShortVideoPlayName, tvShortVideoPlayDesc;
    private TextView shot_video_play_music_name1, shot_video_play_music_name2, shot_video_play_music_name3, tvShortVideoPlayWallpaper, tvShortVideoPlayCrbt;
    /**
     * Local like state that the like button flips at once, before the server answers; isLikeFun
     * later rebuilds it from mShortVideoInfo, which changes only after a successful like response.
     */
    private boolean isLike;
    private ProgressBar short_video_progress;

    /**
     * Items shown by the pager, indexed by startPosition; getMoreVideo appends each new page here
     * and also hands the same page to the adapter.
     */
    private List<ShortVideoInfo> shortVideoInfos;
    /**
     * Item whose data fills the overlay; set at first display and again each time scrolling comes
     * to rest.
     */
    private ShortVideoInfo mShortVideoInfo;
    private UserInfo userInfo = AppManager.getAppManager().getUserInfo();
    private HttpUtils httpUtils = new HttpUtils();
    private CommentNumReceiver commentNumReceiver;
    private String mTabId;
    private String mVideoId;
    private String mVideoUrl;
    private String mVideoImg;
    /**
     * Next page number to request; it rises only after a non-empty page arrives, so a failed or
     * empty response leads to the same page being asked for again.
     */
    private int pagenum = 1;
    /**
     * Taken from the intent, defaulting to true; both prefetch checks need it before calling
     * getMoreVideo.
     */
    private boolean isMore = true;
    /**
     * Set while a page request is in flight, so repeated scroll events cannot start a second
     * request.
     */
    private boolean isLoadingMore;
    private boolean isPlay;
    /**
     * Counter kinds for addVideoNumber, which picks its endpoint from them.
     */
    private final int TYPE_ADD_PLAY = 1, TYPE_ADD_SHARE = 2, TYPE_ADD_DOWNLOAD = 3;
    /**
     * Index of the current page; -1 means no start index was given, and setVideoInfo then builds
     * the pager without scrolling or filling the overlay.
     */
    private int startPosition = -1;
    /**
     * Loop condition for the ticker thread started by updateVideoProgress; onDestroy clears it.
     */
    private boolean is_update_video_progress = true;
    TranslateAnimation animation;
    /**
     * Measured width in pixels of the music-name label, set by initW and used to space and wrap
     * the three scrolling copies.
     */
    int width;
    /**
     * Id of a single video passed by the launching intent; when present the list extras are
     * ignored.
     */
    private String videoId;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before any click can happen, because the wallpaper download completion uses it
        // to report the download.
        ringHandler = new RingHandler(this);
        MobclickAgent.onEvent(this, "80031");
        commentNumReceiver = new CommentNumReceiver();
        // The receiver is registered here and unregistered in onDestroy, so it stays live for the
        // whole lifetime of the activity.
        IntentFilter filter3 = new IntentFilter("com.saairui.ring.VIDEO_COMMENT_NUM ");
        registerReceiver(commentNumReceiver, filter3);
        setContentView(R.layout.activity_short_video_play);
        recyclerView = (RecyclerView) findViewById(R.id.video_recycle);
        rlShortVideoPlay = (RelativeLayout) findViewById(R.id.rlShortVideoPlay);

        ivShortVideoPlayBack = (ImageView) findViewById(R.id.ivShortVideoPlayBack);
        tvShortVideoPlayLike = (TextView) findViewById(R.id.tvShortVideoPlayLike);
        tvShortVideoPlayComment = (TextView) findViewById(R.id.tvShortVideoPlayComment);
        tvShortVideoPlayShare = (TextView) findViewById(R.id.tvShortVideoPlayShare);
        tvShortVideoPlayDownload = (TextView) findViewById(R.id.tvShortVideoPlayDownload);

        ivShortVideoIcon = (CircleImageView) findViewById(R.id.ivShortVideoIcon);
        tvShortVideoPlayName = (TextView) findViewById(R.id.tvShortVideoPlayName);
        tvShortVideoPlayDesc = (TextView) findViewById(R.id.tvShortVideoPlayDesc);
        shot_video_play_music_name1 = (TextView) findViewById(R.id.shot_video_play_music_name1);
        shot_video_play_music_name2 = (TextView) findViewById(R.id.shot_video_play_music_name2);
        shot_video_play_music_name3 = (TextView) findViewById(R.id.shot_video_play_music_name3);
        tvShortVideoPlayWallpaper = (TextView) findViewById(R.id.tvShortVideoPlayWallpaper);
        tvShortVideoPlayWallpaper_ll = (LinearLayout) findViewById(R.id.tvShortVideoPlayWallpaper_ll);
        tvShortVideoPlayCrbt = (TextView) findViewById(R.id.tvShortVideoPlayCrbt);
        tvShortVideoPlayLikeImg = (ImageView) findViewById(R.id.tvShortVideoPlayLikeImg);
        tvShortVideoPlayLike_ll = (LinearLayout) findViewById(R.id.tvShortVideoPlayLike_ll);
        tvShortVideoPlayComment_ll = (LinearLayout) findViewById(R.id.tvShortVideoPlayComment_ll);
        tvShortVideoPlayShare_ll = (LinearLayout) findViewById(R.id.tvShortVideoPlayShare_ll);
        tvShortVideoPlayDownload_ll = (LinearLayout) findViewById(R.id.tvShortVideoPlayDownload_ll);
        short_video_progress = (ProgressBar) findViewById(R.id.short_video_progress);
        shot_video_play_music_name_ll = (LinearLayout) findViewById(R.id.shot_video_play_music_name_ll);
        ivShortVideoPlayBack_rl = (RelativeLayout) findViewById(R.id.ivShortVideoPlayBack_rl);
        ivShortVideoPlayBack_ll = (LinearLayout) findViewById(R.id.ivShortVideoPlayBack_ll);

        // Gives the top bar a height of 50 dp and a top margin equal to the status bar height, so
        // the back button sits below the status bar.
        int statusBarHeight = StatusBarUtil.getStatusBarHeight(this);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DimenUtil.dp2px(this, 50));
        lp.topMargin = statusBarHeight;
        ivShortVideoPlayBack_ll.setLayoutParams(lp);

        rlShortVideoPlay.setOnClickListener(this);
        ivShortVideoPlayBack_rl.setOnClickListener(this);
        tvShortVideoPlayLike_ll.setOnClickListener(this);
        tvShortVideoPlayComment_ll.setOnClickListener(this);
        tvShortVideoPlayShare_ll.setOnClickListener(this);
        tvShortVideoPlayDownload_ll.setOnClickListener(this);
        tvShortVideoPlayWallpaper_ll.setOnClickListener(this);
        tvShortVideoPlayCrbt.setOnClickListener(this);

        // The ticker starts before any data exists; each tick does nothing until playAdapter is
        // set, so this is safe to start early.
        updateVideoProgress();

        Intent intent = getIntent();
        Log.e("video like", "click =======");
        if (intent != null) {
            Log.e("video like", "click ======-----");
            videoId = intent.getStringExtra("videoId");
            if (videoId != null) {
                // The detail request returns a one-item list, so the start index is always 0 on
                // this path.
                startPosition = 0;
                getVideoDetail();
            } else {
                shortVideoInfos = (List<ShortVideoInfo>) intent.getSerializableExtra("videoInfo");
                startPosition = intent.getIntExtra("startPosition", -1);
                mTabId = intent.getStringExtra("mTabId");
                isMore = intent.getBooleanExtra("isMore", true);

                // With no list there is no adapter and no scroll listener; the screen stays empty
                // apart from the ticker, which finds playAdapter null.
                if (shortVideoInfos == null || shortVideoInfos.size() == 0) {
                    Log.e("VIDEO", " NULL");
                    return;
                }
                // Prefetches when fewer than three items remain from the start index, for example
                // size 10 and start 8 gives 2, so the next page is requested. The response arrives
                // through a main-thread callback, after setVideoInfo below has created
                // playAdapter.
                if (shortVideoInfos.size() - startPosition < 3 && isMore) getMoreVideo();
                setVideoInfo();
            }
        }

    }

    /**
     * Builds the pager once per activity: the snap helper makes every fling settle on a single
     * full-height item, and the scroll listener is attached only when a valid start index exists.
     */
    private void setVideoInfo() {
        snapHelper = new PagerSnapHelper();
        snapHelper.attachToRecyclerView(recyclerView);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(manager);
        playAdapter = new VideoPlayAdapter(this, shortVideoInfos);
        // Tells the adapter which item should start playing when its view is first bound.
        playAdapter.setFirstPlayPosition(startPosition);
        recyclerView.setAdapter(playAdapter);

        if (startPosition == -1) return;

        recyclerView.scrollToPosition(startPosition);
        // Fills the overlay for the start item, since the scroll listener only reacts to later
        // scrolls.
        mShortVideoInfo = shortVideoInfos.get(startPosition);
        setData();

        //滑动监听
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            LinearLayoutManager layoutManager;

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        // Once snapping has finished, the first visible item is the one page
                        // filling the screen.
                        int position = layoutManager.findFirstVisibleItemPosition();
                        Log.e("scroll stop", position + " " + shortVideoInfos.size());

                        startPosition = position;

                        // The adapter is told to switch playback before the overlay is refreshed
                        // for the same index.
                        playAdapter.setPlayPosition(position);
                        mShortVideoInfo = shortVideoInfos.get(position);

                        //尝试获取下一页
                        if (position >= (shortVideoInfos.size() - 3) && isMore) getMoreVideo();
                        setData();

                        break;
                    case RecyclerView.SCROLL_STATE_SETTLING:
                        break;
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        // A drag on the last item returns early, so trying to scroll past the end
                        // leaves the current video playing.
                        if (layoutManager.findFirstVisibleItemPosition() == shortVideoInfos.size() - 1) {
                            return;
                        }
                        // The snap view is the page being dragged away from; its player is paused
                        // and stopped so audio does not continue under the next page.
                        View view = snapHelper.findSnapView(layoutManager);
                        VideoPlayAdapter.ViewHolder viewHolder = (VideoPlayAdapter.ViewHolder) recyclerView.getChildViewHolder(view);
                        if (playAdapter.mediaPlayer != null && viewHolder.vvShortVideoPlay.isPlaying()) {
                            playAdapter.mediaPlayer.pause();//停止播放
                            playAdapter.mediaPlayer.stop();
                        } else {
                            Log.e("scroll", " doing...  null");
                        }
                        break;
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {

            }
        });
    }

    /**
     * Copies the current item into the overlay; it runs on first display and after every settled
     * scroll, so each field must be fully overwritten here.
     */
    private void setData() {
        mVideoId = mShortVideoInfo.getVideoId();
        mVideoUrl = mShortVideoInfo.getVideoUrl();
        mVideoImg = mShortVideoInfo.getShowIcon();
        isLikeFun();

        String url = mShortVideoInfo.getAuthorIcon();
        Glide.with(this).load(url).asBitmap().into(ivShortVideoIcon);
        tvShortVideoPlayName.setText(TextUtils.isEmpty(mShortVideoInfo.getAuthor()) ? "" : mShortVideoInfo.getAuthor());
        tvShortVideoPlayDesc.setText(TextUtils.isEmpty(mShortVideoInfo.getName()) ? "" : mShortVideoInfo.getName());
        // The same name goes into three labels that sit side by side and scroll together to form a
        // seamless marquee.
        shot_video_play_music_name1.setText(mShortVideoInfo.getRingName());
        shot_video_play_music_name2.setText(mShortVideoInfo.getRingName());
        shot_video_play_music_name3.setText(mShortVideoInfo.getRingName());

        // initW runs before restView, so the labels are spaced by the width measured for the
        // item now shown.
        initW();
        restView();

        // Counts go through AppManager.getNum for display formatting, unlike the raw number the
        // comment receiver writes.
        tvShortVideoPlayLike.setText(AppManager.getNum(mShortVideoInfo.getLikeNum()));
        tvShortVideoPlayComment.setText(AppManager.getNum(mShortVideoInfo.getCommentNum()));
        tvShortVideoPlayShare.setText(AppManager.getNum(mShortVideoInfo.getShareNum()));
        tvShortVideoPlayDownload.setText(AppManager.getNum(mShortVideoInfo.getDownloadNum()));
    }

    /**
     * Rebuilds isLike and the heart icon from the model: 0 means not liked and any other value
     * means liked. The like callbacks call it to undo the optimistic flip when the server does not
     * confirm.
     */
    private void isLikeFun() {
        if (mShortVideoInfo.getIsLike() == 0) {
            isLike = false;
            tvShortVideoPlayLikeImg.setBackgroundResource(R.drawable.v5_btn_dz);
        } else {
            isLike = true;
            tvShortVideoPlayLikeImg.setBackgroundResource(R.drawable.ic_video_like_red);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Playback is re-enabled on resume and disabled in onPause, matching the activity's
        // visible period.
        if (playAdapter != null) playAdapter.setPlay(true);
    }

    @Override
    protected void onPause() {
        // Stores the list, including appended pages and like changes, in AppManager under the tab
        // id; the single-video path has no tab id and stores nothing.
        if (mTabId != null) {
            AppManager.getAppManager().putVideoMap(shortVideoInfos, mTabId);
        }
        super.onPause();
        MobclickAgent.onPause(this);
        if (playAdapter != null) playAdapter.setPlay(false);
    }

    @Override
    protected void onStop() {

        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(commentNumReceiver);
        // The ticker loop sees this on its next pass and exits, at most one 20 ms sleep later.
        is_update_video_progress = false;
    }


    /**
     * Posts a counter increment for one video; the endpoint comes from the type, with play and
     * share each mapped to their own URL.
     */
    private void addVideoNumber(int type, ShortVideoInfo shortVideoInfo) {
        String url = "";
        if (type == TYPE_ADD_PLAY) {
            url = URLUtils.getVideoAddPlayNum();
        } else if (type == TYPE_ADD_SHARE) {
            url = URLUtils.getVideoAddShareNum();
        }

        Map<String, String> map = new HashMap<>();
        map.put("timestamp", MyApplication.getTime() + "");
        map.put("appKey", Comment.appkey);
        // The signature is computed from the map as it stands, with timestamp and appKey only;
        // videoId is added afterwards and is not part of it.
        map.put("sign", Md5Util.sign(map, Comment.secret));

        RequestParams requestParams = new RequestParams(map);
        requestParams.put("videoId", shortVideoInfo.getVideoId());

        HttpUtils httpUtils = new HttpUtils();
        httpUtils.setTimeOut(10 * 1000);
        httpUtils.post(this, url, requestParams, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                if (TextUtils.isEmpty(responseString)) return;
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                if (TextUtils.isEmpty(responseString)) return;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivShortVideoPlayBack_rl:
                this.finish();
                break;
            // Liking needs a logged-in user; LogonHandler runs finish only once that holds. The
            // icon flips at once and the button is disabled until setVideoLike's response turns it
            // back on, which blocks double submits.
            case R.id.tvShortVideoPlayLike_ll:
                LogonHandler.checkLogon(this, new LogonHandler.LogonHandlerListener() {
                    @Override
                    public void finish() {
                        if (isLike) {
                            isLike = false;
                            tvShortVideoPlayLikeImg.setBackgroundResource(R.drawable.v5_btn_dz);
                        } else {
                            MobclickAgent.onEvent(VideoShortPlayActivity.this, "80034");
                            isLike = true;
                            tvShortVideoPlayLikeImg.setBackgroundResource(R.drawable.ic_video_like_red);
                        }
                        tvShortVideoPlayLike_ll.setClickable(false);
                        setVideoLike();
                    }
                });

                break;
            // Opens the comment screen for the current video; comment counts shown here change
            // only through CommentNumReceiver.
            case R.id.tvShortVideoPlayComment_ll:
                LogonHandler.checkLogon(this, new LogonHandler.LogonHandlerListener() {
                    @Override
                    public void finish() {
                        MobclickAgent.onEvent(VideoShortPlayActivity.this, "80033");
                        Intent mIntent = new Intent(VideoShortPlayActivity.this, CommentActivity.class);
                        mIntent.putExtra("composeId", mShortVideoInfo.getVideoId());
                        mIntent.putExtra("video_comment", false);
                        mIntent.putExtra("compseType", 6);
                        startActivity(mIntent);
                    }
                });

                break;
            // Shares the current video with its cover image as thumbnail; shareListener reports
            // the share count once the share succeeds.
            case R.id.tvShortVideoPlayShare_ll:
                MobclickAgent.onEvent(this, "80032");
                UMImage image = new UMImage(this, mShortVideoInfo.getShowIcon());
                UMVideo umVideo = new UMVideo(mShortVideoInfo.getVideoUrl());
                umVideo.setTitle(mShortVideoInfo.getName());
                umVideo.setThumb(image);
                umVideo.setDescription(mShortVideoInfo.getVideoDesc());

                new ShareAction(this).withMedia(umVideo)
                        .setDisplayList(SHARE_MEDIA.SINA, SHARE_MEDIA.QZONE
                                , SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE)
                        .setCallback(shareListener)
                        .open();
                break;
            case R.id.tvShortVideoPlayDownload_ll:
                // The local copy is found by the video's name, see getVideoUrl; if it already
                // exists nothing is downloaded.
                if (FileUtil.isExist(getVideoUrl(mShortVideoInfo))) {
                    Toast.makeText(VideoShortPlayActivity.this, "该视频已下载.", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Without a download URL the URL is fetched first, and flag 1 makes
                // getVideoDownloadUrl open this same download dialog when it arrives.
                if(mShortVideoInfo.getDownloadUrl() == null || mShortVideoInfo.getDownloadUrl().length() == 0) {
                    Toast.makeText(VideoShortPlayActivity.this, "获取视频下载连接中....", Toast.LENGTH_SHORT).show();
                    getVideoDownloadUrl(1);
                    break;
                }
                DownloadDialog downloadDialog = new DownloadDialog(this,R.style.MyDiaLog);
                downloadDialog.show();
                // setUrl is called after show, as every download path in this activity does.
                downloadDialog.setUrl(mShortVideoInfo.getDownloadUrl(),mShortVideoInfo.getName(),2);
                break;
            case R.id.tvShortVideoPlayWallpaper_ll:
                MobclickAgent.onEvent(this, "80035");
                // If the file is already cached, the wallpaper is set from it right away and no
                // download starts.
                if (FileUtil.isExist(getVideoUrl(mShortVideoInfo))) {
                    addVideoNum();
                    MyApplication.VIDEO_PATH = getVideoUrl(mShortVideoInfo);
                    VideoWallpaper.startWallPaper(VideoShortPlayActivity.this, getVideoUrl(mShortVideoInfo));
                    break;
                }
                // Flag 2 makes getVideoDownloadUrl resume with the wallpaper download once the URL
                // is known.
                if(mShortVideoInfo.getDownloadUrl() == null || mShortVideoInfo.getDownloadUrl().length() == 0) {
                    Toast.makeText(VideoShortPlayActivity.this, "获取视频下载连接中....", Toast.LENGTH_SHORT).show();
                    getVideoDownloadUrl(2);
                    break;
                }
                DownloadDialog downloadDialog2 = new DownloadDialog(this,R.style.MyDiaLog);
                // Only a finished download sets the wallpaper; a cancelled or failed one leaves it
                // unchanged.
                downloadDialog2.setOnDownloadCompleteListener(new DownloadDialog.DownloadComplete() {
                    @Override
                    public void complete(boolean isFinish) {
                        if(isFinish) {
                            addVideoNum();
                            ringHandler.getVideoAddDownloadNum(mShortVideoInfo);
                            MyApplication.VIDEO_PATH = getVideoUrl(mShortVideoInfo);
                            VideoWallpaper.startWallPaper(VideoShortPlayActivity.this, getVideoUrl(mShortVideoInfo));
                        }
                    }
                });
                downloadDialog2.show();
                downloadDialog2.setUrl(mShortVideoInfo.getDownloadUrl(),mShortVideoInfo.getName(),2);
                break;
            case R.id.tvShortVideoPlayCrbt:
                MobclickAgent.onEvent(this, "80036");

                // The dialog flag is true only when videoType is 1, operateType is 1 and vrbtId is
                // not empty; for example videoType 1 with operateType 2 gives false.
                MobileSetRingChoose mobileSetRingChoose = new MobileSetRingChoose(this,R.style.MyDiaLog,mShortVideoInfo.getVideoType() != 1 || mShortVideoInfo.getOperateType() != 1 || ValueUtil.StringEmpty(mShortVideoInfo.getVrbtId()) ? false : true ,mShortVideoInfo);
                mobileSetRingChoose.show();
                break;
        }
    }
    //获取视频的背景声音
    private RingHandler ringHandler;
    /**
     * Works in up to three passes: with no URL it fetches one with flag 3, which calls back here;
     * with a URL it downloads and calls back here on completion; once the file exists, save
     * extracts its audio.
     */
    private void getBackgroundMusic() {
        if (FileUtil.isExist(getVideoUrl(mShortVideoInfo))) {
            save(getVideoUrl(mShortVideoInfo));
        }else {
            if(mShortVideoInfo.getDownloadUrl() == null || mShortVideoInfo.getDownloadUrl().length() == 0) {
                Toast.makeText(VideoShortPlayActivity.this, "获取视频下载连接中....", Toast.LENGTH_SHORT).show();
                getVideoDownloadUrl(3);
                return;
            }
            DownloadDialog downloadDialog = new DownloadDialog(this,R.style.MyDiaLog);
            downloadDialog.setOnDownloadCompleteListener(new DownloadDialog.DownloadComplete() {
                @Override
                public void complete(boolean isFinish) {
                    if(isFinish)
                        getBackgroundMusic();
                }
            });
            downloadDialog.show();
            downloadDialog.setUrl(mShortVideoInfo.getDownloadUrl(),mShortVideoInfo.getName(),2);
        }
    }

    /**
     * Shows a rename popup for the audio extracted from the video at path, pre-filled with the
     * file name minus its extension.
     */
    private void save(String path) {
        View contentView = View.inflate(this, R.layout.diy_rename, null);
        final PopupWindow popupWindow = DialogTool.showPopupWindow(contentView, Gravity.CENTER);
        ImageView diy_rename_close = (ImageView) contentView.findViewById(R.id.diy_rename_close);
        final ImageView diy_rename_delete2 = (ImageView) contentView.findViewById(R.id.diy_rename_delete2);
        diy_rename_delete2.setVisibility(View.VISIBLE);
        final EditText diy_rename_et = (EditText) contentView.findViewById(R.id.diy_rename_et);
        Button diy_rename_qd = (Button) contentView.findViewById(R.id.diy_rename_qd);
        diy_rename_et.setText(StringTool.getFileNameNoEx(new File(path).getName()));

        diy_rename_qd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if ("".equals(diy_rename_et.getText() + "")) {
                    Toast.makeText(VideoShortPlayActivity.this, "名字不能为空！", Toast.LENGTH_SHORT).show();
                } else {
                    // The output is written to the DIY directory as the entered name plus ".mp3";
                    // a name matching an existing file leads to the same path.
                    final String newPath = U.DIY_DATA_DIRECTORY + diy_rename_et.getText() + ".mp3";
                    final PopupWindow pw = DialogTool.showLoading(VideoShortPlayActivity.this);
                    // Extraction runs off the main thread because it reads and writes whole files,
                    // and the result is posted back to the UI thread for toasts and navigation.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            final boolean isSuccess = VideoHandler.muxerAudio(path, newPath);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // On success the user is sent to their DIY list and this
                                    // activity finishes; either way the loading popup is
                                    // dismissed.
                                    if (isSuccess) {
                                        Intent intent = new Intent(VideoShortPlayActivity.this, MyDiyActivity.class);
                                        startActivity(intent);
                                        finish();
                                    } else {
                                        Toast.makeText(VideoShortPlayActivity.this, "获取失败！", Toast.LENGTH_LONG).show();
                                    }
                                    pw.dismiss();
                                }
                            });
                        }
                    }).start();

                }
            }
        });
        diy_rename_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });
        diy_rename_delete2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                diy_rename_et.setText("");
            }
        });
        // Shows the clear button only while the name field has text.
        diy_rename_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if ("".equals(diy_rename_et.getText().toString())) {
                    diy_rename_delete2.setVisibility(View.GONE);
                } else {
                    diy_rename_delete2.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Posts a type 10 counter for the current video together with the id of the user AppManager
     * holds now; both wallpaper paths call it.
     */
    public void addVideoNum() {
        Map<String, String> map = new HashMap<>();
        map.put("timestamp", MyApplication.getTime() + "");
        map.put("appKey", Comment.appkey);
        map.put("sign", Md5Util.sign(map, Comment.secret));

        map.put("videoId", mVideoId);
        //用户id
        map.put("userId", AppManager.getAppManager().getUserInfo().getId());
        String url = URLUtils.getVideoSetNum();
        RequestParams requestParams = new RequestParams(map);
        requestParams.put("type", 10);
        Log.e("video add", requestParams.toString());
        httpUtils.post(VideoShortPlayActivity.this, url, requestParams, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Log.e("video add", responseString);
            }

        });
    }

    /**
     * Builds the local file path from the cache directory and the video name, for example
     * directory "/c" and name "Rain" give "/c/Rain.mp4"; a null item gives an empty string. Two
     * videos with the same name share one path.
     */
    public String getVideoUrl(ShortVideoInfo shortVideoInfo) {
        return shortVideoInfo != null ? Constants.ringCachePath + File.separator + shortVideoInfo.getName() + ".mp4" : "";
    }

    /**
     * Fetches the download URL for the current video and stores it on mShortVideoInfo, so later
     * clicks skip the fetch. The flag picks what resumes: 1 opens the download dialog, 2 downloads
     * and then sets the wallpaper, 3 re-enters getBackgroundMusic.
     */
    private void getVideoDownloadUrl(final int flag) {
        Map<String, String> map = new HashMap<>();
        map.put("timestamp", MyApplication.getTime() + "");
        map.put("appKey", Comment.appkey);
        map.put("sign", Md5Util.sign(map, Comment.secret));

        RequestParams requestParams = new RequestParams(map);
        requestParams.put("videoId", mVideoId);

        HttpUtils httpUtils = new HttpUtils();
        httpUtils.setTimeOut(10 * 1000);
        httpUtils.post(this, URLUtils.getVideoDownload(), requestParams, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                if (TextUtils.isEmpty(responseString)) return;
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Log.e("music down",responseString);
                if (TextUtils.isEmpty(responseString)) {
                    Toast.makeText(VideoShortPlayActivity.this, "视频下载地址获取失败，暂时无法下载。", Toast.LENGTH_SHORT).show();
                    return;
                }
                ResultDataInfo resultDataInfo = new Gson().fromJson(responseString, ResultDataInfo.class);
                // A non-200 code ends the request with no message; only a 200 with empty data
                // shows the failure toast.
                if (resultDataInfo.getCode().equals("200")) {
                        if (resultDataInfo.getData() != null && resultDataInfo.getData().length() > 0) {
                            mShortVideoInfo.setDownloadUrl(resultDataInfo.getData());
                            if(flag == 1) {
                                DownloadDialog downloadDialog = new DownloadDialog(VideoShortPlayActivity.this,R.style.MyDiaLog);
                                downloadDialog.show();
                                downloadDialog.setUrl(mShortVideoInfo.getDownloadUrl(),mShortVideoInfo.getName(),2);
                            }else if(flag == 2){
                                DownloadDialog downloadDialog2 = new DownloadDialog(VideoShortPlayActivity.this,R.style.MyDiaLog);
                                downloadDialog2.setOnDownloadCompleteListener(new DownloadDialog.DownloadComplete() {
                                    @Override
                                    public void complete(boolean isFinish) {
                                        if(isFinish) {
                                            addVideoNum();
                                            MyApplication.VIDEO_PATH = getVideoUrl(mShortVideoInfo);
                                            VideoWallpaper.startWallPaper(VideoShortPlayActivity.this, getVideoUrl(mShortVideoInfo));
                                        }
                                    }
                                });
                                downloadDialog2.show();
                                downloadDialog2.setUrl(mShortVideoInfo.getDownloadUrl(),mShortVideoInfo.getName(),2);
                            }else if(flag == 3){
                                getBackgroundMusic();
                            }
                        } else {
                            Toast.makeText(VideoShortPlayActivity.this, "视频下载地址获取失败，暂时无法下载。", Toast.LENGTH_SHORT).show();
                        }
                }
            }
        });
    }

    /**
     * Sends the like toggle to the server; the local model changes only after a 200 reply, while
     * the button icon was already flipped in onClick.
     */
    private void setVideoLike() {
        Map<String, String> map = new HashMap<>();
        map.put("timestamp", MyApplication.getTime() + "");
        map.put("appKey", Comment.appkey);
        map.put("sign", Md5Util.sign(map, Comment.secret));

        map.put("userId", userInfo.getId());
        map.put("typeId", mShortVideoInfo.getVideoId());

        String url = URLUtils.getLike();
        RequestParams requestParams = new RequestParams(map);
        requestParams.put("type", Integer.valueOf(6));

        httpUtils.post(VideoShortPlayActivity.this, url, requestParams, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.e("cilck", "LIKE CLICK FAILURE");
                Toast.makeText(VideoShortPlayActivity.this, "网络连接失败，稍后再试。", Toast.LENGTH_SHORT).show();
                tvShortVideoPlayLike_ll.setClickable(true);
                isLikeFun();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Log.e("cilck", "LIKE CLICK DONE :" + responseString);
                ClickCommentResultInfo clickCommentResultInfo = new Gson().fromJson(responseString,
                        ClickCommentResultInfo.class);
                // On success the model is flipped and the count adjusted, for example 41 likes and
                // not liked becomes 42 and liked; the new state is copied to the list entry at
                // startPosition and the icon is rebuilt from the model.
                if (clickCommentResultInfo.getCode().equals("200")) {
                    tvShortVideoPlayLike_ll.setClickable(true);
                    if (mShortVideoInfo.getIsLike() == 0) {
                        mShortVideoInfo.setIsLike(1);
                        mShortVideoInfo.setLikeNum(mShortVideoInfo.getLikeNum() + 1);
                    } else {
                        mShortVideoInfo.setLikeNum(mShortVideoInfo.getLikeNum() - 1);
                        mShortVideoInfo.setIsLike(0);
                    }
                    tvShortVideoPlayLike.setText(AppManager.getNum(mShortVideoInfo.getLikeNum()));
                    shortVideoInfos.get(startPosition).setIsLike(mShortVideoInfo.getIsLike());
                    isLikeFun();
                } else {
                    // A non-200 reply re-enables the button and isLikeFun restores the icon from
                    // the unchanged model, undoing the optimistic flip; the failure callback does
                    // the same.
                    tvShortVideoPlayLike_ll.setClickable(true);
                    isLikeFun();
                }
            }
        });
    }

    /**
     * Share callbacks; only a successful share reports to the server, posting the current video id
     * and the cached user's id.
     */
    private UMShareListener shareListener = new UMShareListener() {
        //分享开始的回调
        @Override
        public void onStart(SHARE_MEDIA media) {

        }

        //分享成功的回调
        @Override
        public void onResult(SHARE_MEDIA platform) {
            Toast.makeText(VideoShortPlayActivity.this, "成功了", Toast.LENGTH_LONG).show();

            Map<String, String> map = new HashMap<>();
            map.put("timestamp", MyApplication.getTime() + "");
            map.put("appKey", Comment.appkey);
            map.put("sign", Md5Util.sign(map, Comment.secret));

            map.put("videoId", mVideoId);
            //用户id
            map.put("userId", userInfo.getId());

            String url = URLUtils.getVideoAddShareNum();
            RequestParams requestParams = new RequestParams(map);
            httpUtils.post(VideoShortPlayActivity.this, url, requestParams, new TextHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                }
            });
        }

        //分享失败的回调
        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(VideoShortPlayActivity.this, "失败" + t.getMessage(), Toast.LENGTH_LONG).show();
        }

        //分享取消的回调
        @Override
        public void onCancel(SHARE_MEDIA platform) {

        }
    };

    /**
     * Loads the next page of ten for the current tab; the single-video path has no tab id, so it
     * never pages.
     */
    private void getMoreVideo() {
        if (TextUtils.isEmpty(mTabId)) {
            return;
        }
        if (isLoadingMore) return;
        // The flag is set before the request and cleared in both callbacks, so only one page
        // request is active at a time.
        isLoadingMore = true;

        Map<String, String> map = new HashMap<>();
        map.put("timestamp", MyApplication.getTime() + "");
        map.put("appKey", Comment.appkey);
        map.put("sign", Md5Util.sign(map, Comment.secret));

        String url = URLUtils.getVideoList();
        RequestParams requestParams = new RequestParams(map);
        requestParams.put("typeId", mTabId);
        requestParams.put("pageNum", pagenum);
        requestParams.put("pageSize", 10);


        HttpUtils httpUtils = new HttpUtils();
        httpUtils.setTimeOut(10 * 1000);
        httpUtils.post(this, url, requestParams, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                isLoadingMore = false;
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                isLoadingMore = false;
                if (TextUtils.isEmpty(responseString)) return;
                ShortVideoResultInfo mShortVideoResultInfo = new Gson().fromJson(responseString, ShortVideoResultInfo.class);
                if (mShortVideoResultInfo != null) {
                    if (mShortVideoResultInfo.getCode().equalsIgnoreCase("200")) {
                        List<ShortVideoInfo> list = mShortVideoResultInfo.getData();
                        if (list != null && list.size() > 0) {
                            // The same page is added both to this list and to the adapter so that
                            // indexes used by the scroll listener line up with the adapter's
                            // items.
                            shortVideoInfos.addAll(list);
                            playAdapter.addData(list);
                            pagenum++;
                        }
                    }
                }
            }
        });
    }

    /**
     * Loads one video by id and, on a 200 reply with data, builds a one-item list and the pager
     * around it; the user id is sent only when the user is logged in.
     */
    protected void getVideoDetail() {
        Map<String, String> map = new HashMap<>();
        map.put("timestamp", MyApplication.getTime() + "");
        map.put("appKey", Comment.appkey);
        map.put("sign", Md5Util.sign(map, Comment.secret));

        map.put("videoId", videoId);
        if (userInfo.getId() != null) {
            map.put("userId", userInfo.getId());
        }

        RequestParams requestParams = new RequestParams(map);
        String url = URLUtils.getVedioDetail();
        httpUtils.post(this, url, requestParams, new TextHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Toast.makeText(VideoShortPlayActivity.this, "服务器开小差了", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Log.e("shoreVideo detai", responseString);
                if (TextUtils.isEmpty(responseString)) return;
                ShortVideoDetailInfo shortVideoDetailInfo = new Gson().fromJson(responseString, ShortVideoDetailInfo.class);
                if (shortVideoDetailInfo.getCode().equals("200") && shortVideoDetailInfo.getData() != null) {
                    ShortVideoInfo shortVideo = shortVideoDetailInfo.getData();
                    shortVideoInfos = new ArrayList<>();
                    shortVideoInfos.add(shortVideo);
                    setVideoInfo();
                } else {
                    Toast.makeText(VideoShortPlayActivity.this, "获取视频失败！", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * On the first call it creates a 5-second animation that repeats forever and slides the view
     * right by its own width; later calls only reinitialize it to the view's current width and
     * restart it.
     */
    private void addTranslateAnimation(View view) {
        if (animation == null) {
            animation = new TranslateAnimation(0, view.getWidth(), 0, 0);
            animation.setRepeatCount(Animation.INFINITE);//循环
            animation.setRepeatMode(Animation.RESTART);
            animation.setDuration(5000);
            view.setAnimation(animation);
            animation.startNow();
        } else {
            animation.initialize(0, view.getWidth(), 0, 0);
            animation.startNow();
        }
    }

    /**
     * Ticks every 20 ms, about 50 times a second, on a background thread and posts each tick to
     * the UI thread, where the labels move and the progress bar follows the adapter's player.
     */
    private void updateVideoProgress() {
        final long time = 20;

        new Thread(new Runnable() {
            @Override
            public void run() {
                while (is_update_video_progress) {
                    try {
                        Thread.sleep(time);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (playAdapter != null) {

                                // Each label wraps to sit behind the one before it in the cycle: 1
                                // behind 3, 2 behind 1, 3 behind 2, which keeps the three copies
                                // in a continuous row.
                                move_view(shot_video_play_music_name1, shot_video_play_music_name3);
                                move_view(shot_video_play_music_name2, shot_video_play_music_name1);
                                move_view(shot_video_play_music_name3, shot_video_play_music_name2);

                                if (playAdapter.mediaPlayer != null) {
                                    try {
                                        // Duration and position are read every tick; any exception
                                        // from the player, for example while it is not prepared,
                                        // is caught so the tick does nothing for that frame.
                                        short_video_progress.setMax(playAdapter.mediaPlayer.getDuration());
                                        short_video_progress.setProgress(playAdapter.mediaPlayer.getCurrentPosition());
                                    } catch (Exception e) {

                                    }
                                }
                            }
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Shifts the view 2 px left, about 100 px per second at the tick rate. Once it is wholly off
     * the left edge it jumps behind view2 with a 15 dp gap; for example width 200 and a 30 px gap
     * send a label at -202 to view2's x plus 230.
     */
    private void move_view(View view, View view2) {
        view.setX(view.getX() - 2);
        if (view.getX() < -width) {
            view.setX(view2.getX() + width + DimenUtil.dp2px(VideoShortPlayActivity.this, 15));
        }
    }

    /**
     * Measuring with UNSPECIFIED specs gives the label's natural text width; the three labels hold
     * the same text, so one measurement serves all of them.
     */
    private void initW() {
        int w = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        shot_video_play_music_name1.measure(w, h);
        width = shot_video_play_music_name1.getMeasuredWidth();
        Log.e("wwwwww", "==" + width);
    }

    /**
     * Lines up the three labels end to end; for example width 200 and a 30 px gap place them at 0,
     * 230 and 460. With width 0 the positions are left as they are.
     */
    private void restView() {
        if (width != 0) {
            shot_video_play_music_name1.setX(0);
            shot_video_play_music_name2.setX(width + DimenUtil.dp2px(VideoShortPlayActivity.this, 15));
            shot_video_play_music_name3.setX((width + DimenUtil.dp2px(VideoShortPlayActivity.this, 15)) * 2);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Updates the comment count shown for the current page when a count broadcast arrives.
     */
    private class CommentNumReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // If the extra is missing, the current item's count is kept; the value is stored on
            // the list entry at startPosition and shown as a raw number, without getNum
            // formatting.
            int commentNum = intent.getIntExtra("comment_num", mShortVideoInfo.getCommentNum());
            shortVideoInfos.get(startPosition).setCommentNum(commentNum);
            tvShortVideoPlayComment.setText(commentNum + "");
        }
    }
}
