/*
 * Shows the signed-in user's messages in a pull-to-refresh list that loads 20 per page from the
 * server, and opens a detail screen when a row's group or article area is tapped. onCreateView
 * wires the views and refresh listeners and starts the first load. getMyMessage posts a signed
 * request for the current pageNum, and its callback either replaces (page 1) or extends the shared
 * myMessageInfos list, passes it to the adapter and switches the empty-state views. setMsg lets
 * other code put one message at the top, and clickView reads the same list by row position, so the
 * adapter rows and list indices must stay aligned.
 */
package com.velravo.lrls.fragment;

import android.content.Intent;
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
import android.widget.Toast;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.velravo.lrls.MyApplication;
import com.velravo.lrls.R;
import com.velravo.lrls.activity.AlbumDetailActivity;
import com.velravo.lrls.activity.BillboradActivity;
import com.velravo.lrls.activity.CommentDetailActivity;
import com.velravo.lrls.activity.MusicArticleDetaiActivity;
import com.velravo.lrls.activity.VideoCommentActivity;
import com.velravo.lrls.adapter.NewMessageAdapter;
import com.velravo.lrls.interfaces.ListBtnClickListener;
import com.velravo.lrls.model.GetMessageResultInfo;
import com.velravo.lrls.model.MyMessageInfo;
import com.velravo.lrls.model.UserInfo;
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

/**
 * Keeps one shared instance through getFragment(). The user is read again for every request.
 */
