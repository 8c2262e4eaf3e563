/*
 * Shows one short video's header (cover, author avatar and name, like and comment counts) and
 * three comment sections: the viewer's own comments, hot comments, and all comments paged ten at a
 * time. The screen also lets the user post a comment, reply to one, or delete one. onCreate takes
 * the video id from the intent, binds the views and fires four independent signed POSTs whose
 * handlers fill their section only when the response code is "200". Tapping a comment stores a
 * reply target in commentId and toUserId, and doComment consumes it. A successful post or delete
 * resets paging to page 1 and refetches all three lists, so every section is rebuilt from the
 * server.
 */
package com.velravo.lrls.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.velravo.lrls.MyApplication;
import com.velravo.lrls.R;
import com.velravo.lrls.adapter.NewCommentAdapter;
import com.velravo.lrls.interfaces.ListBtnClickListener;
import com.velravo.lrls.model.CommentInfo;
import com.velravo.lrls.model.CommentResultInfo;
import com.velravo.lrls.model.InfoResult;
import com.velravo.lrls.model.ShortVideoDetailInfo;
import com.velravo.lrls.model.ShortVideoInfo;
import com.velravo.lrls.model.UserInfo;
import com.velravo.lrls.util.AppManager;
import com.velravo.lrls.util.Comment;
import com.velravo.lrls.util.HttpUtils;
import com.velravo.lrls.util.Md5Util;
import com.velravo.lrls.util.StatusBarUtil;
import com.velravo.lrls.util.URLUtils;
import com.velravo.lrls.view.CircleImageView;
import com.velravo.lrls.view.MyListView;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

public class VideoCommentActivity extends AppCompatActivity {

    /**
     * The widgets below are bound once in initView; every network handler writes to them, so
     * initView must run before any request is sent.
     */
    private ImageView descImg;        //视频封面
    private ImageView likeImg;        //点赞按钮

    private TextView    likeNum;        //点赞数目
    private TextView    commentNum;     //评论数目
    private TextView    author;        //作者
    private Button commentsBtn;

    private CircleImageView authorImg;      //作者头像

    private LinearLayout mineCommentLinear;//我的评论列表容器
    private MyListView mineCommentListView;//我的评论列表
    private MyListView hotCommentListView;//热门评论列表
    private MyListView allCommentListView;//全部评论列表
    private EditText commentsEdt; //评论的编辑框
    private LinearLayout hotCommentLinear;    //热门评论列表容器
    private LinearLayout allCoomentLinear;    //全部评论列表容器
    private NewCommentAdapter mineCommentAdapter;//我的评论列表适配器
    private NewCommentAdapter hotCommentAdapter;//热门评论列表适配器
    private NewCommentAdapter allCommentAdapter;//全部评论列表适配器
    private TextView noMsgText;//没有评论的提示
    private TextView moreCommentText;//加载更多
    /**
     * Saved in initView so the "load more" link can get back its layout text after it shows
     * loading text or the "no more comments" wording.
     */
    private CharSequence moreCommentLabel;//加载更多的原始文字
    /**
     * Saved together with the label because the "no more comments" state recolours the link and
     * the other states must undo that.
     */
    private int moreCommentColor;//加载更多的原始颜色

    /**
     * id comes from the "albumId" extra and is sent as videoId or composeId. commentId and
     * toUserId stay null for a top-level comment; doComment sends a reply only when both are set.
     */
    private  String id, commentId,toUserId;//视频id，评论id，被回复人id
    private ShortVideoInfo shortVideoInfo;//视频数据的实体类
    /**
     * Read once when the activity is constructed. getVideoDetail adds userId only when getId is
     * non-null, while the comment requests put it directly.
     */
    private UserInfo userInfo = AppManager.getAppManager().getUserInfo();//当前用户信息


    /**
     * One shared instance serves every request, which is why each request method sets the timeout
     * again before posting.
     */
    private HttpUtils httpUtils = new HttpUtils();//网络连接的工具类
    private List<CommentInfo> myCommentInfos = new ArrayList<>();//我的评论实体类
    private List<CommentInfo> hotCommentInfos = new ArrayList<>();//热门评论实体类
    /**
     * Accumulates every page loaded so far for the all-comments section; it is cleared only when a
     * post or delete forces a reload from page 1.
     */
    private List<CommentInfo> allCommentInfos = new ArrayList<>();//全部评论实体类

