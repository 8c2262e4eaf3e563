/*
 * Shows one article's detail screen, identified by the "newsId" intent extra. It loads the article
 * body, the five newest likers and three comment sections (the user's own, hot, and all, which is
 * paged) through separate signed POST requests. Each request puts a timestamp and the appKey into
 * a map, signs that map with Md5Util, adds the remaining fields, parses the JSON reply with Gson
 * and acts mainly when the code is "200". The article body is built from typed extra blocks, some
 * of which are playable ring cards that drive the shared MyMusicService. A background thread ticks
 * every 500 ms so myHandler can mirror the service's MediaPlayer into those cards and into a
 * floating mini player. Leaving through the back key or the back image first calls setInfoResult,
 * which hands updated counts back to the caller.
 */
package com.velravo.lrls.activity;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.bumptech.glide.request.target.SimpleTarget;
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
import com.velravo.lrls.broadcast.LoginReceiver;
import com.velravo.lrls.dialog.BindPhoneDialog;
import com.velravo.lrls.dialog.DownloadDialog;
import com.velravo.lrls.dialog.LoginUserDialog;
import com.velravo.lrls.dialog.OrderRingDialog;
import com.velravo.lrls.dialog.SettingRingDialog;
import com.velravo.lrls.interfaces.ListBtnClickListener;
import com.velravo.lrls.interfaces.MusicStateListener;
import com.velravo.lrls.model.ClickCommentResultInfo;
import com.velravo.lrls.model.CommentInfo;
import com.velravo.lrls.model.CommentResultInfo;
import com.velravo.lrls.model.DetailExtraInfo;
import com.velravo.lrls.model.GetLikeImgInfo;
import com.velravo.lrls.model.GetVipInfo;
import com.velravo.lrls.model.InfoResult;
import com.velravo.lrls.model.LikeImgInfo;
import com.velravo.lrls.model.MusicArticleDetailInfo;
import com.velravo.lrls.model.MusicArticleDetailResultInfo;
import com.velravo.lrls.model.RingInfo;
import com.velravo.lrls.model.UserInfo;
import com.velravo.lrls.service.MyMusicService;
import com.velravo.lrls.util.AppManager;
import com.velravo.lrls.util.Comment;
import com.velravo.lrls.util.Constants;
import com.velravo.lrls.util.HttpUtils;
import com.velravo.lrls.util.ImageUtil;
import com.velravo.lrls.util.Md5Util;
import com.velravo.lrls.util.URLUtils;
import com.velravo.lrls.util.ViewUtils;
import com.velravo.lrls.view.CircleImageView;
import com.velravo.lrls.view.CircleProgressView;
import com.velravo.lrls.view.MyListView;
import com.velravo.lrls.view.MyMusicView;
import com.velravo.lrls.view.MyScrollView;

import java.io.File;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

/**
 * Every click handler is an anonymous listener set in initView, musicClick or a response callback,
 * so the implemented onClick is left empty.
 */
public class MusicArticleDetaiActivity extends AppCompatActivity implements View.OnClickListener {
    private String TAG = MusicArticleDetaiActivity.class.getSimpleName();
    /**
     * Article id read from the launching intent. It is sent as newsId, composeId, contentId or
     * typeId depending on the request, and is passed to LikeListActivity.
     */
    private String newsId;
    private TextView title, articleModel;
    private FrameLayout detailTop;
    private LinearLayout musicView;
    private CircleImageView authorIcon, playerImg;
    private MyListView mineCommentListView, hotCommentListView, allCommentListView;
    private LinearLayout mineCommentLinear, hotCommentLinear, allCoomentLinear, likeLinear, commentLinear
            , iconOneLinear, iconTwoLinear, iconThreeLinear, iconFourLinear, iconFiveLinear,
            shareLinear, infoLinear;
    private TextView allCommentNum, authorName, articleTime, detailCommentsNum, detailShareNum,
            detailLikeNum, detailIconLikeNUm, moreCommentText, noCommentText, playerName;
    private ImageView iconOneImg, iconTwoImg, iconThreeImg, iconFourImg, iconFiveImg, playerLine,
            detailLikeImg, shareImg, moreIconImg, topImg, backImg, topBg, playerClose, playerState;
    private View line;
    private CircleProgressView myProgressBar, playerProgress;
    private FrameLayout musicFrame, musicAnim;
    private EditText commentsEdt;
    private Button commentsBtn;

    /**
     * Each comment section has its own adapter. An adapter is attached to its list view only after
     * that section's first successful response.
     */
    private NewCommentAdapter allCommentAdapter = new NewCommentAdapter(this);
    private NewCommentAdapter mineCommentAdapter = new NewCommentAdapter(this);
    private NewCommentAdapter hotCommentAdapter = new NewCommentAdapter(this);

    /**
     * Read from AppManager once, when the activity object is created. Every request below takes
     * its userId from this same reference, including the reloads triggered by the login broadcast.
     */
    private UserInfo userInfo = AppManager.getAppManager().getUserInfo();
    private MusicArticleDetailInfo musicArticleDetailInfo;
    private RingInfo ringInfo;
    /**
     * Replaced by the extras list of each successful detail response. It drives the row inflation
     * in getDetaiInfo.
     */
    private List<DetailExtraInfo> detailExtraInfos = new ArrayList<>();
    /**
     * Measured height of the top image, refreshed on every pre-draw pass. The scroll listener uses
     * it as the distance over which the top bar fades from transparent to opaque.
     */
    int height;
    private int currentIndex = -1;
    private LoginReceiver loginReceiver;
    private SettingRingDialog settingRingDialog;
    /**
     * True when the caller asked to land on the comments. onCreate then posts runnable with a 2 s
     * delay, giving the body time to be laid out first.
     */
    private boolean toComment = false;
    /**
     * handler only delays runnable. myHandler receives the 500 ms ticks from the polling thread
     * and updates the player views on the main thread.
     */
    private Handler handler, myHandler;
    /**
     * One-based page of the "all comments" list, with 10 comments per page. The "more" click
     * raises it before requesting, and a failed request lowers it again. Login, delete and post
     * each reset it to 1 after clearing the list, so pages are not appended twice.
     */
    private int pageNum = 1;
    private HttpUtils httpUtils = new HttpUtils();
    private List<CommentInfo> myCommentInfos = new ArrayList<>();
    private List<CommentInfo> hotCommentInfos = new ArrayList<>();
    /**
     * Grows page by page in getAllComments. Its first two entries also feed the comment previews
     * that setInfoResult returns.
     */
    private List<CommentInfo> allCommentInfos = new ArrayList<>();
    private ListernFailureReceiver listernFailureReceiver;
    /**
     * Page tag written into the music service when a card on this screen starts playback. Pause,
     * resume and progress updates touch these cards only while the service reports this same tag,
     * so playback started elsewhere leaves them idle.
     */
    private String currentListName = "articleDetail";
    private MyMusicService musicService;
    /**
     * Ring cards of the current body load. When one card starts playing, every other card is
     * refreshed back to idle. The list is cleared whenever the body is rebuilt.
     */
    private List<MyMusicView> myMusicViews = new ArrayList<>();
    /**
     * Every row inflated for the body, whatever its type. Tracking them lets a later detail
     * response remove the old rows from infoLinear before adding new ones.
     */
    private List<View> extraViews = new ArrayList<>();
    private MediaPlayer mediaPlayer;
    /**
     * Set just before a share panel opens and read back in shareListener.onResult, so the share
     * report names the right item: 1 for the article, 2 for a ring.
     */
    private int shareType = 0;
    private String shareId = "", toUserId;
    /**
     * Scrolls so the bottom edge of the article body meets the top of the view. That puts the
     * comment sections, laid out below the body, at the top of the screen.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // 滚动到正文底部
            scroll.scrollTo(0, infoLinear.getBottom()
            );

        }
    };
    private MyScrollView scroll;
    private String commentId;
    private String downloadId = "";
    /**
     * Spins the mini player's cover. It is created in initObjectAnim and started or paused by
     * myHandler through the state field.
     */
    private ObjectAnimator objectAnimator;
    /**
     * Keeps the polling thread started in onCreate alive. onDestroy clears it, so the loop stops
     * after its current sleep of up to 500 ms.
     */
    private boolean flag = true;

