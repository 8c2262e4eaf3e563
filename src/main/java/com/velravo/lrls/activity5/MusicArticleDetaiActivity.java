/*
 * Shows one article: its header image, title, author, counts and a body built from typed extras,
 * including playable ring rows. Below it are three comment sections: the user's own comments (or
 * one comment opened by id), up to three hot comments, and a paged list of all comments, plus a
 * strip of up to five liker avatars. onCreate starts the detail, liker, own, hot and all-comment
 * requests together; each response fills only its own views. Like changes, new comments and
 * deletes update the shared comment lists and then reload the sections they affect. On back,
 * setInfoResult returns the updated counts and the first two comments to the caller.
 */
package com.velravo.lrls.activity5;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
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
import com.velravo.lrls.service.MyMusicService;
import com.velravo.lrls.activity.LikeListActivity;
import com.velravo.lrls.activity.MoreArticleActivity;
import com.velravo.lrls.activity5.handle.LogonHandler;
import com.velravo.lrls.activity5.handle.RingHandler;
import com.velravo.lrls.activity5.util.MusicPlayer;
import com.velravo.lrls.activity5.view.MusicFloatWindow;
import com.velravo.lrls.adapter.NewCommentAdapter;
import com.velravo.lrls.broadcast.LoginReceiver;
import com.velravo.lrls.dialog.SettingRingDialog;
import com.velravo.lrls.diy.util.DialogTool;
import com.velravo.lrls.interfaces.ListBtnClickListener;
import com.velravo.lrls.model.ClickCommentResultInfo;
import com.velravo.lrls.model.CommentInfo;
import com.velravo.lrls.model.CommentResultInfo;
import com.velravo.lrls.model.CurrentCommentInfo;
import com.velravo.lrls.model.DetailExtraInfo;
import com.velravo.lrls.model.GetLikeImgInfo;
import com.velravo.lrls.model.InfoResult;
import com.velravo.lrls.model.LikeImgInfo;
import com.velravo.lrls.model.MusicArticleDetailInfo;
import com.velravo.lrls.model.MusicArticleDetailResultInfo;
import com.velravo.lrls.model.RingInfo;
import com.velravo.lrls.model.ToCommentInfo;
import com.velravo.lrls.model.UserInfo;
import com.velravo.lrls.util.AppManager;
import com.velravo.lrls.util.Comment;
import com.velravo.lrls.util.DimenUtil;
import com.velravo.lrls.util.HttpUtils;
import com.velravo.lrls.util.Md5Util;
import com.velravo.lrls.util.StatusBarUtil;
import com.velravo.lrls.util.SystemUtil;
import com.velravo.lrls.util.URLUtils;
import com.velravo.lrls.util.ViewUtils;
import com.velravo.lrls.view.CircleImageView;
import com.velravo.lrls.view.CircleProgressView;
import com.velravo.lrls.view.MyListView;
import com.velravo.lrls.view.MyMusicView;
import com.velravo.lrls.view.MyScrollView;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

/**
 * None of the views shown registers the activity itself as a click listener, so its empty onClick
 * is not reached from here; every handler is an anonymous listener set in initView, in a response
 * callback or in a field initializer.
 */
public class MusicArticleDetaiActivity extends BasicsActivity implements View.OnClickListener {

    private String TAG = MusicArticleDetaiActivity.class.getSimpleName();
    private LinearLayout backImg;
    private LinearLayout shareLinear;

    //共有评论控件
    private LinearLayout allCoomentLinear, hotCommentLinear, mineCommentLinear;
    private MyListView allCommentListView, hotCommentListView, mineCommentListView;

    //共有评论适配
    private NewCommentAdapter allCommentAdapter = new NewCommentAdapter(this);
    private NewCommentAdapter mineCommentAdapter = new NewCommentAdapter(this);
    private NewCommentAdapter hotCommentAdapter = new NewCommentAdapter(this);
    //更多赞的图标和更多评论
    private ImageView moreIconImg;

    //更多评论点击
    private TextView moreCommentText;

    //赞的图标
    private LinearLayout iconOneLinear, iconTwoLinear, iconThreeLinear, iconFourLinear, iconFiveLinear;
    private ImageView iconOneImg, iconTwoImg, iconThreeImg, iconFourImg, iconFiveImg;
    //输入评论相关控件
    private EditText commentsEdt;
    private LinearLayout comment_edt_ll;
    private Button commentsBtn;

    //主控件
    private LinearLayout  infoLinear;
    private ImageView topImg;
    private View line;
    private MyScrollView scroll;

    //详情用户信息
    private TextView detailLikeNum, detailShareNum, detailCommentsNum, detailIconLikeNUm;
    private ImageView detailLikeImg;

    //喜欢点击
    private LinearLayout likeLinear, commentLinear;


    //作者信息
    private CircleImageView authorIcon;
    private TextView authorName;
    private TextView articleModel;
    private TextView articleTime;

    private TextView title;

    //分享使用到的控件
    private ImageView shareImg;
    private RelativeLayout  activity5_music_article_detai_rl,activity5_music_article_detai_share;

    /**
     * Stays null until the first successful detail response. share, the more-likes click and
     * setInfoResult check it; setDetailLike reads and updates it in place, so the values in the
     * result intent include local like toggles.
     */
    private MusicArticleDetailInfo musicArticleDetailInfo;

    //用户信息
    private UserInfo userInfo = AppManager.getAppManager().getUserInfo();

    /**
     * Replaced by the extras list of each successful detail response; a null list there stops
     * rendering after the header fields.
     */
    private List<DetailExtraInfo> detailExtraInfos = new ArrayList<>();
    private int currentIndex = -1;
    /**
     * Set from the "toComment" extra. When true, getMyComments shows the single comment named by
     * current_commentId instead of the user's comment list, and onCreate schedules a scroll to the
     * comments.
     */
    private boolean toComment = false;

    //用于回复
    private Handler handler;

    /**
     * The article id. Requests send it as newsId, composeId, typeId or contentId, and the
     * more-likes screen gets it as likeId.
     */
    private String newsId;
    private String name;
    /**
     * One-based page of the all-comments list that was last requested. The more-comments click
     * raises it before loading, and a failed load rolls it back when it is above 1, so a retry
     * asks for the same page.
     */
    private int pageNum = 1;

    private HttpUtils httpUtils = new HttpUtils();

    /**
     * The three comment lists are read and changed from several callbacks. allCommentInfos only
     * grows as pages arrive, until a login, delete or reload clears it. myCommentInfos and
     * hotCommentInfos are often replaced by new list objects, so code must read the fields again
     * rather than keep old references.
     */
    private List<CommentInfo> myCommentInfos = new ArrayList<>();
    private List<CommentInfo> hotCommentInfos = new ArrayList<>();
    private List<CommentInfo> allCommentInfos = new ArrayList<>();

    //回复
    private String commentId;
    private String parentContent;
    private String toUserName;
    private String toUserId;

    private LoginReceiver loginReceiver;

    //评论显示
    private TextView allCommentNum;
    //显示无评论
    private TextView noCommentText;

    //当前评论
    private String current_commentId;

    private String currentListName = "articleDetail";


    /**
     * The ring player rows of the current body. When one row is tapped, every other row in this
     * list is refreshed, so only one shows the playing state. The list is cleared with the rows on
     * each detail reload.
     */
    private List<MyMusicView> myMusicViews = new ArrayList<>();
    // Rows inflated from the detail extras, removed again before the detail is shown anew.
    private List<View> extraViews = new ArrayList<>();

    private RingHandler ringHandler;

    private SettingRingDialog settingRingDialog;
    /**
     * Progress view of the ring row tapped last. The float window's play listener writes into it,
     * so progress follows whichever row was tapped most recently.
     */
    private CircleProgressView myProgressBar;

    private TextView detail_mine_comment_list_name, detail_mine_comment_list_txt;

    /**
     * Built and attached over the root layout in onCreate; onDestroy pauses it and then destroys
     * it.
     */
    private MusicFloatWindow musicFloatWindow;

    /**
     * Looks up the system status-bar height by resource name. If the platform has no such
     * dimension the identifier is 0 and the method returns 0 rather than failing.
     */
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen",
                "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The login receiver is registered before the content view exists, but its callback only
        // runs after a broadcast, by which time initView has set up the views it touches.
        super.onCreate(savedInstanceState);
        StatusBarUtil.setColor(this, R.color.new_red);

        loginReceiver = new LoginReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.sairui.ring.DIALOG_LOGIN");
        registerReceiver(loginReceiver, intentFilter);
        // After a login the user-dependent parts are fetched again. allCommentInfos is cleared and
        // pageNum reset to 1 because getAllComments appends each page to the list, so skipping
        // this would show the old pages twice. The liker avatars are not reloaded.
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
        setContentView(R.layout.activity5_music_article_detai);