    //评论参数
    private int commentPageNum = 1;//评论的页数

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //将状态栏颜色设置成设置的红色
        StatusBarUtil.setColor(this, R.color.new_red);
        setContentView(R.layout.activity_video_comennt);
        // Without this extra there is nothing to load, so the activity closes before any view or
        // request is touched.
        id = getIntent().getStringExtra("albumId");
        Log.e("video id",id+" ");
        if (id == null) {
            finish();
            return;
        }
        // View binding comes first because the four requests below update those views from their
        // callbacks; the requests run at the same time and may finish in any order.
        initView();
        getVideoDetail();
        getAllComments();
        getHotComments();
        getMyComments();
    }

    protected void initView() {
        descImg = (ImageView) findViewById(R.id.video_desc_img);
        likeImg = (ImageView) findViewById(R.id.video_like_img);

        author = (TextView) findViewById(R.id.author_name);
        likeNum = (TextView) findViewById(R.id.video_like_num);

        commentNum = (TextView) findViewById(R.id.video_comment_num);
        authorImg = (CircleImageView) findViewById(R.id.author_img);
        mineCommentLinear = (LinearLayout)findViewById(R.id.detail_mine_comment);
        mineCommentListView = (MyListView)findViewById(R.id.detail_mine_comment_list);
        hotCommentLinear = (LinearLayout)findViewById(R.id.detail_hot_comment);
        hotCommentListView = (MyListView)findViewById(R.id.detail_hot_comment_list);
        allCoomentLinear = (LinearLayout)findViewById(R.id.detail_all_comment);
        allCommentListView = (MyListView)findViewById(R.id.detail_all_comment_list);
        mineCommentAdapter = new NewCommentAdapter(this);
        hotCommentAdapter = new NewCommentAdapter(this);
        allCommentAdapter = new NewCommentAdapter(this);
        commentsEdt = (EditText) findViewById(R.id.comment_edt);//评论的编辑
        commentsBtn = (Button) findViewById(R.id.comment_btn);//评论的按钮
        // Hides the keyboard before posting so the result toast and the refreshed lists are not
        // covered.
        commentsBtn.setOnClickListener(new View.OnClickListener() {//评论按钮点击事件
            @Override
            public void onClick(View v) {
                //隐藏系统键盘
                InputMethodManager inputManager =
                        (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(commentsEdt.getWindowToken(), 0);
                doComment();//发表评论
            }
        });
        noMsgText = (TextView)findViewById(R.id.no_comment_text);//没有评论的提示
        moreCommentText = (TextView) findViewById(R.id.more_comment_text);//加载更多
        // Captured here, before any handler can change the link text or colour.
        moreCommentLabel = moreCommentText.getText();
        moreCommentColor = moreCommentText.getCurrentTextColor();
        moreCommentText.setOnClickListener(new View.OnClickListener() {//加载更多的点击事件
            @Override
            public void onClick(View v) {
                // The page number is raised before the request is built, because getAllComments
                // reads commentPageNum when it builds its parameters; onFailure undoes this step.
                commentPageNum++;
                moreCommentText.setText("评论加载中...");
                getAllComments();
            }
        });

        // The back control in the layout closes the screen with no further handling.
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


    }

    /**
     * 获取视频详情
     */
    protected void getVideoDetail(){
        // The signature is computed over timestamp and appKey only; sign, videoId and userId are
        // added after Md5Util.sign has run, so they are not part of the signed set.
        Map<String, String> map = new HashMap<String, String>();
        map.put("timestamp", MyApplication.getTime() + "");
        map.put("appKey", Comment.appkey);
        String secrect = Md5Util.sign(map, Comment.secret);
        map.put("sign", secrect);
        map.put("videoId", id);
        if(userInfo.getId()!=null){
            map.put("userId", userInfo.getId());
        }
        RequestParams params = new RequestParams(map);
        String path = URLUtils.getVedioDetail();
        httpUtils.post(this, path, params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Log.e("shoreVideo detai",responseString);
                // An empty body is ignored and so is any code other than "200", which leaves the
                // header views as the layout defines them.
                if (!TextUtils.isEmpty(responseString)) {
                    ShortVideoDetailInfo shortVideoDetailInfo = new Gson().fromJson(responseString,ShortVideoDetailInfo.class);
                    if(shortVideoDetailInfo.getCode().equals("200")){
                        shortVideoInfo = shortVideoDetailInfo.getData();
                        showVideoInfo();
                    }
                }
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            }
        });
    }


    //显示视频信息
    private void showVideoInfo(){
        // Each image is loaded only when its URL is non-empty, so a missing cover or avatar keeps
        // whatever the layout shows.
        if(shortVideoInfo.getShowIcon()!=null&&shortVideoInfo.getShowIcon().length()!=0){
            Glide.with(this)
                    .load(shortVideoInfo.getShowIcon())
                    .asBitmap()
                    .into(descImg);
        }
        if(shortVideoInfo.getAuthorIcon()!=null&&shortVideoInfo.getAuthorIcon().length()!=0){
            Glide.with(this)
                    .load(shortVideoInfo.getAuthorIcon())
                    .asBitmap()
                    .into(authorImg);

        }
        // Counts pass through AppManager.getNum before display; the author name is set as
        // received.
        likeNum.setText(AppManager.getNum(shortVideoInfo.getLikeNum()));
        commentNum.setText(AppManager.getNum(shortVideoInfo.getCommentNum()));
        author.setText(shortVideoInfo.getAuthor());
    }


    /**
     * 获取全部的评论
     */
    public void getAllComments() {
        // Only timestamp and appKey go into the signed map; the same time string is then reused in
        // the request so the server sees the values that were signed.
        Map<String, String> paramsMap = new HashMap<String, String>();
        String time = MyApplication.getTime() + "";
        paramsMap.put("timestamp", time);
        paramsMap.put("appKey", Comment.appkey);
        String sign = Md5Util.sign(paramsMap, Comment.secret);
        String path = URLUtils.getCommentList();
        RequestParams params = new RequestParams();
        params.put("timestamp", time);
        params.put("appKey", Comment.appkey);
        // composeType 4 is sent by every comment request on this screen, together with the video
        // id as composeId.
        params.put("composeType", 4);
        params.put("composeId", id);
        params.put("sign", sign);
        params.put("pageNum",commentPageNum);
        // Page size 10 must match the "fewer than 10" check in onSuccess that detects the last
        // page.
        params.put("pageSize",10);
        params.put("userId", userInfo.getId());
        httpUtils.setTimeOut(10000);
        httpUtils.post(this, path, params, new TextHttpResponseHandler() {

            @Override
            public void onSuccess(int arg0, Header[] arg1, String arg2) {
                CommentResultInfo resultInfo =  new Gson().fromJson(arg2, CommentResultInfo.class);
                // Any code other than "200" leaves the list and the link unchanged.
                if(resultInfo.getCode().equals("200")){
                    // The link is re-enabled first; the branches below then hide it or disable it
                    // when the data calls for that.
                    moreCommentText.setVisibility(View.VISIBLE);
                    moreCommentText.setClickable(true);
                    //当评论集合没有数据时
                    allCommentInfos.addAll(resultInfo.getData());
                    // Emptiness is judged on the accumulated list, not the page. A later empty
                    // page therefore keeps the earlier comments visible and takes the "no more"
                    // branch instead of showing the no-comment text.
                    if (allCommentInfos == null ||allCommentInfos.size() ==0) {//评论为空
                        moreCommentText.setVisibility(View.GONE);
                        noMsgText.setVisibility(View.VISIBLE);
                        moreCommentText.setClickable(false);
                    } else {//有评论
                        noMsgText.setVisibility(View.GONE);
                        // A short page marks the end. With 23 comments, pages 1 and 2 return 10
                        // rows each and page 3 returns 3, so the link turns grey and disabled.
                        // With exactly 20 comments, page 2 still returns 10 and the link stays;
                        // page 3 returns 0 rows against a non-empty list of 20 and ends it the
                        // same way.
                        if(resultInfo.getData().size()<10){
                            moreCommentText.setTextColor(getResources().getColor(R.color.new_music_article_text_color));
                            moreCommentText.setText("没有更多评论。");
                            moreCommentText.setClickable(false);
                        }else{
                            // A full page restores the saved label and colour, replacing the
                            // loading text set by the click handler.
                            moreCommentText.setTextColor(moreCommentColor);
                            moreCommentText.setText(moreCommentLabel);
                        }
                        allCoomentLinear.setVisibility(View.VISIBLE);
                        // The whole accumulated list is handed over and the adapter is set again
                        // on each page, so the list view redraws from its first row.
                        allCommentAdapter.setData(allCommentInfos);
                        allCommentListView.setAdapter(allCommentAdapter);
                        // The listener reads allCommentInfos at click time, so positions index
                        // into the accumulated list as it is then.
                        allCommentAdapter.setBtnClickListener(new ListBtnClickListener() {
                            @Override
                            public void onButtonClicked(View view, int position) {
                                // Deletion happens only for the delete button on a comment whose
                                // author id equals the current user's id. Any other button,
                                // including delete on someone else's comment, falls through to the
                                // reply path.
                                if(view.getId()==R.id.user_delete&&userInfo.getId().equals(allCommentInfos.get(position).getFromUserId())){
                                    deleteComment(allCommentInfos.get(position).getId());
                                }else{
                                    InputMethodManager inputMgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                    // Toggles the soft keyboard so the user can type the reply
                                    // right away.
                                    inputMgr.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                                    // These two fields become the reply target that doComment
                                    // sends as id and toUserId.
                                    commentId = allCommentInfos.get(position).getId();
                                    toUserId = allCommentInfos.get(position).getFromUserId();
                                    commentsEdt.setFocusable(true);
                                    // The hint names the author being replied to; a null user name
                                    // is shown as the literal text "null".
                                    if(allCommentInfos.get(position).getUserName()!=null){
                                        commentsEdt.setHint("回复："+allCommentInfos.get(position).getUserName());
                                    }else{
                                        commentsEdt.setHint("回复："+"null");
                                    }
                                }

                            }
                        });

                    }
                }
            }

            @Override
            public void onFailure(int arg0, Header[] arg1, String arg2,
                                  Throwable arg3) {
                // Rolls back the increment made by the "load more" click so the next tap asks for
                // the same page again; page 1 is never lowered.
                if (commentPageNum > 1) {
                    commentPageNum--;
                }
                // Restores the saved label and colour so the link no longer shows the loading
                // text.
                moreCommentText.setTextColor(moreCommentColor);
                moreCommentText.setText(moreCommentLabel);
            }
        });
    }

    /**
     * 获取我的评论
     */
    public void getMyComments() {
        // Same signing scheme as getAllComments: the signature covers timestamp and appKey only.
        Map<String, String> paramsMap = new HashMap<String, String>();
        String time = MyApplication.getTime() + "";
        paramsMap.put("timestamp", time);
        paramsMap.put("appKey", Comment.appkey);
        String sign = Md5Util.sign(paramsMap, Comment.secret);
        String path = URLUtils.getMyCommentList();
        RequestParams params = new RequestParams();
        params.put("timestamp", time);
        params.put("appKey", Comment.appkey);
        params.put("composeId", id);
        params.put("sign", sign);
        params.put("composeType", Integer.valueOf("4"));
        params.put("userId", userInfo.getId());
        // Always page 1 with 3 rows, sent as strings, so this section shows at most three of the
        // user's comments and has no paging.
        params.put("pageNum", "1");
        params.put("pageSize", "3");
        httpUtils.setTimeOut(10000);
        httpUtils.post(this, path, params, new TextHttpResponseHandler() {

            @Override
            public void onSuccess(int arg0, Header[] arg1, String arg2) {
                CommentResultInfo resultInfo =  new Gson().fromJson(arg2, CommentResultInfo.class);
                if(resultInfo.getCode().equals("200")){
                    // The field is replaced by the response list, not appended to, so each refresh
                    // shows only the latest three.
                    myCommentInfos  = resultInfo.getData();
                    if (myCommentInfos == null || myCommentInfos.size() ==0 ) {//无我的评论
                        mineCommentLinear.setVisibility(View.GONE);
                    } else {//有我的评论
                        mineCommentLinear.setVisibility(View.VISIBLE);
                        mineCommentAdapter.setData(myCommentInfos);
                        mineCommentListView.setAdapter(mineCommentAdapter);
                        // Tapping a row sets the reply target and hint the same way as the other
                        // lists, but without toggling the keyboard.
                        mineCommentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                commentId = myCommentInfos.get(position).getId();
                                toUserId = myCommentInfos.get(position).getFromUserId();
                                commentsEdt.setFocusable(true);
                                if(myCommentInfos.get(position).getUserName()!=null){
                                    commentsEdt.setHint("回复："+myCommentInfos.get(position).getUserName());
                                }else{
                                    commentsEdt.setHint("回复："+"null");
                                }
                            }
                        });

                        mineCommentAdapter.setBtnClickListener(new ListBtnClickListener(){

                            @Override
                            public void onButtonClicked(View view, int position) {
                                // In this list the delete button deletes with no comparison of
                                // author id against the current user, unlike the hot and all
                                // lists.
                                if (view.getId() == R.id.user_delete ) {
                                    deleteComment(myCommentInfos.get(position).getId());
                                }
                            }

                        });
                    }
                }
            }

            @Override
            public void onFailure(int arg0, Header[] arg1, String arg2,
                                  Throwable arg3) {
            }
        });
    }

    /**
     * 获取热门评论
     */
    public void getHotComments() {
        // Same signing scheme and fixed page 1 of 3 rows as getMyComments.
        Map<String, String> paramsMap = new HashMap<String, String>();
        String time = MyApplication.getTime() + "";
        paramsMap.put("timestamp", time);
        paramsMap.put("appKey", Comment.appkey);
        String sign = Md5Util.sign(paramsMap, Comment.secret);
        String path = URLUtils.getHotCommentList();
        RequestParams params = new RequestParams();
        params.put("timestamp", time);
        params.put("appKey", Comment.appkey);
        params.put("composeId", id);
        params.put("sign", sign);
        params.put("composeType", Integer.valueOf("4"));
        params.put("userId", userInfo.getId());
        params.put("pageNum", "1");
        params.put("pageSize", "3");
        httpUtils.setTimeOut(10000);
        httpUtils.post(this, path, params, new TextHttpResponseHandler() {

            @Override
            public void onSuccess(int arg0, Header[] arg1, String arg2) {
                CommentResultInfo resultInfo =  new Gson().fromJson(arg2, CommentResultInfo.class);
                if(resultInfo.getCode().equals("200")){
                    // Kept in a final local so the button listener below indexes the same list the
                    // adapter was given.
                    final List<CommentInfo> commentInfos  = resultInfo.getData();
                    if (commentInfos == null ||  commentInfos.size() ==0 ) {//无热门评论
                        hotCommentLinear.setVisibility(View.GONE);
                    } else {//有热门评论
                        hotCommentLinear.setVisibility(View.VISIBLE);
                        hotCommentAdapter.setData(commentInfos);
                        hotCommentListView.setAdapter(hotCommentAdapter);
                        hotCommentAdapter.setBtnClickListener(new ListBtnClickListener() {

                            @Override
                            public void onButtonClicked(View view, int position) {
                                // Same rule as the all-comments list: delete only for the current
                                // user's own comment; otherwise start a reply.
                                if(view.getId()==R.id.user_delete&&userInfo.getId().equals(commentInfos.get(position).getFromUserId())){
                                    deleteComment(commentInfos.get(position).getId());
                                }else{
                                    InputMethodManager inputMgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                    inputMgr.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                                    commentId = commentInfos.get(position).getId();
                                    toUserId = commentInfos.get(position).getFromUserId();
                                    commentsEdt.setFocusable(true);
                                    if(commentInfos.get(position).getUserName()!=null){
                                        commentsEdt.setHint("回复："+commentInfos.get(position).getUserName());
                                    }else{
                                        commentsEdt.setHint("回复："+"null");
                                    }
                                }
                            }
                        });
                    }

                }
            }


            @Override
            public void onFailure(int arg0, Header[] arg1, String arg2,
                                  Throwable arg3) {
            }
        });
    }

    /**
     * 发表评论或回复评论
     */
    public void doComment() {
        // The try block covers the checked exception URLEncoder.encode can throw. Any exception
        // ends the method without a message to the user.
        try{
            String content = commentsEdt.getText().toString();
            // An empty field is rejected first; text that AppManager.containsEmoji flags is then
            // rejected before any request is built.
            if(content==null||content .length()==0){
                Toast.makeText(this, "评论不能为空", Toast.LENGTH_SHORT).show();
                return;
            }else if(AppManager.containsEmoji(content)){
                Toast.makeText(this, "暂时不能发表情。", Toast.LENGTH_SHORT).show();
                return;
            }
            final Map<String, String> paramsMap = new HashMap<String, String>();
            // The signature covers timestamp and appKey only; sign is added after signing,
            // followed by the content and id fields.
            paramsMap.put("timestamp", MyApplication.getTime() + "");
            paramsMap.put("appKey", Comment.appkey);
            String sign = Md5Util.sign(paramsMap, Comment.secret);
            paramsMap.put("sign", sign);
            // 内容经两次URL编码后上传
            content = URLEncoder.encode(URLEncoder.encode(content, "utf-8"),
                    "utf-8");
            URLDecoder.decode(URLDecoder.decode(content, "utf-8"), "utf-8");
            paramsMap.put("content", content);
            paramsMap.put("fromUserId", userInfo.getId());
            paramsMap.put("composeId", id);
            // A reply needs both ids; if either is null the post goes out as a top-level comment
            // with no id or toUserId.
            if (commentId != null && toUserId != null) {
                paramsMap.put("id", commentId);
                paramsMap.put("toUserId", toUserId);
            }
            String path = URLUtils.getToComment();
            // The map becomes the request body; composeType is added afterwards as an int, the
            // same way getAllComments sends it.
            RequestParams params = new RequestParams(paramsMap);
            params.put("composeType", 4);
            httpUtils.setTimeOut(10000);
            httpUtils.post(this, path, params, new TextHttpResponseHandler() {

                @Override
                public void onSuccess(int arg0, Header[] arg1, String arg2) {
                    InfoResult result = new Gson().fromJson(arg2, InfoResult.class);
                    // A null parse result or any code other than "200" ends here with a failure
                    // toast; fields and lists stay as they were.
                    if (result == null || !"200".equals(result.getCode())) {
                        Toast.makeText(VideoCommentActivity.this, "评论失败", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // 如果被回复人id不为空，那么就弹出回复成功的提示，否则是评论成功的提示
                    if (paramsMap.get("toUserId") != null) {
                        Toast.makeText(VideoCommentActivity.this, "回复成功。",
                                Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(VideoCommentActivity.this, "评论成功。",
                                Toast.LENGTH_SHORT).show();
                    }
                    // 评论完，需要将随着用户评论而变化的数据进行重新设置，比如评论列表等等
                    commentsEdt.setHint("");
                    // The text and the reply target are cleared, so the next post is a top-level
                    // comment unless a comment is tapped again.
                    commentsEdt.setText("");
                    commentId = null;
                    toUserId = null;
                    // Page 1 plus cleared lists makes getAllComments rebuild the all-comments
                    // section from scratch instead of appending to stale rows.
                    commentPageNum = 1;
                    if(allCommentInfos!=null){
                        allCommentInfos.clear();
                    }
                    if(hotCommentInfos!=null){
                        hotCommentInfos.clear();
                    }
                    if(allCommentInfos!=null){
                        allCommentInfos.clear();
                    }
                    // All three sections are refetched because the new comment may belong in any
                    // of them.
                    getAllComments();
                    getMyComments();
                    getHotComments();
                }


                @Override
                public void onFailure(int arg0, Header[] arg1, String arg2,
                                      Throwable arg3) {

                }
            });

        }catch (Exception e){
        }
    }

    /**
     *  删除评论
     * @param commentId :评论id
     */
    public void deleteComment(String commentId) {
        // Same signing scheme: timestamp and appKey are signed, then sign and commentId are added.
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("timestamp", MyApplication.getTime() + "");
        paramsMap.put("appKey", Comment.appkey);
        String signStr = Md5Util.sign(paramsMap, Comment.secret);
        paramsMap.put("sign", signStr);
        // This is the parameter, which hides the field of the same name, so a pending reply target
        // is left as it was.
        paramsMap.put("commentId", commentId);
        RequestParams params = new RequestParams(paramsMap);
        String path = URLUtils.getDeleteComment();
        httpUtils.setTimeOut(10000);
        httpUtils.post(this, path, params, new TextHttpResponseHandler() {

            @Override
            public void onSuccess(int arg0, Header[] arg1, String arg2) {
                InfoResult result = new Gson().fromJson(arg2,InfoResult.class);
                // On "200" the page is reset, the lists are cleared and all three sections are
                // refetched, as after posting; the toast is shown right away, before the refetch
                // completes.
                if(result.getCode().equals("200")){
                    //删除成功后，需要重新获取评论
                    commentPageNum = 1;
                    if(allCommentInfos!=null){
                        allCommentInfos.clear();
                    }
                    if(hotCommentInfos!=null){
                        hotCommentInfos.clear();
                    }
                    if(allCommentInfos!=null){
                        allCommentInfos.clear();
                    }
                    getAllComments();
                    getMyComments();
                    getHotComments();
                    Toast.makeText(VideoCommentActivity.this, "删除成功。",
                            Toast.LENGTH_SHORT).show();

                }else{
                    Toast.makeText(VideoCommentActivity.this, "评论删除失败", Toast.LENGTH_SHORT).show();
                }
            }


            @Override
            public void onFailure(int arg0, Header[] arg1, String arg2,
                                  Throwable arg3) {
                // A transport failure gets the same message as a non-200 code; nothing is
                // reloaded.
                Toast.makeText(VideoCommentActivity.this, "评论删除失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

}
