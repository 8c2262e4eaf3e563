package com.velravo.lrls.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.velravo.lrls.MyApplication;
import com.velravo.lrls.R;
import com.velravo.lrls.activity5.adapter.MusicAdapter;
import com.velravo.lrls.activity5.view.MusicFloatWindow;
import com.velravo.lrls.model.AlbumDetailResultInfo;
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
 * 榜单：按 albumId 列出榜单专辑里的铃声
 */
public class BillboradActivity extends BaseActivity {
    private List<RingInfo> ringInfos = new ArrayList<>();
    private MusicAdapter adapter;
    private MusicFloatWindow musicFloatWindow;
    private TextView title;
    private HttpUtils httpUtils = new HttpUtils();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_billborad);
        title = (TextView) findViewById(R.id.billboard_title);
        findViewById(R.id.billboard_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        musicFloatWindow = new MusicFloatWindow(this);
        musicFloatWindow.addFloatWindow((RelativeLayout) findViewById(R.id.billboard_rl));
        adapter = new MusicAdapter(this, ringInfos, musicFloatWindow);
        ((ListView) findViewById(R.id.billboard_list)).setAdapter(adapter);
        getBillboard(getIntent().getStringExtra("albumId"));
    }

    private void getBillboard(String albumId) {
        Map<String, String> map = new HashMap<>();
        map.put("timestamp", MyApplication.getTime() + "");
        map.put("appKey", Comment.appkey);
        map.put("sign", Md5Util.sign(map, Comment.secret));
        map.put("userId", AppManager.getAppManager().getUserInfo().getId());
        map.put("albumId", albumId);
        RequestParams params = new RequestParams(map);
        params.put("pageSize", 50);
        params.put("pageNum", 1);
        httpUtils.setTimeOut(10000);
        httpUtils.post(this, URLUtils.getAlbumDetail(), params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Toast.makeText(BillboradActivity.this, "网络开小差了...", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                AlbumDetailResultInfo resultInfo;
                try {
                    resultInfo = new Gson().fromJson(responseString, AlbumDetailResultInfo.class);
                } catch (JsonParseException e) {
                    return;
                }
                if (resultInfo != null && "200".equals(resultInfo.getCode()) && resultInfo.getData() != null) {
                    title.setText(resultInfo.getData().getName());
                    if (resultInfo.getData().getRing() != null) {
                        ringInfos.addAll(resultInfo.getData().getRing());
                        adapter.setData(ringInfos);
                    }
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
