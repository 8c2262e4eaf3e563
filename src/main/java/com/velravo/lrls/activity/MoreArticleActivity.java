/*
 * Shows a paged list of articles of one type, where each article may carry a ring tone the user
 * can play, like, share, download, set or comment on, and keeps a bottom player bar in step with
 * the shared music service. onCreate binds the views, takes the service and its MediaPlayer from
 * AppManager, registers a MusicStateListener, starts a thread that posts message 1 to myHandler
 * every 500 ms, and requests the first page. myHandler then refreshes the playing row's progress
 * and the bar's icon, artwork, progress and rotation. Row button taps reach setAdapterClick
 * through the adapter's ListBtnClickListener and are dispatched by view id. The polling loop runs
 * until onDestroy clears flag, and the listening-failure receiver lives between onResume and
 * onStop.
 */
package com.velravo.lrls.activity;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import com.umeng.socialize.media.UMWeb;
import com.velravo.lrls.MyApplication;
import com.velravo.lrls.R;
import com.velravo.lrls.adapter.MoreArticleListAdapter;
import com.velravo.lrls.broadcast.ListernFailureReceiver;
import com.velravo.lrls.dialog.DownloadDialog;
import com.velravo.lrls.dialog.ListernFailureDialog;
import com.velravo.lrls.dialog.SettingRingDialog;
import com.velravo.lrls.interfaces.ListBtnClickListener;
import com.velravo.lrls.interfaces.MusicStateListener;
import com.velravo.lrls.model.ClickCommentResultInfo;
import com.velravo.lrls.model.MusicArticleInfo;
import com.velravo.lrls.model.MusicPubResultInfo;
import com.velravo.lrls.model.RingInfo;
import com.velravo.lrls.model.UserInfo;
import com.velravo.lrls.service.MyMusicService;
import com.velravo.lrls.util.AppManager;
import com.velravo.lrls.util.Comment;
import com.velravo.lrls.util.Constants;
import com.velravo.lrls.util.HttpUtils;
import com.velravo.lrls.util.Md5Util;
import com.velravo.lrls.util.URLUtils;
import com.velravo.lrls.view.CircleImageView;
import com.velravo.lrls.view.CircleProgressView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

public class MoreArticleActivity extends AppCompatActivity{

    /**
     * One helper instance carries the list request and every like and play-count post made from
     * this screen.
     */
    private HttpUtils httpUtils = new HttpUtils();
    /**
     * Read once when the activity is constructed; getMusicPubInfo makes no request while this is
     * null, and both like requests send its id.
     */
    private UserInfo userInfo = AppManager.getAppManager().getUserInfo();

    private ListView listView;

    private MoreArticleListAdapter adapter;

    /**
     * Taken from the "typeId" intent extra and sent with the list request; the "more" buttons
     * start a new instance with the tapped item's own type id.
     */
    private String typeId;

    /**
     * Sent as pageNum beside a page size of 5; the shown code never changes it, so only the first
     * page is requested.
     */
    private int pageNum = 1;

    /**
     * Pages are appended here with addAll, and the same list object is handed to the adapter, so
     * an adapter position indexes straight into it.
     */
    private List<MusicArticleInfo> musicArticleInfos = new ArrayList<>();

    /**
     * Position of the row expanded through tvPlayAmount, or -1 when none is; tapping the same row
     * again collapses it.
     */
    private int currentIndex = -1;

    private TextView title;

    /**
     * Page tag written to the service with setCurrentPage before playback starts; myHandler only
     * draws row progress while the service's page equals this tag.
     */
    private String currentListName = "moreArticle";

    private MyMusicService musicService;
    private MusicStateListener musicStateListener;
    private MediaPlayer mediaPlayer;

    /**
     * Index of the row whose ring this screen last started, -1 before any; it locates the row to
     * update, is re-marked on pause and feeds the double-tap guard.
     */
    private int playPosition = -1;

    /**
     * state starts at -1, equal to STOP, so the first tick that finds music playing starts the
     * rotation.
     */
    private static int START = 1;
    private static int STOP = -1;

    // 底部播放条------------------------------------------
    private LinearLayout musicView;

    private CircleImageView playerImg;
    private ImageView playerLine;

    private TextView playerName;

    private ImageView playerClose;
    private ImageView playerState;
    private CircleProgressView playerProgress;

    private CircleProgressView myProgressBar;

    private FrameLayout musicFrame;
    private FrameLayout musicAnim;

