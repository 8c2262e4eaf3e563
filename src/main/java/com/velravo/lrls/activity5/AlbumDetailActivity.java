/*
 * Shows one album's detail screen. It loads the album header and its ring list ten at a time, and
 * fills three comment sections: all comments (paged and appended), hot comments and the user's own
 * comments. The user can post comments and replies, delete comments, like the album and share it.
 * Each request builds a timestamp and appKey map, signs it with Md5Util, posts it through the one
 * shared httpUtils, and parses the reply with Gson. Shared fields link the steps. pageNum and
 * isLoadMore drive ring paging, commentPageNum and allCommentInfos drive comment paging, and
 * commentId and toUserId hold the reply target that list clicks set and doComment uses. onCreate
 * reads the album id, builds the views and then starts the requests; a login broadcast starts them
 * again.
 */
package com.velravo.lrls.activity5;

import android.content.Context;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.widget.PopupWindowCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.velravo.lrls.MyApplication;
import com.velravo.lrls.R;
import com.velravo.lrls.activity5.adapter.MusicAdapter;
import com.velravo.lrls.activity5.view.GuessSongAlbumWindow;
import com.velravo.lrls.activity5.view.MusicFloatWindow;
import com.velravo.lrls.adapter.NewCommentAdapter;
import com.velravo.lrls.broadcast.LoginReceiver;
import com.velravo.lrls.dialog.SettingRingDialog;
import com.velravo.lrls.interfaces.ListBtnClickListener;
import com.velravo.lrls.model.AlbumDetailInfo;
import com.velravo.lrls.model.AlbumDetailResultInfo;
import com.velravo.lrls.model.AlbumInfo;
import com.velravo.lrls.model.ClickCommentResultInfo;
import com.velravo.lrls.model.CommentInfo;
import com.velravo.lrls.model.CommentResultInfo;
import com.velravo.lrls.model.GetAlbumResultInfo;
import com.velravo.lrls.model.InfoResult;
import com.velravo.lrls.model.RingInfo;
import com.velravo.lrls.model.UserInfo;
import com.velravo.lrls.util.AppManager;
import com.velravo.lrls.util.Comment;
import com.velravo.lrls.util.DimenUtil;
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

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

/**
 * Launched with an "albumId" string extra. Album-related requests send compose or like type 4, and
 * share passes 4 as well, so changing that value moves every request to another content type.
 */
public class AlbumDetailActivity extends BasicsActivity {
    private String TAG = AlbumDetailActivity.class.getSimpleName();

    private HttpUtils httpUtils = new HttpUtils();
    /**
     * Taken from AppManager once, when the activity is constructed. Its id goes into every
     * request, and nothing shown here assigns the field again.
     */
    private UserInfo userInfo = AppManager.getAppManager().getUserInfo();

    private int currentIndex = -1;
    private String currentListName = "albumDetailList";
    private FrameLayout detailTop;
    private MyScrollView myScrollView;
    private LinearLayout infoLinear;
    private CircleImageView authorIcon;
    private TextView albumAuthorName;
    private LinearLayout albumShareLinear;
    private TextView albumLikeNum;
    private TextView albumShareNum;
    private LinearLayout albumLikeLinear;
    private RoundImageView previewImg;
    private ImageView albumPre;
    private TextView infoText;
    private TextView title;
    private MyListView myListView;
    /**
     * The backing list handed to MusicAdapter. showAlbumInfo and load-more append pages to it, and
     * the login handler clears it before reloading so rings are not added twice.
     */
    private List<RingInfo> ringInfoList = new ArrayList<RingInfo>();
    private MusicAdapter adapter;
    private String albumId;
    private AlbumDetailInfo albumInfo;
    private TextView music_album_detail_txt;
    private ImageView topImg;
    /**
     * Measured height of the blurred header image, refreshed on every pre-draw. The scroll
     * listener uses it as the distance over which the title bar fades in. It stays 0 until the
     * first measure.
     */
    private int height;
    private ImageView detail_top_bg;
    private LinearLayout hotCommentLinear;
    private LinearLayout mineCommentLinear;
    private LinearLayout allCoomentLinear;
    private MyListView hotCommentListView;
    private MyListView mineCommentListView;
    private MyListView allCommentListView;
    private TextView detailCommentsNum;
    private TextView detailPlayNum;
    private EditText commentsEdt;
    private Button commentsBtn;
    /**
     * Reply target. When both commentId and toUserId are non-null, doComment sends them and the
     * post becomes a reply. A successful post sets both back to null.
     */
    private String commentId;
    private String toUserId;
    private LinearLayout commentLinear;
    private TextView moreCommentText;
    /**
     * The button's original text, saved so getAllComments can restore it after the loading text
     * shown during a fetch.
     */
    private CharSequence moreCommentLabel;
    private TextView detailShareNum;
    private TextView noMsgText;
    private ImageView albumLikeImg;
    private TextView topTitle;
    private TextView allCommentNum;
    private ImageView backImg;
    private NewCommentAdapter allCommentAdapter;
    private NewCommentAdapter hotCommentAdapter;
    private NewCommentAdapter mineCommentAdapter;
    private List<CommentInfo> myCommentInfos = new ArrayList<CommentInfo>();
    private List<CommentInfo> hotCommentInfos = new ArrayList<CommentInfo>();
    private List<CommentInfo> allCommentInfos = new ArrayList<CommentInfo>();
    private TextView goneView;
    /**
     * Page of the ring list, starting at 1. A footer click raises it, resetLoadMore lowers it
     * again when that load fails, and getAlbumDetailInfo sends no request past page 500.
     */
    private int pageNum = 1;
    /**
     * Page of the all-comments list. It goes back to 1 whenever allCommentInfos is cleared, so the
     * list is rebuilt from the first page.
     */
    private int commentPageNum = 1;
    private RelativeLayout v5_album_detail_rl;
    private MusicFloatWindow musicFloatWindow;
    private String downloadId = "";
    /**
     * Sent together with shareId as the "type" and "id" of the share record that
     * ShareListener.onResult posts.
     */
    private int shareType = 0;
    private String shareId = "";
    private View v5_load_more_foot;
    private LinearLayout v5_load_foot_ll;
    private TextView v5_load_foot_txt;
    private boolean flag = true;
    private GuessSongAlbumWindow guessSongAlbumWindow;
    private LinearLayout detail_back_ll;
    private FrameLayout music_frame_two;
    private LinearLayout music_album_pre_ll;
    private CircleProgressView myProgressBar;
    private RelativeLayout detail_back_rl;
    private ImageView topBg;
    private SettingRingDialog settingRingDialog;
    private LoginReceiver loginReceiver;

