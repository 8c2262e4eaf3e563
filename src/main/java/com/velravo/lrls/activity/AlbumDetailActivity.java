/*
 * Shows one album with its header, ring list, like and share counters and three comment lists,
 * plus a floating mini player tied to the shared music service. onCreate reads the album id from
 * the intent and builds the views. It then sends signed POST requests whose callbacks fill
 * albumInfo, ringInfoList and the comment lists; a login broadcast clears the lists that are
 * appended to and repeats those fetches. A background thread posts message 1 to myHandler every
 * 500 ms until onDestroy clears flag, and each tick matches the row progress, mini player icon,
 * progress ring and spinning animation to the MediaPlayer. Row buttons go through setAdapterClick
 * by view id, and commentId and toUserId carry a reply target from a tapped comment into
 * doComment.
 */
package com.velravo.lrls.activity;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.PopupWindowCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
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
import com.velravo.lrls.adapter.MusicListAdapter;
import com.velravo.lrls.adapter.NewCommentAdapter;
import com.velravo.lrls.broadcast.ListernFailureReceiver;
import com.velravo.lrls.broadcast.LoginReceiver;
import com.velravo.lrls.dialog.BindPhoneDialog;
import com.velravo.lrls.dialog.DownloadDialog;
import com.velravo.lrls.dialog.LoginUserDialog;
import com.velravo.lrls.dialog.OrderRingDialog;
import com.velravo.lrls.dialog.SettingRingDialog;
import com.velravo.lrls.interfaces.ListBtnClickListener;
import com.velravo.lrls.interfaces.MusicStateListener;
import com.velravo.lrls.model.AlbumDetailInfo;
import com.velravo.lrls.model.AlbumDetailResultInfo;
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
import com.velravo.lrls.util.HttpUtils;
import com.velravo.lrls.util.ImageUtil;
import com.velravo.lrls.util.Md5Util;
import com.velravo.lrls.util.ShareUtil;
import com.velravo.lrls.util.StatusBarUtil;
import com.velravo.lrls.util.URLUtils;
import com.velravo.lrls.view.CircleImageView;
import com.velravo.lrls.view.CircleProgressView;
import com.velravo.lrls.view.MyListView;
import com.velravo.lrls.view.MyPopupWindow;
import com.velravo.lrls.view.MyScrollView;
import com.velravo.lrls.view.RoundImageView;

import java.io.File;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

public class AlbumDetailActivity extends AppCompatActivity {
    private String TAG = AlbumDetailActivity.class.getSimpleName();

    private ImageView albumPre;
    private TextView albumAuthorName;
    private FrameLayout detailTop;
    private LinearLayout infoLinear;

    private RoundImageView previewImg;

    private ImageView topImg;

    /**
     * Height of topImg, re-read before every draw; the scroll listener divides by it to fade the
     * top bar, and while it is still 0 any positive scroll gives full opacity because the middle
     * branch cannot hold.
     */
    private int height;

    private ImageView topBg;

    private LoginReceiver loginReceiver;
    /**
     * One HttpUtils object serves every request of this class; each caller sets its timeout on it
     * just before posting.
     */
    private HttpUtils httpUtils = new HttpUtils();
    private ImageView backImg;
    private TextView topTitle;
    private MusicListAdapter adapter;
    /**
     * Required intent extra: onCreate finishes without it, and it is sent as composeId, albumId,
     * typeId or share id by every request here.
     */
    private String albumId;
    /**
     * Null until the detail request succeeds; the description popup, the share button and the play
     * branch of setAdapterClick read it.
     */
    private AlbumDetailInfo albumInfo;
    private TextView title;
    private TextView infoText;
    private TextView goneView;
    private TextView noMsgText;
    private TextView detailPlayNum;
    private TextView detailShareNum;
    /**
     * Read once from AppManager when the activity is constructed; its id goes into every request
     * and decides which comments may be deleted.
     */
    private UserInfo userInfo = AppManager.getAppManager().getUserInfo();
    private LinearLayout albumLikeLinear;
    private ImageView albumLikeImg;
    private LinearLayout commentLinear;
    private LinearLayout albumShareLinear;
    private TextView albumShareNum;
    private TextView albumLikeNum;

    private MyListView myListView;
    private EditText commentsEdt;
    private Button commentsBtn;
    private int currentIndex = -1;

    private MediaPlayer mediaPlayer;
    /**
     * Page tag handed to the music service when a row starts playing; comparing the service's
     * current page with it tells whether the service's playlist came from this screen.
     */
    private String currentListName = "albumDetailList";

    private MyMusicService musicService;
    private MusicStateListener musicStateListener;

    private LinearLayout musicView;
    private TextView moreCommentText;
    /**
     * Rings of the album in list order; showAlbumInfo appends to it, so every refetch must clear
     * it first, and setAdapterClick indexes it by row position.
     */
    private List<RingInfo> ringInfoList = new ArrayList<>();

    private MyListView mineCommentListView;
    private MyListView hotCommentListView;
    private MyListView allCommentListView;
    private List<CommentInfo> myCommentInfos = new ArrayList<>();

    private List<CommentInfo> hotCommentInfos = new ArrayList<>();
    private List<CommentInfo> allCommentInfos = new ArrayList<>();
    private NewCommentAdapter mineCommentAdapter;
    private NewCommentAdapter hotCommentAdapter;
    private NewCommentAdapter allCommentAdapter;
    private LinearLayout mineCommentLinear;
    private LinearLayout hotCommentLinear;
    private LinearLayout allCoomentLinear;
    /**
     * Reply target, set together with toUserId when a comment is tapped; doComment sends both only
     * when neither is null, and a successful post resets them to null.
     */
    private String commentId;
    private String toUserId;
    /**
     * Page of the album detail request; getAlbumDetailInfo sends nothing once it exceeds 500.
     */
    private int pageNum = 1;
    /**
     * 1-based page of the all-comments list: a tap on the more text increments it before fetching,
     * a failed fetch steps it back, and every full reload resets it to 1.
     */
    private int commentPageNum = 1;
    private String downloadId = "";
    private List<String> downloadName = new ArrayList<>();

    /**
     * Type and id reported to the share endpoint in shareListener.onResult; the album share button
     * sets them to 4 and albumId just before opening the share panel.
     */
    private int shareType = 0;
    private String shareId = "";
    private TextView detailCommentsNum;
    private TextView allCommentNum;
    private CircleImageView playerImg;
    private ImageView playerLine;
    private TextView playerName;
    private ImageView playerClose;
    private ImageView playerState;
    private CircleProgressView playerProgress;
    private FrameLayout musicFrame;
    private CircleImageView authorIcon;
    private MyScrollView myScrollView;
    /**
     * Loop condition of the ticker thread started in onCreate; onDestroy sets it false so the
     * thread stops after its current 500 ms sleep.
     */
    private boolean flag = true;
    private FrameLayout musicAnim;

