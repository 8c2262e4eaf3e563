/*
 * Shows one ring passed in the intent under the key "ringInfo": a header with its icon, name,
 * singer, play count and like state, a paged comment list with posting, replying and deleting, and
 * buttons to like, set as ring, set as ringback tone, share and download. Every server call builds
 * a timestamp/appKey/sign map, posts it through HttpUtils, parses the reply with Gson and acts on
 * its code string. Playback goes through the shared music service from AppManager. A background
 * thread posts a message every 100 ms so myHandler can sync the header progress and a floating
 * mini player. onCreate binds all views before showRingInfo attaches the click handlers, and
 * onDestroy stops the polling thread and detaches the listeners.
 */
package com.velravo.lrls.activity;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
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
import android.view.Window;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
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
import com.velravo.lrls.broadcast.ListernFailureReceiver;
import com.velravo.lrls.dialog.BindPhoneDialog;
import com.velravo.lrls.dialog.OrderRingDialog;
import com.velravo.lrls.dialog.SettingRingDialog;
import com.velravo.lrls.interfaces.ListBtnClickListener;
import com.velravo.lrls.interfaces.MusicStateListener;
import com.velravo.lrls.interfaces.OnDownloadStatusListener;
import com.velravo.lrls.model.ClickCommentResultInfo;
import com.velravo.lrls.model.CommentInfo;
import com.velravo.lrls.model.CommentResultInfo;
import com.velravo.lrls.model.GetVipInfo;
import com.velravo.lrls.model.InfoResult;
import com.velravo.lrls.model.RingInfo;
import com.velravo.lrls.model.UserInfo;
import com.velravo.lrls.service.MyMusicService;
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

public class CommentDetailActivity extends AppCompatActivity {

    /**
     * START and STOP are the two values of state. The animator is started only when state equals
     * STOP, so state's initial -1 makes the first poll that finds music playing start the
     * rotation.
     */
    private static int START = 1;
    private static int STOP = -1;
    /**
     * The 1-based page requested by getComment. The more-comments link raises it, a failed load
     * lowers it again, and a posted or deleted comment resets it to 1.
     */
    private int pageNum = 1;
    /**
     * Read once, when the activity object is constructed. Its id is sent as userId or fromUserId
     * by the like, ringback, comment list and comment posting requests.
     */
    private UserInfo userInfo = AppManager.getAppManager().getUserInfo();
    private HttpUtils httpUtils = new HttpUtils();
    private TextView allCommentNum;
    private EditText commentEdt;
    private Button commmentBtn;
    private TextView noCommentText;
    private TextView moreCommentText;
    private NewCommentAdapter adapter = new NewCommentAdapter(this);
    private MyListView myListView;
    private ImageView likeImg;
    private CircleImageView musicIcon;
    private ImageView musicLine;
    private TextView ringName;
    private TextView singerName;
    private TextView playNum;
    private TextView ringImg;
    private LinearLayout llGroup;
    private LinearLayout llChild;
    private LinearLayout likeLinear;
    private LinearLayout downloadLinear;
    private LinearLayout settingRingLinear;
    private LinearLayout shareLinear;
    private LinearLayout settingLinear;
    private LinearLayout commentLinear;
    private ImageView btnStart;
    private ImageView playBg;
    private CircleProgressView myProgress;
    private BindPhoneDialog bindPhoneDialog;
    private OrderRingDialog orderRingDialog;
    private SettingRingDialog settingRingDialog;
    /**
     * Holds every loaded page in order. The adapter's positions index into it, so the reply and
     * delete handlers read the clicked comment from here. It is cleared only just before page 1 is
     * reloaded.
     */
    private List<CommentInfo> commentInfos = new ArrayList<>();
    /**
     * The reply target chosen from the list. Both values stay null for a top-level comment and are
     * set together, and setComment sends id and toUserId only when both are non-null.
     */
    private String commentId = null;
    private String toUserId = null;
    /**
     * The composeType sent with a comment: 2 for a comment on the ring, 3 once a reply target has
     * been picked. It is reset to 2 after a successful post or delete.
     */
    private int type = 2;
    /**
     * ringInfo is the ring from the intent that this screen describes. ringInfo1 is the ring whose
     * icon the floating player last drew; it is compared by reference with the service's ring so
     * the image is not reloaded on every 100 ms poll.
     */
    private RingInfo ringInfo;
    private RingInfo ringInfo1;

    private MediaPlayer mediaPlayer;
    private LinearLayout musicView;
    private CircleProgressView playerProgress;
    private CircleImageView playerImg;
    private ImageView playerLine;
    private TextView playerName;
    private ImageView playerClose;//关闭播放view的按钮
    private ImageView playerState;//播放暂停的状态
    private FrameLayout musicFrame;

    private boolean isPause = false;//判断播放状态，是否被暂停（区别于播放完成后的预备状态）

