/*
 * Shows a paged list of rings fetched from the server in a ListView, with a floating music window
 * attached to the layout. onCreate wires the views, builds the adapter over the shared ringInfos
 * list and requests page 1. Each pull-up load-more increments pageNum and calls getCRBTList again.
 * A successful response appends the new items to ringInfos and pushes the whole list back into the
 * adapter, then ends the load-more animation. The same float window instance is handed to the
 * adapter and released in onDestroy.
 */
package com.velravo.lrls.activity5;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.umeng.analytics.MobclickAgent;
import com.velravo.lrls.MyApplication;
import com.velravo.lrls.R;
import com.velravo.lrls.activity5.adapter.MusicAdapter;
import com.velravo.lrls.activity5.view.MusicFloatWindow;
import com.velravo.lrls.model.CRBTListResultInfo;
import com.velravo.lrls.model.RingInfo;
import com.velravo.lrls.util.AppManager;
import com.velravo.lrls.util.Comment;
import com.velravo.lrls.util.HttpUtils;
import com.velravo.lrls.util.Md5Util;
import com.velravo.lrls.util.StatusBarUtil;
import com.velravo.lrls.util.URLUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

public class CRBTListActivity extends BasicsActivity {

    private LinearLayout v5_crbt_list_back;
    private SmartRefreshLayout v5_crbt_list_refresh;
    private ListView v5_crbt_list;
    private List<RingInfo> ringInfos = new ArrayList<>();
    private RelativeLayout v5_crbt_list_rl;
    private MusicAdapter ringAdapter;
    private MusicFloatWindow musicFloatWindow;
    /**
     * Page index sent with each request; it starts at 1 in onCreate, is bumped before each
     * load-more request and is rolled back when that request fails.
     */
    private int pageNum;
    private HttpUtils httpUtils = new HttpUtils();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setColor(this, R.color.new_red);
        setContentView(R.layout.v5_crbt_list_activity);
        pageNum = 1;

        v5_crbt_list_back = (LinearLayout) findViewById(R.id.v5_crbt_list_back);
        v5_crbt_list_refresh = (SmartRefreshLayout) findViewById(R.id.v5_crbt_list_refresh);
        v5_crbt_list = (ListView) findViewById(R.id.v5_crbt_list);
        v5_crbt_list_rl = (RelativeLayout) findViewById(R.id.v5_crbt_list_rl);
        musicFloatWindow = new MusicFloatWindow(this);
        // The float window is placed inside the list's RelativeLayout container, and the same
        // instance is given to the adapter below.
        musicFloatWindow.addFloatWindow(v5_crbt_list_rl);

        v5_crbt_list_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        v5_crbt_list_refresh.setEnableLoadMore(true);
        // Only pull-up loading is enabled and pull-down refresh is off, so items are only ever
        // appended and page 1 is never reloaded.
        v5_crbt_list_refresh.setEnableRefresh(false);
        v5_crbt_list_refresh.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                // Incremented before the request so getCRBTList sends the next page; e.g. after
                // page 1 loads, a pull-up requests page 2, and if that fails onFailure sets
                // pageNum back to 1, so the next pull-up asks for page 2 again.
                pageNum++;
                getCRBTList();
            }
        });

        ringAdapter = new MusicAdapter(this, ringInfos, musicFloatWindow);
        v5_crbt_list.setAdapter(ringAdapter);

        // Initial request for page 1; the adapter already exists at this point, so the success
        // callback can call setData on it.
        getCRBTList();
    }

    private void getCRBTList() {
        try {
            Map<String, String> map = new HashMap<>();
            map.put("timestamp", MyApplication.getTime() + "");
            map.put("appKey", Comment.appkey);
            // The signature is computed from the map as it stands here, so it covers only
            // timestamp and appKey; the fields put after this line are not part of the signed
            // content.
            map.put("sign", Md5Util.sign(map, Comment.secret));
            map.put("userId", AppManager.getAppManager().getUserInfo().getId());
            // Fixed page size of 12 items per request.
            map.put("pageSize", "12");
            map.put("pageNum", pageNum + "");
            RequestParams params = new RequestParams(map);

            String httpUrl = URLUtils.getCRBTList();

            httpUtils.post(CRBTListActivity.this, httpUrl, params, new TextHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    Toast.makeText(CRBTListActivity.this, "网络开小差了...", Toast.LENGTH_SHORT).show();
                    pageNum--;
                    // Ends the load-more indicator after 200 ms; the success path does the same,
                    // so the footer is closed in both outcomes.
                    v5_crbt_list_refresh.finishLoadMore(200);
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String result) {
                    CRBTListResultInfo resultInfo = new Gson().fromJson(result, CRBTListResultInfo.class);
                    // Items are appended only when the code is 200 and the data list is non-empty;
                    // an empty page leaves the list unchanged but still finishes the load.
                    if (resultInfo.getCode() == 200) {
                        List<RingInfo> ringInfos = resultInfo.getData();
                        if (ringInfos != null && ringInfos.size() > 0) {
                            CRBTListActivity.this.ringInfos.addAll(ringInfos);
                            // The accumulated field list, not just the new page, is passed, so the
                            // adapter holds every page loaded so far.
                            ringAdapter.setData(CRBTListActivity.this.ringInfos);
                        }
                    }
                    v5_crbt_list_refresh.finishLoadMore(200);
                }
            });
        } catch (Exception e) {
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the float window after the activity's own teardown.
        musicFloatWindow.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with the onResume call below, so pause and resume are reported to the analytics
        // agent in matching pairs.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
}
