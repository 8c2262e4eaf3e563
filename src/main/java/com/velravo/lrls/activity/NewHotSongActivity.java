package com.velravo.lrls.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.velravo.lrls.MyApplication;
import com.velravo.lrls.R;
import com.velravo.lrls.activity5.adapter.MusicAdapter;
import com.velravo.lrls.activity5.view.MusicFloatWindow;
import com.velravo.lrls.model.GetRingResultInfo;
import com.velravo.lrls.model.RingInfo;
import com.velravo.lrls.util.AppManager;
import com.velravo.lrls.util.Comment;
import com.velravo.lrls.util.HttpUtils;
import com.velravo.lrls.util.Md5Util;
import com.velravo.lrls.util.URLUtils;

import org.apache.http.Header;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 新歌/热歌: the ring list of getHotSongList, newest (newOrHot 1) or most played (2).
 */
public class NewHotSongActivity extends BaseActivity {
    private List<RingInfo> ringInfos = new ArrayList<>();
    private MusicAdapter adapter;
    private MusicFloatWindow musicFloatWindow;
    private TextView newTab, hotTab;
    private HttpUtils httpUtils = new HttpUtils();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_hot);
        ((TextView) findViewById(R.id.new_hot_title)).setText("新歌热歌");
        findViewById(R.id.new_hot_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.new_hot_grid).setVisibility(View.GONE);
        musicFloatWindow = new MusicFloatWindow(this);
        musicFloatWindow.addFloatWindow((RelativeLayout) findViewById(R.id.new_hot_rl));
        adapter = new MusicAdapter(this, ringInfos, musicFloatWindow);
        ((ListView) findViewById(R.id.new_hot_list)).setAdapter(adapter);
        newTab = (TextView) findViewById(R.id.new_hot_new);
        hotTab = (TextView) findViewById(R.id.new_hot_hot);
        newTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getSongs(1);
            }
        });
        hotTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getSongs(2);
            }
        });
        getSongs(1);
    }

    private void getSongs(int newOrHot) {
        newTab.setSelected(newOrHot == 1);
        hotTab.setSelected(newOrHot == 2);
        Map<String, String> map = new HashMap<>();
        map.put("timestamp", MyApplication.getTime() + "");
        map.put("appKey", Comment.appkey);
        map.put("sign", Md5Util.sign(map, Comment.secret));
        map.put("userId", AppManager.getAppManager().getUserInfo().getId());
        map.put("pageSize", "50");
        map.put("pageNum", "1");
        map.put("newOrHot", newOrHot + "");
        httpUtils.setTimeOut(10000);
        httpUtils.post(this, URLUtils.getHotSongList(), new RequestParams(map), new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Toast.makeText(NewHotSongActivity.this, "网络开小差了...", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                GetRingResultInfo result = new Gson().fromJson(responseString, GetRingResultInfo.class);
                if (result.getCode().equals("200") && result.getData() != null) {
                    ringInfos.clear();
                    ringInfos.addAll(result.getData());
                    adapter.setData(ringInfos);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        musicFloatWindow.onDestroy();
    }
}