    /**
     * Receives the album preview bitmap: the original goes into the rounded preview, and a single
     * blurred copy made by ImageUtil.toBlur with 30 fills both the header image and the
     * background, each center-cropped.
     */
    SimpleTarget<Bitmap> simpleTarget = new SimpleTarget<Bitmap>() {

        @Override
        public void onResourceReady(Bitmap resource, GlideAnimation glideAnimation) {
            previewImg.setImageBitmap(resource);
            Bitmap bitmap = ImageUtil.toBlur(resource, 30);
            topImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
            topImg.setImageBitmap(bitmap);
            topBg.setScaleType(ImageView.ScaleType.CENTER_CROP);
            topBg.setImageBitmap(bitmap);
        }
    };
    /**
     * Spins musicAnim while music plays; created in initObjectAnim and started or paused by the
     * ticker according to state.
     */
    private ObjectAnimator objectAnimator;

    /**
     * Values for state. The field state starts at -1, equal to STOP, so the first tick that finds
     * music playing starts the rotation.
     */
    private static int START = 1;
    private static int STOP = -1;
    /**
     * Row of ringInfoList playing from this page, -1 when none; set by a row tap or restored from
     * the service index in showAlbumInfo.
     */
    private int playPosition = -1;
    private int state = -1;
    /**
     * Created while the activity is constructed on the main thread, so its posts, like those of
     * myHandler, run on the main thread and may touch views.
     */
    private Handler handler = new Handler();
    /**
     * Hides the mini player's close button, name and play state icon, leaving only the spinning
     * icon and progress ring visible.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            playerClose.setVisibility(View.GONE);
            playerName.setVisibility(View.GONE);
            playerState.setVisibility(View.GONE);
            // Once posted, this re-posts itself, so the controls are hidden again every 3 s. It
            // stops when ACTION_DOWN on the player or onDestroy removes it.
            handler.postDelayed(runnable, 3000);
        }
    };

    /**
     * Runs each 500 ms tick (what == 1) from the ticker thread on the main thread, mirroring the
     * MediaPlayer into the row progress bar, the mini player icon, the progress ring and the
     * rotation.
     */
    private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {

                // Row progress is drawn only when this page owns the service playlist and a row is
                // marked; playPosition is used as a child index of myListView, and duration and
                // position are both in milliseconds.
                if (mediaPlayer != null && mediaPlayer.isPlaying() && musicService.getCurrentPage() != null && musicService.getCurrentPage().equals(currentListName) && playPosition >= 0) {
                    MusicListAdapter.ViewHolder viewHolder = (MusicListAdapter.ViewHolder) myListView.getChildAt(playPosition).getTag();
                    viewHolder.musicProgress.setMax(mediaPlayer.getDuration());
                    viewHolder.musicProgress.setProgress(mediaPlayer.getCurrentPosition());
                }

                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    playerState.setImageDrawable(getResources().getDrawable(R.drawable.ic_player_play));
                    // The first tick that finds music playing reveals the mini player and records
                    // that in AppManager, which onResume reads to restore the bar.
                    if (musicView.getVisibility() != View.VISIBLE) {
                        musicView.setVisibility(View.VISIBLE);
                        AppManager.getAppManager().setPlayerShow(true);
                    }
                    playerProgress.setMax(mediaPlayer.getDuration());
                    playerProgress.setProgress(mediaPlayer.getCurrentPosition());
                    // Compared by reference, so the icon is loaded only when the service switches
                    // to another ring object rather than once every 500 ms.
                    if (ringInfo == null || ringInfo != musicService.getRingInfo()) {
                        ringInfo = musicService.getRingInfo();
                        if (ringInfo.getMvIconUrl() == null) {
                            playerImg.setImageDrawable(null);
                        } else {
                            try {
                                Glide.with(AlbumDetailActivity.this).load(ringInfo.getMvIconUrl()).asBitmap().into(playerImg);
                            } catch (Exception e) {
                                Log.e("album detail music", e.toString());
                            }
                        }
                    }
                    // Without an icon URL the line image is shown in place of the album icon.
                    if (ringInfo == null || ringInfo.getMvIconUrl() == null) {
                        playerLine.setVisibility(View.VISIBLE);
                    } else {
                        playerLine.setVisibility(View.GONE);
                    }
                    // Starts the spin only on a STOP to START change, so consecutive playing ticks
                    // leave the running animation alone.
                    if (state == STOP) {
                        objectAnimator.start();
                        state = START;
                    }
                } else {
                    playerState.setImageDrawable(getResources().getDrawable(R.drawable.ic_player_pause));
                    // Animator.pause exists only from API 19, so on older systems the rotation
                    // keeps turning and state is left unchanged.
                    if (objectAnimator.isStarted() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        objectAnimator.pause();
                        state = STOP;
                    }
                }
                // Checked after the playing and paused branch, so while MyApplication.isComplete
                // is set its pause icon and empty ring (0 of 100) override that tick's result and
                // the rotation is ended.
                if (MyApplication.isComplete) {
                    playerState.setImageDrawable(getResources().getDrawable(R.drawable.ic_player_pause));
                    playerProgress.setMax(100);
                    playerProgress.setProgress(0);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        objectAnimator.pause();
                        objectAnimator.end();
                        state = STOP;
                    }
                }
                // The name label follows the service's current ring on every tick, even while the
                // controls are hidden.
                if (musicService != null && musicService.getRingInfo() != null) {
                    playerName.setText(musicService.getRingInfo().getRingName());
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setColor(this, R.color.new_red);
        setContentView(R.layout.new_activity_album_detail);
        // Registered before the albumId check; onDestroy unregisters it, which also holds when
        // onCreate returned early.
        loginReceiver = new LoginReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.sairui.ring.DIALOG_LOGIN");
        registerReceiver(loginReceiver, intentFilter);
        // On login the lists that are appended to, the rings and all comments, are cleared and the
        // comment page reset before every fetch runs again; hot and own comments are simply
        // replaced by their new responses.
        loginReceiver.setOnLogin(new LoginReceiver.OnLogin() {
            @Override
            public void login() {
                ringInfoList.clear();
                getAlbumDetailInfo();
                allCommentInfos.clear();
                commentPageNum = 1;
                getAllComments();
                getHotComments();
                getMyComments();
            }
        });
        MobclickAgent.onEvent(this, "60008");
        albumId = getIntent().getStringExtra("albumId");
        if (albumId == null) {
            // finish() only schedules closing, so onCreate returns here.
            finish();
            return;
        }
        Log.e("albumId", albumId);
        // Built before initView, which sets it on myListView and attaches the row button listener.
        adapter = new MusicListAdapter(this);
        initView();

        // Taken after initView; the service's MediaPlayer is cached here and shared by the player
        // controls, the ticker and onResume.
        musicService = AppManager.getAppManager().getMusicService();
        mediaPlayer = musicService.getMediaPlayer();

        // Listener installed on the shared service so playback events from anywhere reach this
        // page's ring list.
        musicStateListener = new MusicStateListener() {
            @Override
            public void OnComplete(boolean b) {
                if (b) {
                    adapter.setPlayNum(-2);
                }
            }

            @Override
            public void OnPrepare(boolean b) {
            }

            @Override
            public void OnPause(boolean b) {
                // Stores the pause flag in MyApplication, then, only when this page owns the
                // playlist and a row is marked, re-marks playPosition as playing and redraws the
                // rows.
                MyApplication.isPause = b;
                if (musicService.getCurrentPage() != null && musicService.getCurrentPage().equals(currentListName)) {
                    if (playPosition < 0) {
                        return;
                    }
                    if (b && MyApplication.isFromPlayer) {
                        adapter.setPlaying(playPosition);
                        adapter.notifyDataSetChanged();
                    } else {
                        adapter.setPlaying(playPosition);
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        };
        // Replaces any listener the service held; onDestroy removes it only while it is still this
        // one, so a later screen's listener survives.
        musicService.setMusicStateListener(musicStateListener);

        // The three comment fetches are independent; each callback fills its own section whenever
        // its reply arrives.
        getAllComments();
        getHotComments();
        getMyComments();

        // Ticker: started only after initView and the service fields are set, because each message
        // reads the views, objectAnimator, mediaPlayer and musicService.
        new Thread() {
            @Override
            public void run() {
                while (flag) {
                    myHandler.sendEmptyMessage(1);
                    try {
                        Thread.sleep(500);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }.start();
        // Sent last; its callback fills ringInfoList and, when the service playlist matches,
        // restores the playing row.
        getAlbumDetailInfo();
    }

    /**
     * Binds every view and attaches the click, scroll and adapter listeners, then creates the
     * rotation animator and wires the mini player; onCreate must call it before the ticker and the
     * fetch callbacks touch these views.
     */
    public void initView() {
        allCommentNum = (TextView) findViewById(R.id.all_comment_num);
        topTitle = (TextView) findViewById(R.id.top_title);
        mineCommentAdapter = new NewCommentAdapter(AlbumDetailActivity.this);
        hotCommentAdapter = new NewCommentAdapter(AlbumDetailActivity.this);
        allCommentAdapter = new NewCommentAdapter(AlbumDetailActivity.this);
        goneView = (TextView) findViewById(R.id.gone_view);
        noMsgText = (TextView) findViewById(R.id.no_comment_text);

        myListView = (MyListView) findViewById(R.id.album_detail_ring_list);

        infoText = (TextView) findViewById(R.id.detail_info_text);
        infoLinear = (LinearLayout) findViewById(R.id.album_info_linear);

        myScrollView = (MyScrollView) findViewById(R.id.detail_scroll);

        detailTop = (FrameLayout) findViewById(R.id.article_detail_top);
        topBg = (ImageView) findViewById(R.id.top_bg);

        backImg = (ImageView) findViewById(R.id.detail_back);
        topImg = (ImageView) findViewById(R.id.detail_top_img);
        previewImg = (RoundImageView) findViewById(R.id.music_album_pre);
        albumPre = (ImageView) findViewById(R.id.music_detail_album_pre_icon);
        // Shows the album description in a popup dropped below albumPre and aligned to its end;
        // taps do nothing until albumInfo has a non-empty description.
        albumPre.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (albumInfo == null || albumInfo.getDesc() == null || albumInfo.getDesc().length() == 0) {
                    return;
                }
                MyPopupWindow myPopupWindow = new MyPopupWindow(AlbumDetailActivity.this);
                myPopupWindow.setText(albumInfo.getDesc());
                PopupWindowCompat.showAsDropDown(myPopupWindow, albumPre, 0, 0, Gravity.END);
            }
        });
        backImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mineCommentLinear = (LinearLayout) findViewById(R.id.detail_mine_comment);
        mineCommentListView = (MyListView) findViewById(R.id.detail_mine_comment_list);

        hotCommentLinear = (LinearLayout) findViewById(R.id.detail_hot_comment);
        hotCommentListView = (MyListView) findViewById(R.id.detail_hot_comment_list);

        allCoomentLinear = (LinearLayout) findViewById(R.id.detail_all_comment);
        allCommentListView = (MyListView) findViewById(R.id.detail_all_comment_list);

        detailCommentsNum = (TextView) findViewById(R.id.music_article_detail_comments_num);
        detailPlayNum = (TextView) findViewById(R.id.music_article_detail_listen_num);
        commentsEdt = (EditText) findViewById(R.id.comment_edt);
        commentsBtn = (Button) findViewById(R.id.comment_btn);

        authorIcon = (CircleImageView) findViewById(R.id.music_album_detail_author_icon);
        albumAuthorName = (TextView) findViewById(R.id.music_album_author_name);
        albumLikeNum = (TextView) findViewById(R.id.music_album_detail_like_num);
        albumShareNum = (TextView) findViewById(R.id.music_album_detail_share_num);
        albumLikeImg = (ImageView) findViewById(R.id.music_album_detail_like_img);
        albumShareLinear = (LinearLayout) findViewById(R.id.article_share_linear_top);
        albumLikeLinear = (LinearLayout) findViewById(R.id.article_like_linear_top);
        commentLinear = (LinearLayout) findViewById(R.id.article_comment_linear_top);

        title = (TextView) findViewById(R.id.music_album_detail_title);

        moreCommentText = (TextView) findViewById(R.id.more_comment_text);
        // Keeps the layout's original label so it can be put back after a page loads with more to
        // come or after a failed fetch.
        moreCommentLabel = moreCommentText.getText();

        detailShareNum = (TextView) findViewById(R.id.music_album_detail_share_num);

        // Scrolls so the bottom of infoLinear sits at the top of the scroll view, then toggles the
        // soft keyboard for typing a comment.
        commentLinear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myScrollView.scrollTo(0, infoLinear.getBottom());
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

            }
        });

        moreCommentText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Increments the page before fetching; getAllComments appends the next 10
                // comments, and its failure path steps the page back.
                commentPageNum++;
                moreCommentText.setText("评论加载中...");
                getAllComments();
            }
        });

        albumShareLinear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sharing needs albumInfo for the title and album id; the shared link carries the
                // album id with type=3 while the share record sent afterwards uses type 4.
                if (albumInfo == null) {
                    return;
                }
                UMImage image = new UMImage(AlbumDetailActivity.this, R.mipmap.share_img);
                UMWeb web = new UMWeb("http://share.example:1020/cmweb/musicList.html?id=" + albumInfo.getAlbumId() + "&type=3");
                web.setTitle(albumInfo.getName());//标题
                web.setThumb(image);  //缩略图
                web.setDescription("#懒人铃声#");//描述
                // Saved for shareListener.onResult, which reports the finished share with these
                // two values.
                shareType = 4;
                shareId = albumId;
                new ShareAction(AlbumDetailActivity.this).withMedia(web).setDisplayList(SHARE_MEDIA.SINA, SHARE_MEDIA.QZONE, SHARE_MEDIA.WEIXIN).setCallback(shareListener).open();
            }
        });

        // Hides the keyboard first, then posts; doComment reads the typed text and any reply
        // target.
        commentsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(commentsEdt.getWindowToken(), 0);
                doComment();
            }
        });

        myListView.setAdapter(adapter);
        // Every row button of the ring list reaches setAdapterClick with its row position.
        adapter.setListBtnClickListener(new ListBtnClickListener() {
            @Override
            public void onButtonClicked(View view, int position) {
                setAdapterClick(view, position);
            }
        });

        musicView = (LinearLayout) findViewById(R.id.music_view);
        playerImg = (CircleImageView) findViewById(R.id.player_img);
        playerLine = (ImageView) findViewById(R.id.player_line);
        playerName = (TextView) findViewById(R.id.player_name);
        playerClose = (ImageView) findViewById(R.id.player_close);
        playerState = (ImageView) findViewById(R.id.player_state);
        playerProgress = (CircleProgressView) findViewById(R.id.player_progress);
        musicFrame = (FrameLayout) findViewById(R.id.player_showing);
        musicAnim = (FrameLayout) findViewById(R.id.music_anim);

        ViewTreeObserver viewTreeObserver = topImg.getViewTreeObserver();
        // Re-reads topImg's measured height before each frame and lets the draw proceed by
        // returning true, so height follows layout changes.
        viewTreeObserver.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                height = topImg.getMeasuredHeight();
                return true;
            }
        });


        // Fades the top bar in with scrolling: with height 600 and t = 150 alpha is 150 / 600 =
        // 0.25; t at or beyond height gives full opacity and t at or below 0 makes it transparent.
        myScrollView.setOnScrollChanged(new MyScrollView.OnScrollChanged() {
            @Override
            public void onScrollChanged(int l, int t, int oldl, int oldt) {
                if (t <= 0) {
                    detailTop.setAlpha(0);
                } else if (t > 0 && t < height) {
                    float alpha = (float) t / (float) height;
                    detailTop.setAlpha(alpha);
                } else {
                    detailTop.setAlpha(1f);
                }
            }
        });

        // Must exist before the first tick, which starts, pauses or ends objectAnimator.
        initObjectAnim();

        musicClick();
    }

    /**
     * Wires the mini player: close pauses and hides it, a tap on the frame toggles playback when
     * controls show or reveals them otherwise, touch events schedule their auto-hide, and the
     * state icon toggles playback.
     */
    private void musicClick() {
        playerClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pauses the MediaPlayer directly, so MyApplication.isFromPlayer is set and the
                // service's listener is sent OnPause(true) here by hand.
                if (mediaPlayer.isPlaying()) {
                    MyApplication.isFromPlayer = true;
                    mediaPlayer.pause();
                    if (musicService.musicStateListener != null) {
                        musicService.musicStateListener.OnPause(true);
                    }
                }
                // Hidden state is stored in AppManager so onResume keeps the bar hidden until a
                // tick finds music playing again.
                musicView.setVisibility(View.GONE);
                AppManager.getAppManager().setPlayerShow(false);
            }
        });

        musicFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While the controls are hidden the first tap only shows them; once visible, a tap
                // pauses the player or restarts the service's current ring.
                if (playerClose.getVisibility() == View.VISIBLE) {
                    if (mediaPlayer == null) {
                        return;
                    }
                    if (mediaPlayer.isPlaying()) {
                        MyApplication.isFromPlayer = true;
                        mediaPlayer.pause();
                        if (musicService.musicStateListener != null) {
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

        musicFrame.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Pressing cancels a pending hide and lifting schedules one 3 s later; returning
                // false lets the click listener still run for the same touch.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    handler.removeCallbacks(runnable);
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    handler.postDelayed(runnable, 3000);
                }
                return false;
            }
        });

        // Same play and pause toggle as the frame tap, without the visibility check.
        playerState.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mediaPlayer == null) {
                    return;
                }
                if (mediaPlayer.isPlaying()) {
                    MyApplication.isFromPlayer = true;
                    mediaPlayer.pause();
                    if (musicService.musicStateListener != null) {
                        musicService.musicStateListener.OnPause(true);
                    }
                } else {
                    musicService.start(musicService.getRingInfo());
                }
            }
        });
    }

    /**
     * Ring whose icon the mini player last loaded; compared by reference with the service's ring
     * on each tick and in onResume.
     */
    private RingInfo ringInfo;
    //旋转进度
    private void initObjectAnim() {
        objectAnimator = ObjectAnimator.ofFloat(musicAnim, "rotation", 0F, 360F);
        objectAnimator.setDuration(3000);
        objectAnimator.setInterpolator(new LinearInterpolator());
        objectAnimator.setRepeatCount(ValueAnimator.INFINITE);
        objectAnimator.setRepeatMode(ObjectAnimator.RESTART);
    }

    /**
     * Posts the typed text as a comment on this album, or as a reply when commentId and toUserId
     * are both set; on success it clears the box and the reply target and reloads all three
     * comment lists.
     */
    public void doComment() {
        try {
            String content = commentsEdt.getText().toString();
            // Empty text and text that AppManager.containsEmoji flags are refused with a toast
            // before any request is built.
            if (content == null || content.length() == 0) {
                Toast.makeText(AlbumDetailActivity.this, "评论不能为空", Toast.LENGTH_SHORT).show();
                return;
            }

            if (AppManager.containsEmoji(content)) {
                Toast.makeText(AlbumDetailActivity.this, "暂时不能发表情。", Toast.LENGTH_SHORT).show();
                return;
            }

            // Md5Util.sign sees only timestamp and appKey, because every other field is put after
            // it; moving a put above the sign call changes the signature.
            Map<String, String> map = new HashMap<>();
            map.put("timestamp", MyApplication.getTime() + "");
            map.put("appKey", Comment.appkey);
            String sign = Md5Util.sign(map, Comment.secret);
            map.put("sign", sign);
            // The text is URL-encoded twice and the doubly encoded form is sent: "a b" becomes
            // "a+b", then "a%2Bb".
            String content1 = URLEncoder.encode(content, "utf-8");
            String content2 = URLEncoder.encode(content1, "utf-8");
            String content3 = URLDecoder.decode(content2, "utf-8");
            String content4 = URLDecoder.decode(content3, "utf-8");
            map.put("content", content2);
            map.put("fromUserId", userInfo.getId());
            map.put("composeId", albumId);
            // Both parts of the reply target are needed; with either missing the post is a plain
            // comment.
            if (commentId != null && toUserId != null) {
                map.put("id", commentId);
                map.put("toUserId", toUserId);
            }
            String url = URLUtils.getToComment();
            RequestParams params = new RequestParams(map);
            // composeType 4 with albumId as composeId matches the comment list requests, so the
            // new comment appears in the lists reloaded below.
            params.put("composeType", 4);

            httpUtils.setTimeOut(10000);
            httpUtils.post(this, url, params, new TextHttpResponseHandler() {
                @Override
                public void onSuccess(int i, Header[] headers, String s) {
                    // A body that parses to null or carries a code other than "200" counts as a
                    // failed post and keeps the text.
                    InfoResult infoResult = new Gson().fromJson(s, InfoResult.class);
                    if (infoResult == null || !"200".equals(infoResult.getCode())) {
                        Toast.makeText(AlbumDetailActivity.this, "评论失败", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The request map decides between reply and new comment, since the reply
                    // fields are cleared a few lines below.
                    if (map.get("toUserId") != null) {
                        Toast.makeText(AlbumDetailActivity.this, "回复成功。", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(AlbumDetailActivity.this, "评论成功。", Toast.LENGTH_SHORT).show();
                    }
                    commentsEdt.setHint("");
                    commentsEdt.setText("");
                    commentId = null;
                    toUserId = null;

                    if (allCommentInfos != null) {
                        allCommentInfos.clear();
                    }
                    if (hotCommentInfos != null) {
                        hotCommentInfos.clear();
                    }
                    if (allCommentInfos != null) {
                        allCommentInfos.clear();
                    }
                    // Reload starts from page 1 after the list is emptied, because getAllComments
                    // appends to allCommentInfos.
                    commentPageNum = 1;
                    getAllComments();
                    getMyComments();
                    getHotComments();
                }

                @Override
                public void onFailure(int i, Header[] headers, String s, Throwable throwable) {

                }
            });
        } catch (Exception e) {

        }
    }

    /**
     * Deletes a comment by id and, on code "200", reloads all three lists from page 1 as doComment
     * does; any other code or a network failure shows a failure toast.
     */
    public void deleteComment(String commentId) {
        Map<String, String> map = new HashMap<>();
        map.put("timestamp", MyApplication.getTime() + "");
        map.put("appKey", Comment.appkey);
        String sign = Md5Util.sign(map, Comment.secret);
        map.put("sign", sign);
        map.put("commentId", commentId);
        RequestParams params = new RequestParams(map);
        String url = URLUtils.getDeleteComment();
        httpUtils.setTimeOut(10000);
        httpUtils.post(this, url, params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                Gson gson = new Gson();
                InfoResult infoResult = gson.fromJson(s, InfoResult.class);
                if (infoResult.getCode().equals("200")) {
                    if (allCommentInfos != null) {
                        allCommentInfos.clear();
                    }
                    if (hotCommentInfos != null) {
                        hotCommentInfos.clear();
                    }
                    if (allCommentInfos != null) {
                        allCommentInfos.clear();
                    }
                    commentPageNum = 1;
                    getAllComments();
                    getMyComments();
                    getHotComments();
                    Toast.makeText(AlbumDetailActivity.this, "删除成功。", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(AlbumDetailActivity.this, "评论删除失败", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                Toast.makeText(AlbumDetailActivity.this, "评论删除失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Handles a row button of the ring list by view id; position indexes ringInfoList, the list
     * the adapter was given, and unknown ids fall through doing nothing.
     */
    public void setAdapterClick(View view, final int position) {
        switch (view.getId()) {
            case R.id.llGroup:
                // Service and player are looked up again here in case they are still null.
                if (musicService == null) {
                    musicService = AppManager.getAppManager().getMusicService();
                }
                if (mediaPlayer == null) {
                    mediaPlayer = musicService.getMediaPlayer();
                }
                if (adapter != null) {
                    // The whole album list, the index and the page tag go to the service; that tag
                    // is what the ticker, OnPause and showAlbumInfo check to treat the playlist as
                    // this page's.
                    musicService.start(ringInfoList.get(position));
                    musicService.setCurrentMusicList(ringInfoList);
                    musicService.setCurrentMusicIndex(position);
                    playPosition = position;
                    musicService.setCurrentPage(currentListName);
                    adapter.setPlaying(position);
                    adapter.notifyDataSetChanged();
                }
                // albumInfo is set here, since ringInfoList is only filled by showAlbumInfo after
                // a successful detail reply; the numeric codes go to AppManager as they stand.
                AppManager.behaviorRecord(ringInfoList.get(position).getId(), 1012, httpUtils, this);
                AppManager.setPlay(ringInfoList.get(position).getId(), httpUtils, this, 2, albumInfo.getAlbumId());
                break;

            case R.id.music_comment_linear:
                AppManager.behaviorRecord(ringInfoList.get(position).getId(), 1016, httpUtils, AlbumDetailActivity.this);
                String composeId = ringInfoList.get(position).getId();
                // Opens CommentActivity with the ring object and its id as composeId.
                Intent intentToComment = new Intent(this, CommentActivity.class);
                intentToComment.putExtra("ring_info", ringInfoList.get(position));
                intentToComment.putExtra("composeId", composeId);
                startActivity(intentToComment);
                break;

            case R.id.music_download_linear:
                RingInfo ringInfo = ringInfoList.get(position);

                // The dialog is shown first and then given the ring's download URL and name.
                DownloadDialog downloadDialog = new DownloadDialog(this, R.style.MyDiaLog);
                downloadDialog.show();
                downloadDialog.setUrl(ringInfo.getRingingDownloadUrl(), ringInfo.getRingName(), 1);
                break;

            case R.id.music_like_linear:
                // Like on a ring: the same signed map as the album like, but typeId is the ring id
                // and type is 2.
                Map<String, String> map = new HashMap<>();
                map.put("timestamp", MyApplication.getTime() + "");
                map.put("appKey", Comment.appkey);
                String sign = Md5Util.sign(map, Comment.secret);
                map.put("sign", sign);
                map.put("userId", userInfo.getId());
                map.put("typeId", ringInfoList.get(position).getId());
                String url = URLUtils.getLike();

                RequestParams params = new RequestParams(map);
                params.put("type", Integer.valueOf("2"));
                httpUtils.post(this, url, params, new TextHttpResponseHandler() {
                    @Override
                    public void onSuccess(int i, Header[] headers, String s) {
                        Gson gson = new Gson();
                        ClickCommentResultInfo infoResult = gson.fromJson(s, ClickCommentResultInfo.class);
                        if (infoResult.getCode().equals("200")) {
                            AppManager.behaviorRecord(ringInfoList.get(position).getId(), 1014, httpUtils, AlbumDetailActivity.this);
                            // The reply only confirms the toggle; flag and count are flipped
                            // locally, so isLike 0 with likeNum 5 becomes 1 and 6, an unlike
                            // reverses it, and the adapter then gets the list again.
                            if (ringInfoList.get(position).getIsLike() == 0) {
                                ringInfoList.get(position).setIsLike(1);
                                ringInfoList.get(position).setLikeNum(ringInfoList.get(position).getLikeNum() + 1);

                            } else {
                                ringInfoList.get(position).setIsLike(0);
                                ringInfoList.get(position).setLikeNum(ringInfoList.get(position).getLikeNum() - 1);
                            }
                            adapter.setData(ringInfoList);
                        }
                    }


                    @Override
                    public void onFailure(int i, Header[] headers, String s, Throwable throwable) {

                    }
                });

                break;
            case R.id.music_share_linear:
                AppManager.behaviorRecord(ringInfoList.get(position).getId(), 1015, httpUtils, AlbumDetailActivity.this);
                // Shares the single ring through ShareUtil with the current user's id.
                ShareUtil.getInstance(AlbumDetailActivity.this, userInfo.getId()).openSingle(ringInfoList.get(position), 2);
                break;
            case R.id.setting_linear:
                String path = "";
                RingInfo ringInfo1 = ringInfoList.get(position);
                // Cache file expected for this ring: ringCachePath, a separator, the ring name and
                // ".mp3", so a ring named Rain gives ringCachePath/Rain.mp3.
                path = Constants.ringCachePath + File.separator + ringInfo1.getRingName() + ".mp3";
                ringInfoList.get(position).getRingingId();
                // Kept in a field; the dialog receives the ring and the cache path before it
                // shows.
                settingRingDialog = new SettingRingDialog(this, R.style.MyDiaLog);
                settingRingDialog.setRingInfo(ringInfo1);
                settingRingDialog.setPath(path);
                settingRingDialog.show();
                break;
            case R.id.setting_ring_linear:
                Map<String, String> map1 = new HashMap<>();
                map1.put("timestamp", MyApplication.getTime() + "");
                map1.put("appKey", Comment.appkey);
                String sign1 = Md5Util.sign(map1, Comment.secret);
                map1.put("sign", sign1);
                map1.put("userId", userInfo.getId());
                // This request sends the ring's ringingId, not the id used by likes, comments and
                // plays.
                map1.put("ringId", ringInfoList.get(position).getRingingId());
                String url1 = URLUtils.getSetRing();
                RequestParams params1 = new RequestParams(map1);


                httpUtils.setTimeOut(10000);
                httpUtils.post(this, url1, params1, new TextHttpResponseHandler() {
                    @Override
                    public void onSuccess(int i, Header[] headers, String s) {
                        Log.e("ring vip", s);
                        Gson gson = new Gson();
                        GetVipInfo getVipInfo = gson.fromJson(s, GetVipInfo.class);
                        // Recorded for every parsed reply before the code is examined.
                        AppManager.behaviorRecord(ringInfoList.get(position).getId(), 1020, httpUtils, AlbumDetailActivity.this);
                        // "203" opens OrderRingDialog; "202" opens BindPhoneDialog unless the
                        // user's isVisitor is "1", which opens LoginUserDialog; "201" and "200"
                        // show toasts; any other code does nothing.
                        if (getVipInfo.getCode().equals("203")) {
                            OrderRingDialog orderRingDialog = new OrderRingDialog(AlbumDetailActivity.this, R.style.MyDiaLog);
                            orderRingDialog.show();
                        } else if (getVipInfo.getCode().equals("202")) {
                            if (userInfo.getIsVisitor() == null || !userInfo.getIsVisitor().equals("1")) {
                                BindPhoneDialog bindPhoneDialog = new BindPhoneDialog(AlbumDetailActivity.this, R.style.MyDiaLog);
                                bindPhoneDialog.show();
                            } else {
                                LoginUserDialog loginDialog = new LoginUserDialog(AlbumDetailActivity.this);
                                loginDialog.show();
                            }
                        } else if (getVipInfo.getCode().equals("201")) {
                            Toast.makeText(AlbumDetailActivity.this, "彩铃设置失败", Toast.LENGTH_SHORT).show();
                        } else if (getVipInfo.getCode().equals("200")) {
                            Toast.makeText(AlbumDetailActivity.this, "彩铃设置成功。", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(int i, Header[] headers, String s, Throwable throwable) {

                    }
                });

                // Runs as soon as the request is queued, whatever its outcome turns out to be.
                AppManager.addRingNum(ringInfoList.get(position), httpUtils, this);

                break;

            default:
                break;
        }
    }

    /**
     * Requests page pageNum of the album, 30 rings per page, and on code "200" stores the data in
     * albumInfo and renders it; malformed bodies and network failures are dropped without notice.
     */
    public void getAlbumDetailInfo() {
        if (pageNum > 500) {
            return;
        }
        Map<String, String> map = new HashMap<String, String>();
        map.put("timestamp", MyApplication.getTime() + "");
        map.put("appKey", Comment.appkey);
        String sign = Md5Util.sign(map, Comment.secret);
        map.put("sign", sign);
        map.put("userId", userInfo.getId());
        map.put("albumId", albumId);
        String url = URLUtils.getAlbumDetail();
        RequestParams params = new RequestParams(map);
        params.put("pageSize", 30);
        params.put("pageNum", pageNum);
        // 30 s here, while the comment and like requests use 10 s.
        httpUtils.setTimeOut(30000);
        httpUtils.post(this, url, params, new TextHttpResponseHandler() {

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                Gson gson = new Gson();
                AlbumDetailResultInfo infoResult;
                // A malformed body ends the callback quietly instead of throwing on the main
                // thread.
                try {
                    infoResult = gson.fromJson(s, AlbumDetailResultInfo.class);
                } catch (JsonParseException e) {
                    return;
                }
                if (infoResult != null && "200".equals(infoResult.getCode())) {
                    albumInfo = infoResult.getData();
                    showAlbumInfo();
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {

            }
        });
    }

    /**
     * Renders albumInfo into the header, counters and ring list, arms the like button and restores
     * the playing row when the service playlist is this album's; any exception finishes the
     * activity.
     */
    public void showAlbumInfo() {
        try {

            if (albumInfo.getName() != null && albumInfo.getName().length() > 0) {
                title.setText(albumInfo.getName());
            } else {
                title.setVisibility(View.GONE);
            }

            // isLike 0 shows the white unliked icon; any other value shows the liked one.
            if (albumInfo.getIsLike() == 0) {
                albumLikeImg.setImageResource(R.drawable.ic_unlike_white);
            } else {
                albumLikeImg.setImageResource(R.drawable.ic_like);
            }

            if (albumInfo.getAuthorIcon() != null) {
                Glide.with(this).load(albumInfo.getAuthorIcon()).asBitmap().into(authorIcon);
            }
            albumLikeNum.setText(AppManager.getNum(albumInfo.getLikeNum()));

            allCommentNum.setText("所有评论 （" + albumInfo.getCommentsNum() + "条）");
            topTitle.setText(albumInfo.getName());
            if (albumInfo.getAuthor() != null) {
                albumAuthorName.setText(albumInfo.getAuthor());
            }

            // The like button is wired only here, so it does nothing until the album has loaded.
            albumLikeLinear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setDetailLike();
                }
            });

            infoText.setText(albumInfo.getDesc());

            if (albumInfo.getPreview() != null) {
                // The preview goes through simpleTarget, which fills the rounded preview and both
                // blurred header images.
                Glide.with(this).load(albumInfo.getPreview()).asBitmap().into(simpleTarget);
            }
            // Appends, so a second call without clearing ringInfoList first shows every ring
            // twice.
            if (albumInfo.getRing() != null && albumInfo.getRing().size() != 0) {
                ringInfoList.addAll(albumInfo.getRing());
            }

            detailPlayNum.setText(AppManager.getNum(albumInfo.getReadNum()));

            detailCommentsNum.setText(AppManager.getNum(albumInfo.getCommentsNum()));

            detailShareNum.setText(AppManager.getNum(albumInfo.getShareNum()));
            Log.e("albumdetail", " done 1");
            // The list info line is logged only when both lists have a first entry.
            if (musicService.getCurrentPage() != null) {
                Log.e("albumdetail", " page not null  " + musicService.getCurrentPage());
            }
            if (musicService.getCurrentMusicList() != null && musicService.getCurrentMusicList().size() > 0 && ringInfoList.size() > 0) {
                Log.e("albumdetail", " list info " + ringInfoList.get(0).getRingName() + "  " + musicService.getCurrentMusicList().get(0).getRingName());
            }
            // The service's playlist counts as this album only if the page tag matches and the
            // first ring names equal ours, and the second too when both lists have one. A
            // one-ring album matches only a one-ring list. Then the playing row is restored from
            // the service index.
            if (musicService.getCurrentPage() != null && musicService.getCurrentPage().equals(currentListName) && musicService.getCurrentMusicList() != null && musicService.getCurrentMusicList().size() > 0 && ringInfoList.size() > 0 && musicService.getCurrentMusicList().get(0).getRingName().equals(ringInfoList.get(0).getRingName()) && (ringInfoList.size() == 1 ? musicService.getCurrentMusicList().size() == 1 : musicService.getCurrentMusicList().size() > 1 && musicService.getCurrentMusicList().get(1).getRingName().equals(ringInfoList.get(1).getRingName()))) {
                Log.e("albumdetail", " done");
                playPosition = musicService.getCurrentMusicIndex();
                adapter.setPlaying(playPosition);
            }
            // setData comes last so the adapter receives the appended rings and any restored
            // playing mark together.
            adapter.setData(ringInfoList);
        } catch (Exception e) {
            finish();
        }
    }

    /**
     * Toggles the album like: posts type 4 with the album id and, on "200", flips albumInfo's flag
     * and count and updates icon and label, so a liked album with 12 likes becomes unliked with
     * 11.
     */
    public void setDetailLike() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("timestamp", MyApplication.getTime() + "");
        map.put("appKey", Comment.appkey);
        String sign = Md5Util.sign(map, Comment.secret);
        map.put("sign", sign);
        map.put("userId", userInfo.getId());
        map.put("typeId", albumId);
        String url = URLUtils.getLike();

        RequestParams params = new RequestParams(map);
        params.put("type", Integer.valueOf("4"));
        httpUtils.post(this, url, params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                Gson gson = new Gson();
                ClickCommentResultInfo clickCommentResultInfo = gson.fromJson(s, ClickCommentResultInfo.class);
                if (clickCommentResultInfo.getCode().equals("200")) {
                    if (albumInfo.getIsLike() == 0) {
                        albumInfo.setIsLike(1);
                        albumInfo.setLikeNum(albumInfo.getLikeNum() + 1);
                        albumLikeNum.setText(AppManager.getNum(albumInfo.getLikeNum()));
                        albumLikeImg.setImageResource(R.drawable.ic_like);
                    } else {
                        albumInfo.setIsLike(0);
                        albumInfo.setLikeNum(albumInfo.getLikeNum() - 1);
                        albumLikeNum.setText(AppManager.getNum(albumInfo.getLikeNum()));
                        albumLikeImg.setImageResource(R.drawable.ic_unlike_white);
                    }
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {

            }
        });
    }

    /**
     * Loads page commentPageNum, 10 comments per page, and appends it to allCommentInfos, so every
     * caller that reloads from page 1 must empty that list first.
     */
    public void getAllComments() {
        Map<String, String> map = new HashMap<String, String>();
        // One timestamp string feeds both the signature and the sent field, so the two always
        // match.
        String timestamp = MyApplication.getTime() + "";
        map.put("timestamp", timestamp);
        map.put("appKey", Comment.appkey);
        String sign = Md5Util.sign(map, Comment.secret);
        String url = URLUtils.getCommentList();
        RequestParams params = new RequestParams();
        params.put("timestamp", timestamp);
        params.put("appKey", Comment.appkey);
        params.put("composeType", 4);
        params.put("composeId", albumId);
        params.put("sign", sign);
        params.put("pageNum", commentPageNum);
        params.put("pageSize", 10);
        params.put("userId", userInfo.getId());
        httpUtils.setTimeOut(10000);
        httpUtils.post(this, url, params, new TextHttpResponseHandler() {

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                Gson gson = new Gson();
                CommentResultInfo commentResultInfo = gson.fromJson(s, CommentResultInfo.class);
                if (commentResultInfo.getCode().equals("200")) {
                    // Re-enabled on each success; the branches below disable it again for an empty
                    // album or the last page.
                    moreCommentText.setVisibility(View.VISIBLE);
                    moreCommentText.setClickable(true);
                    allCommentInfos.addAll(commentResultInfo.getData());
                    // Empty after appending means the album has no comments at all, so the more
                    // text hides and the no-comment text shows.
                    if (allCommentInfos == null || allCommentInfos.size() == 0) {
                        moreCommentText.setVisibility(View.GONE);
                        noMsgText.setVisibility(View.VISIBLE);
                        moreCommentText.setClickable(false);
                        return;
                    }
                    noMsgText.setVisibility(View.GONE);
                    // A page shorter than 10 marks the end: page 3 with 4 comments shows the end
                    // label; if the last page held exactly 10, the next tap gets 0 and ends there
                    // with earlier comments kept.
                    if (commentResultInfo.getData().size() < 10) {
                        moreCommentText.setTextColor(getResources().getColor(R.color.new_music_article_text_color));
                        moreCommentText.setText("没有更多评论。");
                        moreCommentText.setClickable(false);
                    } else {
                        moreCommentText.setText(moreCommentLabel);
                    }

                    allCoomentLinear.setVisibility(View.VISIBLE);
                    allCommentAdapter.setData(allCommentInfos);
                    // The adapter and its listener are set again on every page, with the list now
                    // holding all pages loaded so far.
                    allCommentListView.setAdapter(allCommentAdapter);
                    allCommentAdapter.setBtnClickListener(new ListBtnClickListener() {
                        @Override
                        public void onButtonClicked(View view, int position) {
                            // Deletes only when the tapped view is user_delete and the comment's
                            // author is the current user; any other button, including delete on
                            // another user's comment, starts a reply to that comment.
                            if (view.getId() == R.id.user_delete && userInfo.getId().equals(allCommentInfos.get(position).getFromUserId())) {
                                deleteComment(allCommentInfos.get(position).getId());
                            } else {
                                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                                commentId = allCommentInfos.get(position).getId();
                                toUserId = allCommentInfos.get(position).getFromUserId();
                                commentsEdt.setFocusable(true);
                                if (allCommentInfos.get(position).getUserName() != null) {
                                    commentsEdt.setHint("回复：" + allCommentInfos.get(position).getUserName());
                                } else {
                                    commentsEdt.setHint("回复：null");
                                }

                            }
                        }
                    });
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                // Undoes the increment from a more tap so the same page is asked for next time;
                // page 1 stays 1.
                if (commentPageNum > 1) {
                    commentPageNum--;
                }
                moreCommentText.setText(moreCommentLabel);
            }
        });
    }

    /**
     * Fetches the first page of up to 3 hot comments; an empty answer hides the section, otherwise
     * the list replaces hotCommentInfos and gets the same delete or reply buttons as the all list.
     */
    public void getHotComments() {
        Map<String, String> map = new HashMap<String, String>();
        String timestamp = MyApplication.getTime() + "";
        map.put("timestamp", timestamp);
        map.put("appKey", Comment.appkey);
        String sign = Md5Util.sign(map, Comment.secret);
        String url = URLUtils.getHotCommentList();
        RequestParams params = new RequestParams();
        params.put("timestamp", timestamp);
        params.put("appKey", Comment.appkey);
        params.put("composeId", albumId);
        params.put("sign", sign);
        params.put("composeType", Integer.valueOf("4"));
        params.put("userId", userInfo.getId());
        params.put("pageNum", "1");
        params.put("pageSize", "3");
        httpUtils.setTimeOut(10000);
        httpUtils.post(this, url, params, new TextHttpResponseHandler() {

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                Gson gson = new Gson();
                CommentResultInfo commentResultInfo = gson.fromJson(s, CommentResultInfo.class);
                if (commentResultInfo.getCode().equals("200")) {
                    List<CommentInfo> hotCommentInfoList = commentResultInfo.getData();
                    if (hotCommentInfoList == null || hotCommentInfoList.size() == 0) {
                        hotCommentLinear.setVisibility(View.GONE);
                        return;
                    }
                    // Replacing the list keeps the listener's positions aligned with the rows the
                    // adapter shows.
                    hotCommentInfos = hotCommentInfoList;
                    hotCommentLinear.setVisibility(View.VISIBLE);
                    hotCommentAdapter.setData(hotCommentInfoList);
                    hotCommentListView.setAdapter(hotCommentAdapter);
                    hotCommentAdapter.setBtnClickListener(new ListBtnClickListener() {
                        @Override
                        public void onButtonClicked(View view, int position) {
                            if (view.getId() == R.id.user_delete && userInfo.getId().equals(hotCommentInfos.get(position).getFromUserId())) {
                                deleteComment(hotCommentInfos.get(position).getId());
                            } else {
                                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                                commentId = hotCommentInfos.get(position).getId();
                                toUserId = hotCommentInfos.get(position).getFromUserId();
                                commentsEdt.setFocusable(true);
                                if (hotCommentInfos.get(position).getUserName() != null) {
                                    commentsEdt.setHint("回复：" + hotCommentInfos.get(position).getUserName());
                                } else {
                                    commentsEdt.setHint("回复：null");
                                }

                            }
                        }
                    });
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {

            }
        });
    }

    /**
     * Fetches the first page of up to 3 comments from URLUtils.getMyCommentList for this album; an
     * empty answer hides the section, otherwise the rows get a reply tap and a delete button.
     */
    public void getMyComments() {
        Map<String, String> map = new HashMap<String, String>();
        String timestamp = MyApplication.getTime() + "";
        map.put("timestamp", timestamp);
        map.put("appKey", Comment.appkey);
        String sign = Md5Util.sign(map, Comment.secret);
        String url = URLUtils.getMyCommentList();
        RequestParams params = new RequestParams();
        params.put("timestamp", timestamp);
        params.put("appKey", Comment.appkey);
        params.put("composeId", albumId);
        params.put("sign", sign);
        params.put("composeType", Integer.valueOf("4"));
        params.put("userId", userInfo.getId());
        params.put("pageNum", "1");
        params.put("pageSize", "3");
        httpUtils.setTimeOut(10000);
        httpUtils.post(this, url, params, new TextHttpResponseHandler() {

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                Gson gson = new Gson();
                CommentResultInfo commentResultInfo = gson.fromJson(s, CommentResultInfo.class);
                if (commentResultInfo.getCode().equals("200")) {
                    myCommentInfos = commentResultInfo.getData();
                    if (myCommentInfos == null || myCommentInfos.size() == 0) {
                        mineCommentLinear.setVisibility(View.GONE);
                        return;
                    }
                    mineCommentLinear.setVisibility(View.VISIBLE);

                    mineCommentAdapter.setData(myCommentInfos);
                    mineCommentListView.setAdapter(mineCommentAdapter);
                    // A row tap makes that comment the reply target and sets the hint, without
                    // toggling the keyboard.
                    mineCommentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            commentId = myCommentInfos.get(position).getId();
                            toUserId = myCommentInfos.get(position).getFromUserId();
                            commentsEdt.setFocusable(true);
                            if (myCommentInfos.get(position).getUserName() != null) {
                                commentsEdt.setHint("回复：" + myCommentInfos.get(position).getUserName());
                            } else {
                                commentsEdt.setHint("回复：null");
                            }
                        }
                    });

                    mineCommentAdapter.setBtnClickListener(new ListBtnClickListener() {
                        @Override
                        public void onButtonClicked(View view, int position) {
                            // Deletion here checks only the view id, with no comparison of author
                            // and current user.
                            if (view.getId() == R.id.user_delete) {
                                deleteComment(myCommentInfos.get(position).getId());
                            }
                        }
                    });
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {

            }
        });
    }

    private SettingRingDialog settingRingDialog;
    /**
     * Original text of moreCommentText, saved in initView and put back whenever more pages may
     * follow.
     */
    private CharSequence moreCommentLabel;

    @Override
    protected void onPause() {
        // Paired with MobclickAgent.onResume in onResume.
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // Stops the ticker loop, drops any pending auto-hide, unregisters the login receiver and
        // detaches the music listener only if the service still holds this activity's.
        super.onDestroy();
        flag = false;
        handler.removeCallbacks(runnable);
        unregisterReceiver(loginReceiver);
        if (musicService != null && musicService.musicStateListener == musicStateListener) {
            musicService.setMusicStateListener(null);
        }

    }

    /**
     * Registered in onResume when null and unregistered and nulled in onStop, so each visible
     * period holds exactly one registration.
     */
    private ListernFailureReceiver listernFailureReceiver;

    /**
     * Handles the share panel's outcome; only success reports to the server, using shareType and
     * shareId set before the panel opened.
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
            // Sends the share record signed like the other requests, over timestamp and appKey
            // only; the reply is just logged.
            Toast.makeText(AlbumDetailActivity.this, "成功了", Toast.LENGTH_LONG).show();
            Map<String, String> map = new HashMap<String, String>();
            map.put("timestamp", MyApplication.getTime() + "");
            map.put("appKey", Comment.appkey);
            String sign = Md5Util.sign(map, Comment.secret);
            map.put("sign", sign);
            map.put("type", shareType + "");
            map.put("id", shareId);
            map.put("userId", userInfo.getId());
            String url = URLUtils.getShare();
            RequestParams params = new RequestParams(map);
            Log.e("share add", params.toString());
            httpUtils.post(AlbumDetailActivity.this, url, params, new TextHttpResponseHandler() {
                @Override
                public void onSuccess(int i, Header[] headers, String s) {
                    Log.e("share add", s);
                }

                @Override
                public void onFailure(int i, Header[] headers, String s, Throwable throwable) {

                }
            });

        }

        /**
         * @descrption 分享失败的回调
         * @param platform 平台类型
         * @param t 错误原因
         */
        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            // The toast text ends with the error's message.
            Toast.makeText(AlbumDetailActivity.this,"失败"+t.getMessage(),Toast.LENGTH_LONG).show();
        }

        /**
         * @descrption 分享取消的回调
         * @param platform 平台类型
         */
        @Override
        public void onCancel(SHARE_MEDIA platform) {

        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);

        if (listernFailureReceiver == null) {
            listernFailureReceiver = new ListernFailureReceiver(this);
            IntentFilter intentFilter1 = new IntentFilter();
            intentFilter1.addAction("com.sairui.ring.LISTERN_FAILURE");
            registerReceiver(listernFailureReceiver, intentFilter1);
        }

        // musicView is null when onCreate ended early for a missing albumId, which skips this
        // whole block.
        if (musicView != null) {
            if (AppManager.getAppManager().isPlayerShow()) {
                musicView.setVisibility(View.VISIBLE);
                playerProgress.setMax(mediaPlayer.getDuration());
                playerProgress.setProgress(mediaPlayer.getCurrentPosition());
                if (ringInfo == null || ringInfo != musicService.getRingInfo()) {
                    ringInfo = musicService.getRingInfo();
                    if (musicService.getRingInfo() == null) {
                        Log.e("music img", "null 123");
                    }
                    // Without a ring or an icon URL the icon is cleared, and the line image is
                    // shown below instead.
                    if (ringInfo != null && ringInfo.getMvIconUrl() != null) {
                        Log.e("music img", ringInfo.getMvIconUrl());
                        Glide.with(this).load(ringInfo.getMvIconUrl()).asBitmap().into(playerImg);
                    } else {
                        Log.e("music img", "null");
                        playerImg.setImageDrawable(null);
                    }
                }
                if (ringInfo == null || ringInfo.getMvIconUrl() == null) {
                    playerLine.setVisibility(View.VISIBLE);
                } else {
                    playerLine.setVisibility(View.GONE);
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
}