        // initView must run before any request starts, because the callbacks write into the views
        // it looks up.
        initView();
        Intent intent = getIntent();
        newsId = intent.getStringExtra("newsId");
        name = intent.getStringExtra("name");

        // With no article id there is nothing to load, so the activity asks to close.
        if(newsId==null){
            finish();
        }

        toComment = intent.getBooleanExtra("toComment", false);

        // In comment mode the "mine" header is relabelled for the one comment being opened. Its
        // placeholder line stays visible until commentsHandle hides it on a successful load.
        if (toComment) {
            detail_mine_comment_list_name.setText("当前评论");
            detail_mine_comment_list_txt.setVisibility(View.VISIBLE);
        } else {
            detail_mine_comment_list_txt.setVisibility(View.GONE);
        }

        current_commentId = intent.getStringExtra("current_commentId");
        // These five requests run in parallel and may finish in any order. The detail response
        // sets the all-comments header from the server's count, and getAllComments later replaces
        // it with the number of loaded comments. Whichever arrives last decides what the header
        // shows.
        getDetaiInfo();
        getLikeIcons();
        getMyComments();
        getHotComments();
        getAllComments();

        // The handler is created after the requests start; it is only used to post runnable, which
        // does not run before this line.
        handler = new Handler();
        ringHandler = new RingHandler(this);

        musicFloatWindow = new MusicFloatWindow(this);