    /**
     * Spins the disc frame in the bottom bar; started and paused by myHandler according to
     * playback.
     */
    private ObjectAnimator objectAnimator;

    /**
     * Last ring whose artwork was loaded; it is compared by reference with the service's ring so
     * the image reloads only when the ring object changes.
     */
    private RingInfo ringInfo;

    /**
     * Built with the no-argument constructor while the activity is created on the main thread, so
     * messages from the polling thread are handled on the UI thread where views may be touched.
     */
    private Handler myHandler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1){

                // 进度条更新
                if (mediaPlayer != null && mediaPlayer.isPlaying() && musicService.getCurrentPage().equals(currentListName)){
                    if (playPosition >= 0){

                        // 保存index
                        int headerIndex = listView.getHeaderViewsCount();

                        int currentFirst = listView.getFirstVisiblePosition();
                        int currentEnd = listView.getLastVisiblePosition();

                        // Example: playPosition 4, one header, rows 3 to 7 visible gives 4 + 1 =
                        // 5, within range, so the offset is 5 - 3 = 2 and child 2 is updated; a
                        // row scrolled out of range is skipped.
                        if (playPosition + headerIndex >= currentFirst && playPosition + headerIndex <= currentEnd){

                            int offset = playPosition + headerIndex - currentFirst;

                            MoreArticleListAdapter.ViewHolder viewHolder = (MoreArticleListAdapter.ViewHolder) listView.getChildAt(offset).getTag();

                            viewHolder.musicProgress.setMax(mediaPlayer.getDuration());
                            viewHolder.musicProgress.setProgress(mediaPlayer.getCurrentPosition());
                        }

                    }
                }

                // 底部播放条暂停 动画
                if (mediaPlayer != null && mediaPlayer.isPlaying()){
                    // While playing, the state button shows ic_player_play.
                    playerState.setImageDrawable(getResources().getDrawable(R.drawable.ic_player_play));

                    // 显示音乐控制条
                    if (musicView.getVisibility() != View.VISIBLE){
                        musicView.setVisibility(View.VISIBLE);
                        AppManager.getAppManager().setPlayerShow(true);
                    }

                    playerProgress.setMax(mediaPlayer.getDuration());
                    playerProgress.setProgress(mediaPlayer.getCurrentPosition());

                    // 图片变动
                    if (ringInfo == null || ringInfo != musicService.getRingInfo()){
                        ringInfo = musicService.getRingInfo();
                        if (ringInfo.getMvIconUrl() == null){
                            playerImg.setImageDrawable(null);
                        } else {
                            try {
                                Glide.with(MoreArticleActivity.this).load(ringInfo.getMvIconUrl()).asBitmap().into(playerImg);
                            } catch (Exception e){
                                Log.e("album detail music", e.toString());
                            }
                        }
                    }

                    // 是否需要分隔线
                    if (ringInfo == null || ringInfo.getMvIconUrl() == null){
                        playerLine.setVisibility(View.VISIBLE);
                    } else {
                        playerLine.setVisibility(View.GONE);
                    }

                    // Starting only from STOP keeps each 500 ms tick from restarting the spin
                    // while it already runs.
                    if (state == STOP){
                        objectAnimator.start();
                        state = START;
                    }

                } else {
                    playerState.setImageDrawable(getResources().getDrawable(R.drawable.ic_player_pause));
                    // ObjectAnimator.pause exists only from API 19, so on older devices the
                    // rotation is not paused here.
                    if (objectAnimator.isStarted() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
                        objectAnimator.pause();
                        state = STOP;
                    }
                }

                // 播放完成
                if (MyApplication.isComplete){

                    playerState.setImageDrawable(getResources().getDrawable(R.drawable.ic_player_pause));

                    playerProgress.setMax(100);
                    playerProgress.setProgress(0);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        objectAnimator.pause();
                        objectAnimator.end();
                        state = STOP;
                    }
                }

                // The ring name is refreshed on every tick whether or not music is playing.
                if (musicService != null){
                    if (musicService.getRingInfo() != null){
                        playerName.setText(musicService.getRingInfo().getRingName());
                    }
                }

            }
        }
    };

    private List<String> downloadName = new ArrayList<>();
    private String downloadId = "";

    /**
     * Rotation state, holding START or STOP; -1 at first, which is STOP.
     */
    private int state = -1;

    private SettingRingDialog settingRingDialog;

    private ListernFailureReceiver listernFailureReceiver;

    /**
     * Looks up the platform's "status_bar_height" dimension by name and returns its pixel size, or
     * 0 when the resource is not found.
     */
    public int getStatusBarHeight() {

        int result = 0;

        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");

        if (resourceId > 0) {

            result = getResources().getDimensionPixelSize(resourceId);

        }

        return result;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // From Lollipop the status bar color can be set directly; before that a view of status-bar
        // height filled with the same color is added to the decor view.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            getWindow().setStatusBarColor(getResources().getColor(R.color.new_red));

        } else {

            ViewGroup decorView = (ViewGroup) getWindow().getDecorView();

            View statusView = new View(this);

            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getStatusBarHeight());

            statusView.setBackgroundColor(getResources().getColor(R.color.new_red));

            decorView.addView(statusView,params);

        }

        setContentView(R.layout.activity_more_article);

        // Created once and reused by every "setting" tap, which only changes its ring and path
        // before showing it.
        settingRingDialog = new SettingRingDialog(this,R.style.MyDiaLog);

        musicService = AppManager.getAppManager().getMusicService();
        mediaPlayer = musicService.getMediaPlayer();

        // Must be read before getMusicPubInfo runs at the end of onCreate, since it is sent with
        // that request.
        typeId = getIntent().getStringExtra("typeId");

        adapter = new MoreArticleListAdapter(this);

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        listView = (ListView) findViewById(R.id.more_article_list);
        listView.setAdapter(adapter);

        title = (TextView) findViewById(R.id.title);

        // 音乐控制台初始化
        musicView = (LinearLayout) findViewById(R.id.music_view);

        playerImg = (CircleImageView) findViewById(R.id.player_img);

        playerLine = (ImageView) findViewById(R.id.player_line);

        playerName = (TextView) findViewById(R.id.player_name);

        playerClose = (ImageView) findViewById(R.id.player_close);
        playerState = (ImageView) findViewById(R.id.player_state);

        playerProgress = (CircleProgressView) findViewById(R.id.player_progress);

        musicFrame = (FrameLayout) findViewById(R.id.player_showing);

        musicAnim = (FrameLayout) findViewById(R.id.music_anim);

        // Every row button tap resets the page tag to this list before setAdapterClick handles it.
        adapter.setListBtnClickListener(new ListBtnClickListener() {
            @Override
            public void onButtonClicked(View view, int position) {
                currentListName = "moreArticle";
                setAdapterClick(view, position);
            }
        });

        musicService = AppManager.getAppManager().getMusicService();
        mediaPlayer = musicService.getMediaPlayer();

        // 音乐状态回调
        musicStateListener = new MusicStateListener() {
            @Override
            public void OnPrepare(boolean isPrepare) {

            }

            @Override
            public void OnComplete(boolean isComplete) {

                if (isComplete){
                    adapter.setPlayNum(-2);
                    adapter.notifyDataSetChanged();
                }

            }

            @Override
            public void OnPause(boolean isPause) {
                MyApplication.isPause = isPause;

                adapter.setPlayNum(playPosition);
                adapter.notifyDataSetChanged();
            }
        };
        // onDestroy removes this listener only if the service still holds it.
        musicService.setMusicStateListener(musicStateListener);

        // 更新进度
        Thread thread = new Thread(){
            @Override
            public void run() {
                while (flag){
                    myHandler.sendEmptyMessage(1);
                    try {
                        Thread.sleep(500);
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
        };
        thread.start();

        getMusicPubInfo();

        initObjectAnim();

        // Wires the bottom bar's close, tap-to-toggle, touch and play/pause controls.
        musicClick();
    }

    private void musicClick() {

        // Pausing saves position, duration and the isFromPlayer flag in MyApplication and notifies
        // the listener; the bar is then hidden and its show flag cleared even when nothing was
        // playing.
        playerClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                /**
                 * 如果是在播放状态，才需要记录这些信息
                 */
                if (mediaPlayer.isPlaying()){
                    MyApplication.playTime = mediaPlayer.getCurrentPosition();
                    MyApplication.musicLength = mediaPlayer.getDuration();
                    MyApplication.isFromPlayer = true;
                    mediaPlayer.pause();
                    if (musicService.musicStateListener != null){
                        musicService.musicStateListener.OnPause(true);
                    }
                }

                musicView.setVisibility(View.GONE);
                AppManager.getAppManager().setPlayerShow(false);
            }
        });

        // The first tap on the disc only reveals the hidden controls; once they are visible, a tap
        // pauses (saving position and duration) or restarts the service's current ring.
        musicFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (playerClose.getVisibility() == View.VISIBLE){
                    if (mediaPlayer == null){
                        return;
                    }

                    // 暂停 播放
                    if (mediaPlayer.isPlaying()){
                        MyApplication.playTime = mediaPlayer.getCurrentPosition();
                        MyApplication.musicLength = mediaPlayer.getDuration();
                        MyApplication.isFromPlayer = true;
                        mediaPlayer.pause();

                        if (musicService.musicStateListener != null){
                            musicService.musicStateListener.OnPause(true);
                        }

                    } else {
                        musicService.start(musicService.getRingInfo());
                    }

                } else {
                    playerClose.setVisibility(View.VISIBLE);
                    playerName.setVisibility(View.VISIBLE);
                    playerState.setVisibility(View.VISIBLE);
                }
            }
        });

        // Pressing cancels the pending auto-hide and lifting schedules it 3 seconds later;
        // returning false lets the click listener still receive the tap.
        musicFrame.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (event.getAction() == MotionEvent.ACTION_DOWN){
                    handler.removeCallbacks(runnable);
                }
                if (event.getAction() == MotionEvent.ACTION_UP){
                    handler.postDelayed(runnable, 3000);
                }

                return false;
            }
        });

        // Unlike the close button and the disc, this pause sets isFromPlayer but does not store
        // playTime or musicLength.
        playerState.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (mediaPlayer == null){
                    return;
                }

                if (mediaPlayer.isPlaying()){
                    MyApplication.isFromPlayer = true;
                    mediaPlayer.pause();

                    if (musicService.musicStateListener != null){
                        musicService.musicStateListener.OnPause(true);
                    }

                } else {
                    musicService.start(musicService.getRingInfo());
                }

            }
        });

    }

    /**
     * 初始化旋转动画
     */
    private void initObjectAnim() {
        // One turn of 360 degrees every 3000 ms at a steady rate; a repeat count of -1 is
        // ValueAnimator.INFINITE and mode 1 is RESTART, so it spins until paused or ended.
        objectAnimator = ObjectAnimator.ofFloat(musicAnim, "rotation", 0f, 360f);
        objectAnimator.setDuration(3000);
        objectAnimator.setInterpolator(new LinearInterpolator());
        objectAnimator.setRepeatCount(-1);
        objectAnimator.setRepeatMode(1);
    }


    /**
     * Dispatches a row tap by the id of the tapped view; position is the adapter index into
     * musicArticleInfos, so every branch reads that element.
     */
    public void setAdapterClick(final View view, final int position){

        switch (view.getId()){

            // Toggles the expanded row: tapping the expanded row passes -1 to collapse it, any
            // other row becomes the expanded one.
            case R.id.tvPlayAmount:{
                if (adapter != null) {
                    if (currentIndex == position) {
                        adapter.clicked(-1);
                        adapter.notifyDataSetChanged();
                        currentIndex = -1;
                    } else {
                        currentIndex = position;
                        adapter.clicked(position);
                        adapter.notifyDataSetChanged();
                    }
                }
                break;
            }

            // Both share buttons share the article title with a fixed thumbnail and description
            // through the share panel, reporting to shareListener.
            case R.id.music_pub_item_share_img:
            case R.id.music_pub_no_ring_share_img:{
                // 分享
                UMImage thumb = new UMImage( this, R.mipmap.share_img );
                UMWeb web = new UMWeb("http://www.baidu.com");
                web.setTitle(musicArticleInfos.get(position).getTitle());//标题
                web.setThumb(thumb);  //缩略图
                web.setDescription("#懒人铃声#");//描述

                new ShareAction(this)
                        .withMedia(web)
                        .setDisplayList(SHARE_MEDIA.SINA, SHARE_MEDIA.QZONE,
                                SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE)
                        .setCallback(shareListener)
                        .open();
                break;
            }

            // Opens another instance of this screen for the tapped item's type.
            case R.id.music_pub_item_more:
            case R.id.music_pub_no_ring_item_more:{

                Intent intent1 = new Intent(this, MoreArticleActivity.class);
                intent1.putExtra("typeId", musicArticleInfos.get(position).getTypeId());
                startActivity(intent1);
                break;
            }

            case R.id.music_pub_item_like_img:
            case R.id.music_pub_no_ring_item_like_img:{

                // 点赞
                Map<String, String> params = new HashMap<String, String>();
                params.put("timestamp", MyApplication.getTime()+"");
                params.put("appKey", Comment.appkey);
                params.put("sign", Md5Util.sign(params, Comment.secret));
                params.put("userId", userInfo.getId());
                params.put("typeId", String.valueOf(musicArticleInfos.get(position).getNewsId()));

                String url = URLUtils.getLike();
                RequestParams requestParams = new RequestParams(params);
                // Type 1 goes with the article's news id here, while the ring like below sends
                // type 2 with the ring id.
                requestParams.put("type", Integer.valueOf("1"));

                httpUtils.post(this , url, requestParams, new TextHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {

                        ClickCommentResultInfo clickCommentResultInfo = new Gson().fromJson(responseString, ClickCommentResultInfo.class);
                        // Only a "200" code changes local state: the like flag flips and the count
                        // moves one way, e.g. liked with 10 becomes unliked with 9; failures
                        // change nothing.
                        if (clickCommentResultInfo.getCode().equals("200")){

                            if (musicArticleInfos.get(position).getIsLike() == 1){
                                musicArticleInfos.get(position).setIsLike(0);
                                musicArticleInfos.get(position).setLikeNum(musicArticleInfos.get(position).getLikeNum() - 1);
                            } else {
                                musicArticleInfos.get(position).setIsLike(1);
                                musicArticleInfos.get(position).setLikeNum(musicArticleInfos.get(position).getLikeNum() + 1);
                            }

                            adapter.notifyDataSetChanged();
                        }
                    }
                });
                break;
            }

            case R.id.llGroup:{

                // A missing or empty listen URL shows the failure dialog and returns before any
                // playback or play-count report.
                if (musicArticleInfos.get(position).getRing().getRingingListenUrl() == null
                        || musicArticleInfos.get(position).getRing().getRingingListenUrl().length() == 0){

                    ListernFailureDialog listernFailureDialog = new ListernFailureDialog(this, R.style.MyDiaLog);
                    listernFailureDialog.show();

                    return;
                }

                if (musicService == null){
                    musicService = AppManager.getAppManager().getMusicService();
                }
                if (mediaPlayer == null){
                    mediaPlayer = musicService.getMediaPlayer();
                }

                if (adapter != null){

                    // 防止快速点击引起的bug
                    lastPlay = nowPlay;
                    nowPlay = MyApplication.getTime();

                    if (nowPlay - lastPlay < 1000){
                        if (playPosition == position){
                            return;
                        }
                    }
                    // Tagging the service before start lets myHandler recognise the new playback
                    // as this list's.
                    musicService.setCurrentPage(currentListName);

                    // When switching from a ring that is playing, its position and duration are
                    // saved in MyApplication first.
                    if (mediaPlayer.isPlaying()){
                        MyApplication.playTime = mediaPlayer.getCurrentPosition();
                        MyApplication.musicLength = mediaPlayer.getDuration();
                    }

                    if (musicArticleInfos.get(position).getRing().getRingingId() == null || musicArticleInfos.get(position).getRing().getRingingId().length() == 0){
                        Log.e("ring id", "null");
                    } else {
                        Log.e("ring id", musicArticleInfos.get(position).getRing().getRingingId());
                    }

                    // The row is marked and playPosition set before start, so the next tick can
                    // already find the row to update.
                    adapter.setPlayNum(position);
                    adapter.notifyDataSetChanged();
                    playPosition = position;
                    musicService.start(musicArticleInfos.get(position).getRing());
                }

                // Reports the play with the ring id, news id and mode 1; this runs after playback
                // is started, and also when the adapter is null.
                AppManager.setPlay(musicArticleInfos.get(position).getRing().getId(), httpUtils, this, 1, musicArticleInfos.get(position).getNewsId());

                break;
            }
                // Opens the download dialog with the ring's download URL and name in mode 1.
                case R.id.music_download_linear:{

                RingInfo ringInfo = musicArticleInfos.get(position).getRing();

                DownloadDialog downloadDialog = new DownloadDialog(this, R.style.MyDiaLog);
                downloadDialog.show();
                downloadDialog.setUrl(ringInfo.getRingingDownloadUrl(), ringInfo.getRingName(),1);

                break;
            }
            case R.id.setting_linear:{

                // 设置
                String path = Constants.ringCachePath + File.separator + musicArticleInfos.get(position).getRing().getRingName() + ".mp3";

                musicArticleInfos.get(position).getRing().getRingingId();

                settingRingDialog.setRingInfo(musicArticleInfos.get(position).getRing());
                settingRingDialog.setPath(path);
                settingRingDialog.show();

                break;
            }
            case R.id.music_like_linear:{
                // 点赞
                Map<String, String> params = new HashMap<String, String>();
                params.put("timestamp", MyApplication.getTime()+"");
                params.put("appKey", Comment.appkey);
                params.put("sign", Md5Util.sign(params, Comment.secret));
                params.put("userId", userInfo.getId());
                // Ring likes send type 2 with the ring's id as typeId, and the same unsigned
                // userId and typeId as the article like.
                params.put("typeId", musicArticleInfos.get(position).getRing().getId());

                String url = URLUtils.getLike();
                RequestParams requestParams = new RequestParams(params);
                requestParams.put("type", Integer.valueOf("2"));

                httpUtils.post(this , url, requestParams, new TextHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {

                        ClickCommentResultInfo clickCommentResultInfo = new Gson().fromJson(responseString, ClickCommentResultInfo.class);
                        if (clickCommentResultInfo.getCode().equals("200")){

                            if (musicArticleInfos.get(position).getRing().getIsLike() == 1){
                                musicArticleInfos.get(position).getRing().setIsLike(0);
                                musicArticleInfos.get(position).getRing().setLikeNum(musicArticleInfos.get(position).getRing().getLikeNum() - 1);
                            } else {
                                musicArticleInfos.get(position).getRing().setIsLike(1);
                                musicArticleInfos.get(position).getRing().setLikeNum(musicArticleInfos.get(position).getRing().getLikeNum() + 1);
                            }

                            // Rows of item view type 0 get no direct icon change; other rows are
                            // redrawn in place rather than through notifyDataSetChanged.
                            if (adapter.getItemViewType(position) == 0){
                                return;
                            }

                            // 列表子视图按可见位置编号
                            int childIndex = position + listView.getHeaderViewsCount() - listView.getFirstVisiblePosition();
                            View child = listView.getChildAt(childIndex);
                            if (child == null){
                                return;
                            }

                            MoreArticleListAdapter.ViewHolder vh = (MoreArticleListAdapter.ViewHolder) child.getTag();
                            if (musicArticleInfos.get(position).getRing().getIsLike() == 0){
                                vh.musicLike.setImageResource(R.drawable.ic_unlike);
                            } else {
                                vh.musicLike.setImageResource(R.drawable.ic_like);
                            }
                        }
                    }
                });
                break;
            }

            // Opens comments with the ring object as "ring_info" and its id as "composeId".
            case R.id.music_comment_linear:{

                String id = musicArticleInfos.get(position).getRing().getId();

                Intent intent = new Intent(this, CommentActivity.class);
                intent.putExtra("ring_info", musicArticleInfos.get(position).getRing());
                intent.putExtra("composeId", id);
                startActivity(intent);
                break;
            }
            // Shares the ring name rather than the article title, otherwise like the article
            // share.
            case R.id.music_share_linear:{
                UMImage thumb = new UMImage( this, R.mipmap.share_img );
                UMWeb web = new UMWeb("http://www.baidu.com");
                web.setTitle(musicArticleInfos.get(position).getRing().getRingName());//标题
                web.setThumb(thumb);  //缩略图
                web.setDescription("#懒人铃声#");//描述

                new ShareAction(this)
                        .withMedia(web)
                        .setDisplayList(SHARE_MEDIA.SINA, SHARE_MEDIA.QZONE,
                                SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE)
                        .setCallback(shareListener)
                        .open();
                break;
            }
        }

    }

    /**
     * Requests one page of 5 items of typeId and appends it on code "200", so repeating a request
     * for the same page adds its items again; the title comes from the first item's type and
     * failures are ignored.
     */
    public void getMusicPubInfo(){

        if (userInfo == null){
            return;
        }

        Map<String, String> params = new HashMap<String, String>();
        params.put("timestamp", MyApplication.getTime()+"");
        params.put("appKey", Comment.appkey);
        params.put("sign", Md5Util.sign(params, Comment.secret));
        params.put("userId", userInfo.getId());
        params.put("typeId", typeId);

        String url = URLUtils.getNewsList();
        RequestParams requestParams = new RequestParams(params);
        requestParams.put("pageSize", Integer.valueOf("5"));
        requestParams.put("pageNum", pageNum);

        httpUtils.setTimeOut(10000);
        httpUtils.post(this, url, requestParams, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {

                MusicPubResultInfo musicPubResultInfo = new Gson().fromJson("" + responseString, MusicPubResultInfo.class);
                if (musicPubResultInfo.getCode().equals("200")){

                    musicArticleInfos.addAll(musicPubResultInfo.getData());

                    // 设置标题
                    if (musicArticleInfos.size() != 0){
                        title.setText(musicArticleInfos.get(0).getType());
                    }

                    adapter.setData(musicArticleInfos);
                    adapter.notifyDataSetChanged();
                }

            }
        });
    }

    /**
     * Reports the share outcome to the user as a toast for success, error (with its message) and
     * cancel; the start callback does nothing.
     */
    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
            // 分享开始的回调
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            Toast.makeText(MoreArticleActivity.this,"成功了",Toast.LENGTH_LONG).show();
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(MoreArticleActivity.this,"失败"+t.getMessage(),Toast.LENGTH_LONG).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText(MoreArticleActivity.this,"取消了",Toast.LENGTH_LONG).show();
        }
    };

    /**
     * Analytics resume is paired with the pause call in onPause.
     */
    @Override
    protected void onResume() {
        super.onResume();

        MobclickAgent.onResume(this);

        // A receiver is registered on resume unless one is already held; onStop unregisters it.
        if (listernFailureReceiver == null) {
            listernFailureReceiver = new ListernFailureReceiver(this);
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.sairui.ring.LISTERN_FAILURE");
            registerReceiver(listernFailureReceiver, intentFilter);
        }

        // When AppManager says the bar is shown, progress and artwork are mirrored at once rather
        // than waiting for the next tick, since another screen may have changed the ring
        // meanwhile.
        if (musicView != null){

            if (AppManager.getAppManager().isPlayerShow()){
                musicView.setVisibility(View.VISIBLE);

                playerProgress.setMax(mediaPlayer.getDuration());
                playerProgress.setProgress(mediaPlayer.getCurrentPosition());

                // 图片变动
                if (ringInfo == null || ringInfo != musicService.getRingInfo()){
                    ringInfo = musicService.getRingInfo();

                    if (musicService.getRingInfo() == null){
                        Log.e("music img", "null 123");
                    }
                    if (ringInfo != null && ringInfo.getMvIconUrl() != null){
                        Log.e("music img", ringInfo.getMvIconUrl());
                        Glide.with(this).load(ringInfo.getMvIconUrl()).asBitmap().into(playerImg);
                    } else {
                        Log.e("music img", "null");
                        playerImg.setImageDrawable(null);
                    }
                }



                // 是否需要分隔线
                if (ringInfo == null || ringInfo.getMvIconUrl() == null){
                    playerLine.setVisibility(View.VISIBLE);
                } else {
                    playerLine.setVisibility(View.GONE);
                }

            } else {
                musicView.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Times of the two latest play taps, from MyApplication.getTime, compared by the double-tap
     * guard.
     */
    private long nowPlay = 0;
    private long lastPlay = 0;

    /**
     * Separate from myHandler; it only carries the controls' auto-hide runnable.
     */
    private Handler handler = new Handler();

    /**
     * Hides close, name and play/pause and reposts itself every 3 seconds, so the controls keep
     * hiding until a press removes it or onDestroy does.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {

            playerClose.setVisibility(View.GONE);
            playerName.setVisibility(View.GONE);
            playerState.setVisibility(View.GONE);

            handler.postDelayed(runnable, 3000);
        }
    };

    @Override
    protected void onStop() {
        super.onStop();
        // The receiver is nulled after unregistering so onResume registers a fresh one.
        unregisterReceiver(listernFailureReceiver);
        listernFailureReceiver = null;
    }

    @Override
    protected void onPause() {
        super.onPause();

        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends the polling loop after its current sleep, and removing the runnable stops the
        // auto-hide cycle.
        flag = false;
        handler.removeCallbacks(runnable);
        // Another screen may have installed its own listener since, so only this screen's listener
        // is cleared.
        if (musicService != null && musicService.musicStateListener == musicStateListener) {
            musicService.setMusicStateListener(null);
        }
    }

    /**
     * Loop condition of the polling thread; true from construction until onDestroy.
     */
    private boolean flag = true;

}
