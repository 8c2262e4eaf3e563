/*
 * Shows the current user's liked comments in a paged list with pull-to-refresh and load-more.
 * onCreateView builds the list and adapter and fetches the first page. Refresh sets pageNum back
 * to 1 and load-more raises it, and both then call getMyLike. getMyLike posts a signed request,
 * and its asynchronous callback clears the shared commentInfos list on page 1 or appends to it on
 * later pages, then passes the list to the adapter. When a later page comes back empty or fails,
 * pageNum is stepped back, so the next load-more asks for the same page again.
 */
package com.velravo.lrls.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.velravo.lrls.MyApplication;
import com.velravo.lrls.R;
import com.velravo.lrls.adapter.NewCommentAdapter;
import com.velravo.lrls.model.CommentInfo;
import com.velravo.lrls.model.CommentResultInfo;
import com.velravo.lrls.util.AppManager;
import com.velravo.lrls.util.Comment;
import com.velravo.lrls.util.HttpUtils;
import com.velravo.lrls.util.Md5Util;
import com.velravo.lrls.util.URLUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

public class MyLikeCommentFragment extends Fragment{
    private String TAG = MyLikeCommentFragment.class.getSimpleName();
    public HttpUtils httpUtils = new HttpUtils();

    private static MyLikeCommentFragment instance;
    /**
     * Page number sent with the next request, starting at 1; after an empty or failed load-more it
     * returns to the last page that actually added rows.
     */
    private int pageNum = 1;
    private ListView commentListView;
    private LinearLayout noLinear;
    private ImageView noMsgImg;
    private TextView likeText;
    private SmartRefreshLayout my_like_comment_list_refresh;
    private NewCommentAdapter adapter;
    /**
     * Holds the rows of every loaded page in order; the adapter is given this same list object
     * after each change.
     */
    private List<CommentInfo> commentInfos = new ArrayList<>();
    /**
     * Hands out one shared fragment, created on the first call after any earlier one was
     * destroyed, so every caller gets the same instance and the same paging state.
     */
    public static MyLikeCommentFragment getFragment(){
        if(instance == null){
            instance = new MyLikeCommentFragment();
        }
        return instance;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the static only while it still refers to this fragment, so a newer instance
        // handed out by getFragment is not dropped.
        if(instance == this){
            instance = null;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_like_comment,null);
        commentListView = (ListView) view.findViewById(R.id.my_like_comment_list);
        noLinear = (LinearLayout) view.findViewById(R.id.no_linear);
        noMsgImg = (ImageView) view.findViewById(R.id.no_msg_img);
        likeText = (TextView) view.findViewById(R.id.like_comment_text);
        my_like_comment_list_refresh = (SmartRefreshLayout) view.findViewById(R.id.my_like_comment_list_refresh);
        adapter = new NewCommentAdapter(getContext());
        adapter.setFlagClick(false);
        commentListView.setAdapter(adapter);
        // Loads whatever page pageNum holds, which is 1 on a new instance, before the refresh and
        // load-more listeners are attached.
        getMyLike();
        my_like_comment_list_refresh.setEnableLoadMore(true);
        my_like_comment_list_refresh.setEnableRefresh(true);
        my_like_comment_list_refresh.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                // Raised before the request is sent; the response callbacks lower it again if that
                // page is empty or the request fails.
                pageNum ++;
                getMyLike();
            }
        });
        my_like_comment_list_refresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Back to page 1, so the success path clears commentInfos before adding the fresh
                // rows instead of appending to them.
                pageNum =1;
                getMyLike();
            }
        });
        return view;
    }

    public void getMyLike(){
        Map<String,String> map = new HashMap<>();
        map.put("timestamp",""+ MyApplication.getTime());
        map.put("appKey", Comment.appkey);
        // Only timestamp and appKey are in the map when sign is computed; userId, pageNum,
        // pageSize and type are added afterwards and are not part of that signature.
        map.put("sign",Md5Util.sign(map,Comment.secret));
        map.put("userId", AppManager.getAppManager().getUserInfo().getId());
        map.put("pageNum",pageNum+"");
        map.put("pageSize","20");
        String url = URLUtils.getMyLikeList();
        RequestParams requestParams = new RequestParams(map);
        // Sends type 3 to the same URL that MyLikeSongFragment posts to with type 2.
        requestParams.put("type",Integer.valueOf("3"));
        httpUtils.setTimeOut(10000);
        // The reply arrives later on this callback, and pageNum is read when it lands, not when
        // the request was sent.
        HttpUtils.post(getContext(), url, requestParams, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try{
                    Gson gson = new Gson();
                    CommentResultInfo themeResultInfo = gson.fromJson(responseString,CommentResultInfo.class);
                    // A null code or null data throws here, and the catch below only stops the
                    // indicators, leaving the list and pageNum unchanged.
                    if(themeResultInfo.getCode().equals("200")){
                        if(themeResultInfo.getData().size() != 0){
                            // For example, a load-more with pageNum 2 that returns 20 rows grows
                            // the list from 20 to 40 rows without clearing it.
                            if(pageNum == 1){
                                commentInfos.clear();
                            }
                            commentInfos.addAll(themeResultInfo.getData());
                            adapter.setData(commentInfos);
                            noLinear.setVisibility(View.GONE);
                        }else{
                            // An empty first page clears the adapter and shows the empty-state
                            // text, image and container.
                            if(pageNum == 1){
                                commentInfos.clear();
                                adapter.setData(commentInfos);
                                likeText.setVisibility(View.VISIBLE);
                                noMsgImg.setVisibility(View.VISIBLE);
                                noLinear.setVisibility(View.VISIBLE);
                            }else{
                                // An empty later page steps back, so pageNum 3 with no rows
                                // returns to 2 and the next load-more asks for page 3 again.
                                pageNum--;
                            }
                        }
                    }else if(pageNum>1){
                        pageNum--;
                    }
                    // Any non-200 code still reaches these calls and stops both indicators. An
                    // exception thrown while parsing stops them in the catch block.
                    my_like_comment_list_refresh.finishLoadMore(200);
                    my_like_comment_list_refresh.finishRefresh();
                }catch (Exception e){
                    my_like_comment_list_refresh.finishLoadMore(200);
                    my_like_comment_list_refresh.finishRefresh();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                my_like_comment_list_refresh.finishLoadMore(200);
                my_like_comment_list_refresh.finishRefresh();
                // On failure the page number steps back like an empty later page, so load-more
                // retries the same page; page 1 stays at 1.
                if(pageNum>1){
                    pageNum--;
                }
            }
        });
    }
}