    /**
     * Set-up order matters. The layout must be inflated before initView looks up its views, and
     * initView must run before the requests, because every response callback writes into views and
     * adapters that initView creates.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A transparent status bar lets the header reach the top of the screen. initView makes up
        // for it by adding the status-bar height to the header frame, the title bar and the back
        // button area.
        StatusBarUtil.setStatusBarColor(AlbumDetailActivity.this, R.color.transparent);
        setContentView(R.layout.v5_album_detail_activity);

        // Registered here and unregistered in onDestroy. The two calls must stay paired:
        // unregistering a receiver that was never registered throws IllegalArgumentException.
        loginReceiver = new LoginReceiver();
        IntentFilter loginFilter = new IntentFilter();

        loginFilter.addAction("com.sairui.ring.DIALOG_LOGIN");

        registerReceiver(loginReceiver, loginFilter);

        // After a login, everything that depends on the user is reloaded. The ring list and the
        // all-comments list are cleared first because their fetches append. The page counter goes
        // back to 1, while the hot and own lists are simply replaced by their responses.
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
        // With no album id there is nothing to show, so the screen is closed.
        albumId = getIntent().getStringExtra("albumId");
        if (albumId == null) {
            finish();
        }

        initView();

        // The four requests run at the same time and their answers can arrive in any order. Each
        // callback updates only its own section, so no order between them is needed.
        getAllComments();
        getHotComments();
        getMyComments();
        getAlbumDetailInfo();
    }

    /**
     * Looks up the views, sizes the header for the status bar, creates the adapters and the two
     * overlay windows, and attaches every click and scroll listener. The guess-album window is
     * shown first and filled later by getGuessSongAlbumInfo.
     */
    public void initView() {
        allCommentNum = (TextView) findViewById(R.id.all_comment_num);
        topTitle = (TextView) findViewById(R.id.top_title);
        mineCommentAdapter = new NewCommentAdapter(this);
        hotCommentAdapter = new NewCommentAdapter(this);
        allCommentAdapter = new NewCommentAdapter(this);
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
        detail_top_bg = (ImageView) findViewById(R.id.detail_top_bg);
        previewImg = (RoundImageView) findViewById(R.id.music_album_pre);
        albumPre = (ImageView) findViewById(R.id.music_detail_album_pre_icon);
        v5_album_detail_rl = (RelativeLayout) findViewById(R.id.v5_album_detail_rl);
        detail_back_ll = (LinearLayout) findViewById(R.id.detail_back_ll);
        music_frame_two = (FrameLayout) findViewById(R.id.music_frame_two);
        music_album_pre_ll = (LinearLayout) findViewById(R.id.music_album_pre_ll);
        detail_back_rl = (RelativeLayout) findViewById(R.id.detail_back_rl);
        //状态栏
        int statusBarHeight = StatusBarUtil.getStatusBarHeight(AlbumDetailActivity.this);
        // The header frame is 225dp (converted by DimenUtil) plus the status-bar height, so the
        // header keeps its visible size below a transparent status bar.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, DimenUtil.dp2px(AlbumDetailActivity.this, 225) + statusBarHeight);
        music_frame_two.setLayoutParams(layoutParams);

        FrameLayout.LayoutParams layoutParams1 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        // The 50dp offset matches the 50dp title bar set a few lines below, so the preview block
        // starts just under the bar on any status-bar height.
        layoutParams1.topMargin = DimenUtil.dp2px(AlbumDetailActivity.this, 50) + statusBarHeight;
        music_album_pre_ll.setLayoutParams(layoutParams1);
        // The top padding moves the back button below the status bar while its background still
        // reaches the top edge.
        detail_back_ll.setPadding(0, statusBarHeight, 0, 0);

        RelativeLayout.LayoutParams topLayout = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, DimenUtil.dp2px(AlbumDetailActivity.this, 50) + statusBarHeight);
        detailTop.setLayoutParams(topLayout);

