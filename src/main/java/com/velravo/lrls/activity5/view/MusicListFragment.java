/*
 * Shows one tab's ring search results as a paged list: it requests 15 rings per page and appends
 * each page to ringInfos, which the adapter displays. Pull-to-refresh is disabled and only
 * load-more fetches further pages. The tab id arrives through the arguments under "id" and is sent
 * as the search content. newInstance stores the float window in a static field that onCreateView
 * hands to the adapter.
 */
package com.velravo.lrls.activity5.view;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.velravo.lrls.MyApplication;
import com.velravo.lrls.R;
import com.velravo.lrls.activity5.adapter.MusicAdapter;
import com.velravo.lrls.model.GetRingResultInfo;
import com.velravo.lrls.model.RingInfo;
import com.velravo.lrls.util.AppManager;
import com.velravo.lrls.util.Comment;
import com.velravo.lrls.util.HttpUtils;
import com.velravo.lrls.util.Md5Util;
import com.velravo.lrls.util.URLUtils;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

public class MusicListFragment extends Fragment {
    private SmartRefreshLayout music_list_fragment_refresh;
    private ListView music_list_fragment_list;
    private String mTabId;
    private MusicAdapter ringAdapter;
    private List<RingInfo> ringInfos = new ArrayList<>();
    /**
     * 1-based page counter. It rises before each load-more request and drops back on failure, so a
     * failed page is asked for again.
     */
    private int pageNum = 1;
    private boolean isLoadMore;
    private HttpUtils httpUtils = new HttpUtils();
    /**
     * Static, so all fragments share it: each adapter gets the window passed to the most recent
     * newInstance call before its onCreateView.
     */
    private static MusicFloatWindow musicFloatWindow;
    public static MusicListFragment newInstance(String tabId ,MusicFloatWindow floatWindow) {
        musicFloatWindow=floatWindow;
        MusicListFragment fragment = new MusicListFragment();
        Bundle args = new Bundle();
        args.putString("id", tabId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mTabId = getArguments().getString("id");
        }

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View music_list_fragment_view = inflater.inflate(R.layout.music_list_fragment, null);
        music_list_fragment_refresh = (SmartRefreshLayout) music_list_fragment_view.findViewById(R.id.music_list_fragment_refresh);
        music_list_fragment_list = (ListView) music_list_fragment_view.findViewById(R.id.music_list_fragment_list);
        ringAdapter = new MusicAdapter(getActivity(), ringInfos,musicFloatWindow);
        music_list_fragment_list.setAdapter(ringAdapter);
        music_list_fragment_refresh.setEnableLoadMore(true);
        music_list_fragment_refresh.setEnableRefresh(false);
        music_list_fragment_refresh.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                pageNum++;
                MusicListFragment.this.doSearchRing(mTabId);
            }
        });
        // ringInfos lives on the fragment, not the view, so a recreated view reuses loaded rows
        // and fetches only when the list is still empty.
        if(ringInfos.size()==0){
            doSearchRing(mTabId);
        }

        return music_list_fragment_view;
    }

    /**
     * Builds the signed request and appends the returned rings to ringInfos. Every path ends
     * load-more, so the footer never stays spinning.
     */
    private void doSearchRing(String mTabId) {
        try {
            Map<String, String> map = new HashMap<String, String>();
            map.put("timestamp", MyApplication.getTime() + "");
            map.put("appKey", Comment.appkey);
            // The sign is computed while the map holds only timestamp and appKey; content, userId
            // and the paging fields are added after it.
            map.put("sign", Md5Util.sign(map, Comment.secret));
            // The tab id is URL-encoded twice as UTF-8; for example a space becomes "+" and then
            // "%2B".
            map.put("content", URLEncoder.encode(URLEncoder.encode(mTabId, "utf-8"), "utf-8"));
            map.put("userId", AppManager.getAppManager().getUserInfo().getId());
            RequestParams params = new RequestParams(map);
            String url = URLUtils.getRingSearch();
            params.put("pageNum", pageNum);
            params.put("pageSize", 15);
            httpUtils.post(getActivity(), url, params, new TextHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    // Rolls back the page that load-more advanced, but never below 1.
                    if (pageNum > 1) {
                        pageNum--;
                    }
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), "网络开小差了...", Toast.LENGTH_SHORT).show();
                    }
                    MusicListFragment.this.music_list_fragment_refresh.finishLoadMore(200);
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    GetRingResultInfo getRingResultInfo = new Gson().fromJson(responseString, GetRingResultInfo.class);
                    // A code other than "200" leaves the list unchanged, but the adapter is still
                    // refreshed and load-more still finishes.
                    if (getRingResultInfo.getCode().equals("200")) {
                        ringInfos.addAll(getRingResultInfo.getData());
                    }
                    ringAdapter.setData(ringInfos);
                    music_list_fragment_refresh.finishLoadMore(200);
                }
            });
        } catch (Exception e) {
            if (pageNum > 1) {
                pageNum--;
            }
            music_list_fragment_refresh.finishLoadMore(200);
        }
    }

    private void finishRefresh() {
        if (isLoadMore) {
            isLoadMore = false;
            music_list_fragment_refresh.finishLoadMore(200);
        } else {
            music_list_fragment_refresh.finishRefresh(200);
        }
    }

}
