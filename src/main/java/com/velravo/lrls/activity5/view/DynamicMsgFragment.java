/*
 * Shows the user's messages in a pull-to-refresh list that loads 20 per page from the server, and
 * opens the item a message refers to when it is tapped. A single shared instance comes from
 * getFragment, and its message list and page number outlive views. getMyMessage posts a signed
 * request and, in its callback, either replaces the list for page 1 or appends later pages, then
 * toggles the empty-state views. After each non-empty load, update_dot reports unread messages to
 * an optional GetDynamicMsgHandle, and setRead marks everything read.
 */
package com.velravo.lrls.activity5.view;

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
import com.velravo.lrls.activity.BillboradActivity;
import com.velravo.lrls.activity.VideoCommentActivity;
import com.velravo.lrls.activity5.AlbumDetailActivity;
import com.velravo.lrls.activity5.CommentDetailActivity;
import com.velravo.lrls.activity5.MusicArticleDetaiActivity;
import com.velravo.lrls.adapter.NewMessageAdapter;
import com.velravo.lrls.interfaces.ListBtnClickListener;
import com.velravo.lrls.model.GetMessageResultInfo;
import com.velravo.lrls.model.MyMessageInfo;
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

public class DynamicMsgFragment extends Fragment {

    private HttpUtils httpUtils = new HttpUtils();
    private NewMessageAdapter adapter;
    private ListView listView;
    private List<MyMessageInfo> myMessageInfos = new ArrayList<>();
    private ImageView noMsgImg;
    private LinearLayout noLinear;
    private TextView myMessageText;
    private SmartRefreshLayout refreshLayout;
    //刷新页数
    private int pageNum = 1;
    public boolean isClear = false;
    private GetDynamicMsgHandle getDynamicMsgHandle;

    /**
     * Every caller of getFragment gets this same instance until it is destroyed, so its list and
     * page number persist between uses.
     */
    private static DynamicMsgFragment instance;