public class ReadFragment extends Fragment {
    /**
     * Static slot behind getFragment; onDestroy clears it only while it still points at the object
     * being destroyed, so a newer instance stored there is not dropped.
     */
    private static ReadFragment instance = null;
    /**
     * Read when the fragment is constructed, then read again in getMyMessage before every request.
     */
    private UserInfo userInfo = AppManager.getAppManager().getUserInfo();
    private NewMessageAdapter adapter;
    private ListView listView;
    private ImageView noMsgImg;
    private LinearLayout noLinear;
    private TextView myMessageText;
    private HttpUtils httpUtils = new HttpUtils();
    /**
     * Backing list handed to the adapter through setData; clickView and setMsg index into this
     * same list.
     */
    private List<MyMessageInfo> myMessageInfos = new ArrayList<>();
    private SmartRefreshLayout refreshLayout;
    /**
     * 1-based page index: reset to 1 on pull-to-refresh, raised by one on load-more, and lowered
     * again when that load-more fails.
     */
    private int pageNum = 1;
    /**
     * Creates the instance on first call and returns the same object until it is destroyed.
     */
    public static ReadFragment getFragment(){
        if (instance == null){
            instance = new ReadFragment();
        }
        return instance;
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (instance == this){
            instance = null;
        }
    }
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = LayoutInflater.from(getContext()).inflate(R.layout.fragment_no_read_frgment,null);
        refreshLayout = (SmartRefreshLayout) v.findViewById(R.id.fresh_layout);
        listView = (ListView) v.findViewById(R.id.list);
        adapter = new NewMessageAdapter(getContext());
        listView.setAdapter(adapter);
        // Row buttons report back here with their row position, which clickView uses as an index
        // into myMessageInfos.
        adapter.setBtnClickListener(new ListBtnClickListener() {
            @Override
            public void onButtonClicked(View v, int position) {
                clickView(v,position);
            }
        });
        noMsgImg = (ImageView) v.findViewById(R.id.no_msg_img);
        noLinear = (LinearLayout) v.findViewById(R.id.no_linear);
        myMessageText = (TextView) v.findViewById(R.id.my_message_text);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                pageNum = 1;
                getMyMessage();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // Stops any running refresh indicator before the next page is requested, so both
                // indicators are not shown at once.
                refreshLayout.finishRefresh();
                pageNum++;
                getMyMessage();
            }
        });
        // Every time the view is built, page 1 is requested with whatever pageNum currently holds,
        // which starts at 1.
        getMyMessage();
        return v;
    }
    /**
     * Builds the form fields, signs them, posts them with a 10-second timeout and handles the
     * reply on the callback; it needs the views from onCreateView to exist.
     */
    public void getMyMessage(){
        Map<String, String> params = new HashMap<>();
        params.put("timestamp", "" + MyApplication.getTime());
        params.put("appKey", Comment.appkey);
        // The signature is computed while the map holds only timestamp and appKey; userId, the
        // paging fields and readType are added afterwards.
        String sign = Md5Util.sign(params, Comment.secret);
        params.put("sign", sign);
        // Fetched again on each call so that a change of signed-in user is used; getId is called
        // on it directly, so a user must be present.
        userInfo = AppManager.getAppManager().getUserInfo();
        params.put("userId",userInfo.getId());
        params.put("pageNum",pageNum+"");
        params.put("pageSize","20");
        params.put("readType","1");
        String getMsg = URLUtils.getMyMessage();
        RequestParams requestParams = new RequestParams(params);
        httpUtils.setTimeOut(10000);
        // Captures the page at send time, because pageNum can change through another refresh or
        // load-more before this reply arrives.
        final int requestPage = pageNum;
        httpUtils.post(getContext(), getMsg, requestParams, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                myMessageText.setText("消息加载失败");
                // The requested page tells which indicator to stop: page 1 means refresh or first
                // load.
                if (requestPage==1){
                    refreshLayout.finishRefresh();
                }else {
                    refreshLayout.finishLoadMore();
                    // Example: a load-more sends page 3 and fails; if pageNum is still 3 it drops
                    // to 2, so the next load-more asks for page 3 again, but if a refresh has
                    // already reset it to 1 it is left alone.
                    if (pageNum==requestPage){
                        pageNum--;
                    }
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                if (requestPage==1){
                    refreshLayout.finishRefresh();
                }else {
                    refreshLayout.finishLoadMore();
                }
                Gson gson = new Gson();
                // Only a code equal to the string "200" changes the list; any other code leaves
                // the list and views as they were, with the indicators already stopped.
                GetMessageResultInfo getMessageResultInfo = gson.fromJson(responseString,GetMessageResultInfo.class);
                if (getMessageResultInfo.getCode().equals("200")){
                    if (requestPage==1){
                        // Page 1 takes the server list as it is, or an empty list when none is
                        // sent. Later pages append to what is already loaded.
                        myMessageInfos = getMessageResultInfo.getData();
                        if (myMessageInfos == null) myMessageInfos = new ArrayList<>();
                    }else {
                        myMessageInfos.addAll(getMessageResultInfo.getData());
                    }
                    // A non-empty list hides the empty-state image and panel; the view must hold
                    // the list's new contents in both branches.
                    if (myMessageInfos!=null&&myMessageInfos.size()>0){
                        myMessageText.setVisibility(View.GONE);
                        adapter.setData(myMessageInfos);
                        noMsgImg.setVisibility(View.GONE);
                        noLinear.setVisibility(View.GONE);
                    }else {
                        myMessageText.setText("暂未收到任何消息");
                        adapter.setData(myMessageInfos);
                        noMsgImg.setVisibility(View.VISIBLE);
                        noLinear.setVisibility(View.VISIBLE);
                        // Because later pages are appended, this toast appears only when the
                        // combined list is still empty after a page other than 1.
                        if (requestPage!=1) {
                            Toast.makeText(getContext(), "没有更多的消息", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        });
    }

    /**
     * Inserts one message at index 0 so it shows first; it returns without effect until
     * onCreateView has created the adapter, and it leaves the text view's visibility unchanged.
     */
    public void setMsg(MyMessageInfo myMessageInfo){
        if (myMessageInfos==null||adapter==null)return;
        myMessageInfos.add(0,myMessageInfo);
        adapter.setData(myMessageInfos);
        if (myMessageInfos!=null&&myMessageInfos.size()>0){
            noMsgImg.setVisibility(View.GONE);
            noLinear.setVisibility(View.GONE);
        }
    }
    /**
     * llGroup opens the comment detail with the row's ring; ll_article chooses a screen from
     * composeType: "4" album, "1" music article, "6" video comment, anything else the billboard.
     * composeId goes under "newsId" for the article and "albumId" for the others, and other view
     * ids are ignored.
     */
    public void clickView(View v,int position){
        switch (v.getId()){
            case R.id.llGroup:
                Intent intent = new Intent(getContext(), CommentDetailActivity.class);
                intent.putExtra("ringInfo",myMessageInfos.get(position).getRing());
                startActivity(intent);
                break;
            case R.id.ll_article:
                switch (myMessageInfos.get(position).getComposeType()){
                    case "4":
                        Intent intent4 = new Intent(getContext(), AlbumDetailActivity.class);
                        intent4.putExtra("albumId",myMessageInfos.get(position).getComposeId());
                        startActivity(intent4);
                        break;
                    case "1":
                        Intent intent1 = new Intent(getContext(), MusicArticleDetaiActivity.class);
                        intent1.putExtra("newsId",myMessageInfos.get(position).getComposeId());
                        startActivity(intent1);
                        break;
                    case "6":
                        Intent intent5 = new Intent(getContext(), VideoCommentActivity.class);
                        intent5.putExtra("albumId",myMessageInfos.get(position).getComposeId());
                        startActivity(intent5);
                        break;
                    default:
                        Intent intentDefault = new Intent(getContext(), BillboradActivity.class);
                        intentDefault.putExtra("albumId",myMessageInfos.get(position).getComposeId());
                        startActivity(intentDefault);
                        break;
                }
                break;
        }
    }
}