        musicFloatWindow.addFloatWindow(activity5_music_article_detai_rl);
        // MoreArticleActivity (the category label) plays through the music service.
        startService(new Intent(this, MyMusicService.class));
        // In comment mode the scroll to the comments waits 3000 ms so the detail body has time to
        // load and lay out; scrolling at once would target the bottom of a still-short infoLinear.
        if (toComment) {
            handler.postDelayed(runnable, 3000);
        }
    }

    public void initView() {
        activity5_music_article_detai_share = (RelativeLayout) findViewById(R.id.activity5_music_article_detai_share);
        activity5_music_article_detai_rl = (RelativeLayout) findViewById(R.id.activity5_music_article_detai_rl);
        authorIcon = (CircleImageView) findViewById(R.id.article_author_icon);
        allCommentNum = (TextView) findViewById(R.id.all_comment_num);
        authorName = (TextView) findViewById(R.id.article_author_name);
        articleTime = (TextView) findViewById(R.id.article_author_time);
        articleModel = (TextView) findViewById(R.id.article_model);
        noCommentText = (TextView) findViewById(R.id.no_comment_text);
        scroll = (MyScrollView) findViewById(R.id.detail_scroll);
        backImg = (LinearLayout) findViewById(R.id.detail_back);
        infoLinear = (LinearLayout) findViewById(R.id.detail_info_linear);
        // Tapping the article body drops a pending reply target only when nothing has been typed;
        // see resetComment.
        infoLinear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetComment();
            }
        });
        topImg = (ImageView) findViewById(R.id.detail_top_img);
        // setInfoResult must run before finish() so the caller receives the updated counts and
        // comments; the hardware back key does the same through onKeyDown.
        backImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setInfoResult();
                finish();
            }
        });

        line = findViewById(R.id.detail_line);
        shareLinear = (LinearLayout) findViewById(R.id.music_detail_share_linear);

        //获取评论相关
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
        comment_edt_ll = (LinearLayout) findViewById(R.id.comment_edt_ll);
        commentsBtn = (Button) findViewById(R.id.comment_btn);

        likeLinear = (LinearLayout) findViewById(R.id.article_like_linear_top);
        commentLinear = (LinearLayout) findViewById(R.id.article_comment_linear_top);

        title = (TextView) findViewById(R.id.music_article_detail_title);
        shareImg = (ImageView) findViewById(R.id.music_detail_share_img);

        detail_mine_comment_list_name = (TextView) findViewById(R.id.detail_mine_comment_list_name);
        detail_mine_comment_list_txt = (TextView) findViewById(R.id.detail_mine_comment_list_txt);

        // Scrolls to the bottom of the article body, where the comment sections start, and toggles
        // the soft keyboard so the user can type at once.
        commentLinear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                scroll.scrollTo(0, infoLinear.getBottom());
                InputMethodManager imm = (InputMethodManager) getSystemService(Context
                        .INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        });

        activity5_music_article_detai_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                share();
            }
        });
        shareLinear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                share();
            }
        });

        // The login check runs first. Once it calls finish, the keyboard is hidden and doComment
        // sends the text, as a reply if a reply target was chosen.
        commentsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LogonHandler.checkLogon(MusicArticleDetaiActivity.this, new LogonHandler.LogonHandlerListener() {
                    @Override
                    public void finish() {
                        MobclickAgent.onEvent(MusicArticleDetaiActivity.this,"81008");
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(commentsEdt.getWindowToken(), 0);
                        doComment();
                    }
                });
            }
        });

        moreIconImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With a known like count of 5 or fewer, every liker already fits in the five
                // avatar slots, so the tap does nothing. For example, likeNum 5 stays put and 6
                // opens the like list. While the detail has not loaded, the check is skipped and
                // the list opens.
                if (musicArticleDetailInfo != null && musicArticleDetailInfo.getLikeNum() <= 5) {
                    return;
                }
                Log.e("more like", " info ");
                Intent intent = new Intent(MusicArticleDetaiActivity.this, LikeListActivity.class);
                intent.putExtra("likeId", newsId);
                startActivity(intent);
            }
        });

        moreCommentText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The page number is raised before the request, and the link is made unclickable
                // so a second tap cannot request the same page again. getAllComments makes it
                // clickable again on success, or rolls pageNum back on failure. For example, with
                // pageNum 2, a tap asks for page 3; if that fails, pageNum goes back to 2.
                pageNum++;
                moreCommentText.setText("评论加载中...");
                moreCommentText.setClickable(false);
                getAllComments();
            }
        });

        //记录头图高度
        ViewTreeObserver vto2 = topImg.getViewTreeObserver();
        // Runs before every draw of the tree and keeps height equal to the header image's measured
        // height. Returning true lets each draw proceed; the listener is never removed.
        vto2.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                height = topImg.getMeasuredHeight();
                return true;
            }
        });
    }

    /**
     * Filled by share() just before the share panel opens and read by shareListener.onResult to
     * report what was shared; type 1 is used for this article.
     */
    private String shareId="";
    private int shareType=0;

    private void share() {

        MobclickAgent.onEvent(MusicArticleDetaiActivity.this,"81007");
        // Nothing can be shared before the detail arrives, because the id and title come from it.
        if (musicArticleDetailInfo == null) {
            return;
        }
        String newsId = musicArticleDetailInfo.getNewsId();
        // The banner opens the article without a "name" extra; the title is the same text.
        String name = this.name != null ? this.name : musicArticleDetailInfo.getTitle();
        String s1 = null, s2 = null;
        // The title is URL-encoded twice before it goes into the link. For example, a space
        // becomes "+" after the first pass and "%2B" after the second, and a "%" from the first
        // pass becomes "%25".
        try {
            s1 = URLEncoder.encode(name, "utf-8");
            s2 = URLEncoder.encode(s1, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String url = "http://share.example:1001/cmh5/cm_tag.html?id=" + newsId + "&title=" + s2;
        // The card uses a bundled image as its thumbnail, the article title as its heading and a
        // fixed hashtag as its description.
        UMImage image = new UMImage(this, R.mipmap.share_img);
        UMWeb web = new UMWeb(url);
        web.setThumb(image);
        web.setTitle(musicArticleDetailInfo.getTitle());
        web.setDescription("#懒人铃声");
        shareType = 1;
        shareId = musicArticleDetailInfo.getNewsId();
        // The panel offers only the four listed platforms, and the outcome goes to shareListener,
        // which reports successful shares to the server.
        new ShareAction(MusicArticleDetaiActivity.this).withMedia(web)
                .setDisplayList(
                        SHARE_MEDIA.SINA, SHARE_MEDIA.QZONE,
                        SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE)
                .setCallback(shareListener).open();
    }

    /**
     * 获取文章详情的数据
     */
    public void getDetaiInfo() {
        // The signature is made from the map while it holds only timestamp and appKey; fields
        // added afterwards are not part of it. Every request in this class builds its sign this
        // way.
        Map<String, String> params = new HashMap<>();
        String timestamp = MyApplication.getTime() + "";
        params.put("timestamp", timestamp);
        params.put("appKey", Comment.appkey);
        String sign = Md5Util.sign(params, Comment.secret);
        params.put("newsId", newsId);
        params.put("userId", userInfo.getId());
        params.put("sign", sign);
        String url = URLUtils.getNewsDetail();
        RequestParams userParams = new RequestParams(params);
        Log.e("detail info", " :" + userParams.toString());
        httpUtils.setTimeOut(10000);
        // A failed request is ignored, and the screen keeps whatever the previous detail response
        // drew.
        httpUtils.post(this, url, userParams, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {

            }


            @Override
            public void onSuccess(int i, Header[] headers, String s) throws IllegalArgumentException {

                // Any exception while parsing or drawing is swallowed, so a bad response can leave
                // the header only partly filled and the body rows unchanged.
                try {
                    Log.e(TAG, " music done ======= : " + s);
                    Gson gson = new Gson();
                    MusicArticleDetailResultInfo resultInfo = gson.fromJson(s, MusicArticleDetailResultInfo.class);

                    if (resultInfo.getCode().equals("200")) {
                        musicArticleDetailInfo = resultInfo.getData();
                        Log.e("music detail like", "  one : " + musicArticleDetailInfo.getIsLike());
                        // The header image is loaded as a bitmap into simpleTarget, which resizes
                        // topImg to the image's aspect ratio before drawing it.
                        Glide.with(MusicArticleDetaiActivity.this).load(musicArticleDetailInfo.getTopPic()).asBitmap().into(simpleTarget);

                        title.setText(musicArticleDetailInfo.getTitle());
                        detailLikeNum.setText(AppManager.getNum(musicArticleDetailInfo.getLikeNum()));

                        detailIconLikeNUm.setText(AppManager.getNum(musicArticleDetailInfo.getLikeNum()));

                        allCommentNum.setText("所有评论 （" + musicArticleDetailInfo.getCommentNum() + "条）");
                        detailShareNum.setText(AppManager.getNum(musicArticleDetailInfo.getShareNum()));
                        detailCommentsNum.setText(AppManager.getNum(musicArticleDetailInfo.getCommentNum()));

                        authorName.setText(musicArticleDetailInfo.getAuthor());
                        Glide.with(MusicArticleDetaiActivity.this).load(musicArticleDetailInfo.getAuthorIcon()).asBitmap().
                                error(R.mipmap.unlogin_logo_img).into(authorIcon);

                        articleTime.setText(musicArticleDetailInfo.getCreateTime());
                        articleModel.setText(musicArticleDetailInfo.getType());
                        // The category label opens the article list for this article's typeId; the
                        // listener reads the field at tap time, so it follows later reloads.
                        articleModel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent(MusicArticleDetaiActivity.this, MoreArticleActivity.class);
                                intent.putExtra("typeId", musicArticleDetailInfo.getTypeId());
                                startActivity(intent);
                            }
                        });

                        // isLike 0 shows the not-liked icon; any other value shows the liked icon.
                        if (musicArticleDetailInfo.getIsLike() == 0) {
                            detailLikeImg.setImageResource(R.drawable.ic_unlike_white);
                        } else {
                            detailLikeImg.setImageResource(R.drawable.ic_like);
                        }
                        // The like toggle is wired only when the article has an author; otherwise
                        // the like area stays without a listener.
                        if (musicArticleDetailInfo.getAuthor() != null) {
                            likeLinear.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    setDetailLike();
                                }
                            });
                        }

                        // Rows from an earlier response are removed first, so a reload after login
                        // does not add the body a second time. myMusicViews is cleared for the
                        // same reason, so the refresh loop only touches current rows.
                        for (View extraView : extraViews) {
                            infoLinear.removeView(extraView);
                        }
                        extraViews.clear();
                        myMusicViews.clear();

                        detailExtraInfos = musicArticleDetailInfo.getExtras();
                        if (detailExtraInfos == null) {
                            return;
                        }

                        Log.e("music done", " : " + detailExtraInfos.size());
                        int px = getResources().getDimensionPixelSize(R.dimen.x18);
                        ViewUtils viewUtils = new ViewUtils(MusicArticleDetaiActivity.this);
                        int width = viewUtils.getWidth();


                        // Each extra inflates one row. Type "1" shows its text, "2" loads its
                        // content as an image, and "3" or "4" builds a ring player. Any other
                        // type, or a ring type without a ring, adds the row without making any of
                        // its parts visible.
                        for (final DetailExtraInfo detailExtraInfo : detailExtraInfos) {
                            View view = LayoutInflater.from(MusicArticleDetaiActivity.this).inflate(R.layout.detail_info_list_item, null);
                            String content = detailExtraInfo.getContent();

                            switch (detailExtraInfo.getType()) {
                                case "1":
                                    TextView textView = (TextView) view.findViewById(R.id.detail_info_item_text);
                                    textView.setVisibility(View.VISIBLE);
                                    textView.setText(content);
                                    Log.e("text size ", "  =====++++");
                                    break;
                                case "2":
                                    final ImageView infoImg = (ImageView) view.findViewById(R.id.detail_info_item_img);
                                    infoImg.setVisibility(View.VISIBLE);

                                    // Images are cached on disk in every form Glide keeps. Once
                                    // loaded, the row height is set to fit the screen width minus
                                    // 18 dp. For example, with a 1080 px screen and 54 px for 18
                                    // dp, an 800x600 image gets height 1026 / 800 * 600 = 769.
                                    Glide.with(MusicArticleDetaiActivity.this).load(content).diskCacheStrategy(DiskCacheStrategy.ALL).into(new GlideDrawableImageViewTarget
                                            (infoImg) {
                                        @Override
                                        public void onResourceReady(GlideDrawable drawable, GlideAnimation anim) {
                                            super.onResourceReady(drawable, anim);
                                            int intrinsicWidth = drawable.getIntrinsicWidth();
                                            int intrinsicHeight = drawable.getIntrinsicHeight();
                                            int minimumWidth = drawable.getMinimumWidth();
                                            // Images at least 500 px wide are also set to stretch
                                            // to the view bounds; narrower ones keep the view's
                                            // scale type, although the height is still
                                            // recalculated for them.
                                            if (intrinsicWidth >= 500) {
                                                infoImg.setScaleType(ImageView.ScaleType.FIT_XY);//XY拉升
                                                infoImg.setAdjustViewBounds(true);
                                                //自适应高度 不变形
                                            }
                                            int screenWidth = SystemUtil.getScreenWH(MusicArticleDetaiActivity.this).widthPixels;

                                            int bgViewWidth = screenWidth - DimenUtil.dp2px(MusicArticleDetaiActivity.this, 18);
                                            int bgViewHeight = (int) ((((float) bgViewWidth) / intrinsicWidth) * intrinsicHeight);
                                            ViewGroup.LayoutParams params = infoImg.getLayoutParams();
                                            params.height = bgViewHeight;

                                            Log.e("width ", "500 : " + intrinsicWidth + "  : " + minimumWidth);

                                            // The drawable is moved from the image source to the
                                            // background, so it is drawn once and stretched to the
                                            // height just set, instead of also being drawn by the
                                            // source at its own scale.
                                            infoImg.setImageDrawable(null);

                                            infoImg.setBackground(drawable);

                                        }
                                    });
                                    Log.e("img url", "  : " + content);
                                    break;
                                case "3":
                                case "4":
                                    Log.e("ring size ", "  =====++++=====");
                                    RingInfo ringInfo = detailExtraInfo.getRing();
                                    if (ringInfo == null) break;

                                    final MyMusicView myMusicView = (MyMusicView) view.findViewById(R.id.music_view);
                                    myMusicView.setVisibility(View.VISIBLE);

                                    // With a cover URL, the cover is loaded and the divider
                                    // hidden; without one, a bundled placeholder bitmap is decoded
                                    // and the divider shown.
                                    if (ringInfo.getMvIconUrl() != null) {
                                        Glide.with(MusicArticleDetaiActivity.this).load(ringInfo.getMvIconUrl()).
                                                asBitmap()
                                                .into(myMusicView.musicIcon);
                                        myMusicView.musicLine.setVisibility(View.GONE);
                                        Log.e("music icon", ringInfo.getMvIconUrl());
                                    } else {
                                        Bitmap bitmap = BitmapFactory.decodeResource(MusicArticleDetaiActivity.this.getResources(), R.mipmap.black_bg);
                                        myMusicView.musicIcon.setImageBitmap(bitmap);
                                        myMusicView.musicLine.setVisibility(View.VISIBLE);
                                    }
                                    myMusicView.ringName.setText(ringInfo.getRingName());
                                    // A null or empty singer name shows a fallback label instead
                                    // of a blank.
                                    if (ringInfo.getSingerName() == null || ringInfo.getSingerName().length() == 0) {
                                        myMusicView.artistName.setText("网络歌手");
                                    } else {
                                        myMusicView.artistName.setText(ringInfo.getSingerName());
                                    }
                                    if (ringInfo.getIsLike() == 1) {
                                        myMusicView.likeImg.setImageResource(R.drawable.ic_like);
                                    } else {
                                        myMusicView.likeImg.setImageResource(R.drawable.ic_unlike);
                                    }

                                    // Tapping a row marks it as playing, points myProgressBar at
                                    // its progress view and refreshes every other row. It then
                                    // opens the float window for this ring, binds this row to the
                                    // window's play events and records the play with the server,
                                    // tagging it with the article id.
                                    myMusicView.llGroup.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            MobclickAgent.onEvent(MusicArticleDetaiActivity.this,"81006");
                                            myMusicView.playBg.setAlpha(0.4f);

                                            myMusicView.llChild.setVisibility(View.VISIBLE);
                                            myMusicView.btnStart.setVisibility(View.VISIBLE);
                                            myMusicView.btnStart.setImageResource(R.drawable.ic_player_play);
                                            myMusicView.ringName.setTextColor(getResources().getColor(R.color.new_red));

                                            myProgressBar = myMusicView.musicProgress;
                                            for (int i = 0; i < myMusicViews.size(); i++) {
                                                if (myMusicViews.get(i) != myMusicView) {
                                                    myMusicViews.get(i).refresh();
                                                }
                                            }

                                            musicFloatWindow.show(ringInfo);
                                            musicFloatWindow.setMyPlayListener(new MusicFloatWindow.MyPlayListener() {
                                                @Override
                                                public void updateRange(int range) {
                                                    if (MusicPlayer.getMediaPlayer() != null) {
                                                        myProgressBar.setMax(MusicPlayer.getMediaPlayer().getDuration());
                                                    }
                                                    myProgressBar.setProgress(range);

                                                }

                                                @Override
                                                public void start(int duration) {
                                                    myMusicView.btnStart.setImageResource(R.drawable.ic_player_play);
                                                    myMusicView.ringName.setTextColor(getResources().getColor(R.color.new_red));
                                                    myMusicView.playBg.setAlpha(0.4f);
                                                    // A duration of 0 keeps the previous maximum instead
                                                    // of setting a zero range.
                                                    if (duration != 0) {
                                                        myMusicView.musicProgress.setMax(duration);
                                                    }
                                                }

                                                @Override
                                                public void pause() {
                                                    myMusicView.btnStart.setImageResource(R.drawable.ic_player_pause);
                                                }

                                                @Override
                                                public void play() {
                                                    myMusicView.btnStart.setImageResource(R.drawable.ic_player_play);
                                                }

                                                @Override
                                                public void onCompletion() {
                                                    // On completion the bar returns to 0 through
                                                    // myProgressBar, the row tapped last, and this row's
                                                    // button shows the paused icon.
                                                    myProgressBar.setProgress(0);
                                                    myMusicView.btnStart.setImageResource(R.drawable.ic_player_pause);
                                                }
                                            });
                                            AppManager.behaviorRecord(ringInfo.getId(), 1012, httpUtils, MusicArticleDetaiActivity.this);
                                            AppManager.setPlay(ringInfo.getId(), httpUtils, MusicArticleDetaiActivity.this, 1, musicArticleDetailInfo.getNewsId());

                                        }
                                    });

                                    //设置点击监听
                                    myMusicView.settingLinear.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            // The row buttons all go through clickView, which
                                            // picks the action from the tapped view's id.
                                            clickView(view, ringInfo);
                                        }
                                    });

                                    myMusicView.commentLinear.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            clickView(view, ringInfo);
                                        }
                                    });

                                    //设置播放量
                                    if (ringInfo.getRingingPlayAmount() != null && ringInfo.getRingingPlayAmount().length() != 0) {
                                        myMusicView.playNum.setText(AppManager.getNum(ringInfo.getRingingPlayAmount()));
                                    } else {
                                        myMusicView.playNum.setText("0");
                                    }

                                    // A ring with canDownload 0 hides both download and settings;
                                    // otherwise the download button is wired. Settings keeps the
                                    // listener set above either way.
                                    if (ringInfo.getCanDownload() == 0) {
                                        myMusicView.downloadLinear.setVisibility(View.GONE);
                                        myMusicView.settingLinear.setVisibility(View.GONE);
                                    } else {
                                        myMusicView.downloadImg.setImageResource(R.drawable.ic_download);
                                        myMusicView.downloadLinear.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                clickView(view, ringInfo);
                                            }
                                        });
                                    }

                                    //设置彩铃
                                    if (ringInfo.getOperateType() == null) {
                                        myMusicView.ringImg.setVisibility(View.GONE);
                                        myMusicView.settingRingLinear.setVisibility(View.GONE);
                                    } else {
                                        if (!MyApplication.phoneOperateType.equals(ringInfo.getOperateType())) {
                                            myMusicView.settingRingLinear.setVisibility(View.GONE);
                                            myMusicView.ringImg.setVisibility(View.GONE);
                                        }
                                    }

                                    myMusicView.settingRingLinear.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            clickView(view, ringInfo);
                                        }
                                    });

                                    myMusicView.shareLinear.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            clickView(view, ringInfo);
                                        }
                                    });


                                    myMusicView.likeLinear.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {

                                            // After the handler reports success, the icon is drawn
                                            // again from ringInfo.getIsLike(), so it shows
                                            // whatever value the handler left in the ring object.
                                            // A failure leaves the icon as it was.
                                            ringHandler.like(ringInfo, new RingHandler.RingHandlerListener() {
                                                @Override
                                                public void onSuccess() {
                                                    if (ringInfo.getIsLike() == 0) {
                                                        myMusicView.likeImg.setImageResource(R.drawable.ic_unlike);
                                                    } else {
                                                        myMusicView.likeImg.setImageResource(R.drawable.ic_like);
                                                    }
                                                }

                                                @Override
                                                public void onFailure() {

                                                }
                                            });
                                        }
                                    });
                                    // Only ring rows are tracked, since only they take part in the
                                    // one-playing-row refresh.
                                    myMusicViews.add(myMusicView);
                                    break;
                            }

                            // Every inflated row is added and remembered, including empty ones, so
                            // the next detail response can remove all of them.
                            infoLinear.addView(view);
                            extraViews.add(view);
                        }
                    }

                } catch (Exception E) {

                }

            }
        });
    }



    /**
     * Maps a ring-row button to the matching ringHandler action by view id. An id that is not
     * listed does nothing.
     */
    public void clickView(View v, RingInfo ring) {
        switch (v.getId()) {
            case R.id.setting_linear:
                ringHandler.settting(ring);
                break;

            case R.id.music_comment_linear:
                ringHandler.comment(ring);
                break;
            case R.id.music_share_linear:
                ringHandler.share(ring);
                break;
            case R.id.music_download_linear:
                ringHandler.download(ring);
                break;

            case R.id.setting_ring_linear:
                ringHandler.settingRing(ring);
                break;
        }
    }


    /**
     * Toggles the article like. The server reply only confirms the toggle; the new state is worked
     * out locally from the current isLike. For example, likeNum 12 with isLike 0 becomes isLike 1
     * and 13 in both count labels, and a second toggle brings it back to 12.
     */
    public void setDetailLike() {
        Map<String, String> params = new HashMap<>();
        String timestamp = MyApplication.getTime() + "";
        params.put("timestamp", timestamp);
        params.put("appKey", Comment.appkey);
        String sign = Md5Util.sign(params, Comment.secret);
        params.put("sign", sign);
        params.put("userId", userInfo.getId());
        params.put("typeId", newsId);
        String url = URLUtils.getLike();
        RequestParams userParams = new RequestParams(params);
        // The type is added to the request params after they are built from the map, so it sits
        // outside the map that fed the signature.
        userParams.put("type", Integer.valueOf("1"));
        Log.e("music detail like", " : " + userParams.toString());
        httpUtils.post(this, url, userParams, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {

            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                Gson gson = new Gson();
                ClickCommentResultInfo likeInfo = gson.fromJson(s, ClickCommentResultInfo.class);
                if (likeInfo.getCode().equals("200")) {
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
        });
    }

    /**
     * Loads one page of 10 comments for the current pageNum and appends it to allCommentInfos. The
     * map only feeds the signature; the request params are written out again, with userId, pageNum
     * and pageSize added.
     */
    public void getAllComments() {
        Map<String, String> map_getLikeList = new HashMap<>();
        String timestamp = MyApplication.getTime() + "";
        map_getLikeList.put("timestamp", timestamp);
        map_getLikeList.put("appKey", Comment.appkey);
        String sign = Md5Util.sign(map_getLikeList, Comment.secret);
        map_getLikeList.put("composeId", newsId);
        map_getLikeList.put("sign", sign);
        String allCommentUrl = URLUtils.getCommentList();
        RequestParams allCommentParams = new RequestParams();
        allCommentParams.put("timestamp", timestamp);
        allCommentParams.put("appKey", Comment.appkey);
        allCommentParams.put("composeId", newsId);
        allCommentParams.put("sign", sign);
        allCommentParams.put("userId", userInfo.getId());
        allCommentParams.put("pageNum", pageNum);
        allCommentParams.put("pageSize", "10");
        httpUtils.setTimeOut(10000);
        httpUtils.post(this, allCommentUrl, allCommentParams, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                // Only a "load more" is rolled back: pageNum drops to the page that did load, and
                // the link is made clickable again. A failed first page changes nothing.
                if (pageNum > 1) {
                    pageNum--;
                    moreCommentText.setText("点击查看更多评论");
                    moreCommentText.setClickable(true);
                }
            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                try {
                    Gson gson = new Gson();
                    CommentResultInfo allCommentResultInfo = gson.fromJson(s, CommentResultInfo.class);
                    if (allCommentResultInfo.getCode().equals("200")) {

                        // The page is appended before the empty check, so the check sees the
                        // running total, not just this page.
                        allCommentInfos.addAll(allCommentResultInfo.getData());
                        moreCommentText.setVisibility(View.VISIBLE);
                        moreCommentText.setClickable(true);

                        // An empty total means the article has no comments. The more link is
                        // hidden, the placeholder shown, and the section left unattached.
                        if (allCommentInfos == null || allCommentInfos.size() == 0) {
                            moreCommentText.setVisibility(View.GONE);
                            noCommentText.setVisibility(View.VISIBLE);
                            moreCommentText.setText("当前没有评论，沙发等你来抢。");
                            moreCommentText.setTextColor(getResources().getColor(R.color.new_mine_menu_text_color));
                            moreCommentText.setClickable(false);
                            return;
                        }

                        // A page shorter than 10 is taken as the last page. For example, with 23
                        // comments, pages 1 and 2 bring 10 each, and page 3 brings 3 and shows the
                        // end text. With exactly 20, page 3 brings 0 and ends the list the same
                        // way.
                        if (allCommentResultInfo.getData().size() < 10) {
                            noCommentText.setVisibility(View.GONE);
                            moreCommentText.setVisibility(View.VISIBLE);
                            moreCommentText.setTextColor(getResources().getColor(R.color.new_mine_menu_text_color));

                            moreCommentText.setText("没有更多评论。");
                            moreCommentText.setClickable(false);

                        } else {
                            moreCommentText.setText("点击查看更多评论");
                            moreCommentText.setClickable(true);
                        }

                        // The header shows how many comments are loaded so far, not the server
                        // total the detail response wrote. For example, after two pages it reads
                        // 20.
                        allCommentNum.setText("所有评论 （" + allCommentInfos.size() + "条）");

                        allCoomentLinear.setVisibility(View.VISIBLE);
                        allCommentAdapter.setData(allCommentInfos);
                        // The adapter is attached again on each page, and both listeners below are
                        // created again each time, reading the shared lists when a row is tapped.
                        allCommentListView.setAdapter(allCommentAdapter);

                        allCommentAdapter.setBtnClickListener(new ListBtnClickListener() {
                            @Override
                            public void onButtonClicked(final View v, final int position) {

                                LogonHandler.checkLogon(MusicArticleDetaiActivity.this, new LogonHandler.LogonHandlerListener() {
                                    @Override
                                    public void finish() {
                                        // The delete dialog opens only when the tapped view is the
                                        // delete button and the comment belongs to the current
                                        // user. Any other tap on a row button makes that comment
                                        // the reply target.
                                        if (v.getId() == R.id.user_delete && userInfo.getId().equals(allCommentInfos.get(position).getFromUserId())) {
                                            Log.e("comment delete", " delete");
                                            showDelete(allCommentInfos.get(position).getId());
                                        } else {
                                            Log.e("comment reply", v.getId() + " reply" + userInfo.getId() + "  " + allCommentInfos.get(position).getFromUserId());
                                            InputMethodManager imm = (InputMethodManager) getSystemService(Context
                                                    .INPUT_METHOD_SERVICE);
                                            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                                            commentId = allCommentInfos.get(position).getId();
                                            parentContent = allCommentInfos.get(position).getContent();
                                            toUserName = allCommentInfos.get(position).getUserName();
                                            toUserId = allCommentInfos.get(position).getFromUserId();
                                            commentsEdt.setFocusable(true);
                                            commentsEdt.requestFocus();

                                            if (allCommentInfos.get(position).getUserName() != null) {
                                                commentsEdt.setHint("回复：" + allCommentInfos.get(position).getUserName());
                                            } else {
                                                commentsEdt.setHint("回复：null");
                                            }

                                        }

                                    }
                                });
                            }
                        });

                        // The adapter reports a like change with the comment id, new count and
                        // state. The same comment can appear in the mine, hot and all lists at
                        // once, so each list is searched and its first match updated and redrawn,
                        // keeping all three in step.
                        allCommentAdapter.setOnLikeClickListener(new NewCommentAdapter.OnLikeClickListener() {
                            @Override
                            public void likeListener(final String id, final int likeNum, final int isLike) {
                                LogonHandler.checkLogon(MusicArticleDetaiActivity.this, new LogonHandler.LogonHandlerListener() {
                                    @Override
                                    public void finish() {

                                        if (myCommentInfos != null) {
                                            for (int i = 0; i < myCommentInfos.size(); i++) {
                                                if (myCommentInfos.get(i).getId().equals(id)) {
                                                    myCommentInfos.get(i).setLikeCount(likeNum);
                                                    myCommentInfos.get(i).setIsLike(isLike);
                                                    mineCommentAdapter.notifyDataSetChanged();
                                                    break;
                                                }
                                            }
                                        }

                                        if (hotCommentInfos != null) {
                                            for (int i = 0; i < hotCommentInfos.size(); i++) {
                                                if (hotCommentInfos.get(i).getId().equals(id)) {
                                                    hotCommentInfos.get(i).setLikeCount(likeNum);
                                                    hotCommentInfos.get(i).setIsLike(isLike);
                                                    hotCommentAdapter.notifyDataSetChanged();
                                                    break;
                                                }
                                            }
                                        }

                                        if (allCommentInfos != null) {
                                            for (int i = 0; i < allCommentInfos.size(); i++) {
                                                if (allCommentInfos.get(i).getId().equals(id)) {
                                                    allCommentInfos.get(i).setLikeCount(likeNum);
                                                    allCommentInfos.get(i).setIsLike(isLike);
                                                    allCommentAdapter.notifyDataSetChanged();
                                                    break;
                                                }
                                            }
                                        }

                                    }
                                });
                            }
                        });
                    }
                } catch (Exception e) {

                }
            }
        });
    }

    /**
     * Loads the first page of at most three hot comments. The list from Gson replaces
     * hotCommentInfos, and an empty or missing list hides the section.
     */
    public void getHotComments() {
        Map<String, String> hotCommentParams = new HashMap<>();
        String timestamp = MyApplication.getTime() + "";
        hotCommentParams.put("timestamp", timestamp);
        hotCommentParams.put("appKey", Comment.appkey);
        String sign = Md5Util.sign(hotCommentParams, Comment.secret);
        hotCommentParams.put("composeId", newsId);
        hotCommentParams.put("sign", sign);
        String hotCommentUrl = URLUtils.getHotCommentList();
        RequestParams hotCommentRequestParams = new RequestParams();
        hotCommentRequestParams.put("timestamp", timestamp);
        hotCommentRequestParams.put("appKey", Comment.appkey);
        hotCommentRequestParams.put("composeId", newsId);
        hotCommentRequestParams.put("sign", sign);
        // Like the own-comment request, this one sends composeType 1, which the all-comments
        // request does not.
        hotCommentRequestParams.put("composeType", Integer.valueOf("1"));
        hotCommentRequestParams.put("userId", userInfo.getId());
        hotCommentRequestParams.put("pageNum", "1");
        hotCommentRequestParams.put("pageSize", "3");
        httpUtils.setTimeOut(10000);
        httpUtils.post(this, hotCommentUrl, hotCommentRequestParams, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {

            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                try {
                    Gson gson = new Gson();
                    CommentResultInfo hotCommentResultInfo = gson.fromJson(s, CommentResultInfo.class);
                    if (hotCommentResultInfo.getCode().equals("200")) {
                        hotCommentInfos = hotCommentResultInfo.getData();
                        if (hotCommentInfos == null || hotCommentInfos.size() == 0) {
                            hotCommentLinear.setVisibility(View.GONE);
                            return;
                        }

                        hotCommentLinear.setVisibility(View.VISIBLE);
                        hotCommentAdapter.setData(hotCommentInfos);
                        hotCommentListView.setAdapter(hotCommentAdapter);

                        // Row buttons here follow the same rule as in the all-comments section:
                        // delete for the author's own comment, reply for anything else, after the
                        // login check.
                        hotCommentAdapter.setBtnClickListener(new ListBtnClickListener() {
                            @Override
                            public void onButtonClicked(final View v, final int position) {
                                LogonHandler.checkLogon(MusicArticleDetaiActivity.this, new LogonHandler.LogonHandlerListener() {
                                    @Override
                                    public void finish() {
                                        if (v.getId() == R.id.user_delete && userInfo.getId().equals(hotCommentInfos.get(position).getFromUserId())) {
                                            showDelete(hotCommentInfos.get(position).getId());
                                        } else {

                                            InputMethodManager imm = (InputMethodManager) getSystemService(Context
                                                    .INPUT_METHOD_SERVICE);
                                            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                                            commentId = hotCommentInfos.get(position).getId();
                                            parentContent = hotCommentInfos.get(position).getContent();
                                            toUserName = hotCommentInfos.get(position).getUserName();
                                            toUserId = hotCommentInfos.get(position).getFromUserId();
                                            commentsEdt.setFocusable(true);
                                            commentsEdt.requestFocus();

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
                            }
                        });

                        // Same three-list like sync as in getAllComments, so a like tapped on a
                        // hot comment also shows in the mine and all lists.
                        hotCommentAdapter.setOnLikeClickListener(new NewCommentAdapter.OnLikeClickListener() {
                            @Override
                            public void likeListener(final String id, final int likeNum, final int isLike) {
                                LogonHandler.checkLogon(MusicArticleDetaiActivity.this, new LogonHandler.LogonHandlerListener() {
                                    @Override
                                    public void finish() {

                                        if (myCommentInfos != null) {
                                            for (int i = 0; i < myCommentInfos.size(); i++) {
                                                if (myCommentInfos.get(i).getId().equals(id)) {
                                                    myCommentInfos.get(i).setLikeCount(likeNum);
                                                    myCommentInfos.get(i).setIsLike(isLike);
                                                    mineCommentAdapter.notifyDataSetChanged();
                                                    break;
                                                }
                                            }
                                        }

                                        if (hotCommentInfos != null) {
                                            for (int i = 0; i < hotCommentInfos.size(); i++) {
                                                if (hotCommentInfos.get(i).getId().equals(id)) {
                                                    hotCommentInfos.get(i).setLikeCount(likeNum);
                                                    hotCommentInfos.get(i).setIsLike(isLike);
                                                    hotCommentAdapter.notifyDataSetChanged();
                                                    break;
                                                }
                                            }
                                        }

                                        if (allCommentInfos != null) {
                                            for (int i = 0; i < allCommentInfos.size(); i++) {
                                                if (allCommentInfos.get(i).getId().equals(id)) {
                                                    allCommentInfos.get(i).setLikeCount(likeNum);
                                                    allCommentInfos.get(i).setIsLike(isLike);
                                                    allCommentAdapter.notifyDataSetChanged();
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                });
                            }
                        });
                    }
                } catch (Exception e) {

                }
            }
        });
    }

    /**
     * Used only in comment mode. Without a comment id, the section is shown with its placeholder
     * line. Otherwise, one comment is fetched and becomes the only entry of myCommentInfos.
     */
    public void getCurrentComment() {
        if (current_commentId == null) {
            mineCommentLinear.setVisibility(View.VISIBLE);
            return;
        }
        Map<String, String> params = new HashMap<>();
        String timestamp = MyApplication.getTime() + "";
        params.put("timestamp", timestamp);
        params.put("appKey", Comment.appkey);
        String sign = Md5Util.sign(params, Comment.secret);
        params.put("commentId", current_commentId);
        params.put("sign", sign);
        params.put("userId", userInfo.getId());
        String url = URLUtils.currentComment();
        RequestParams requestParams = new RequestParams(params);
        httpUtils.post(this, url, requestParams, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {

            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                Gson gson = new Gson();
                CurrentCommentInfo currentCommentInfo = gson.fromJson(s, CurrentCommentInfo.class);
                // The code is compared with the constant first, so a missing code counts as a
                // failure instead of throwing. Any failure shows the placeholder line and hides
                // the list.
                if ("200".equals(currentCommentInfo.getCode()) && currentCommentInfo.getData() != null) {
                    myCommentInfos = new ArrayList<CommentInfo>();
                    myCommentInfos.add(currentCommentInfo.getData());
                    if (myCommentInfos == null || myCommentInfos.size() == 0) {
                        mineCommentLinear.setVisibility(View.VISIBLE);
                        detail_mine_comment_list_txt.setVisibility(View.VISIBLE);
                        mineCommentListView.setVisibility(View.GONE);
                        return;
                    }
                    commentsHandle();
                } else {
                    mineCommentLinear.setVisibility(View.VISIBLE);
                    detail_mine_comment_list_txt.setVisibility(View.VISIBLE);
                    mineCommentListView.setVisibility(View.GONE);
                }
            }
        });
    }


    /**
     * Draws the "mine" section from myCommentInfos. An empty or missing list hides the whole
     * section; otherwise the placeholder line is hidden and the list attached.
     */
    private void commentsHandle() {
        if (myCommentInfos == null || myCommentInfos.size() == 0) {
            mineCommentLinear.setVisibility(View.GONE);
            return;
        }

        detail_mine_comment_list_txt.setVisibility(View.GONE);

        mineCommentListView.setVisibility(View.VISIBLE);

        mineCommentLinear.setVisibility(View.VISIBLE);
        mineCommentAdapter.setData(myCommentInfos);
        mineCommentListView.setAdapter(mineCommentAdapter);

        // Unlike the hot and all sections, the row buttons here act without a login check; only
        // the like listener below checks it.
        mineCommentAdapter.setBtnClickListener(new ListBtnClickListener() {
            @Override
            public void onButtonClicked(final View v, final int position) {
                if (v.getId() == R.id.user_delete && userInfo.getId().equals(myCommentInfos.get(position).getFromUserId())) {
                    Log.e("comment delete", " delete");
                    showDelete(myCommentInfos.get(position).getId());
                } else {
                    Log.e("comment reply", v.getId() + " reply" + userInfo.getId() + "  " + myCommentInfos.get(position).getFromUserId());
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context
                            .INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                    commentId = myCommentInfos.get(position).getId();
                    parentContent = myCommentInfos.get(position).getContent();
                    toUserName = myCommentInfos.get(position).getUserName();
                    toUserId = myCommentInfos.get(position).getFromUserId();
                    commentsEdt.setFocusable(true);
                    commentsEdt.requestFocus();

                    if (myCommentInfos.get(position).getUserName() != null) {
                        commentsEdt.setHint("回复：" + myCommentInfos.get(position).getUserName());
                    } else {
                        commentsEdt.setHint("回复：null");
                    }
                }
            }
        });

        // Same three-list like sync as in the other sections, so a like tapped on the user's own
        // comment also updates the hot and all lists.
        mineCommentAdapter.setOnLikeClickListener(new NewCommentAdapter.OnLikeClickListener() {
            @Override
            public void likeListener(final String id, final int likeNum, final int isLike) {
                LogonHandler.checkLogon(MusicArticleDetaiActivity.this, new LogonHandler.LogonHandlerListener() {
                    @Override
                    public void finish() {
                        if (myCommentInfos != null) {
                            for (int i = 0; i < myCommentInfos.size(); i++) {
                                if (myCommentInfos.get(i).getId().equals(id)) {
                                    myCommentInfos.get(i).setLikeCount(likeNum);
                                    myCommentInfos.get(i).setIsLike(isLike);
                                    mineCommentAdapter.notifyDataSetChanged();
                                    break;
                                }
                            }
                        }

                        if (hotCommentInfos != null) {
                            for (int i = 0; i < hotCommentInfos.size(); i++) {
                                if (hotCommentInfos.get(i).getId().equals(id)) {
                                    hotCommentInfos.get(i).setLikeCount(likeNum);
                                    hotCommentInfos.get(i).setIsLike(isLike);
                                    hotCommentAdapter.notifyDataSetChanged();
                                    break;
                                }
                            }
                        }

                        if (allCommentInfos != null) {
                            for (int i = 0; i < allCommentInfos.size(); i++) {
                                if (allCommentInfos.get(i).getId().equals(id)) {
                                    allCommentInfos.get(i).setLikeCount(likeNum);
                                    allCommentInfos.get(i).setIsLike(isLike);
                                    allCommentAdapter.notifyDataSetChanged();
                                    break;
                                }
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * In comment mode this hands off to getCurrentComment. Otherwise it loads up to 30 of the
     * user's comments on this article.
     */
    public void getMyComments() {
        if (toComment) {
            getCurrentComment();
            return;
        }
        Map<String, String> params = new HashMap<>();
        String timestamp = MyApplication.getTime() + "";
        params.put("timestamp", timestamp);
        params.put("appKey", Comment.appkey);
        String sign = Md5Util.sign(params, Comment.secret);
        params.put("composeId", newsId);
        params.put("sign", sign);
        String myCommentUrl = URLUtils.getMyCommentList();
        RequestParams myCommentParams = new RequestParams();
        myCommentParams.put("timestamp", timestamp);
        myCommentParams.put("appKey", Comment.appkey);
        myCommentParams.put("composeId", newsId);
        myCommentParams.put("sign", sign);
        myCommentParams.put("composeType", Integer.valueOf("1"));
        myCommentParams.put("userId", userInfo.getId());
        myCommentParams.put("pageSize", "30");
        myCommentParams.put("pageNum", "1");
        httpUtils.setTimeOut(10000);
        httpUtils.post(this, myCommentUrl, myCommentParams, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {

            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                try {
                    Gson gson = new Gson();
                    CommentResultInfo myCommentResultInfo = gson.fromJson(s, CommentResultInfo.class);
                    if (myCommentResultInfo.getCode().equals("200")) {
                        List<CommentInfo> data = myCommentResultInfo.getData();
                        // A response exactly one longer than the held list is merged by putting
                        // its last element at the front; any other size replaces the list. For
                        // example, holding 3 and receiving 4 puts data[3] at index 0, while
                        // holding 3 and receiving 2, as after a delete, replaces the list.
                        if (myCommentInfos.size() == data.size() - 1) {
                            myCommentInfos.add(0, data.get(data.size() - 1));
                        } else {
                            myCommentInfos = data;
                        }

                        commentsHandle();
                    }
                } catch (Exception e) {

                }
            }
        });
    }

    /**
     * Fetches the first five likers of the article for the avatar strip. Here every field is in
     * the map before the params are built, but the sign is still computed before contentId and the
     * paging fields are added.
     */
    public void getLikeIcons() {
        Map<String, String> params_getLikeList = new HashMap<>();
        String timestamp = MyApplication.getTime() + "";
        params_getLikeList.put("timestamp", timestamp);
        params_getLikeList.put("appKey", Comment.appkey);
        String sign = Md5Util.sign(params_getLikeList, Comment.secret);
        params_getLikeList.put("sign", sign);
        params_getLikeList.put("contentId", newsId);
        params_getLikeList.put("pageNum", "1");
        params_getLikeList.put("pageSize", "5");
        String url = URLUtils.getLikeList();
        RequestParams params = new RequestParams(params_getLikeList);
        httpUtils.post(this, url, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {

            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                try {
                    Gson gson = new Gson();
                    GetLikeImgInfo getLikeImgInfo = gson.fromJson(s, GetLikeImgInfo.class);
                    if (getLikeImgInfo.getCode().equals("200")) {
                        List<LikeImgInfo> data = getLikeImgInfo.getData();
                        if (data != null && data.size() > 0) {
                            showIcon(data);
                        }

                    }
                } catch (Exception e) {

                }
            }
        });
    }

    /**
     * 展示喜欢头像列表
     *
     * @param iconInfos
     */
    public void showIcon(List<LikeImgInfo> iconInfos) throws IllegalArgumentException {
        switch (iconInfos.size()) {
            case 5:
                iconOneLinear.setVisibility(View.VISIBLE);
                if (iconInfos.get(4).getIconUrl() != null) {
                    Glide.with(this).load(iconInfos.get(4).getIconUrl()).into(iconOneImg);
                }
            case 4:
                iconTwoLinear.setVisibility(View.VISIBLE);
                if (iconInfos.get(3).getIconUrl() != null) {
                    Glide.with(this).load(iconInfos.get(3).getIconUrl()).into(iconTwoImg);
                }
            case 3:
                iconThreeLinear.setVisibility(View.VISIBLE);
                if (iconInfos.get(2).getIconUrl() != null) {
                    Glide.with(this).load(iconInfos.get(2).getIconUrl()).into(iconThreeImg);
                }
            case 2:
                iconFourLinear.setVisibility(View.VISIBLE);
                if (iconInfos.get(1).getIconUrl() != null) {
                    Glide.with(this).load(iconInfos.get(1).getIconUrl()).into(iconFourImg);
                }
            case 1:
                iconFiveLinear.setVisibility(View.VISIBLE);
                if (iconInfos.get(0).getIconUrl() != null) {
                    Glide.with(this).load(iconInfos.get(0).getIconUrl()).into(iconFiveImg);
                }
                break;
        }
    }


    /**
     * 删除评论
     */
    public void deleteComment(final String deleteId) {
        Map<String, String> params = new HashMap<>();
        String timestamp = MyApplication.getTime() + "";
        params.put("timestamp", timestamp);
        params.put("appKey", Comment.appkey);
        String sign = Md5Util.sign(params, Comment.secret);
        params.put("sign", sign);
        params.put("commentId", deleteId);
        RequestParams params_delete = new RequestParams(params);
        String url = URLUtils.getDeleteComment();
        httpUtils.setTimeOut(10000);
        httpUtils.post(this, url, params_delete, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                // A network failure and a non-200 reply show the same failure toast; the lists
                // stay as they were.
                Toast.makeText(MusicArticleDetaiActivity.this, "评论删除失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                Gson gson = new Gson();
                InfoResult infoResult = gson.fromJson(s, InfoResult.class);
                if (infoResult.getCode().equals("200")) {
                    Toast.makeText(MusicArticleDetaiActivity.this, "删除成功。", Toast.LENGTH_SHORT).show();
                    // The hint and text are cleared, but any reply target stays set until
                    // doComment succeeds or resetComment runs.
                    commentsEdt.setHint("");
                    commentsEdt.setText("");
                    if (allCommentInfos != null) {
                        allCommentInfos.clear();
                    }
                    if (hotCommentInfos != null) {
                        hotCommentInfos.clear();
                    }
                    if (allCommentInfos != null) {
                        allCommentInfos.clear();
                    }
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
     * 提交评论或者提交回复
     */
    public void doComment() {
        try {
            String s = commentsEdt.getText().toString();
            if (s == null || s.length() == 0) {
                Toast.makeText(MusicArticleDetaiActivity.this, "评论不能为空", Toast.LENGTH_SHORT).show();
                return;
            }
            final Map<String, String> params = new HashMap<>();

            String timestamp = MyApplication.getTime() + "";
            params.put("timestamp", timestamp);
            params.put("appKey", Comment.appkey);
            String sign = Md5Util.sign(params, Comment.secret);
            params.put("sign", sign);

            // The content is URL-encoded twice, as in share, and only the doubly encoded string is
            // sent; the decoded values are just logged.
            String encodeUrlString = URLEncoder.encode(s, "utf-8");
            String encodeString = URLEncoder.encode(encodeUrlString, "utf-8");
            Log.e("comment text", " :" + encodeUrlString);
            Log.e("comment text", " :" + encodeString);
            String decodeUrlString = URLDecoder.decode(encodeString, "utf-8");
            String decodeString = URLDecoder.decode(decodeUrlString, "utf-8");
            Log.e("comment text", " :" + decodeUrlString);
            Log.e("comment text", " :" + decodeString);
            params.put("content", encodeString);
            params.put("fromUserId", userInfo.getId());
            params.put("composeId", newsId);
            // Both reply fields must be set for the request to count as a reply; otherwise it is
            // sent as a plain comment.
            if (commentId != null && toUserId != null) {
                params.put("id", commentId);
                params.put("toUserId", toUserId);
            }
            String toCommentUrl = URLUtils.getToComment();
            RequestParams paramm = new RequestParams(params);
            // composeType is added after the params are built from the map, so the callback's
            // check on the map is not affected by it.
            paramm.put("composeType", 1);

            httpUtils.setTimeOut(10000);

            httpUtils.post(this, toCommentUrl, paramm, new TextHttpResponseHandler() {
                @Override
                public void onFailure(int i, Header[] headers, String s, Throwable throwable) {

                }

                @Override
                public void onSuccess(int i, Header[] headers, String s) {
                    Gson gson = new Gson();
                    ToCommentInfo commentInfo = gson.fromJson(s, ToCommentInfo.class);
                    if (commentInfo.getCode() == 200) {
                        // Reply or comment is decided from the request map the callback closes
                        // over, not from commentId, which may have changed while the request was
                        // in flight.
                        if (params.get("toUserId") != null) {
                            Toast.makeText(MusicArticleDetaiActivity.this, "回复成功。", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(MusicArticleDetaiActivity.this, "评论成功。", Toast.LENGTH_SHORT).show();
                        }

                        commentsEdt.setHint("说点啥吧~也许Ta们都能听见呢");
                        commentsEdt.setText("");
                        // The scroll is posted rather than run at once so it lands after the text
                        // and hint changes.
                        handler.post(runnable);
                        if (hotCommentInfos != null) {
                            hotCommentInfos.clear();
                        }

                        CommentInfo commentInfo1 = commentInfo.getData();
                        // The server's copy lacks the author's avatar, so the current user's icon
                        // URL is set on it before it is shown in the list.
                        commentInfo1.setIconUrl(AppManager.getAppManager().getUserInfo().getIconUrl());

                        // For a reply, the quoted parent text and the target name come from the
                        // fields saved when the row was tapped, because the response item does not
                        // carry them here.
                        if (commentId != null && toUserId != null) {
                            commentInfo1.setParentContent(parentContent);
                            commentInfo1.setToUserName(toUserName);
                        }
                        // The new comment is put at the front of the loaded list locally instead
                        // of reloading all pages. The header count and pageNum are left as they
                        // were. An empty list was never attached, so page 1 is loaded instead,
                        // which attaches the list together with its click listeners.
                        if (allCommentInfos.isEmpty()) {
                            pageNum = 1;
                            getAllComments();
                        } else {
                            allCommentInfos.add(0, commentInfo1);
                            allCommentAdapter.notifyDataSetChanged();
                        }
                        // The mine and hot sections are reloaded from the server, and commentId is
                        // cleared last so the reply check above still sees it.
                        getMyComments();
                        getHotComments();
                        commentId = null;
                    }
                }
            });
        } catch (Exception e) {

        }
    }

    /**
     * Scrolls to the bottom of the article body, the top of the comment sections. It is used by
     * the delayed jump in comment mode and after a comment is sent.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            scroll.scrollTo(0, infoLinear.getBottom());
        }
    };


    private String downloadId = "";

    @Override
    public void onClick(View view) {
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key also stores the result before the default handling finishes the activity,
        // matching the back button in the header.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setInfoResult();
        }
        return super.onKeyDown(keyCode, event);
    }

    public void setInfoResult() {
        // Before the detail has loaded, no result is set at all, so the caller gets none of the
        // extras below.
        if (musicArticleDetailInfo == null) return;
        StringBuffer commentOne = new StringBuffer("");
        StringBuffer commentTwo = new StringBuffer("");


        // The first two loaded comments are turned into small HTML snippets with coloured names. A
        // comment with both a sender and a target id gets the "name reply name: text" form;
        // otherwise it is "name: text". For example, a plain comment by A reading "hi" gives A's
        // name followed by ":hi".
        if (allCommentInfos != null && allCommentInfos.size() > 0) {
            if (allCommentInfos.get(0) != null) {
                CommentInfo commentInfo1 = allCommentInfos.get(0);
                if (commentInfo1.getFromUserId() != null && commentInfo1.getToUserId() != null) {
                    commentOne.append("<font color='#0068B6'>" + commentInfo1.getUserName() + "</font><font color='#000000'> 回复 </font><font color='#0068B6'>" + commentInfo1.getToUserName() + "</font><font color='#000000'>:" + commentInfo1.getContent() + "</font>");
                } else {
                    commentOne.append("<font color='#0068B6'>" + commentInfo1.getUserName() + "</font><font color='#000000'>:" + commentInfo1.getContent() + "</font>");
                }
            }
        }


        if (allCommentInfos != null && allCommentInfos.size() > 1) {
            if (allCommentInfos.get(1) != null) {
                CommentInfo commentInfo1 = allCommentInfos.get(1);

                if (commentInfo1.getFromUserId() != null && commentInfo1.getToUserId() != null) {
                    commentTwo.append("<font color='#0068B6'>" + commentInfo1.getUserName() + "</font><font color='#000000'> 回复 </font><font color='#0068B6'>" + commentInfo1.getToUserName() + "</font><font color='#000000'>:" + commentInfo1.getContent() + "</font>");
                } else {
                    commentTwo.append("<font color='#0068B6'>" + commentInfo1.getUserName() + "</font><font color='#000000'>:" + commentInfo1.getContent() + "</font>");
                }
            }
        }


        Intent intent = new Intent();
        intent.putExtra("articleLikeNum", musicArticleDetailInfo.getLikeNum());
        intent.putExtra("articleCommentNum", musicArticleDetailInfo.getCommentNum());
        intent.putExtra("articleIsLike", musicArticleDetailInfo.getIsLike());

        // A missing snippet is sent as the literal "empty" instead of leaving the extra out.
        if (commentOne != null && commentOne.length() > 0) {
            intent.putExtra("commentOne", commentOne.toString());
        } else {
            intent.putExtra("commentOne", "empty");
        }
        if (commentTwo != null && commentTwo.length() > 0) {
            intent.putExtra("commentTwo", commentTwo.toString());
        } else {
            intent.putExtra("commentTwo", "empty");
        }

        intent.putExtra("readNum", musicArticleDetailInfo.getReadNum());
        // The result code is 88. The comment count is the value from the detail response; comments
        // posted here do not change it.
        setResult(88, intent);

    }

    /**
     * Sizes the header image like the body images: width fixed to the screen minus 18 dp, height
     * scaled by the bitmap's ratio. For example, 1026 px wide with a 1200x600 bitmap gives 513 px.
     * The bitmap is then set as the background, so it stretches to those bounds.
     */
    SimpleTarget<Bitmap> simpleTarget = new SimpleTarget<Bitmap>() {
        @Override
        public void onResourceReady(Bitmap arg0, GlideAnimation arg1) {
            int intrinsicHeight = arg0.getHeight();
            int intrinsicWidth = arg0.getWidth();
            int screenWidth = SystemUtil.getScreenWH(MusicArticleDetaiActivity.this).widthPixels;
            int bgViewWidth = screenWidth - DimenUtil.dp2px(MusicArticleDetaiActivity.this, 18);
            int bgViewHeight = (int) ((((float) bgViewWidth) / intrinsicWidth) * intrinsicHeight);
            ViewGroup.LayoutParams params = topImg.getLayoutParams();
            params.height = bgViewHeight;
            topImg.setBackground(new BitmapDrawable(arg0));// 设置背景
        }
    };

    @Override
    protected void onStop() {
        super.onStop();
    }

    private boolean flag = true;

    @Override
    protected void onDestroy() {
        // The receiver registered in onCreate is removed here. The float window is paused before
        // it is destroyed, so playback is stopped first.
        super.onDestroy();
        flag = false;
        unregisterReceiver(loginReceiver);
        musicFloatWindow.pause();
        musicFloatWindow.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

        //友盟统计    统计方法
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();

        //友盟统计    统计方法
        MobclickAgent.onPause(this);
    }


    int height;

    /**
     * Only onResult does any work: it toasts and reports the share to the server, using the
     * shareType and shareId set by share(). An error shows its message, and cancel or start does
     * nothing.
     */
    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA share_media) {
            Toast.makeText(MusicArticleDetaiActivity.this, "成功了", Toast.LENGTH_LONG).show();
            Map<String, String> params = new HashMap<>();
            String timestamp1 = MyApplication.getTime() + "";
            params.put("timestamp", timestamp1);
            params.put("appKey", Comment.appkey);

            String sign1 = Md5Util.sign(params, Comment.secret);
            params.put("sign", sign1);
            params.put("type", "" + shareType);
            params.put("id", shareId);
            params.put("userId", userInfo.getId());
            String url = URLUtils.getShare();
            RequestParams params1 = new RequestParams(params);
            Log.e("share ifno", params1.toString());
            httpUtils.post(MusicArticleDetaiActivity.this, url, params1, new TextHttpResponseHandler() {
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
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
            Toast.makeText(MusicArticleDetaiActivity.this, "失败" + throwable.getMessage(), Toast.LENGTH_LONG).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {
        }

        @Override
        public void onStart(SHARE_MEDIA arg0) {

        }
    };

    /**
     * Asks for confirmation in a centred popup. Confirming closes the popup and then starts the
     * delete; the close icon only closes it.
     */
    private void showDelete(final String deleteId) {
        View view = View.inflate(this, R.layout.diy_music_editor_exit, null);
        TextView title = (TextView) view.findViewById(R.id.diy_music_editor_exit_txt0);
        title.setText("是否确认删除？");
        TextView titleTxt = (TextView) view.findViewById(R.id.diy_music_editor_exit_txt);
        titleTxt.setText("(删除后相关的信息也会删除)");
        ImageView close = (ImageView) view.findViewById(R.id.diy_music_editor_exit_close);
        Button qd = (Button) view.findViewById(R.id.diy_music_editor_exit_qd);

        qd.setText("确定删除");
        final PopupWindow popupWindow = DialogTool.showPopupWindow(view, Gravity.CENTER);

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        qd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                deleteComment(deleteId);
            }
        });
    }

    /**
     * Clears the reply target only while the input box is empty, so tapping the article body
     * mid-reply keeps the typed text aimed at the chosen comment.
     */
    private void resetComment() {
        if (("" + commentsEdt.getText()).equals("")) {
            commentId = null;
            commentsEdt.setHint("说点啥吧~也许Ta们都能听见呢");
        }
    }
}