        guessSongAlbumWindow = new GuessSongAlbumWindow(AlbumDetailActivity.this);
        guessSongAlbumWindow.show(v5_album_detail_rl);
        getGuessSongAlbumInfo();

        // The float window is added to the root layout and passed to MusicAdapter so list rows can
        // drive it. onDestroy releases it.
        musicFloatWindow = new MusicFloatWindow(AlbumDetailActivity.this);
        musicFloatWindow.addFloatWindow(v5_album_detail_rl);
        adapter = new MusicAdapter(AlbumDetailActivity.this, ringInfoList, musicFloatWindow);
        adapter.setListBtnClickListener(new ListBtnClickListener() {
            @Override
            public void onButtonClicked(View btn, int position) {
                switch (btn.getId()) {

                }
            }
        });
        // The description popup opens only once albumInfo has loaded with a non-empty description.
        // It hangs below the icon, aligned to the end side.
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
        detail_back_rl.setOnClickListener(new View.OnClickListener() {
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
        music_album_detail_txt = (TextView) findViewById(R.id.music_album_detail_txt);
        albumLikeNum = (TextView) findViewById(R.id.music_album_detail_like_num);
        albumShareNum = (TextView) findViewById(R.id.music_album_detail_share_num);
        albumLikeImg = (ImageView) findViewById(R.id.music_album_detail_like_img);
        albumShareLinear = (LinearLayout) findViewById(R.id.article_share_linear_top);
        albumLikeLinear = (LinearLayout) findViewById(R.id.article_like_linear_top);
        commentLinear = (LinearLayout) findViewById(R.id.article_comment_linear_top);
        title = (TextView) findViewById(R.id.music_album_detail_title);
        moreCommentText = (TextView) findViewById(R.id.more_comment_text);
        moreCommentLabel = moreCommentText.getText();
        detailShareNum = (TextView) findViewById(R.id.music_album_detail_share_num);

        v5_load_more_foot = View.inflate(AlbumDetailActivity.this, R.layout.v5_load_more_foot, null);
        v5_load_foot_txt = (TextView) v5_load_more_foot.findViewById(R.id.v5_load_foot_txt);
        v5_load_foot_ll = (LinearLayout) v5_load_more_foot.findViewById(R.id.v5_load_foot_ll);

        // The isLoadMore guard lets only one page request run at a time. The footer shows its
        // spinner, the page number goes up, and the request's callbacks either hide the spinner
        // and clear the guard or undo the page change.
        v5_load_more_foot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isLoadMore) {
                    isLoadMore = true;
                    v5_load_foot_ll.setVisibility(View.VISIBLE);
                    v5_load_foot_txt.setVisibility(View.GONE);

                    pageNum++;
                    getAlbumDetailInfo();
                }
            }
        });

        // Scrolls to the bottom of the info block, where the comment sections start, and toggles
        // the soft keyboard for typing.
        commentLinear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myScrollView.scrollTo(0, infoLinear.getBottom());
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        });

        // Asks for the next page, which getAllComments appends to allCommentInfos. The loading
        // text stays until the response sets either moreCommentLabel or the end-of-list text.
        moreCommentText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commentPageNum++;
                moreCommentText.setText("评论加载中...");
                getAllComments();
            }
        });
        // Hands the loaded album, with type 4, to ShareUtil, which is created per click with the
        // current user id.
        albumShareLinear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(AlbumDetailActivity.this, "80028");
                ShareUtil shareUtil = ShareUtil.getInstance(AlbumDetailActivity.this, userInfo.getId());
                shareUtil.openAlbum(albumInfo, 4);
            }
        });

        // The keyboard is hidden before posting so the resulting toast and the reloaded lists can
        // be seen.
        commentsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(commentsEdt.getWindowToken(), 0);
                doComment();
                MobclickAgent.onEvent(AlbumDetailActivity.this, "80027");
            }
        });
        myListView.setAdapter(adapter);
        // Returning true lets each frame draw; the listener only records the measured height for
        // the fade.
        topImg.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

            @Override
            public boolean onPreDraw() {
                height = topImg.getMeasuredHeight();
                return true;
            }
        });
        // The title bar fades in as the page scrolls past the header. For example, with height
        // 600, t = 150 gives alpha 150 / 600 = 0.25, and t of 600 or more gives 1. While height is
        // still 0, any t above 0 falls to the last branch and the bar is fully opaque.
        myScrollView.setOnScrollChanged(new MyScrollView.OnScrollChanged() {

            @Override
            public void onScrollChanged(int l, int t, int oldl, int oldt) {
                if (t <= 0) {
                    detailTop.setAlpha(0);
                } else if (t > 0 && t < height) {
                    float s = (float) t / (float) height;
                    detailTop.setAlpha(s);
                } else {
                    detailTop.setAlpha(1);
                }

            }
        });


    }

    /**
     * Posts a new comment, or a reply when a reply target is set, for this album. On success it
     * resets the input and the reply target, then reloads all three comment lists from page 1 so
     * the new entry appears.
     */
    public void doComment() {
        try {
            final String commentContent = commentsEdt.getText().toString();
            // Empty input is refused with a toast before any request is built.
            if (commentContent == null || commentContent.length() == 0) {
                Toast.makeText(AlbumDetailActivity.this, "评论不能为空", Toast.LENGTH_SHORT).show();
                return;
            }

            if(AppManager.containsEmoji(commentContent)){
                Toast.makeText(this, "暂时不能发表情。", Toast.LENGTH_SHORT).show();
                return;
            }
            Map<String, String> map = new HashMap<>();

            map.put("timestamp", MyApplication.getTime() + "");
            map.put("appKey", Comment.appkey);

            // The signature covers only timestamp and appKey. The content, user and album fields
            // are added to the map after signing.
            String sign = Md5Util.sign(map, Comment.secret);

            map.put("sign", sign);

            // The text is URL-encoded twice and s2 is what gets sent. For example, "a b" becomes
            // "a+b" and then "a%2Bb", and "%" becomes "%25" and then "%2525".
            String s1 = URLEncoder.encode(commentContent, "utf-8");
            String s2 = URLEncoder.encode(s1, "utf-8");
            String s3 = URLDecoder.decode(s2, "utf-8");
            String content = URLDecoder.decode(s3, "utf-8");

            map.put("content", s2);
            map.put("fromUserId", userInfo.getId());
            map.put("composeId", albumId);


            // Reply fields are sent only when both are set, so a half-set target goes out as a
            // plain comment.
            if (commentId != null && toUserId != null) {
                map.put("id", commentId);
                map.put("toUserId", toUserId);
            }

            String url = URLUtils.getToComment();

            final RequestParams params = new RequestParams(map);
            params.put("composeType", 4);

            // setTimeOut changes the shared httpUtils, so every method here sets its own timeout
            // right before posting. The album detail request uses 30 seconds.
            httpUtils.setTimeOut(10000);
            httpUtils.post(AlbumDetailActivity.this, url, params, new TextHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    InfoResult infoResult = new Gson().fromJson(responseString, InfoResult.class);
                    // Only a reply code of "200" counts as success. A null parse result or any
                    // other code shows the failure toast.
                    if (infoResult == null || !"200".equals(infoResult.getCode())) {
                        Toast.makeText(AlbumDetailActivity.this, "评论失败", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // A toUserId in the request map means this was a reply, which picks the toast
                    // text.
                    if (map.get("toUserId") != null) {
                        Toast.makeText(AlbumDetailActivity.this, "回复成功。", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(AlbumDetailActivity.this, "评论成功。", Toast.LENGTH_SHORT).show();
                    }
                    // Clearing the hint and the reply target makes the next submit a plain
                    // comment.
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
                    // Comment paging restarts because the all-comments list was just emptied.
                    // Otherwise the next fetch would append a later page to an empty list.
                    commentPageNum = 1;
                    getAllComments();
                    // commentPageNum is the comment page counter. Comments restart from page 1
                    // here.
                    getMyComments();
                    getHotComments();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

                }
            });

        } catch (Exception e) {

        }
    }

    /**
     * Deletes one comment by id. On a "200" reply it clears the comment lists and reloads all
     * three sections from page 1. A non-200 code or a network failure shows a failure toast
     * instead.
     */
    public void deleteComment(String commentId) {

        Map<String, String> map = new HashMap<>();

        map.put("timestamp", MyApplication.getTime() + "");
        map.put("appKey", Comment.appkey);

        String sign = Md5Util.sign(map, Comment.secret);

        map.put("sign", sign);

        map.put("commentId", commentId);

        final RequestParams params = new RequestParams(map);
        String url = URLUtils.getDeleteComment();
        httpUtils.setTimeOut(10000);
        httpUtils.post(AlbumDetailActivity.this, url, params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Gson gson = new Gson();
                InfoResult info = gson.fromJson(responseString, InfoResult.class);
                String code = info.getCode();
                if (code.equals("200")) {
                    if (allCommentInfos != null) {
                        allCommentInfos.clear();
                    }
                    if (hotCommentInfos != null) {
                        hotCommentInfos.clear();
                    }
                    if (allCommentInfos != null) {
                        allCommentInfos.clear();
                    }
                    // Same reset as after posting, so the deleted entry drops out of every
                    // section.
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
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Toast.makeText(AlbumDetailActivity.this, "评论删除失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Fetches one page of the album and its rings. On the first load, and after a login, the
     * result goes through showAlbumInfo. During a load-more, only the new rings are appended.
     * Parse errors, non-200 codes and network failures all go to resetLoadMore.
     */
    public void getAlbumDetailInfo() {
        // Pages past 500 are not requested.
        if (pageNum > 500) {
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("timestamp", MyApplication.getTime() + "");
        map.put("appKey", Comment.appkey);
        String sign = Md5Util.sign(map, Comment.secret);
        map.put("sign", sign);
        map.put("userId", userInfo.getId());
        map.put("albumId", albumId);

        String url = URLUtils.getAlbumDetail();

        final RequestParams params = new RequestParams(map);
        // Ten rings per page.
        params.put("pageSize", 10);
        params.put("pageNum", pageNum);
        httpUtils.setTimeOut(30000);
        httpUtils.post(AlbumDetailActivity.this, url, params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, final String responseString) {

                // The reply is parsed on a worker thread so large responses do not block the main
                // thread. A JsonParseException leaves parsed null, which is handled as a failed
                // request. Views are changed only inside runOnUiThread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Gson gson = new Gson();
                        AlbumDetailResultInfo parsed = null;
                        try {
                            parsed = gson.fromJson(responseString, AlbumDetailResultInfo.class);
                        } catch (JsonParseException e) {
                        }
                        final AlbumDetailResultInfo resultInfo = parsed;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (resultInfo != null && "200".equals(resultInfo.getCode())) {
                                    // Every successful page, load-more pages included, replaces
                                    // albumInfo. The like toggle, the description popup and
                                    // sharing therefore use the header fields from the latest
                                    // response.
                                    albumInfo = resultInfo.getData();
                                    // During a load-more, a non-empty page resets isLoadMore
                                    // (a failed request does so in resetLoadMore). After an empty
                                    // page it stays true, so further footer clicks are ignored and
                                    // the footer keeps its end text.
                                    if (isLoadMore) {
                                        v5_load_foot_ll.setVisibility(View.GONE);
                                        v5_load_foot_txt.setVisibility(View.VISIBLE);
                                        // Only a non-empty page is appended. The whole list is
                                        // then handed to the adapter again.
                                        if (albumInfo.getRing() != null && albumInfo.getRing().size() != 0) {
                                            ringInfoList.addAll(albumInfo.getRing());
                                            adapter.setData(ringInfoList);
                                            isLoadMore = false;
                                        } else {
                                            v5_load_foot_txt.setText("没有更多内容哦");
                                        }
                                    } else {
                                        showAlbumInfo();
                                    }
                                } else {
                                    resetLoadMore();
                                }
                            }
                        });
                    }
                }).start();

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                resetLoadMore();
            }
        });
    }

    /**
     * Takes effect only during a load-more. It undoes the footer's page increment so a retry asks
     * for the same page; for example, page 2 becomes 3 on the click and goes back to 2 here. It
     * then clears the guard and brings back the footer text.
     */
    private void resetLoadMore() {
        if (isLoadMore) {
            pageNum--;
            isLoadMore = false;
            v5_load_foot_ll.setVisibility(View.GONE);
            v5_load_foot_txt.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fills the header, counts, description and preview image from albumInfo, appends the first
     * ring page and adds the load-more footer. Any exception while doing this closes the screen.
     */
    public void showAlbumInfo() {

        try {
            // A null or empty name hides the title view; any other name is shown.
            if (albumInfo.getName() == null || albumInfo.getName().length() <= 0) {
                title.setVisibility(View.GONE);
            } else {
                title.setText(albumInfo.getName());
            }

            // An isLike of 0 shows the not-liked icon; any other value shows the liked icon.
            if (albumInfo.getIsLike() == 0) {
                albumLikeImg.setImageResource(R.drawable.ic_unlike_white);
            } else {
                albumLikeImg.setImageResource(R.drawable.ic_like);
            }

            if (albumInfo.getAuthorIcon() != null) {
                Glide.with(this).load(albumInfo.getAuthorIcon()).asBitmap().into(authorIcon);
            }
            // Counts are formatted by AppManager.getNum. The all-comments heading shows the raw
            // count.
            albumLikeNum.setText(AppManager.getNum(albumInfo.getLikeNum()));
            allCommentNum.setText("所有评论 （" + albumInfo.getCommentsNum() + "条）");
            topTitle.setText(albumInfo.getName());

            if (albumInfo.getAuthor() != null) {
                albumAuthorName.setText(albumInfo.getAuthor());
            }
            music_album_detail_txt.setText(albumInfo.getDesc());
            // The like listener is attached only here, so the like area does nothing until the
            // album has loaded and albumInfo is set.
            albumLikeLinear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MobclickAgent.onEvent(AlbumDetailActivity.this, "80029");
                    setDetailLike();
                }
            });

            infoText.setText(albumInfo.getDesc());
            if (albumInfo.getPreview() != null) {
                // The bitmap goes to simpleTarget, which fills the preview and also builds the
                // blurred header images from it.
                Glide.with(this).load(albumInfo.getPreview()).asBitmap().into(simpleTarget);
            }

            // The first page of rings is appended. After a login the list was cleared before this,
            // which keeps it free of duplicates.
            if (albumInfo.getRing() != null && albumInfo.getRing().size() != 0) {
                ringInfoList.addAll(albumInfo.getRing());
            }
            detailPlayNum.setText(AppManager.getNum(albumInfo.getReadNum()));
            detailCommentsNum.setText(AppManager.getNum(albumInfo.getCommentsNum()));
            detailShareNum.setText(AppManager.getNum(albumInfo.getShareNum()));
            adapter.setType(2);
            adapter.setNewsId(albumInfo.getAlbumId());
            adapter.setData(ringInfoList);
            // showAlbumInfo runs again after a login; the count check keeps the footer from being
            // added a second time.
            if (myListView.getFooterViewsCount() == 0) {
                myListView.addFooterView(v5_load_more_foot);
            }
        } catch (Exception e) {
            finish();
        }
    }

    /**
     * Sends a like request of type 4 for this album. Once the server returns "200", it flips the
     * local state: for example, isLike 0 with likeNum 12 becomes isLike 1 with 13, and a second
     * success brings it back to 0 and 12. Other codes and network failures leave the screen
     * unchanged.
     */
    public void setDetailLike() {
        Map<String, String> map = new HashMap<>();
        map.put("timestamp", MyApplication.getTime() + "");
        map.put("appKey", Comment.appkey);

        String sign = Md5Util.sign(map, Comment.secret);
        map.put("sign", sign);
        map.put("userId", userInfo.getId());
        map.put("typeId", albumId);

        String url = URLUtils.getLike();
        final RequestParams params = new RequestParams(map);
        params.put("type", Integer.valueOf("4"));
        httpUtils.post(AlbumDetailActivity.this, url, params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, final String responseString) {
                Gson gson = new Gson();
                ClickCommentResultInfo clickCommentResultInfo = gson.fromJson(responseString, ClickCommentResultInfo.class);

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
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

            }
        });
    }

    /**
     * Fetches one page of ten comments and appends it to allCommentInfos. When the list is still
     * empty after that, the no-comments text is shown. A page of fewer than ten ends paging; for
     * example, a second page of 4 comments makes the list 14 long and turns the button into the
     * end text.
     */
    public void getAllComments() {
        Map<String, String> map1 = new HashMap<>();

        // The same timestamp string is signed in map1 and sent in params, so the signature matches
        // the values the server receives.
        String time = MyApplication.getTime() + "";

        map1.put("timestamp", time);
        map1.put("appKey", Comment.appkey);

        String sign = Md5Util.sign(map1, Comment.secret);

        String url = URLUtils.getCommentList();
        RequestParams params = new RequestParams();
        params.put("timestamp", time);
        params.put("appKey", Comment.appkey);
        params.put("composeType", 4);
        params.put("composeId", albumId);
        params.put("sign", sign);
        params.put("pageNum", commentPageNum);
        params.put("pageSize", 10);
        params.put("userId", userInfo.getId());

        httpUtils.setTimeOut(10000);
        httpUtils.post(AlbumDetailActivity.this, url, params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Gson gson = new Gson();
                CommentResultInfo commentResultInfo = gson.fromJson(responseString, CommentResultInfo.class);
                // The adapter and its click listener are set again on every page, so the
                // listener's positions always index the whole appended list.
                if (commentResultInfo.getCode().equals("200")) {
                    moreCommentText.setVisibility(View.VISIBLE);
                    moreCommentText.setClickable(true);
                    allCommentInfos.addAll(commentResultInfo.getData());
                    if (allCommentInfos == null || allCommentInfos.size() == 0) {
                        moreCommentText.setVisibility(View.GONE);
                        noMsgText.setVisibility(View.VISIBLE);
                        moreCommentText.setClickable(false);
                        return;
                    } else {
                        noMsgText.setVisibility(View.GONE);
                    }
                    if (commentResultInfo.getData().size() < 10) {
                        moreCommentText.setTextColor(getResources().getColor(R.color.new_music_article_text_color));
                        moreCommentText.setText("没有更多评论。");
                        moreCommentText.setClickable(false);
                    } else {
                        moreCommentText.setText(moreCommentLabel);
                    }
                    allCoomentLinear.setVisibility(View.VISIBLE);
                    allCommentAdapter.setData(allCommentInfos);
                    allCommentListView.setAdapter(allCommentAdapter);
                    allCommentAdapter.setBtnClickListener(new ListBtnClickListener() {
                        @Override
                        public void onButtonClicked(View btn, int position) {
                            // The delete button deletes a comment only when the current user wrote
                            // it. On anyone else's comment it acts as reply, like every other
                            // button in the row: the keyboard opens and that comment becomes the
                            // reply target.
                            if (btn.getId() == R.id.user_delete) {
                                if (userInfo.getId().equals(allCommentInfos.get(position).getFromUserId())) {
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
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

            }
        });
    }

    /**
     * Fetches the first three hot comments and shows them in their own section, or hides the
     * section when none come back. The response list is used directly, and the listener captures
     * it, so positions match exactly what the adapter shows.
     */
    public void getHotComments() {
        Map<String, String> map1 = new HashMap<>();

        String time = MyApplication.getTime() + "";

        map1.put("timestamp", time);
        map1.put("appKey", Comment.appkey);

        String sign = Md5Util.sign(map1, Comment.secret);

        String url = URLUtils.getHotCommentList();
        RequestParams params = new RequestParams();
        params.put("timestamp", time);
        params.put("appKey", Comment.appkey);
        params.put("composeId", albumId);
        params.put("sign", sign);
        params.put("composeType", Integer.valueOf("4"));
        params.put("userId", userInfo.getId());
        // Page and size go out as strings here, while getAllComments sends integers.
        params.put("pageNum", "1");
        params.put("pageSize", "3");

        httpUtils.setTimeOut(10000);
        httpUtils.post(AlbumDetailActivity.this, url, params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Gson gson = new Gson();
                CommentResultInfo commentResultInfo = gson.fromJson(responseString, CommentResultInfo.class);
                if (commentResultInfo.getCode().equals("200")) {
                    final List<CommentInfo> hotComment = commentResultInfo.getData();
                    if (hotComment == null || hotComment.size() == 0) {
                        hotCommentLinear.setVisibility(View.GONE);
                        return;
                    }
                    hotCommentLinear.setVisibility(View.VISIBLE);
                    hotCommentAdapter.setData(hotComment);
                    hotCommentListView.setAdapter(hotCommentAdapter);
                    hotCommentAdapter.setBtnClickListener(new ListBtnClickListener() {
                        @Override
                        public void onButtonClicked(View btn, int position) {
                            if (btn.getId() == R.id.user_delete) {
                                // Same rule as the all-comments list: the delete button deletes
                                // only the user's own comment and otherwise starts a reply.
                                if (userInfo.getId().equals(hotComment.get(position).getFromUserId())) {
                                    deleteComment(hotComment.get(position).getId());
                                } else {
                                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                                    commentId = hotComment.get(position).getId();
                                    toUserId = hotComment.get(position).getFromUserId();
                                    commentsEdt.setFocusable(true);
                                    if (hotComment.get(position).getUserName() != null) {
                                        commentsEdt.setHint("回复：" + hotComment.get(position).getUserName());
                                    } else {
                                        commentsEdt.setHint("回复：null");
                                    }
                                }
                            } else {
                                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                                commentId = hotComment.get(position).getId();
                                toUserId = hotComment.get(position).getFromUserId();
                                commentsEdt.setFocusable(true);
                                if (hotComment.get(position).getUserName() != null) {
                                    commentsEdt.setHint("回复：" + hotComment.get(position).getUserName());
                                } else {
                                    commentsEdt.setHint("回复：null");
                                }
                            }
                        }
                    });
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

            }
        });
    }

    /**
     * Fetches the first three of the user's comments on this album and replaces myCommentInfos
     * with them, hiding the section when none come back. A row tap sets the reply target without
     * opening the keyboard.
     */
    public void getMyComments() {
        Map<String, String> map1 = new HashMap<>();

        String time = MyApplication.getTime() + "";

        map1.put("timestamp", time);
        map1.put("appKey", Comment.appkey);

        String sign = Md5Util.sign(map1, Comment.secret);

        String url = URLUtils.getMyCommentList();
        RequestParams params = new RequestParams();
        params.put("timestamp", time);
        params.put("appKey", Comment.appkey);
        params.put("composeId", albumId);
        params.put("sign", sign);
        params.put("composeType", Integer.valueOf("4"));
        params.put("userId", userInfo.getId());
        params.put("pageNum", "1");
        params.put("pageSize", "3");

        httpUtils.setTimeOut(10000);
        httpUtils.post(AlbumDetailActivity.this, url, params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Gson gson = new Gson();
                CommentResultInfo commentResultInfo = gson.fromJson(responseString, CommentResultInfo.class);
                if (commentResultInfo.getCode().equals("200")) {
                    myCommentInfos = commentResultInfo.getData();
                    if (myCommentInfos == null || myCommentInfos.size() == 0) {
                        mineCommentLinear.setVisibility(View.GONE);
                        return;
                    }
                    mineCommentLinear.setVisibility(View.VISIBLE);
                    mineCommentAdapter.setData(myCommentInfos);
                    mineCommentListView.setAdapter(mineCommentAdapter);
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
                        public void onButtonClicked(View btn, int position) {
                            // This list deletes without the owner check that the other two lists
                            // make.
                            if (btn.getId() == R.id.user_delete) {
                                deleteComment(myCommentInfos.get(position).getId());
                            }
                        }
                    });
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

            }
        });
    }

    /**
     * Receives the decoded preview bitmap. It shows the bitmap itself in the round preview, then
     * blurs it with ImageUtil at strength 30. The one blurred bitmap goes into all three header
     * image views, center-cropped.
     */
    SimpleTarget<Bitmap> simpleTarget = new SimpleTarget<Bitmap>() {
        @Override
        public void onResourceReady(Bitmap resource, GlideAnimation glideAnimation) {
            previewImg.setImageBitmap(resource);
            Bitmap bitmapBlur = ImageUtil.toBlur(resource, 30);
            topImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
            topImg.setImageBitmap(bitmapBlur);
            topBg.setScaleType(ImageView.ScaleType.CENTER_CROP);
            topBg.setImageBitmap(bitmapBlur);
            detail_top_bg.setScaleType(ImageView.ScaleType.CENTER_CROP);
            detail_top_bg.setImageBitmap(bitmapBlur);
        }
    };

    private List<String> downloadName = new ArrayList<String>();
    /**
     * True while a load-more request is running, and it stays true after an empty page. The footer
     * click, getAlbumDetailInfo and resetLoadMore all read it.
     */
    private boolean isLoadMore = false;

    /**
     * Fetches the first five suggested albums for the user and passes them to the guess-album
     * window. An empty list leaves the window as it is, and a network failure shows a toast.
     */
    private void getGuessSongAlbumInfo() {
        Map<String, String> map = new HashMap<>();
        map.put("timestamp", MyApplication.getTime() + "");
        map.put("appKey", Comment.appkey);
        String sign = Md5Util.sign(map, Comment.secret);
        map.put("sign", sign);
        map.put("userId", userInfo.getId());
        // Page fields are added after signing, so only timestamp and appKey are covered by the
        // signature.
        map.put("pageSize", "5");
        map.put("pageNum", "1");

        String url = URLUtils.getGuessAlbumList();

        final RequestParams requestParams = new RequestParams(map);
        httpUtils.setTimeOut(10000);
        httpUtils.post(AlbumDetailActivity.this, url, requestParams, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Toast.makeText(AlbumDetailActivity.this, "网络开小差了...", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Gson gson = new Gson();
                GetAlbumResultInfo albumResultInfo = gson.fromJson(responseString, GetAlbumResultInfo.class);
                if (albumResultInfo.getCode().equals("200")) {
                    List<AlbumInfo> albumInfos = albumResultInfo.getData();
                    if (albumInfos != null && albumInfos.size() > 0) {
                        guessSongAlbumWindow.updateList(albumInfos);
                    }
                }
            }
        });
    }

    private ShareListener shareListener = new ShareListener();

    /**
     * Share callbacks. On success it shows a toast and posts a share record built from shareType,
     * shareId and the user id, logging the request and its reply. On error it shows the error
     * message, and start and cancel do nothing.
     */
    private class ShareListener implements UMShareListener {

        @Override
        public void onStart(SHARE_MEDIA platform) {
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            Toast.makeText(AlbumDetailActivity.this, "成功了", Toast.LENGTH_LONG).show();
            Map<String, String> map = new HashMap<>();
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
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    Log.e("share add", responseString);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

                }
            });

        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(AlbumDetailActivity.this, "失败" + t.getMessage(), Toast.LENGTH_LONG).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {

        }
    }

    /**
     * onPause and onResume report paired analytics session events for this screen.
     */
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    /**
     * Releases what onCreate and initView set up: the login receiver and the float window. It also
     * sets flag to false.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        flag = false;
        unregisterReceiver(loginReceiver);
        musicFloatWindow.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

}