    private FrameLayout musicAnim;
    private ObjectAnimator objectAnimator;
    //音乐服务
    private MyMusicService myMusicService;
    private MusicStateListener musicStateListener;
    //广播
    private ListernFailureReceiver listernFailureReceiver;
    /**
     * 播放器进度更新线程的运行标志
     */
    private boolean flag = true;

    private int state = -1;//属性动画的状态，1为开始，-1为暂停


    /**
     * 播放器消失线程
     */
    private Handler handler = new Handler();
    /**
     * Hides the floating player's close button, name and play state. It is posted 3 s after a
     * touch on the player frame ends and cancelled on the next touch down, so the controls stay up
     * while the user is touching them. Each run posts itself again.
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

    /**
     * Reads the status bar height from the platform's own dimen resource. It returns 0 when that
     * resource id is not found, which gives the pre-21 spacer view zero height.
     */
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier(
                "status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On API 21 and later the window colors the status bar directly. Older versions cannot do
        // this, so a view the height of the status bar, filled with the same color, is added to
        // the decor view instead.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.setStatusBarColor(getResources().getColor(R.color.new_red));
        } else {
            ViewGroup contentView = (ViewGroup) this.getWindow().getDecorView();
            //状态栏高度
            View statusBarView = new View(this);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getStatusBarHeight());
            statusBarView.setBackgroundColor(getResources().getColor(R.color.new_red));
            contentView.addView(statusBarView, params);
        }
        setContentView(R.layout.activity_comment_detail);
        bindPhoneDialog = new BindPhoneDialog(this, R.style.MyDiaLog);
        orderRingDialog = new OrderRingDialog(this, R.style.MyDiaLog);
        // Registered before the ringInfo check, so even when the activity finishes at once,
        // onDestroy still has a registered listener to unregister.
        DownloadUtil.registerDownloadStatusListener(fileDownloadStatusListener);
        ringInfo = (RingInfo) getIntent().getSerializableExtra("ringInfo");
        // Without a ring nothing on this screen can be shown or requested, so the activity closes
        // before any view or service is touched.
        if(ringInfo==null){
            finish();
            return;
        }
        findViewById(R.id.detail_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        allCommentNum = (TextView)findViewById(R.id.all_comment_num);
        commentEdt = (EditText)findViewById(R.id.comment_edt);
        commmentBtn = (Button)findViewById(R.id.comment_btn);
        myListView = (MyListView)findViewById(R.id.detail_all_comment_list);
        myListView.setAdapter(adapter);
        noCommentText = (TextView)findViewById(R.id.no_comment_text);
        moreCommentText = (TextView)findViewById(R.id.more_comment_text);

        //音乐内容
        musicIcon = (CircleImageView) findViewById(R.id.musicIcon);
        ringName = (TextView) findViewById(R.id.tvRingName);
        singerName = (TextView) findViewById(R.id.tvArtistName);
        playNum = (TextView) findViewById(R.id.music_play_num);
        ringImg = (TextView) findViewById(R.id.music_ring_img);
        llGroup = (LinearLayout) findViewById(R.id.llGroup);
        llChild = (LinearLayout) findViewById(R.id.llChild);
        //点击事件区域
        likeLinear = (LinearLayout) findViewById(R.id.music_like_linear);
        downloadLinear = (LinearLayout) findViewById(R.id.music_download_linear);
        shareLinear = (LinearLayout) findViewById(R.id.music_share_linear);
        settingLinear = (LinearLayout) findViewById(R.id.setting_linear);
        settingRingLinear = (LinearLayout) findViewById(R.id.setting_ring_linear);
        commentLinear = (LinearLayout) findViewById(R.id.music_comment_linear);
        btnStart = (ImageView) findViewById(R.id.btnStart);
        musicLine = (ImageView) findViewById(R.id.music_line);
        playBg  = (ImageView)findViewById(R.id.play_bg);
        playBg.setAlpha(0.0f);
        likeImg = (ImageView) findViewById(R.id.music_like_img);
        myProgress = (CircleProgressView) findViewById(R.id.musicProgress);
        commentLinear.setVisibility(View.GONE);

        //暂停或播放音乐
        //获取音乐服务
        this.myMusicService = AppManager.getAppManager().getMusicService();
        // The service and its MediaPlayer are shared through AppManager. This screen only drives
        // them and never creates a player of its own.
        mediaPlayer = myMusicService.getMediaPlayer();
        // Service callbacks update only the header's play button. On completion the button shows
        // the paused icon and the header progress is cleared; OnPause records isPause so that
        // llGroup's click can pick the right icon.
        musicStateListener = new MusicStateListener() {
            @Override
            public void OnComplete(boolean isChange) {
                if (isChange) {
                    btnStart.setImageResource(R.drawable.ic_player_pause);
                    myProgress.setProgress(0);
                }
            }

            @Override
            public void OnPrepare(boolean isChange) {

            }

            @Override
            public void OnPause(boolean isChange) {
                isPause = isChange;
                if (isChange) {
                    btnStart.setImageResource(R.drawable.ic_player_pause);
                } else {
                    btnStart.setImageResource(R.drawable.ic_player_play);
                }
            }
        };
        // Replaces whatever listener the service had. onDestroy removes it only if it is still
        // this one.
        myMusicService.setMusicStateListener(musicStateListener);
        //更新之前音乐的播放进度
        new Thread() {
            @Override
            public void run() {
                while (flag) {
                    myHandler.sendEmptyMessage(1);
                    try {
                        Thread.sleep(100);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }.start();

        musicView = (LinearLayout) findViewById(R.id.music_view);
        playerImg = (CircleImageView) findViewById(R.id.player_img);
        playerLine = (ImageView) findViewById(R.id.player_line);
        playerName = (TextView) findViewById(R.id.player_name);
        playerClose = (ImageView) findViewById(R.id.player_close);
        playerState = (ImageView) findViewById(R.id.player_state);
        playerProgress = (CircleProgressView) findViewById(R.id.player_progress);
        musicFrame = (FrameLayout) findViewById(R.id.player_showing);

        musicAnim = (FrameLayout) findViewById(R.id.music_anim);

        initObjectAnim();
        musicClick();
        showRingInfo();
    }

    /**
     * Turns the mini player's disc once every 3000 ms at constant speed and repeats forever. It is
     * only created here; myHandler starts, pauses and ends it to follow playback.
     */
    private void initObjectAnim() {
        objectAnimator = ObjectAnimator.ofFloat(musicAnim, "rotation", 0f, 360f);
        objectAnimator.setDuration(3000);
        objectAnimator.setInterpolator(new LinearInterpolator());
        objectAnimator.setRepeatCount(ValueAnimator.INFINITE);
        objectAnimator.setRepeatMode(ObjectAnimator.RESTART);
    }

    private void musicClick() {
        // If music is playing, closing the mini player first pauses it, sets
        // MyApplication.isFromPlayer and tells the service's listener. It then hides the view and
        // records in AppManager that the player is hidden, so onResume keeps it hidden.
        playerClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mediaPlayer.isPlaying()) {
                    MyApplication.isFromPlayer = true;
                    mediaPlayer.pause();

                    if (myMusicService.musicStateListener != null)
                        myMusicService.musicStateListener.OnPause(true);
                }
                musicView.setVisibility(View.GONE);
                AppManager.getAppManager().setPlayerShow(false);
            }
        });
        // A tap on the frame acts in two steps. When the controls are hidden it only reveals them.
        // When they are shown it toggles playback: it saves position and length into MyApplication
        // before pausing, or resumes the service's current ring.
        musicFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (playerClose.getVisibility() == View.VISIBLE) {
                    // 当点击之后当前控件也是可见时，进行下面操作
                    if (mediaPlayer == null) {
                        return;
                    }
                    if (mediaPlayer.isPlaying()) {
                        MyApplication.playTime = mediaPlayer.getCurrentPosition();
                        MyApplication.musicLength = mediaPlayer.getDuration();
                        MyApplication.isFromPlayer = true;
                        mediaPlayer.pause();

                        if (myMusicService.musicStateListener != null)
                            myMusicService.musicStateListener.OnPause(true);

                    } else {
                        myMusicService.start(myMusicService.getRingInfo());
                    }
                } else {
                    // 当点击之后当前控件是不可见时，进行下面操作
                    playerClose.setVisibility(View.VISIBLE);
                    playerName.setVisibility(View.VISIBLE);
                    playerState.setVisibility(View.VISIBLE);
                }
            }
        });

        // Returns false so the click listener above still receives the tap. Touch down cancels the
        // pending hide and touch up schedules it for 3 s later.
        musicFrame.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    handler.removeCallbacks(runnable);
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    handler.postDelayed(runnable, 3000);
                }
                return false;
            }
        });

        // The same toggle as the frame's visible-controls branch, reachable directly from the
        // state icon.
        playerState.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mediaPlayer == null) {
                    return;
                }
                if (mediaPlayer.isPlaying()) {
                    MyApplication.playTime = mediaPlayer.getCurrentPosition();
                    MyApplication.musicLength = mediaPlayer.getDuration();
                    MyApplication.isFromPlayer = true;

                    mediaPlayer.pause();
                    if (myMusicService.musicStateListener != null)
                        myMusicService.musicStateListener.OnPause(true);
                } else {
                    myMusicService.start(myMusicService.getRingInfo());
                }
            }

        });
    }


    /**
     * Runs on each poll. The header progress moves only while the service's current page is
     * "musicComment", which llGroup's click sets, so playback started elsewhere does not fill this
     * ring's progress.
     */
    private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                if (mediaPlayer.isPlaying() && myMusicService.getCurrentPage() != null && myMusicService.getCurrentPage().equals("musicComment")) {
                    myProgress.setMax(mediaPlayer.getDuration());
                    myProgress.setProgress(mediaPlayer.getCurrentPosition());
                }


                // While music plays, the mini player is shown and its progress synced in
                // milliseconds. Its icon is reloaded only when the service's ring object changes,
                // and the disc animation is started once; the line image stands in when there is
                // no icon.
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    playerState.setImageDrawable(getResources().getDrawable(R.drawable.ic_player_play));
                    if (musicView.getVisibility() != View.VISIBLE) {
                        musicView.setVisibility(View.VISIBLE);
                        AppManager.getAppManager().setPlayerShow(true);
                    }
                    playerProgress.setMax(mediaPlayer.getDuration());
                    playerProgress.setProgress(mediaPlayer.getCurrentPosition());
                    if (ringInfo1 == null || ringInfo1 != myMusicService.getRingInfo()) {
                        ringInfo1 = myMusicService.getRingInfo();
                        if (ringInfo1.getMvIconUrl() == null) {
                            playerImg.setImageDrawable(null);
                        } else {
                            Glide.with(CommentDetailActivity.this).load(ringInfo1.getMvIconUrl()).asBitmap().into(playerImg);
                        }
                    }
                    if (ringInfo1 != null && ringInfo1.getMvIconUrl() != null) {
                        playerLine.setVisibility(View.GONE);
                    } else {
                        playerLine.setVisibility(View.VISIBLE);
                    }
                    if (state == STOP) {
                        objectAnimator.start();
                        state = START;
                    }
                } else {
                    // When nothing is playing, the icon switches and the disc is paused.
                    // ObjectAnimator.pause needs API 19, so on older devices the disc keeps
                    // spinning and state is left unchanged.
                    playerState.setImageDrawable(getResources().getDrawable(R.drawable.ic_player_pause));
                    if (objectAnimator.isStarted() && Build.VERSION.SDK_INT >= 19) {
                        objectAnimator.pause();
                        state = STOP;
                    }
                }
                // A completed track overrides the branch above. Progress resets to 0 of 100, and
                // the animator is paused and ended with state set to STOP, so the next playback
                // starts it again.
                if (MyApplication.isComplete) {
                    playerState.setImageDrawable(getResources().getDrawable(R.drawable.ic_player_pause));
                    playerProgress.setMax(100);
                    playerProgress.setProgress(0);
                    if (Build.VERSION.SDK_INT >= 19) {
                        objectAnimator.pause();
                        objectAnimator.end();
                        state = STOP;
                    }
                }
                if (myMusicService != null && myMusicService.getRingInfo() != null) {
                    playerName.setText(myMusicService.getRingInfo().getRingName());
                }
            }
        }
    };

    /**
     * Fills the header from ringInfo, starts the first comment page load and attaches every click
     * handler of the screen.
     */
    void showRingInfo() {
        if (ringInfo.getIsLike() == 0) {
            likeImg.setImageResource(R.drawable.ic_unlike);
        } else {
            likeImg.setImageResource(R.drawable.ic_like);
        }
        allCommentNum.setText("所有评论 ("+ringInfo.getCommentsNum()+")");
        //加载图片
        if (ringInfo.getMvIconUrl() != null) {
            Glide.with(CommentDetailActivity.this).load(ringInfo.getMvIconUrl()).asBitmap().diskCacheStrategy(DiskCacheStrategy.ALL).into(musicIcon);
            musicLine.setVisibility(View.GONE);
        } else {
            musicIcon.setBackgroundDrawable(getResources().getDrawable(R.drawable.circle_bg));
            musicLine.setVisibility(View.VISIBLE);
        }
        ringName.setText(ringInfo.getRingName());
        if (ringInfo.getSingerName() == null || ringInfo.getSingerName().length() == 0) {
            singerName.setText("网络歌手");
        } else {
            singerName.setText(ringInfo.getSingerName());
        }
        // The amount must parse as an int. Counts below 10000 show as they are; up to 100000000
        // they show in units of 万 (ten thousand), and above that in 亿 (hundred million), both with
        // two decimals. For example, 123456 gives 12.3456 and shows 12.35万, and 250000000 shows
        // 2.50亿.
        if (ringInfo.getRingingPlayAmount() == null || ringInfo.getRingingPlayAmount().length() == 0) {
            playNum.setText("0");
        } else {
            if (Integer.valueOf(ringInfo.getRingingPlayAmount()) < 10000) {
                playNum.setText(ringInfo.getRingingPlayAmount());
            } else if (Integer.valueOf(ringInfo.getRingingPlayAmount()) >= 10000 && Integer.valueOf(ringInfo.getRingingPlayAmount()) < 100000000) {
                float f = Integer.valueOf(ringInfo.getRingingPlayAmount()) / 10000f;
                String string = new DecimalFormat("0.00").format(f);
                playNum.setText(string + "万");
            } else {
                float f = Integer.valueOf(ringInfo.getRingingPlayAmount()) / 100000000f;
                String string = new DecimalFormat("0.00").format(f);
                playNum.setText(string + "亿");
            }
        }
        //显示铃声图标
        if (ringInfo.getOperateType() != null && MyApplication.phoneOperateType.equals(ringInfo.getOperateType())) {
            ringImg.setVisibility(View.VISIBLE);
        } else {
            ringImg.setVisibility(View.GONE);
        }
        //评论
        //初始化评论
        getComment();
        // 更多评论
        moreCommentText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pageNum++;
                getComment();
            }
        });
        // position indexes commentInfos. The reply button stores the comment's id and author as
        // the reply target, shows the author's name in the hint and switches type to 3. The delete
        // button posts a delete for that comment.
        adapter.setBtnClickListener(new ListBtnClickListener() {
            @Override
            public void onButtonClicked(View view, int position) {
                if (view.getId() == R.id.user_comment) {
                    commentId = commentInfos.get(position).getId();
                    toUserId = commentInfos.get(position).getFromUserId();
                    commentEdt.setHint("回复：" + commentInfos.get(position).getUserName());
                    type = 3;
                    commentEdt.setFocusable(true);
                } else if (view.getId() == R.id.user_delete) {
                    deleteComment(commentInfos.get(position).getId());
                }
            }
        });
        // Empty text sends nothing. Anything else goes to setComment, which also refuses emoji.
        commmentBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String comment = commentEdt.getText().toString();
                if (comment.length() == 0) {
                    return;
                }
                setComment(comment);
            }
        });
        // Plays this screen's ring through the shared service. It first fetches the service and
        // player if they are still null. It then marks the current page so myHandler updates this
        // header, and reports the play through AppManager.setPlay.
        llGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //播放音乐
                if (myMusicService == null) {
                    myMusicService = AppManager.getAppManager().getMusicService();
                }
                if (mediaPlayer == null) {
                    mediaPlayer = myMusicService.getMediaPlayer();
                }
                llChild.setVisibility(View.VISIBLE);
                myMusicService.setCurrentPage("musicComment");
                myMusicService.start(ringInfo);
                ringName.setTextColor(getResources().getColor(R.color.new_red));
                btnStart.setVisibility(View.VISIBLE);
                playBg.setAlpha(0.4f);
                if (isPause) {
                    btnStart.setImageResource(R.drawable.ic_player_pause);
                } else {
                    btnStart.setImageResource(R.drawable.ic_player_play);
                }
                AppManager.setPlay(ringInfo.getId(), httpUtils, CommentDetailActivity.this, 0, null);
            }
        });

        // Toggles the like on the server, sending the like type as 2. The local isLike and likeNum
        // are flipped only after a "200" code, so a failed or rejected request leaves the display
        // as it was.
        likeLinear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map map = new HashMap<>();
                map.put("timestamp", "" + MyApplication.getTime());
                map.put("appKey", Comment.appkey);
                // The sign is computed while the map holds only timestamp and appKey, so entries
                // put afterwards are not in the map at that call. Every request in this class uses
                // the same order.
                map.put("sign", Md5Util.sign(map, Comment.secret));
                map.put("userId", userInfo.getId());
                map.put("typeId", ringInfo.getId());
                String url = URLUtils.getLike();
                RequestParams params = new RequestParams(map);
                params.put("type", Integer.valueOf("2"));
                HttpUtils.post(CommentDetailActivity.this, url, params, new TextHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        ClickCommentResultInfo commentResultInfo = new Gson().fromJson(responseString, ClickCommentResultInfo.class);
                        if (commentResultInfo.getCode().equals("200")) {
                            if (ringInfo.getIsLike() == 0) {
                                ringInfo.setIsLike(1);
                                ringInfo.setLikeNum(ringInfo.getLikeNum() + 1);
                                likeImg.setImageResource(R.drawable.ic_like);
                            } else {
                                ringInfo.setLikeNum(ringInfo.getLikeNum() - 1);
                                ringInfo.setIsLike(0);
                                likeImg.setImageResource(R.drawable.ic_unlike);
                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

                    }
                });
            }
        });
        // Opens a new settings dialog on each tap. The dialog gets the ring and the path where a
        // downloaded copy would be, built with ringFileName so it matches the download handler's
        // file.
        settingLinear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String path = Constants.ringCachePath + File.separator + ringFileName(ringInfo);
                String ringId = ringInfo.getRingingId();
                settingRingDialog = new SettingRingDialog(CommentDetailActivity.this, R.style.MyDiaLog);
                settingRingDialog.setRingInfo(ringInfo);
                settingRingDialog.setPath(path);
                settingRingDialog.show();
            }
        });
        // Asks the server to set this ring as the user's ringback tone and acts on the reply code.
        // 203 opens the order dialog, 202 (phone not bound) opens the bind dialog, and 201 and 200
        // show failure or success; other codes do nothing. addRingNum runs right after the request
        // is sent, without waiting for the reply.
        settingRingLinear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map map = new HashMap<>();
                map.put("timestamp", "" + MyApplication.getTime());
                map.put("appKey", Comment.appkey);
                map.put("sign", Md5Util.sign(map, Comment.secret));
                map.put("userId", userInfo.getId());
                map.put("ringId", ringInfo.getRingingId());
                String url = URLUtils.getSetRing();
                RequestParams params = new RequestParams(map);
                httpUtils.setTimeOut(10000);
                HttpUtils.post(CommentDetailActivity.this, url, params, new TextHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        Toast.makeText(CommentDetailActivity.this, "彩铃订购失败。", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        GetVipInfo info = new Gson().fromJson(responseString, GetVipInfo.class);
                        if (info.getCode().equals("203")) {
                            orderRingDialog.show();
                        } else if (info.getCode().equals("202")) {//手机未绑定
                            bindPhoneDialog.show();
                        } else if (info.getCode().equals("201")) {
                            Toast.makeText(CommentDetailActivity.this, "彩铃设置失败", Toast.LENGTH_SHORT).show();
                        } else if (info.getCode().equals("200")) {
                            Toast.makeText(CommentDetailActivity.this, "彩铃设置成功。", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                AppManager.addRingNum(ringInfo, httpUtils, CommentDetailActivity.this);
            }
        });
        // Shares a web page built from the ring's id, titled with its name and using a bundled
        // image as thumbnail, to four platforms. The outcome arrives at shareListener.
        shareLinear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                UMImage image = new UMImage(CommentDetailActivity.this, R.mipmap.share_img);//资源文件
                UMWeb web = new UMWeb("http://ring-share.example:1020/cmweb/single.html?id="+ringInfo.getId()+"&type=1");
                web.setTitle(ringInfo.getRingName());//标题
                web.setThumb(image);  //缩略图
                web.setDescription("#懒人铃声#");//描述

                new ShareAction(CommentDetailActivity.this)
                        .withMedia(web)
                        .setDisplayList(SHARE_MEDIA.SINA, SHARE_MEDIA.QZONE, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE)
                        .setCallback(shareListener).open();
            }
        });
        // Rings with canDownload 0 are ignored, and a file already at the cache path only shows a
        // toast. Otherwise the downloader checks the URL. A new URL is created and started into
        // the ring cache under ringFileName, and one the downloader already knows is restarted. A
        // failed check shows a toast and reports the ring id to the change-download endpoint,
        // ignoring the reply.
        downloadLinear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ringInfo.getCanDownload() == 0) {
                    return;
                }
                if (FileUtil.isExist(Constants.ringCachePath + File.separator + ringFileName(ringInfo))) {
                    Toast.makeText(CommentDetailActivity.this, "该歌曲已下载。", Toast.LENGTH_SHORT).show();
                    return;
                }
                FileDownloader.detect(ringInfo.getRingingDownloadUrl(), new OnDetectBigUrlFileListener() {
                    @Override
                    public void onDetectNewDownloadFile(String url, String fileName, String saveDir, long fileSize) {
                        FileDownloader.createAndStart(url, Constants.ringCachePath, ringFileName(ringInfo));
                    }

                    @Override
                    public void onDetectUrlFileExist(String url) {
                        FileDownloader.reStart(url);
                    }

                    @Override
                    public void onDetectUrlFileFailed(String url, DetectBigUrlFileFailReason failReason) {
                        Toast.makeText(CommentDetailActivity.this, "下载链接失效，该歌曲无法下载", Toast.LENGTH_SHORT).show();
                        Map map = new HashMap<>();
                        map.put("timestamp", "" + MyApplication.getTime());
                        map.put("appKey", Comment.appkey);
                        map.put("sign", Md5Util.sign(map, Comment.secret));
                        map.put("id", ringInfo.getId());
                        String loadUrl = URLUtils.getChangeDownload();
                        RequestParams params = new RequestParams(map);
                        HttpUtils.post(CommentDetailActivity.this, loadUrl, params, new TextHttpResponseHandler() {
                            @Override
                            public void onSuccess(int statusCode, Header[] headers, String responseString) {

                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

                            }
                        });
                    }
                });
            }

        });
    }

    /**
     * Builds the cached file name from the ring name, replacing both kinds of slash with
     * underscores so the name cannot add directories. For example, "a/b" gives "a_b.mp3". A null
     * name becomes "null.mp3" through String.valueOf.
     */
    private static String ringFileName(RingInfo info) {
        String name = String.valueOf(info.getRingName());
        return name.replace('/', '_').replace('\\', '_') + ".mp3";
    }

    /**
     * Loads comment page pageNum, 10 per page, and appends it to commentInfos. A page with fewer
     * than 10 comments turns the link into a non-clickable end notice; for example, pages of 10
     * and then 7 leave 17 rows and no further link. On failure pageNum goes back one step, so the
     * next tap asks for the same page.
     */
    public void getComment(){
        Map map = new HashMap<>();
        map.put("timestamp", "" + MyApplication.getTime());
        map.put("appKey", Comment.appkey);
        map.put("sign", Md5Util.sign(map, Comment.secret));
        map.put("userId",userInfo.getId());
        map.put("composeId", ringInfo.getId());
        String url = URLUtils.getCommentList();
        RequestParams params = new RequestParams(map);
        params.put("pageNum", pageNum);
        params.put("pageSize", 10);
        httpUtils.setTimeOut(10000);
        HttpUtils.post(CommentDetailActivity.this, url, params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                CommentResultInfo info = new Gson().fromJson(responseString,CommentResultInfo.class);
                if(info.getCode().equals("200")){
                    moreCommentText.setVisibility(View.VISIBLE);
                    moreCommentText.setClickable(true);
                    commentInfos.addAll(info.getData());
                    // commentInfos holds all loaded pages, so the empty view appears only when
                    // nothing has been loaded at all.
                    if (commentInfos == null || commentInfos.size() == 0) {
                        myListView.setVisibility(View.GONE);
                        moreCommentText.setVisibility(View.GONE);
                        noCommentText.setVisibility(View.VISIBLE);
                    } else {
                        myListView.setVisibility(View.VISIBLE);
                        noCommentText.setVisibility(View.GONE);
                        moreCommentText.setVisibility(View.VISIBLE);
                        //当数据小于每页条数就不显示点击加载更多了
                        if (info.getData().size() < 10) {
                            moreCommentText.setTextColor(getResources().getColor(R.color.new_music_article_text_color));
                            moreCommentText.setText("没有更多评论。");
                            moreCommentText.setClickable(false);
                        } else {
                            moreCommentText.setTextColor(getResources().getColor(R.color.app_blue));
                            moreCommentText.setText("点击查看更多评论");
                            moreCommentText.setClickable(true);
                        }
                        adapter.setData(commentInfos);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                if (pageNum > 1) {
                    pageNum--;
                }
            }
        });
    }
    /**
     * Deletes one comment by id. After a "200" code it clears any reply target and the input,
     * empties the list and reloads from page 1, so list positions match the fresh data.
     */
    public void deleteComment(String commentId){
        Map map = new HashMap<>();
        map.put("timestamp", "" + MyApplication.getTime());
        map.put("appKey", Comment.appkey);
        map.put("sign", Md5Util.sign(map, Comment.secret));
        map.put("commentId", commentId);
        RequestParams params = new RequestParams(map);
        String url = URLUtils.getDeleteComment();
        httpUtils.setTimeOut(10000);
        HttpUtils.post(CommentDetailActivity.this, url, params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                InfoResult infoResult = new Gson().fromJson(responseString, InfoResult.class);
                if (infoResult.getCode().equals("200")) {
                    Toast.makeText(CommentDetailActivity.this, "删除成功。", Toast.LENGTH_SHORT).show();
                    commentEdt.setHint("");
                    commentEdt.setText("");
                    CommentDetailActivity.this.commentId = null;
                    CommentDetailActivity.this.toUserId = null;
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
     * Posts a new comment or, when a reply target is set, a reply. Emoji are refused before any
     * request is built.
     */
    public void setComment(String comment){
        try {
            if (AppManager.containsEmoji(comment)) {
                Toast.makeText(this, "暂时不能发表情。", Toast.LENGTH_SHORT).show();
                return;
            }
            Map map = new HashMap<>();
            map.put("timestamp", "" + MyApplication.getTime());
            map.put("appKey", Comment.appkey);
            map.put("sign", Md5Util.sign(map, Comment.secret));
            // The content is URL-encoded twice in UTF-8. For example, "a b" becomes "a+b" and then
            // "a%2Bb".
            comment = URLEncoder.encode(URLEncoder.encode(comment, "utf-8"), "utf-8");
            String e = URLDecoder.decode(URLDecoder.decode(comment, "utf-8"), "utf-8");
            map.put("content", comment);
            map.put("fromUserId", userInfo.getId());
            map.put("composeId", ringInfo.getId());

            if (commentId != null && toUserId != null) {
                map.put("id", commentId);
                map.put("toUserId", toUserId);
            }
            String url = URLUtils.getToComment();
            RequestParams params = new RequestParams(map);
            params.put("composeType", type);
            httpUtils.setTimeOut(10000);
            // On success the screen resets the same way a delete does: the reply target and input
            // are cleared, type goes back to 2 and the list reloads from page 1.
            HttpUtils.post(CommentDetailActivity.this, url, params, new TextHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    // The captured map tells a reply from a new comment: only replies carry
                    // toUserId. Success is reported only when the response code is "200".
                    InfoResult infoResult = new Gson().fromJson(responseString, InfoResult.class);
                    if (!infoResult.getCode().equals("200")) {
                        Toast.makeText(CommentDetailActivity.this, "评论发表失败", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (map.get("toUserId") != null) {
                        Toast.makeText(CommentDetailActivity.this, "回复成功。", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(CommentDetailActivity.this, "评论成功。", Toast.LENGTH_SHORT).show();
                    }
                    commentEdt.setHint("");
                    commentEdt.setText("");
                    CommentDetailActivity.this.commentId = null;
                    CommentDetailActivity.this.toUserId = null;
                    pageNum = 1;
                    commentInfos.clear();
                    getComment();
                    type = 2;
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

                }
            });
        } catch (Exception e) {

        }
    }

    /**
     * Only a result or an error shows a toast; the error toast appends the throwable's message.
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
            Toast.makeText(CommentDetailActivity.this, "成功了", Toast.LENGTH_LONG).show();
        }

        /**
         * @descrption 分享失败的回调
         * @param platform 平台类型
         * @param t 错误原因
         */
        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(CommentDetailActivity.this, "失败" + t.getMessage(), Toast.LENGTH_LONG).show();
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
     * Stays registered with DownloadUtil from onCreate to onDestroy. It shows a toast when a
     * download is prepared and when it completes; the other statuses are only passed to the base
     * class.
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
            Toast.makeText(CommentDetailActivity.this, "开始下载...", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onFileDownloadStatusDownloading(DownloadFileInfo downloadFileInfo, float downloadSpeed, long remainingTime) {
            super.onFileDownloadStatusDownloading(downloadFileInfo, downloadSpeed, remainingTime);
            int a = (int) downloadFileInfo.getFileSizeLong();
            int b = (int) downloadFileInfo.getDownloadedSizeLong();
            if (a / Integer.MAX_VALUE > 1) {
                downloadFileInfo.getDownloadedSizeLong();
                downloadFileInfo.getFileSizeLong();
            } else {
                downloadFileInfo.getDownloadedSizeLong();
                downloadFileInfo.getFileSizeLong();
            }
        }

        //下载完成
        @Override
        public void onFileDownloadStatusCompleted(DownloadFileInfo downloadFileInfo) {
            super.onFileDownloadStatusCompleted(downloadFileInfo);
            Toast.makeText(CommentDetailActivity.this, "下载完成。", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onFileDownloadStatusFailed(String url, DownloadFileInfo downloadFileInfo, FileDownloadStatusFailReason failReason) {
            super.onFileDownloadStatusFailed(url, downloadFileInfo, failReason);
            final String failType = failReason.getType();
            final String failUrl = failReason.getUrl();
            if (FileDownloadStatusFailReason.TYPE_URL_ILLEGAL.equals(failType)) {
            } else if (FileDownloadStatusFailReason.TYPE_STORAGE_SPACE_IS_FULL.equals(failType)) {
            } else if (FileDownloadStatusFailReason.TYPE_NETWORK_DENIED.equals(failType)) {
            } else if (FileDownloadStatusFailReason.TYPE_NETWORK_TIMEOUT.equals(failType)) {
            } else {
            }
            failReason.getCause(); // Throwable 异常，如果有的话，可以得到
            failReason.getMessage(); // 失败信息，如果有的话，可以得到
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this); //统计时长
        // A receiver is registered on resume unless one is already registered, and is
        // unregistered in onStop.
        if (listernFailureReceiver == null) {
            listernFailureReceiver = new ListernFailureReceiver(this);
            IntentFilter failureFilter = new IntentFilter();
            failureFilter.addAction("com.sairui.ring.LISTERN_FAILURE");
            registerReceiver(listernFailureReceiver, failureFilter);
        }
        // Restores the mini player from AppManager's shown flag, which the close button and
        // myHandler set. Progress and icon are synced at once rather than on the next poll.
        if (musicView != null) {
            if (AppManager.getAppManager().isPlayerShow()) {
                musicView.setVisibility(View.VISIBLE);
                playerProgress.setMax(mediaPlayer.getDuration());
                playerProgress.setProgress(mediaPlayer.getCurrentPosition());
                // Compared by reference with the service's ring, and this assigns to ringInfo1,
                // the field the floating player uses.
                if (ringInfo1 == null || ringInfo1 != myMusicService.getRingInfo()) {
                    ringInfo1 = myMusicService.getRingInfo();
                    if (myMusicService.getRingInfo() == null) {
                        Log.e("music img", "null 123");
                    }
                    if (ringInfo1 != null && ringInfo1.getMvIconUrl() != null) {
                        Log.e("music img", "" + ringInfo1.getMvIconUrl());
                        Glide.with(CommentDetailActivity.this).load(ringInfo1.getMvIconUrl()).asBitmap().into(playerImg);
                    } else {
                        Log.e("music img", "null");
                        playerImg.setImageDrawable(null);
                    }
                }
                if (ringInfo1 != null && ringInfo1.getMvIconUrl() != null) {
                    playerLine.setVisibility(View.GONE);
                } else {
                    playerLine.setVisibility(View.VISIBLE);
                }
            } else {
                musicView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        unregisterReceiver(listernFailureReceiver);
        listernFailureReceiver = null;
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);//统计时长
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing flag stops the polling thread, and the pending hide is removed. The service
        // listener is detached only if it is still this activity's, so a listener set by another
        // screen in the meantime is kept.
        DownloadUtil.unregisterDownloadStatusListener(fileDownloadStatusListener);
        flag=false;
        handler.removeCallbacks(runnable);
        if (myMusicService != null && myMusicService.musicStateListener == musicStateListener) {
            myMusicService.setMusicStateListener(null);
        }
    }
}