    public static DynamicMsgFragment getFragment() {
        if (instance == null) {
            instance = new DynamicMsgFragment();
        }
        return instance;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the shared reference only if it still points at this fragment, so a newer
        // instance is never dropped.
        if (instance == this) {
            instance = null;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.fragment_no_read_frgment, null);
        listView = (ListView) view.findViewById(R.id.list);
        adapter = new NewMessageAdapter(getContext());
        adapter.setShow(true);
        listView.setAdapter(adapter);
        adapter.setBtnClickListener(new ListBtnClickListener() {
            @Override
            public void onButtonClicked(View view, int position) {
                clickView(view, position);
            }
        });
        noMsgImg = (ImageView) view.findViewById(R.id.no_msg_img);
        noLinear = (LinearLayout) view.findViewById(R.id.no_linear);
        myMessageText = (TextView) view.findViewById(R.id.my_message_text);
        refreshLayout = (SmartRefreshLayout) view.findViewById(R.id.fresh_layout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // A refresh restarts at page 1, which replaces the list in the success callback
                // instead of appending.
                pageNum = 1;
                getMyMessage();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                // Closes any running refresh indicator before paging forward.
                refreshlayout.finishRefresh();
                pageNum++;
                getMyMessage();// 上拉加载更多
            }
        });
        // Loads whatever page is stored, which is 1 on first creation.
        getMyMessage();
        return view;
    }
    /**
     * 获取消息
     */
    public void getMyMessage() {
        Map<String, String> params = new HashMap<>();
        params.put("timestamp", MyApplication.getTime() + "");
        params.put("appKey", Comment.appkey);
        // The signature is computed before userId and the paging fields are added, so only
        // timestamp and appKey enter it.
        String sign = Md5Util.sign(params, Comment.secret);
        params.put("sign", sign);
        params.put("userId", AppManager.getAppManager().getUserInfo().getId());
        params.put("pageNum", String.valueOf(pageNum));
        params.put("pageSize", 20 + "");
        String url = URLUtils.getMyMessage();
        RequestParams param = new RequestParams(params);
        httpUtils.setTimeOut(10 * 1000);
        // Captures the page this request is for, because pageNum can change before the callback
        // runs.
        final int requestPage = pageNum;
        httpUtils.post(getContext(), url, param, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                myMessageText.setText("消息加载失败");
                // The requested page tells which indicator to close: refresh for page 1, load-more otherwise.
                if (requestPage == 1) {
                    refreshLayout.finishRefresh();
                } else {
                    refreshLayout.finishLoadMore();
                    // Rolls back only if no later load-more moved the page on; a failed request
                    // for page 3 leaves pageNum at 2, so the next load-more asks for page 3 again.
                    if (pageNum == requestPage) {
                        pageNum--;
                    }
                }
            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                if (requestPage == 1) {
                    refreshLayout.finishRefresh();
                } else {
                    refreshLayout.finishLoadMore();
                }
                // Only code "200" updates the list; any other code leaves the list and views as
                // they were, with just the indicator closed.
                GetMessageResultInfo resultInfo = new Gson().fromJson(s, GetMessageResultInfo.class);
                if (resultInfo.getCode().equals("200")) {
                    if (requestPage == 1) {
                        // On page 1, the server's list becomes the backing list; a null list is
                        // kept as an empty one.
                        myMessageInfos = resultInfo.getData() != null ? resultInfo.getData() : new ArrayList<MyMessageInfo>();
                    } else {
                        // Later pages are appended to the list built by page 1, so the adapter
                        // keeps every loaded message in order.
                        myMessageInfos.addAll(resultInfo.getData());
                    }
                    // The empty-state views reflect the whole loaded list, not just this page, and
                    // the "no more messages" toast appears only for pages after the first.
                    if (myMessageInfos != null && myMessageInfos.size() > 0) {
                        myMessageText.setVisibility(View.GONE);
                        adapter.setData(myMessageInfos);
                        noMsgImg.setVisibility(View.GONE);
                        noLinear.setVisibility(View.GONE);
                        update_dot();
                    } else {
                        myMessageText.setText("暂未收到任何消息");
                        adapter.setData(myMessageInfos);
                        noMsgImg.setVisibility(View.VISIBLE);
                        noLinear.setVisibility(View.VISIBLE);
                        if (requestPage != 1) {
                            Toast.makeText(getContext(), "没有更多的消息", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        });
    }

    /**
     * 打开信息
     *
     * @param view
     * @param position
     */
    public void clickView(View view, int position) {
        // The position indexes myMessageInfos, which the adapter shows, so it must match the list
        // given to setData.
        switch (view.getId()) {
            case R.id.layout_new_message_list_item:
            case R.id.ll_article:
                MyMessageInfo myMessageInfo = myMessageInfos.get(position);
                String composeType = myMessageInfo.getComposeType();
                // composeType picks the target screen; values other than "1", "4" and "6" fall
                // through to the billboard screen.
                switch (composeType) {
                    case "1"://文章
                        Intent atricleIntent = new Intent(getContext(), MusicArticleDetaiActivity.class);
                        atricleIntent.putExtra("toComment", true);
                        // For type "1" the message's own comment is focused, otherwise the comment
                        // it replies to.
                        if (myMessageInfo.getType().equals("1")) {
                            atricleIntent.putExtra("current_commentId", myMessageInfo.getCommentId());
                        } else {
                            atricleIntent.putExtra("current_commentId", myMessageInfo.getToCommentId());
                        }
                        atricleIntent.putExtra("newsId", myMessageInfo.getComposeId());
                        startActivity(atricleIntent);
                        // Only article messages are marked read here; the adapter is refreshed to
                        // show the new state.
                        myMessageInfo.setState("1");
                        adapter.notifyDataSetChanged();
                        break;
                    case "4"://专辑
                        Intent intent = new Intent(getContext(), AlbumDetailActivity.class);
                        intent.putExtra("albumId", myMessageInfo.getComposeId());
                        startActivity(intent);
                        break;
                    case "6"://短视频
                        Intent videoIntent = new Intent(getContext(), VideoCommentActivity.class);
                        videoIntent.putExtra("albumId", myMessageInfo.getComposeId());
                        startActivity(videoIntent);
                        break;
                    default:
                        Intent billBoardIntent = new Intent(getContext(), BillboradActivity.class);
                        billBoardIntent.putExtra("albumId", myMessageInfo.getComposeId());
                        startActivity(billBoardIntent);
                        break;
                }
                break;
            case R.id.llGroup:
                Intent intent = new Intent(getContext(), CommentDetailActivity.class);
                intent.putExtra("ringInfo", myMessageInfos.get(position).getRing());
                startActivity(intent);
                break;
        }
    }

    /**
     * Calls finish(true) once if any message has state "0"; it never calls finish(false), so
     * clearing the unread mark is left to the caller.
     */
    private void update_dot() {
        for (int i = 0; i < myMessageInfos.size(); i++) {
            if ("0".equals(myMessageInfos.get(i).getState())) {
                if (getDynamicMsgHandle != null) {
                    getDynamicMsgHandle.finish(true);
                }
                break;
            }
        }
    }

    /**
     * 获取是否有未读消息
     */
    public interface GetDynamicMsgHandle {
        void finish(boolean b);
    }

    public void setGetDynamicMsgHandle(GetDynamicMsgHandle getDynamicMsgHandle) {
        this.getDynamicMsgHandle = getDynamicMsgHandle;
    }

    /**
     * 设置已读
     */
    public void setRead() {
        // Marks every loaded message read in place and refreshes the adapter; an empty list
        // changes nothing.
        if (myMessageInfos.size() > 0) {
            for (int i = 0; i < myMessageInfos.size(); i++) {
                myMessageInfos.get(i).setState("1");
            }
            adapter.notifyDataSetChanged();
        }
    }
}