    /**
     * Looks up the system dimension "status_bar_height" by name. It returns 0 when no such
     * resource exists, which makes the fake bar added on older systems zero pixels tall.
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
        // From Lollipop on, the window colors the status bar directly. Earlier versions have no
        // such call, so a plain View as tall as the status bar is added to the decor view to stand
        // in for it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources()
                    .getColor(R.color.black));
        } else {
            ViewGroup decorViewGroup = (ViewGroup) getWindow().getDecorView();
            View statusBarView = new View(this);
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    getStatusBarHeight());
            statusBarView.setBackgroundColor(this.getResources()
                    .getColor(R.color.new_red));
            decorViewGroup.addView(statusBarView, layoutParams);
        }
        // Reports a fixed analytics event each time the screen is created.
        MobclickAgent.onEvent(this,"60009");
        // Listens for the login broadcast for as long as the activity lives. It is unregistered in
        // onDestroy.
        loginReceiver = new LoginReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.sairui.ring.DIALOG_LOGIN");
        registerReceiver(loginReceiver, filter);
        // After a login the user-specific data is reloaded: the detail (like state), the user's
        // own comments, the hot comments, and the full list from page 1. The full list is cleared
        // first because getAllComments appends rather than replaces.
        loginReceiver.setOnLogin(new LoginReceiver.OnLogin() {
            @Override
            public void login() {
                getDetaiInfo();
                getMyComments();
                getHotComments();
                allCommentInfos.clear();
                pageNum = 1;
                getAllComments();
            }
        });
        // The service and its player are fetched before initView. myHandler, musicClick and the
        // ring cards all read these two fields.
        musicService = AppManager.getAppManager().getMusicService();
        mediaPlayer = musicService.getMediaPlayer();
        // initView must run before the polling thread starts, because the thread's first message
        // is handled by myHandler, which initView creates.
        setContentView(R.layout.activity_music_article_detai);
        initView();
        final Intent intent = getIntent();
        newsId = intent.getStringExtra("newsId");
        if (newsId == null)
            finish();
        toComment = intent.getBooleanExtra("toComment", false);
        // The five requests run concurrently and may answer in any order. Each response fills only
        // its own section of the screen.
        getDetaiInfo();
        getLikeIcons();
        getMyComments();
        getHotComments();
        getAllComments();
        handler = new Handler();
        // Sends message 1 every 500 ms for as long as flag is true. It touches no views itself:
        // all view work happens in myHandler on the main thread.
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
        if (toComment)
            handler.postDelayed(runnable, 2000);
    }

    /**
     * Binds all views and wires the listeners that don't depend on loaded data: back, comment
     * shortcut, share, send, more likes, more comments, the fading top bar and the mini player. It
     * ends by creating myHandler and the cover animation.
     */
    public void initView() {

        authorIcon = (CircleImageView) findViewById(R.id.article_author_icon);
        allCommentNum = (TextView) findViewById(R.id.all_comment_num);
        authorName = (TextView) findViewById(R.id.article_author_name);
        articleTime = (TextView) findViewById(R.id.article_author_time);
        articleModel = (TextView) findViewById(R.id.article_model);
        noCommentText = (TextView) findViewById(R.id.no_comment_text);
        scroll = (MyScrollView) findViewById(R.id.detail_scroll);

        backImg = (ImageView) findViewById(R.id.detail_back);
        infoLinear = (LinearLayout) findViewById(R.id.detail_info_linear);
        topImg = (ImageView) findViewById(R.id.detail_top_img);

        // setInfoResult must run before finish so the caller receives the updated like and comment
        // counts.
        backImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setInfoResult();
                finish();
            }
        });
        line = (View) findViewById(R.id.detail_line);
        shareLinear = (LinearLayout) findViewById(R.id.music_detail_share_linear);

        mineCommentLinear = (LinearLayout) findViewById(R.id.detail_mine_comment);
        mineCommentListView = (MyListView) findViewById(R.id.detail_mine_comment_list);
        hotCommentLinear = (LinearLayout) findViewById(R.id.detail_hot_comment);
        hotCommentListView = (MyListView) findViewById(R.id.detail_hot_comment_list);
        allCoomentLinear = (LinearLayout) findViewById(R.id.detail_all_comment);
        allCommentListView = (MyListView) findViewById(R.id.detail_all_comment_list);

        iconOneLinear = (LinearLayout) findViewById(R.id.icon_one_linear);
        iconTwoLinear = (LinearLayout) findViewById(R.id.icon_two_linear);
        iconThreeLinear = (LinearLayout) findViewById(R.id.icon_three_linear);
        iconFourLinear = (LinearLayout) findViewById(R.id.icon_four_linear);
        iconFiveLinear = (LinearLayout) findViewById(R.id.icon_five_linear);

        iconOneImg = (ImageView) findViewById(R.id.icon_one);
        iconTwoImg = (ImageView) findViewById(R.id.icon_two);
        iconThreeImg = (ImageView) findViewById(R.id.icon_three);
        iconFourImg = (ImageView) findViewById(R.id.icon_four);
        iconFiveImg = (ImageView) findViewById(R.id.icon_five);
        detailLikeNum = (TextView) findViewById(R.id.music_article_detail_like_num);
        detailShareNum = (TextView) findViewById(R.id.music_article_detail_share_num);
        detailCommentsNum = (TextView) findViewById(R.id.music_article_detail_comments_num);

        detailLikeImg = (ImageView) findViewById(R.id.music_article_detail_like_img);
        detailIconLikeNUm = (TextView) findViewById(R.id.detail_icon_like_num);
        moreIconImg = (ImageView) findViewById(R.id.more_like);
        moreCommentText = (TextView) findViewById(R.id.more_comment_text);
        commentsEdt = (EditText) findViewById(R.id.comment_edt);
        commentsBtn = (Button) findViewById(R.id.comment_btn);
        likeLinear = (LinearLayout) findViewById(R.id.article_like_linear_top);
        commentLinear = (LinearLayout) findViewById(R.id.article_comment_linear_top);
        title = (TextView) findViewById(R.id.music_article_detail_title);

        shareImg = (ImageView) findViewById(R.id.music_detail_share_img);
        detailTop = (FrameLayout) findViewById(R.id.article_detail_top);
        topBg = (ImageView) findViewById(R.id.top_bg);

        // Jumps to the comment area, using the same scroll as runnable, and toggles the soft
        // keyboard so the user can start typing.
        commentLinear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                scroll.scrollTo(0, infoLinear.getBottom()
                );

                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        });

        // Shares a web page for this article, built from the loaded detail's id and title.
        // shareType 1 and the article id are stored first so shareListener can report the share
        // once it completes.
        shareLinear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UMImage image = new UMImage(MusicArticleDetaiActivity.this, R.mipmap.share_img);//资源文件
                UMWeb web = new UMWeb("http://t.share.example:1020/cmweb/article.html?id=" + musicArticleDetailInfo.getNewsId() + "&type=" + 2);
                web.setThumb(image);  //缩略图
                web.setTitle(musicArticleDetailInfo.getTitle());//标题
                web.setDescription("#懒人铃声");//描述
                shareType = 1;
                shareId = musicArticleDetailInfo.getNewsId();
                new ShareAction(MusicArticleDetaiActivity.this).withMedia(web)
                        .setDisplayList(SHARE_MEDIA.SINA, SHARE_MEDIA.QZONE, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE)
                        .setCallback(shareListener).open();
            }
        });

        // Hides the keyboard, then posts. doComment reads commentId and toUserId to decide between
        // a new comment and a reply.
        commentsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(commentsEdt.getWindowToken(), 0);
                doComment();
            }
        });

        // Five liker avatars are already shown inline, so the full list opens only when there are
        // more than five likes, or when the detail hasn't loaded yet. Example: likeNum 7 opens
        // LikeListActivity with newsId, while likeNum 5 does nothing.
        moreIconImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (musicArticleDetailInfo != null && musicArticleDetailInfo.getLikeNum() <= 5)
                    return;
                Log.e("more like", " info ");
                Intent intent = new Intent(MusicArticleDetaiActivity.this, LikeListActivity.class);
                intent.putExtra("likeId", newsId);
                startActivity(intent);
            }
        });

        // The page number is raised before the request. getAllComments appends the new page on
        // success, and on failure moves pageNum back and restores the prompt text. Example: after
        // page 1, a click asks for page 2, and a failure resets pageNum to 1.
        moreCommentText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pageNum++;
                moreCommentText.setText("评论加载中...");
                getAllComments();
            }
        });

        // Records the image's measured height before every draw. Returning true lets the draw go
        // ahead.
        topImg.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                height = topImg.getMeasuredHeight();
                return true;
            }
        });

        // Fades the top bar in proportion to scroll distance. Example: height 600 and t 150 give
        // alpha 0.25. At t of 0 or less the bar is hidden entirely. Once t reaches the image
        // height it stays fully opaque. While height is still 0, any positive t lands in the last
        // branch and shows the bar fully.
        scroll.setOnScrollChanged(new MyScrollView.OnScrollChanged() {
            @Override
            public void onScrollChanged(int l, int t, int oldl, int oldt) {
                if (t <= 0) {
                    detailTop.setAlpha(0);
                    detailTop.setVisibility(View.GONE);
                } else if (t > 0 && t < height) {
                    float f = (float) t / height;
                    detailTop.setAlpha(f);
                    detailTop.setVisibility(View.VISIBLE);
                } else {
                    detailTop.setAlpha(1);
                    detailTop.setVisibility(View.VISIBLE);
                }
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

        // Handles the 500 ms tick in three steps: it updates the progress of the active ring card,
        // syncs the mini player (icon, progress, cover, spin state), then resets everything if
        // MyApplication.isComplete is set, and finally shows the current ring's name.
        myHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    // myProgressBar belongs to the last card tapped on this screen. It is updated
                    // only while the service's current page is this screen's tag, so playback
                    // started from another list leaves it untouched.
                    if (myProgressBar != null && mediaPlayer != null && mediaPlayer.isPlaying()) {
                        if (musicService.getCurrentPage() != null && musicService.getCurrentPage().equals(currentListName)) {
                            myProgressBar.setMax(mediaPlayer.getDuration());
                            myProgressBar.setProgress(mediaPlayer.getCurrentPosition());
                        }
                    }
                    if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                        playerState.setImageDrawable(getResources().getDrawable(R.drawable.ic_player_play));
                        // The first playing tick reveals the mini player and records that in
                        // AppManager, so onResume here and on other screens keep it visible.
                        if (musicView.getVisibility() != View.VISIBLE) {
                            musicView.setVisibility(View.VISIBLE);
                            AppManager.getAppManager().setPlayerShow(true);
                        }
                        playerProgress.setMax(mediaPlayer.getDuration());
                        playerProgress.setProgress(mediaPlayer.getCurrentPosition());
                        // Compares object identity, not ids. The cover is reloaded only when the
                        // service starts handing out a different RingInfo object, not on every
                        // tick.
                        if (ringInfo == null || ringInfo != musicService.getRingInfo()) {
                            ringInfo = musicService.getRingInfo();
                            if (ringInfo.getMvIconUrl() == null) {
                                playerImg.setImageDrawable(null);
                            } else {
                                try {
                                    Glide.with(MusicArticleDetaiActivity.this).load(ringInfo.getMvIconUrl()).asBitmap().into(playerImg);
                                } catch (Exception e) {
                                    Log.e("album detail music", e.toString());
                                }
                            }
                        }

                        // The decorative line is shown only when there is no cover URL, matching
                        // how the ring cards treat a missing icon.
                        if (ringInfo != null && ringInfo.getMvIconUrl() != null) {
                            playerLine.setVisibility(View.GONE);
                        } else {
                            playerLine.setVisibility(View.VISIBLE);
                        }

                        // state guards the animator so it starts only on the change from stopped
                        // to playing. Calling start on every tick would restart the rotation from
                        // 0.
                        if (state == STOP) {
                            objectAnimator.start();
                            state = START;
                        }
                    } else {
                        playerState.setImageDrawable(getResources().getDrawable(R.drawable.ic_player_pause));
                        // ObjectAnimator.pause exists only from KitKat (API 19) on. On older
                        // systems this branch does nothing and the cover keeps spinning while
                        // playback is paused.
                        if (objectAnimator.isStarted()) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                objectAnimator.pause();
                                state = STOP;
                            }
                        }
                    }
                    // A completed track resets the mini player to an empty bar (max 100, progress
                    // 0) and ends the spin. Ending it and setting state to STOP lets the next play
                    // restart the spin from the beginning.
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
                    if (musicService != null) {
                        if (musicService.getRingInfo() != null) {
                            playerName.setText(musicService.getRingInfo().getRingName());
                        }
                    }
                }
            }
        };
        // The animator must exist before the first tick arrives, because both branches of
        // myHandler call objectAnimator.
        initObjectAnim();
        musicClick();
    }

    /**
     * Wires the mini player's close button, its body (expand, or toggle playback when already
     * expanded), touch-driven auto-collapse, and the play/pause icon.
     */
    private void musicClick() {
        // 关闭播放器
        playerClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mediaPlayer.isPlaying()) {
                    MyApplication.isFromPlayer = true;
                    mediaPlayer.pause();
                    if (musicService.musicStateListener != null) {
                        musicService.musicStateListener.OnPause(true);
                    }
                }
                musicView.setVisibility(View.GONE);
                AppManager.getAppManager().setPlayerShow(false);
            }
        });
        // 控件已显示时切换播放暂停，否则显示控件
        musicFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A visible close button means the player is already expanded. Only then does a
                // tap toggle playback; otherwise the tap expands it. mRunnable collapses it again.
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
                        // Resumes through the service with its current ring, not the player
                        // directly, so the service's own state stays in step.
                        musicService.start(musicService.getRingInfo());
                    }
                } else {
                    playerClose.setVisibility(View.VISIBLE);
                    playerName.setVisibility(View.VISIBLE);
                    playerState.setVisibility(View.VISIBLE);
                }
            }
        });

        // Returning false keeps the click listener working. A press removes the hide posted on
        // mHandler, and a release queues it again 3 s later.
        musicFrame.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    mHandler.removeCallbacks(mRunnable);
                }
                // 判断手指的离开与点击事件的事件
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    mHandler.postDelayed(mRunnable, 3000);
                }
                return false;
            }
        });
        // 播放暂停图标逻辑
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

    // 0--360度
    private void initObjectAnim() {
        objectAnimator = ObjectAnimator.ofFloat(musicAnim, "rotation", 0.0F, 360.0F);
        objectAnimator.setDuration(3000);
        objectAnimator.setInterpolator(new LinearInterpolator());
        objectAnimator.setRepeatCount(-1);
        objectAnimator.setRepeatMode(ValueAnimator.RESTART);
    }


    /**
     * Loads the article and rebuilds the header, counters, like state and body rows. A failed
     * request is ignored, which leaves the layout's default contents in place.
     */
    public void getDetaiInfo() {
        Map<String, String> stringMap = new HashMap<String, String>();
        String timestamp = MyApplication.getTime() + "";
        stringMap.put("timestamp", timestamp);
        stringMap.put("appKey", Comment.appkey);
        // The signature covers only timestamp and appKey. newsId, userId and the sign itself are
        // added afterwards and are not part of what is signed.
        String sign = Md5Util.sign(stringMap, Comment.secret);
        stringMap.put("newsId", newsId);
        stringMap.put("userId", userInfo.getId());
        stringMap.put("sign", sign);

        String url = URLUtils.getNewsDetail();
        RequestParams params = new RequestParams(stringMap);
        Log.e("detail info", " :" + params.toString());
        httpUtils.setTimeOut(10000);
        HttpUtils.post(this, url, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String s, Throwable throwable) {

            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) throws IllegalArgumentException {
                Log.e(TAG, " music done ======= : " + s);
                Gson gson = new Gson();
                MusicArticleDetailResultInfo musicArticleDetailResultInfo = gson.fromJson(s, MusicArticleDetailResultInfo.class);
                if (musicArticleDetailResultInfo.getCode().equals("200")) {
                    // Kept in a field because setDetailLike, the share button, the more-likes
                    // check, ring playback and setInfoResult all read it later.
                    musicArticleDetailInfo = musicArticleDetailResultInfo.getData();
                    Log.e("music detail like", "  one : " + musicArticleDetailInfo.getIsLike());

                    // simpleTarget puts the bitmap into the top image and a blurred copy into the
                    // background behind it.
                    Glide.with(MusicArticleDetaiActivity.this).load(musicArticleDetailInfo.getTopPic()).asBitmap().into(simpleTarget);

                    title.setText(musicArticleDetailInfo.getTitle());

                    detailLikeNum.setText(AppManager.getNum(musicArticleDetailInfo.getLikeNum()));
                    detailIconLikeNUm.setText(AppManager.getNum(musicArticleDetailInfo.getLikeNum()));
                    allCommentNum.setText("所有评论 （" + musicArticleDetailInfo.getCommentNum() + "条）");
                    detailShareNum.setText(AppManager.getNum(musicArticleDetailInfo.getShareNum()));
                    detailCommentsNum.setText(AppManager.getNum(musicArticleDetailInfo.getCommentNum()));

                    authorName.setText(musicArticleDetailInfo.getAuthor());
                    Glide.with(MusicArticleDetaiActivity.this).load(musicArticleDetailInfo.getAuthorIcon())
                            .asBitmap().error(R.mipmap.unlogin_logo_img).into(authorIcon);
                    articleTime.setText(musicArticleDetailInfo.getCreateTime());
                    articleModel.setText(musicArticleDetailInfo.getType());

                    // The type label opens MoreArticleActivity for this article's typeId. The
                    // listener is set again on each load so it uses the newest detail.
                    articleModel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(MusicArticleDetaiActivity.this, MoreArticleActivity.class);
                            intent.putExtra("typeId", musicArticleDetailInfo.getTypeId());
                            startActivity(intent);
                        }
                    });

                    // An isLike of 0 shows the white outline. Any other value counts as liked.
                    if (musicArticleDetailInfo.getIsLike() == 0) {
                        detailLikeImg.setImageResource(R.drawable.ic_unlike_white);
                    } else {
                        detailLikeImg.setImageResource(R.drawable.ic_like);
                    }
                    // The like toggle is wired only when the detail carries an author.
                    if (musicArticleDetailInfo.getAuthor() != null)
                        likeLinear.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                setDetailLike();
                            }
                        });


                    detailExtraInfos = musicArticleDetailInfo.getExtras();
                    // Views from an earlier load are removed before the extras are added again.
                    for (View oldView : extraViews) {
                        infoLinear.removeView(oldView);
                    }
                    extraViews.clear();
                    // Cleared together with the rows so that a tap on a new card doesn't call
                    // refresh on cards that were removed.
                    myMusicViews.clear();

                    // A body with no extras leaves infoLinear empty, since the old rows were
                    // already removed above.
                    if (detailExtraInfos == null)
                        return;
                    Log.e("music done", " : " + detailExtraInfos.size());
                    int marge = getResources().getDimensionPixelSize(R.dimen.x18);
                    int width = new ViewUtils(MusicArticleDetaiActivity.this).getWidth();
                    for (DetailExtraInfo detailExtraInfo : detailExtraInfos) {
                        // Inflated with no parent, so the item's root layout attributes are
                        // dropped and addView gives the row infoLinear's default layout params.
                        View view = LayoutInflater.from(MusicArticleDetaiActivity.this).inflate(R.layout.detail_info_list_item, null);
                        final ImageView img;
                        TextView textView;
                        final String content = detailExtraInfo.getContent();
                        // Every row uses the same layout and reveals just one part of it: "1"
                        // shows text, "2" shows an image, and "3" or "4" show a ring card. A row
                        // of any other type, or a ring type without ring data, is still added and
                        // tracked, with nothing visible in it.
                        switch (detailExtraInfo.getType()) {
                            case "1":
                                textView = (TextView) view.findViewById(R.id.detail_info_item_text);
                                textView.setVisibility(View.VISIBLE);
                                textView.setText(content);
                                Log.e("text size ", "  =====++++");
                                break;
                            case "2":
                                img = (ImageView) view.findViewById(R.id.detail_info_item_img);
                                img.setVisibility(View.VISIBLE);
                                // Images are cached on disk in all forms. A drawable at least 500
                                // px wide is stretched with FIT_XY, and adjustViewBounds lets the
                                // view take the drawable's proportions. Narrower images keep the
                                // layout's own scale type.
                                Glide.with(MusicArticleDetaiActivity.this).load(content).diskCacheStrategy(DiskCacheStrategy.ALL).into(new GlideDrawableImageViewTarget(img) {
                                    @Override
                                    public void onResourceReady(GlideDrawable drawable, GlideAnimation anim) {
                                        super.onResourceReady(drawable, anim);
                                        int iw = drawable.getIntrinsicWidth();
                                        int ih = drawable.getMinimumWidth();
                                        if (iw >= 500) {
                                            img.setScaleType(ImageView.ScaleType.FIT_XY);
                                            img.setAdjustViewBounds(true);
                                        }
                                        Log.e("width ", "500 : " + iw + "  : " + ih);
                                        img.setImageDrawable(drawable);
                                    }
                                });
                                Log.e("img url", "  : " + content);
                                break;
                            case "3":
                            case "4":
                                Log.e("ring size ", "  =====++++=====");
                                // This local shadows the ringInfo field, which belongs to the mini
                                // player. Each listener on this card captures the local, so the
                                // card always acts on its own ring.
                                final RingInfo ringInfo = detailExtraInfo.getRing();
                                if (ringInfo == null)
                                    break;
                                // 播放器布局
                                final MyMusicView musicView = (MyMusicView) view.findViewById(R.id.music_view);
                                musicView.setVisibility(View.VISIBLE);

                                if (ringInfo.getMvIconUrl() != null) {
                                    Glide.with(MusicArticleDetaiActivity.this).load(ringInfo.getMvIconUrl()).asBitmap().into(musicView.musicIcon);
                                    musicView.musicLine.setVisibility(View.GONE);
                                    Log.e("music icon", ringInfo.getMvIconUrl());
                                } else {
                                    // When there is no cover URL, the black background image
                                    // stands in and the line decoration is shown.
                                    Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.mipmap.black_bg);
                                    musicView.musicIcon.setImageBitmap(bmp);
                                    musicView.musicLine.setVisibility(View.VISIBLE);
                                }
                                musicView.ringName.setText(ringInfo.getRingName());
                                if (ringInfo.getSingerName() == null || ringInfo.getSingerName().length() == 0) {
                                    musicView.artistName.setText("网络歌手");
                                } else {
                                    musicView.artistName.setText(ringInfo.getSingerName());
                                }
                                // 判断是否点赞
                                if (ringInfo.getIsLike() == 1) {
                                    musicView.likeImg.setImageResource(R.drawable.ic_like);
                                } else {
                                    musicView.likeImg.setImageResource(R.drawable.ic_unlike);
                                }
                                // 点击播放
                                musicView.llGroup.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (musicService == null) {
                                            musicService = AppManager.getAppManager().getMusicService();
                                        }
                                        if (mediaPlayer == null) {
                                            mediaPlayer = musicService.getMediaPlayer();
                                        }
                                        musicView.playBg.setAlpha((float) 0.4);
                                        musicView.llChild.setVisibility(View.VISIBLE);
                                        musicService.setCurrentPage(currentListName);
                                        musicView.btnStart.setVisibility(View.VISIBLE);
                                        musicView.btnStart.setImageResource(R.drawable.ic_player_play);
                                        musicView.ringName.setTextColor(getResources().getColor(R.color.new_red));
                                        myProgressBar = musicView.musicProgress;
                                        musicService.start(ringInfo);
                                        for (int i = 0; i < myMusicViews.size(); i++) {
                                            if (myMusicViews.get(i) != musicView) {
                                                myMusicViews.get(i).refresh();
                                            }
                                        }
                                        AppManager.behaviorRecord(ringInfo.getId(), 1012, httpUtils, MusicArticleDetaiActivity.this);
                                        AppManager.setPlay(ringInfo.getId(), httpUtils, MusicArticleDetaiActivity.this, 1, musicArticleDetailInfo.getNewsId());
                                    }
                                });
                                // 设置按钮监听
                                musicView.settingLinear.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        clickView(v, ringInfo);
                                    }
                                });
                                musicView.commentLinear.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        clickView(v, ringInfo);
                                    }
                                });
                                // 设置播放次数
                                if (ringInfo.getRingingPlayAmount() != null && ringInfo.getRingingPlayAmount().length() != 0) {
                                    musicView.playNum.setText(AppManager.getNum(ringInfo.getRingingPlayAmount()));
                                } else {
                                    musicView.playNum.setText("0");
                                }
                                // 设置是否可以下载
                                if (ringInfo.getCanDownload() == 0) {
                                    musicView.downloadLinear.setVisibility(View.GONE);
                                    musicView.settingLinear.setVisibility(View.GONE);
                                } else {
                                    musicView.downloadImg.setImageResource(R.drawable.ic_download);
                                    musicView.downloadLinear.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            clickView(v, ringInfo);
                                        }
                                    });
                                }
                                // 判断是联通还是移动
                                if (ringInfo.getOperateType() == null) {
                                    musicView.ringImg.setVisibility(View.GONE);
                                    musicView.settingRingLinear.setVisibility(View.GONE);
                                } else {
                                    if (!(MyApplication.phoneOperateType.equals(ringInfo.getOperateType()))) {
                                        musicView.settingRingLinear.setVisibility(View.GONE);
                                        musicView.ringImg.setVisibility(View.GONE);
                                    }
                                }
                                musicView.settingRingLinear.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        clickView(v, ringInfo);
                                    }
                                });
                                musicView.shareLinear.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        clickView(v, ringInfo);
                                    }
                                });
                                // 给喜欢按钮设置点击事件
                                musicView.likeLinear.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        final Map<String, String> stringMap1 = new HashMap<String, String>();
                                        String timestamp1 = MyApplication.getTime() + "";
                                        stringMap1.put("timestamp", timestamp1);
                                        stringMap1.put("appKey", Comment.appkey);
                                        String sign1 = Md5Util.sign(stringMap1, Comment.secret);
                                        stringMap1.put("sign", sign1);
                                        stringMap1.put("userId", userInfo.getId());
                                        stringMap1.put("typeId", ringInfo.getId());
                                        String url = URLUtils.getLike();
                                        RequestParams params = new RequestParams(stringMap1);
                                        params.put("type", Integer.valueOf("2"));
                                        HttpUtils.post(MusicArticleDetaiActivity.this, url, params, new TextHttpResponseHandler() {
                                            @Override
                                            public void onSuccess(int i, Header[] headers, String s) {
                                                Gson gson = new Gson();
                                                ClickCommentResultInfo clickCommentResultInfo = gson.fromJson(s, ClickCommentResultInfo.class);
                                                if (clickCommentResultInfo.getCode().equals("200")) {
                                                    AppManager.behaviorRecord(ringInfo.getId(), 1014, httpUtils, MusicArticleDetaiActivity.this);
                                                    if (ringInfo.getIsLike() == 0) {
                                                        ringInfo.setIsLike(1);
                                                        musicView.likeImg.setImageResource(R.drawable.ic_like);
                                                        ringInfo.setLikeNum(ringInfo.getLikeNum() + 1);
                                                    } else {
                                                        ringInfo.setIsLike(0);
                                                        musicView.likeImg.setImageResource(R.drawable.ic_unlike);
                                                        ringInfo.setLikeNum(ringInfo.getLikeNum() - 1);
                                                    }
                                                }
                                            }

                                            @Override
                                            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {

                                            }
                                        });
                                    }
                                });
                                if (musicService == null) {
                                    musicService = AppManager.getAppManager().getMusicService();
                                }
                                // Set again for each ring card. Every call passes an equivalent
                                // listener that works on the whole myMusicViews list, so the
                                // number of cards doesn't change its behavior.
                                musicService.setMusicStateListener(new MusicStateListener() {
                                    @Override
                                    public void OnPrepare(boolean isPrepare) {
                                    }

                                    @Override
                                    public void OnPause(boolean isPause) {
                                        // Pause state is published globally, but the cards switch
                                        // between paused and playing looks only when this screen
                                        // owns the current playback.
                                        MyApplication.isPause = isPause;
                                        if (musicService.getCurrentPage() != null && musicService.getCurrentPage().equals(currentListName)) {
                                            if (isPause) {
                                                for (int i = 0; i < myMusicViews.size(); i++) {
                                                    myMusicViews.get(i).pause();
                                                }
                                            } else {
                                                for (int i = 0; i < myMusicViews.size(); i++) {
                                                    myMusicViews.get(i).play();
                                                }
                                            }
                                        }
                                    }

                                    @Override
                                    public void OnComplete(boolean isComplete) {
                                        // Unlike pause, completion resets every card here without
                                        // checking the service's current page.
                                        if (isComplete) {
                                            for (int i = 0; i < myMusicViews.size(); i++) {
                                                myMusicViews.get(i).refresh();
                                            }
                                        }
                                    }
                                });

                                // Only cards that really have ring data join myMusicViews, so the
                                // refresh, pause and play loops skip empty rows.
                                myMusicViews.add(musicView);
                                break;
                        }
                        infoLinear.addView(view);
                        extraViews.add(view);
                    }
                }
            }
        });
    }

    /**
     * Dispatches a click on a ring card by the clicked view's id. The ring comes from the card's
     * captured RingInfo. An id matching no case does nothing.
     */
    public void clickView(View view, final RingInfo ringInfo) {
        switch (view.getId()) {
            case R.id.music_download_linear:
                // The dialog is shown first and then given the ring's download URL and name, with
                // mode 1.
                DownloadDialog dialog = new DownloadDialog(MusicArticleDetaiActivity.this, R.style.MyDiaLog);
                dialog.show();
                dialog.setUrl(ringInfo.getRingingDownloadUrl(), ringInfo.getRingName(), 1);
                break;
            // Records the action, then opens CommentActivity with the whole RingInfo and its id as
            // composeId.
            case R.id.music_comment_linear:

                AppManager.behaviorRecord(ringInfo.getId(), 1016, httpUtils, MusicArticleDetaiActivity.this);
                String composeId = ringInfo.getId();
                Intent intent = new Intent(MusicArticleDetaiActivity.this, CommentActivity.class);
                intent.putExtra("ring_info", ringInfo);
                intent.putExtra("composeId", composeId);
                startActivity(intent);
                break;
            // Shares a single-ring page. shareType 2 and the ring id are stored before the panel
            // opens, for shareListener's report.
            case R.id.music_share_linear:
                // 分享
                AppManager.behaviorRecord(ringInfo.getId(), 1015, httpUtils, MusicArticleDetaiActivity.this);
                UMImage image = new UMImage(MusicArticleDetaiActivity.this, R.mipmap.share_img);//资源文件
                UMWeb web = new UMWeb("http://t.share.example:1020/cmweb/single.html?id=" + ringInfo.getId() + "&type=" + 1);
                web.setTitle(ringInfo.getRingName());//标题
                web.setThumb(image);  //缩略图
                web.setDescription("#懒人铃声#");//描述
                shareType = 2;
                shareId = ringInfo.getId();
                new ShareAction(MusicArticleDetaiActivity.this).withMedia(web)
                        .setDisplayList(SHARE_MEDIA.SINA, SHARE_MEDIA.QZONE, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE)
                        .setCallback(shareListener).open();
                break;
            case R.id.setting_linear:
                // 设置
                String filePath = Constants.ringCachePath + File.separator + ringInfo.getRingName() + ".mp3";
                String ringingId = ringInfo.getRingingId();
                settingRingDialog = new SettingRingDialog(this, R.style.MyDiaLog);
                settingRingDialog.setRingInfo(ringInfo);
                settingRingDialog.setPath(filePath);
                settingRingDialog.show();
                break;
            // Asks the server to set this ring for the user, by ringingId. Reply codes: "203"
            // opens the order dialog; "202" opens the login dialog for visitors (isVisitor "1")
            // and the bind-phone dialog for everyone else; "201" and "200" show failure and
            // success toasts. Any other code shows nothing.
            case R.id.setting_ring_linear:
                final Map<String, String> stringMap7 = new HashMap<>();
                String timestamp7 = MyApplication.getTime() + "";
                stringMap7.put("timestamp", timestamp7);
                stringMap7.put("appKey", Comment.appkey);
                String sign7 = Md5Util.sign(stringMap7, Comment.secret);
                stringMap7.put("sign", sign7);
                stringMap7.put("userId", userInfo.getId());
                stringMap7.put("ringId", ringInfo.getRingingId());
                String getSetRingUrl = URLUtils.getSetRing();
                RequestParams params7 = new RequestParams(stringMap7);
                Log.e("search ", " hot search failure   " + params7.toString());
                httpUtils.setTimeOut(10000);
                HttpUtils.post(MusicArticleDetaiActivity.this, getSetRingUrl, params7, new TextHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

                    }

                    @Override
                    public void onSuccess(int s, Header[] headers, String responseString) {
                        Gson gson = new Gson();
                        GetVipInfo getVipInfo = gson.fromJson(responseString, GetVipInfo.class);
                        // Recorded for every parsed reply, whatever its code.
                        AppManager.behaviorRecord(ringInfo.getId(), 1020, httpUtils, MusicArticleDetaiActivity.this);
                        if (getVipInfo.getCode().equals("203")) {
                            OrderRingDialog orderRingDialog = new OrderRingDialog(MusicArticleDetaiActivity.this, R.style.MyDiaLog);
                            orderRingDialog.show();
                        } else if (getVipInfo.getCode().equals("202")) {
                            if (userInfo.getIsVisitor() != null && userInfo.getIsVisitor().equals("1")) {
                                new LoginUserDialog(MusicArticleDetaiActivity.this).show();
                            } else {
                                BindPhoneDialog bindPhoneDialog = new BindPhoneDialog(MusicArticleDetaiActivity.this, R.style.MyDiaLog);
                                bindPhoneDialog.show();
                            }
                        } else if (getVipInfo.getCode().equals("201")) {
                            Toast.makeText(MusicArticleDetaiActivity.this, "彩铃设置失败", Toast.LENGTH_SHORT).show();
                        } else if (getVipInfo.getCode().equals("200")) {
                            Toast.makeText(MusicArticleDetaiActivity.this, "彩铃设置成功。", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                // Runs as soon as the request is sent, without waiting for the set-ring reply.
                AppManager.addRingNum(ringInfo, httpUtils, MusicArticleDetaiActivity.this);
                break;

        }
    }

    /**
     * Toggles the like on the article itself (type 1, typeId newsId). On code "200" it flips the
     * local flag and adjusts the count by one, then updates both counters. Example: 12 likes and
     * not liked become 13 and liked. setInfoResult later returns these local values.
     */
    public void setDetailLike() {
        final Map<String, String> stringMap1 = new HashMap<String, String>();
        String timestamp1 = MyApplication.getTime() + "";
        stringMap1.put("timestamp", timestamp1);
        stringMap1.put("appKey", Comment.appkey);
        String sign1 = Md5Util.sign(stringMap1, Comment.secret);
        stringMap1.put("sign", sign1);
        stringMap1.put("userId", userInfo.getId());
        stringMap1.put("typeId", newsId);
        String url = URLUtils.getLike();
        RequestParams params = new RequestParams(stringMap1);
        params.put("type", Integer.valueOf("1"));
        Log.e("music detail like", " : " + params.toString());
        HttpUtils.post(this, url, params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                Gson gson = new Gson();
                ClickCommentResultInfo clickCommentResultInfo = gson.fromJson(s, ClickCommentResultInfo.class);
                if (clickCommentResultInfo.getCode().equals("200")) {
                    if (musicArticleDetailInfo.getIsLike() == 0) {
                        musicArticleDetailInfo.setIsLike(1);
                        detailLikeImg.setImageResource(R.drawable.ic_like);
                        musicArticleDetailInfo.setLikeNum(musicArticleDetailInfo.getLikeNum() + 1);
                        detailLikeNum.setText(AppManager.getNum(musicArticleDetailInfo.getLikeNum()));
                        detailIconLikeNUm.setText(AppManager.getNum(musicArticleDetailInfo.getLikeNum()));
                    } else {
                        musicArticleDetailInfo.setIsLike(0);
                        detailLikeImg.setImageResource(R.drawable.ic_unlike_white);
                        musicArticleDetailInfo.setLikeNum(musicArticleDetailInfo.getLikeNum() - 1);
                        detailLikeNum.setText(AppManager.getNum(musicArticleDetailInfo.getLikeNum()));
                        detailIconLikeNUm.setText(AppManager.getNum(musicArticleDetailInfo.getLikeNum()));
                    }
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {

            }
        });
    }

    /**
     * Requests page pageNum of the full comment list, 10 per page, and appends the result. The map
     * is used only to compute the signature; the request body is built field by field and also
     * carries userId, pageNum and pageSize.
     */
    public void getAllComments() {
        Map<String, String> stringMap1 = new HashMap<>();
        String timestamp = MyApplication.getTime() + "";
        stringMap1.put("timestamp", timestamp);
        stringMap1.put("appKey", Comment.appkey);
        String sign = Md5Util.sign(stringMap1, Comment.secret);
        stringMap1.put("composeId", newsId);
        stringMap1.put("sign", sign);
        String path = URLUtils.getCommentList();
        RequestParams params = new RequestParams();
        params.put("timestamp", timestamp);
        params.put("appKey", Comment.appkey);
        params.put("composeId", newsId);
        params.put("sign", sign);
        params.put("userId", userInfo.getId());
        params.put("pageNum", pageNum);
        params.put("pageSize", "10");
        httpUtils.setTimeOut(10000);
        HttpUtils.post(this, path, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                // Page 1 has nothing to roll back to, so only later pages move pageNum back and
                // restore the "more" prompt.
                if (pageNum > 1) {
                    pageNum--;
                    moreCommentText.setText("点击查看更多评论");
                }
            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                Gson gson = new Gson();
                CommentResultInfo commentResultInfo = gson.fromJson(s, CommentResultInfo.class);
                if (commentResultInfo.getCode().equals("200")) {
                    allCommentInfos.addAll(commentResultInfo.getData());
                    // The prompt is made visible and clickable on every success. The branches
                    // below may turn it off again.
                    moreCommentText.setVisibility(View.VISIBLE);
                    moreCommentText.setClickable(true);
                    // An empty list after appending means the article has no comments. The prompt
                    // is hidden and the no-comment text is shown instead.
                    if (allCommentInfos == null || allCommentInfos.size() == 0) {
                        moreCommentText.setVisibility(View.GONE);
                        noCommentText.setVisibility(View.VISIBLE);
                        moreCommentText.setText("当前没有评论，沙发等你来抢。");
                        moreCommentText.setTextColor(getResources().getColor(R.color.new_mine_menu_text_color));
                        moreCommentText.setClickable(false);
                        return;
                    }

                    // A short page means the end of the list. Example: page 1 returns 10 (the
                    // prompt stays active), and page 2 returns 4, so the list holds 14 and the
                    // prompt becomes an unclickable end-of-list note.
                    if (commentResultInfo.getData().size() < 10) {
                        noCommentText.setVisibility(View.GONE);
                        moreCommentText.setVisibility(View.VISIBLE);
                        moreCommentText.setTextColor(getResources().getColor(R.color.new_mine_menu_text_color));
                        moreCommentText.setText("没有更多评论。");
                        moreCommentText.setClickable(false);
                    } else {
                        moreCommentText.setText("点击查看更多评论");
                    }
                    allCoomentLinear.setVisibility(View.VISIBLE);

                    // The adapter is handed the same list object that later pages append to, and
                    // is reattached to the list view on every success along with fresh listeners.
                    allCommentAdapter.setData(allCommentInfos);
                    allCommentListView.setAdapter(allCommentAdapter);

                    allCommentAdapter.setBtnClickListener(new ListBtnClickListener() {
                        @Override
                        public void onButtonClicked(View view, int position) {
                            // A delete tap removes the comment only when the current user wrote
                            // it. Any other tap, including a delete tap on someone else's comment,
                            // becomes a reply: the comment id and author are stored for doComment
                            // and the hint names the author.
                            if (view.getId() == R.id.user_delete && userInfo.getId().equals(allCommentInfos.get(position).getFromUserId())) {
                                Log.e("comment delete", " delete");
                                deleteComment(allCommentInfos.get(position).getId());
                            } else {
                                Log.e("comment reply", view.getId() + " reply" + userInfo.getId() + "  " + allCommentInfos.get(position).getFromUserId());
                                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                                inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                                commentId = allCommentInfos.get(position).getId();
                                toUserId = allCommentInfos.get(position).getFromUserId();
                                commentsEdt.setFocusable(true);
                                if (allCommentInfos.get(position).getUserName() != null)
                                    commentsEdt.setHint("回复：" + allCommentInfos.get(position).getUserName());
                                else
                                    commentsEdt.setHint("回复：null");
                            }
                        }
                    });
                    // A like toggled in any section is copied to the comment with the same id in
                    // all three lists, so the sections stay in agreement. Each list stops at its
                    // first match.
                    allCommentAdapter.setOnLikeClickListener(new NewCommentAdapter.OnLikeClickListener() {
                        @Override
                        public void likeListener(String id, int likeNum, int isLike) {
                            if (myCommentInfos != null) {
                                for (int j = 0; j < myCommentInfos.size(); j++) {
                                    if (myCommentInfos.get(j).getId().equals(id)) {
                                        myCommentInfos.get(j).setLikeCount(likeNum);
                                        myCommentInfos.get(j).setIsLike(isLike);
                                        mineCommentAdapter.notifyDataSetChanged();
                                        break;
                                    }
                                }
                            }
                            if (hotCommentInfos != null) {
                                for (int j = 0; j < hotCommentInfos.size(); j++) {
                                    if (hotCommentInfos.get(j).getId().equals(id)) {
                                        hotCommentInfos.get(j).setLikeCount(likeNum);
                                        hotCommentInfos.get(j).setIsLike(isLike);
                                        hotCommentAdapter.notifyDataSetChanged();
                                        break;
                                    }
                                }
                            }
                            if (allCommentInfos != null) {
                                for (int k = 0; k < allCommentInfos.size(); k++) {
                                    if (allCommentInfos.get(k).getId().equals(id)) {
                                        allCommentInfos.get(k).setLikeCount(likeNum);
                                        allCommentInfos.get(k).setIsLike(isLike);
                                        allCommentAdapter.notifyDataSetChanged();
                                        break;
                                    }
                                }
                            }
                        }
                    });
                }
            }
        });

    }

    /**
     * Fetches up to three hot comments (page 1, composeType 1) and replaces hotCommentInfos. An
     * empty or missing result hides the section. Reply, delete and like sync behave as in the full
     * list.
     */
    public void getHotComments() {
        Map<String, String> stringMap1 = new HashMap<>();
        String timestamp = MyApplication.getTime() + "";
        stringMap1.put("timestamp", timestamp);
        stringMap1.put("appKey", Comment.appkey);
        String sign = Md5Util.sign(stringMap1, Comment.secret);
        stringMap1.put("composeId", newsId);
        stringMap1.put("sign", sign);
        String path = URLUtils.getHotCommentList();
        RequestParams params = new RequestParams();
        params.put("timestamp", timestamp);
        params.put("appKey", Comment.appkey);
        params.put("composeId", newsId);
        params.put("sign", sign);
        // Integer.valueOf("1") simply passes the number 1 as composeType.
        params.put("composeType", Integer.valueOf("1"));
        params.put("userId", userInfo.getId());
        params.put("pageNum", "1");
        params.put("pageSize", "3");
        httpUtils.setTimeOut(10000);
        HttpUtils.post(this, path, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {

            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                Gson gson = new Gson();
                CommentResultInfo commentResultInfo = gson.fromJson(s, CommentResultInfo.class);
                if (commentResultInfo.getCode().equals("200")) {
                    hotCommentInfos = commentResultInfo.getData();
                    if (hotCommentInfos == null || hotCommentInfos.size() == 0) {
                        hotCommentLinear.setVisibility(View.GONE);
                        return;
                    }
                    hotCommentLinear.setVisibility(View.VISIBLE);
                    hotCommentAdapter.setData(hotCommentInfos);
                    hotCommentListView.setAdapter(hotCommentAdapter);

                    hotCommentAdapter.setBtnClickListener(new ListBtnClickListener() {
                        @Override
                        public void onButtonClicked(View view, int position) {
                            if (view.getId() == R.id.user_delete && userInfo.getId().equals(hotCommentInfos.get(position).getFromUserId())) {
                                deleteComment(hotCommentInfos.get(position).getId());
                            } else {
                                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                                inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                                commentId = hotCommentInfos.get(position).getId();
                                toUserId = hotCommentInfos.get(position).getFromUserId();
                                commentsEdt.setFocusable(true);
                                if (hotCommentInfos.get(position).getUserName() != null) {
                                    commentsEdt.setHint("回复：" + hotCommentInfos.get(position).getUserName());
                                    Log.e("username", hotCommentInfos.get(position).getUserName());
                                } else {
                                    Log.e("username", "null");
                                    commentsEdt.setHint("回复：null");
                                }
                            }
                        }
                    });
                    hotCommentAdapter.setOnLikeClickListener(new NewCommentAdapter.OnLikeClickListener() {
                        @Override
                        public void likeListener(String id, int likeNum, int isLike) {
                            if (myCommentInfos != null) {
                                for (int j = 0; j < myCommentInfos.size(); j++) {
                                    if (myCommentInfos.get(j).getId().equals(id)) {
                                        myCommentInfos.get(j).setLikeCount(likeNum);
                                        myCommentInfos.get(j).setIsLike(isLike);
                                        mineCommentAdapter.notifyDataSetChanged();
                                        break;
                                    }
                                }
                            }
                            if (hotCommentInfos != null) {
                                for (int j = 0; j < hotCommentInfos.size(); j++) {
                                    if (hotCommentInfos.get(j).getId().equals(id)) {
                                        hotCommentInfos.get(j).setLikeCount(likeNum);
                                        hotCommentInfos.get(j).setIsLike(isLike);
                                        hotCommentAdapter.notifyDataSetChanged();
                                        break;
                                    }
                                }
                            }
                            if (allCommentInfos != null) {
                                for (int k = 0; k < allCommentInfos.size(); k++) {
                                    if (allCommentInfos.get(k).getId().equals(id)) {
                                        allCommentInfos.get(k).setLikeCount(likeNum);
                                        allCommentInfos.get(k).setIsLike(isLike);
                                        allCommentAdapter.notifyDataSetChanged();
                                        return;
                                    }
                                }
                            }
                        }
                    });

                }
            }
        });
    }

    /**
     * Fetches up to three of the current user's own comments on this article and replaces
     * myCommentInfos. An empty result hides the section.
     */
    public void getMyComments() {
        Map<String, String> stringMap1 = new HashMap<String, String>();
        String timestamp = MyApplication.getTime() + "";
        stringMap1.put("timestamp", timestamp);
        stringMap1.put("appKey", Comment.appkey);
        String sign = Md5Util.sign(stringMap1, Comment.secret);
        stringMap1.put("composeId", newsId);
        stringMap1.put("sign", sign);
        String path = URLUtils.getMyCommentList();
        RequestParams params = new RequestParams();
        params.put("timestamp", timestamp);
        params.put("appKey", Comment.appkey);
        params.put("composeId", newsId);
        params.put("sign", sign);
        params.put("composeType", Integer.valueOf("1"));
        params.put("userId", userInfo.getId());
        params.put("pageSize", "3");
        params.put("pageNum", "1");
        httpUtils.setTimeOut(10000);
        HttpUtils.post(this, path, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {

            }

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

                    mineCommentAdapter.setBtnClickListener(new ListBtnClickListener() {
                        @Override
                        public void onButtonClicked(View view, int position) {
                            // In this section only the delete button reacts. Every entry belongs
                            // to the current user, so no author check is made and replies aren't
                            // offered.
                            if (view.getId() == R.id.user_delete) {
                                deleteComment(myCommentInfos.get(position).getId());
                            }
                        }
                    });

                    // Copies the like change into the same comment in all three sections, like the
                    // other two adapters.
                    mineCommentAdapter.setOnLikeClickListener(new NewCommentAdapter.OnLikeClickListener() {
                        @Override
                        public void likeListener(String id, int likeNum, int isLike) {
                            if (myCommentInfos != null) {
                                for (int j = 0; j < myCommentInfos.size(); j++) {
                                    if (myCommentInfos.get(j).getId().equals(id)) {
                                        myCommentInfos.get(j).setLikeCount(likeNum);
                                        myCommentInfos.get(j).setIsLike(isLike);
                                        mineCommentAdapter.notifyDataSetChanged();
                                        break;
                                    }
                                }
                            }
                            if (hotCommentInfos != null) {
                                for (int j = 0; j < hotCommentInfos.size(); j++) {
                                    if (hotCommentInfos.get(j).getId().equals(id)) {
                                        hotCommentInfos.get(j).setLikeCount(likeNum);
                                        hotCommentInfos.get(j).setIsLike(isLike);
                                        hotCommentAdapter.notifyDataSetChanged();
                                        break;
                                    }
                                }
                            }
                            if (allCommentInfos != null) {
                                for (int k = 0; k < allCommentInfos.size(); k++) {
                                    if (allCommentInfos.get(k).getId().equals(id)) {
                                        allCommentInfos.get(k).setLikeCount(likeNum);
                                        allCommentInfos.get(k).setIsLike(isLike);
                                        allCommentAdapter.notifyDataSetChanged();
                                        return;
                                    }
                                }
                            }
                        }
                    });

                }
            }
        });
    }

    /**
     * Fetches the first five likers of the article (contentId newsId, page 1, size 5). The avatars
     * are shown only when the reply has at least one entry.
     */
    public void getLikeIcons() {
        Map<String, String> stringMap = new HashMap<>();
        String timestamp = MyApplication.getTime() + "";
        stringMap.put("timestamp", timestamp);
        stringMap.put("appKey", Comment.appkey);
        String sign = Md5Util.sign(stringMap, Comment.secret);
        stringMap.put("sign", sign);
        stringMap.put("contentId", newsId);
        stringMap.put("pageNum", "1");
        stringMap.put("pageSize", "5");
        String path = URLUtils.getLikeList();
        RequestParams params = new RequestParams(stringMap);
        HttpUtils.post(this, path, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {

            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                Gson gson = new Gson();
                GetLikeImgInfo getLikeImgInfo = gson.fromJson(s, GetLikeImgInfo.class);
                if (getLikeImgInfo.getCode().equals("200")) {
                    List<LikeImgInfo> likeImgInfos = getLikeImgInfo.getData();
                    if (likeImgInfos != null && likeImgInfos.size() > 0) {
                        showIcon(likeImgInfos);
                    }
                }
            }
        });
    }

    /**
     * The switch cases fall through, so a list of n entries fills the last n avatar slots: index 0
     * always goes into the fifth slot, index 1 into the fourth, and so on. Example: three likers
     * fill slots three, four and five. A size above five matches no case and shows nothing; the
     * request's page size of 5 stays within that range.
     */
    public void showIcon(List<LikeImgInfo> likeImgInfos) throws IllegalArgumentException {

        switch (likeImgInfos.size()) {
            case 5:
                iconOneLinear.setVisibility(View.VISIBLE);
                if (likeImgInfos.get(4).getIconUrl() != null)
                    Glide.with(MusicArticleDetaiActivity.this)
                            .load(likeImgInfos.get(4).getIconUrl())
                            .into(iconOneImg);
            case 4:
                iconTwoLinear.setVisibility(View.VISIBLE);
                if (likeImgInfos.get(3).getIconUrl() != null)
                    Glide.with(MusicArticleDetaiActivity.this)
                            .load(likeImgInfos.get(3).getIconUrl())
                            .into(iconTwoImg);
            case 3:
                iconThreeLinear.setVisibility(View.VISIBLE);
                if (likeImgInfos.get(2).getIconUrl() != null)
                    Glide.with(MusicArticleDetaiActivity.this)
                            .load(likeImgInfos.get(2).getIconUrl())
                            .into(iconThreeImg);
            case 2:
                iconFourLinear.setVisibility(View.VISIBLE);
                if (likeImgInfos.get(1).getIconUrl() != null)
                    Glide.with(MusicArticleDetaiActivity.this)
                            .load(likeImgInfos.get(1).getIconUrl())
                            .into(iconFourImg);
            case 1:
                iconFiveLinear.setVisibility(View.VISIBLE);
                if (likeImgInfos.get(0).getIconUrl() != null)
                    Glide.with(MusicArticleDetaiActivity.this)
                            .load(likeImgInfos.get(0).getIconUrl())
                            .into(iconFiveImg);
                break;
        }

    }

    /**
     * Deletes one comment by id. On code "200" it clears the input and its reply hint, empties the
     * lists, resets paging to 1 and reloads all three sections. Any other code or a failed request
     * shows the failure toast.
     */
    public void deleteComment(String commentId) {
        Map<String, String> stringMap1 = new HashMap<>();
        String timestamp = MyApplication.getTime() + "";
        stringMap1.put("timestamp", timestamp);
        stringMap1.put("appKey", Comment.appkey);
        String sign = Md5Util.sign(stringMap1, Comment.secret);
        stringMap1.put("sign", sign);
        stringMap1.put("commentId", commentId);
        final RequestParams params = new RequestParams(stringMap1);
        String path = URLUtils.getDeleteComment();
        httpUtils.setTimeOut(10000);
        HttpUtils.post(this, path, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                Toast.makeText(MusicArticleDetaiActivity.this, "评论删除失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                Gson gson = new Gson();
                InfoResult infoResult = gson.fromJson(s, InfoResult.class);
                if (infoResult.getCode().equals("200")) {
                    Toast.makeText(MusicArticleDetaiActivity.this, "删除成功。", Toast.LENGTH_SHORT).show();
                    commentsEdt.setHint("");
                    commentsEdt.setText("");
                    if (allCommentInfos != null)
                        allCommentInfos.clear();
                    if (hotCommentInfos != null)
                        hotCommentInfos.clear();
                    if (allCommentInfos != null)
                        allCommentInfos.clear();
                    pageNum = 1;
                    getAllComments();
                    getMyComments();
                    getHotComments();
                } else {
                    Toast.makeText(MusicArticleDetaiActivity.this, "评论删除失败", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Posts the text in the input box as a new comment, or as a reply when a reply target was
     * stored by a comment tap. Empty text and text containing emoji are turned away with a toast
     * before any request is made.
     */
    public void doComment() {
        try {
            final String content = commentsEdt.getText().toString();
            if (content == null || content.length() == 0) {
                Toast.makeText(this, "评论不能为空", Toast.LENGTH_SHORT).show();
                return;
            }
            if (AppManager.containsEmoji(content)) {
                Toast.makeText(this, "暂时不能发表情。", Toast.LENGTH_SHORT).show();
                return;
            }
            final Map<String, String> stringMap7 = new HashMap<>();
            String timestamp7 = MyApplication.getTime() + "";
            stringMap7.put("timestamp", timestamp7);
            stringMap7.put("appKey", Comment.appkey);
            String sign7 = Md5Util.sign(stringMap7, Comment.secret);
            stringMap7.put("sign", sign7);
            // Example of the double encoding: a space first becomes "+", and the second pass turns
            // that "+" into "%2B". The decode calls below only feed the log lines.
            String content1 = URLEncoder.encode(content, "utf-8");
            String content2 = URLEncoder.encode(content1, "utf-8");
            Log.e("comment text", " :" + content1);
            Log.e("comment text", " :" + content2);
            String content3 = URLDecoder.decode(content2, "utf-8");
            String content4 = URLDecoder.decode(content3, "utf-8");
            Log.e("comment text", " :" + content3);
            Log.e("comment text", " :" + content4);
            // 内容经两次 URL 编码后提交
            stringMap7.put("content", content2);
            stringMap7.put("fromUserId", userInfo.getId());
            stringMap7.put("composeId", newsId);

            // Both fields are set together by a reply tap and cleared together after a successful
            // post, so a reply carries id and toUserId and a new comment carries neither.
            if (commentId != null && toUserId != null) {
                stringMap7.put("id", commentId);
                stringMap7.put("toUserId", toUserId);
            }

            String getSetRingUrl = URLUtils.getToComment();
            RequestParams params7 = new RequestParams(stringMap7);
            params7.put("composeType", 1);
            httpUtils.setTimeOut(10000);
            HttpUtils.post(this, getSetRingUrl, params7, new TextHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

                }

                @Override
                public void onSuccess(int s, Header[] headers, String responseString) {
                    InfoResult infoResult = new Gson().fromJson(responseString, InfoResult.class);
                    if (infoResult == null || !"200".equals(infoResult.getCode())) {
                        Toast.makeText(MusicArticleDetaiActivity.this, "评论失败", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The toast depends on whether this request carried toUserId, not on the
                    // current fields, which may already have changed.
                    if (stringMap7.get("toUserId") != null)
                        Toast.makeText(MusicArticleDetaiActivity.this, "回复成功。", Toast.LENGTH_SHORT).show();
                    else
                        Toast.makeText(MusicArticleDetaiActivity.this, "评论成功。", Toast.LENGTH_SHORT).show();
                    commentsEdt.setHint("");
                    commentsEdt.setText("");
                    // Clearing the reply target makes the next post a new comment unless the user
                    // taps another comment first.
                    commentId = null;
                    toUserId = null;
                    if (allCommentInfos != null)
                        allCommentInfos.clear();
                    if (hotCommentInfos != null)
                        hotCommentInfos.clear();
                    if (allCommentInfos != null)
                        allCommentInfos.clear();
                    pageNum = 1;
                    getAllComments();
                    getMyComments();
                    getHotComments();
                }
            });
        } catch (Exception e) {

        }
    }

    /**
     * The back key sets the result first. The default handling then finishes the activity, which
     * delivers that result to the caller.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setInfoResult();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Returns code 88 to the caller with the article's like count, comment count, like state and
     * read count, plus HTML previews of the first two loaded comments. A missing preview is sent
     * as the literal "empty". Nothing is set while the detail is still unloaded.
     */
    public void setInfoResult() {
        if (musicArticleDetailInfo == null)
            return;
        StringBuffer commOne = new StringBuffer("");
        StringBuffer commTwo = new StringBuffer("");
        if (allCommentInfos != null && allCommentInfos.size() > 0) {
            if (allCommentInfos.get(0) != null) {
                CommentInfo commentInfo = allCommentInfos.get(0);
                // With both user ids present, the preview takes the form "name reply target:
                // content"; otherwise it is "name: content". Names are in blue and the rest in
                // black, using font tags.
                if (commentInfo.getFromUserId() != null && commentInfo.getToUserId() != null) {
                    commOne.append("<font color=\'#0068B6\'>" +
                            commentInfo.getUserName()
                            + "</font>" +
                            "<font color=\'#000000\'> 回复 </font>" +
                            "<font color=\'#0068B6\'>" +
                            commentInfo.getToUserName()
                            + "</font>" + "<font color=\'#000000\'>" +
                            ":" + commentInfo.getContent() + "</font>");
                } else {
                    commOne.append("<font color=\'#0068B6\'>" +
                            commentInfo.getUserName()
                            + "</font><font color=\'#000000\'>" +
                            ":" + commentInfo.getContent() + "</font>");
                }
            }
        }
        // Built the same way as the first preview, from the second loaded comment.
        if ((allCommentInfos != null) && (allCommentInfos.size() > 1)) {
            if (allCommentInfos.get(1) != null) {
                CommentInfo commentInfo = allCommentInfos.get(1);
                if (commentInfo.getFromUserId() != null && commentInfo.getToUserId() != null) {
                    commTwo.append("<font color=\'#0068B6\'>" +
                            commentInfo.getUserName() + "</font>" +
                            "<font color=\'#000000\'> 回复 </font>" +
                            "<font color=\'#0068B6\'>" +
                            commentInfo.getToUserName() + "</font>" + "<font color=\'#000000\'>" +
                            ":" + commentInfo.getContent() + "</font>");
                } else {
                    commTwo.append("<font color=\'#0068B6\'>" +
                            commentInfo.getUserName()
                            + "</font><font color=\'#000000\'>" +
                            ":"
                            + commentInfo.getContent() + "</font>");
                }
            }
        }

        Intent intent = new Intent();
        intent.putExtra("articleLikeNum", musicArticleDetailInfo.getLikeNum());
        intent.putExtra("articleCommentNum", musicArticleDetailInfo.getCommentNum());
        intent.putExtra("articleIsLike", musicArticleDetailInfo.getIsLike());
        if (commOne != null && commOne.length() > 0) {
            intent.putExtra("commentOne", commOne.toString());
        } else {
            intent.putExtra("commentOne", "empty");
        }
        if (commTwo != null && commTwo.length() > 0) {
            intent.putExtra("commentTwo", commTwo.toString());
        } else {
            intent.putExtra("commentTwo", "empty");
        }
        intent.putExtra("readNum", musicArticleDetailInfo.getReadNum());
        setResult(88, intent);
    }

    @Override
    public void onClick(View view) {
    }

    /**
     * Registers the playback-failure receiver if it isn't already registered. onStop unregisters
     * it and resets the field, so each visit registers it again. It also restores the mini player
     * from AppManager's shown flag, reloading the cover only when the service's ring object has
     * changed.
     */
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        if (listernFailureReceiver == null) {
            listernFailureReceiver = new ListernFailureReceiver(this);
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.sairui.ring.LISTERN_FAILURE");
            registerReceiver(listernFailureReceiver, filter);
        }

        if (musicView != null) {
            if (AppManager.getAppManager().isPlayerShow()) {
                musicView.setVisibility(View.VISIBLE);
                // Progress is read from the player immediately rather than waiting for the next
                // tick.
                playerProgress.setMax(mediaPlayer.getDuration());
                playerProgress.setProgress(mediaPlayer.getCurrentPosition());
                if (ringInfo == null || ringInfo != musicService.getRingInfo()) {
                    ringInfo = musicService.getRingInfo();
                    if (musicService.getRingInfo() == null) {
                        Log.e("music img", "null 123");
                    }
                    if (ringInfo == null || ringInfo.getMvIconUrl() == null) {
                        Log.e("music img", "null");
                        playerImg.setImageDrawable(null);
                    } else {
                        Log.e("music img", ringInfo.getMvIconUrl());
                        Glide.with(MusicArticleDetaiActivity.this).load(ringInfo.getMvIconUrl()).asBitmap().into(playerImg);
                    }

                }
                if (ringInfo != null && ringInfo.getMvIconUrl() != null) {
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
        if (listernFailureReceiver != null) {
            unregisterReceiver(listernFailureReceiver);
            listernFailureReceiver = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Stops the polling thread after its current sleep, releases the login receiver registered in
     * onCreate, and cancels the pending auto-collapse so mRunnable stops reposting itself.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        flag = false;
        unregisterReceiver(loginReceiver);
        mHandler.removeCallbacks(mRunnable);
    }

    /**
     * Receives the top picture from getDetaiInfo. The original goes into the top image and a copy
     * made by ImageUtil.toBlur(resource, 30) fills the background, center-cropped.
     */
    SimpleTarget<Bitmap> simpleTarget = new SimpleTarget<Bitmap>() {
        @Override
        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
            topImg.setImageBitmap(resource);
            Bitmap bmp = ImageUtil.toBlur(resource, 30);
            topBg.setScaleType(ImageView.ScaleType.CENTER_CROP);
            topBg.setImageBitmap(bmp);
        }
    };
    /**
     * Values for state. Because state starts at -1, the same as STOP, the first playing tick
     * starts the spin.
     */
    private static int START = 1;
    private static int STOP = -1;
    private int playPosition = -1;
    private int state = -1;
    private Handler mHandler = new Handler();
    /**
     * Collapses the mini player to its cover only, then reposts itself, so a collapse follows
     * every 3 s until a touch or onDestroy removes it.
     */
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            playerClose.setVisibility(View.GONE);
            playerName.setVisibility(View.GONE);
            playerState.setVisibility(View.GONE);
            mHandler.postDelayed(mRunnable, 3000);
        }
    };

    /**
     * On a finished share, shows a toast and reports it to the server with the shareType and
     * shareId stored when the panel opened. The report's reply is only logged. An error shows its
     * message in a toast, while start and cancel do nothing.
     */
    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            Toast.makeText(MusicArticleDetaiActivity.this, "成功了", Toast.LENGTH_LONG).show();
            Map<String, String> stringMap7 = new HashMap<>();
            String timestamp7 = MyApplication.getTime() + "";
            stringMap7.put("timestamp", timestamp7);
            stringMap7.put("appKey", Comment.appkey);
            String sign7 = Md5Util.sign(stringMap7, Comment.secret);
            stringMap7.put("sign", sign7);
            stringMap7.put("type", shareType + "");
            stringMap7.put("id", shareId);
            stringMap7.put("userId", userInfo.getId());
            String getSetRingUrl = URLUtils.getShare();
            RequestParams params7 = new RequestParams(stringMap7);
            Log.e("share ifno", params7.toString());
            HttpUtils.post(MusicArticleDetaiActivity.this, getSetRingUrl, params7, new TextHttpResponseHandler() {
                @Override
                public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                    Log.e("share ", "LIKE CLICK FAILURE");
                }

                @Override
                public void onSuccess(int i, Header[] headers, String s) {
                    Log.e("share ", "LIKE CLICK DONE :" + s);
                }
            });
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(MusicArticleDetaiActivity.this, "失败" + t.getMessage(), Toast.LENGTH_LONG).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
        }
    };
}
