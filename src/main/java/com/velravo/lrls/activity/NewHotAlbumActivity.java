package com.velravo.lrls.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.velravo.lrls.MyApplication;
import com.velravo.lrls.R;
import com.velravo.lrls.adapter.AlbumAdapter;
import com.velravo.lrls.model.AlbumInfo;
import com.velravo.lrls.model.GetAlbumResultInfo;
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
 * 新碟/热门专辑: the album grid of getHotAlbumList, newest (newOrHot 1) or most played (2); a cell
 * opens the album.
 */
public class NewHotAlbumActivity extends BaseActivity {
    private List<AlbumInfo> albumInfos = new ArrayList<>();
    private AlbumAdapter adapter;
    private TextView newTab, hotTab;
    private HttpUtils httpUtils = new HttpUtils();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_hot);
        ((TextView) findViewById(R.id.new_hot_title)).setText("新碟热碟");
        findViewById(R.id.new_hot_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.new_hot_list).setVisibility(View.GONE);
        GridView grid = (GridView) findViewById(R.id.new_hot_grid);
        adapter = new AlbumAdapter(albumInfos, this);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(NewHotAlbumActivity.this, AlbumDetailActivity.class);
                intent.putExtra("albumId", albumInfos.get(position).getAlbumId());
                startActivity(intent);
            }
        });
        newTab = (TextView) findViewById(R.id.new_hot_new);
        hotTab = (TextView) findViewById(R.id.new_hot_hot);
        newTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getAlbums(1);
            }
        });
        hotTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getAlbums(2);
            }
        });
        getAlbums(1);
    }

    private void getAlbums(int newOrHot) {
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
        httpUtils.post(this, URLUtils.getHotAlbumList(), new RequestParams(map), new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Toast.makeText(NewHotAlbumActivity.this, "网络开小差了...", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                GetAlbumResultInfo result = new Gson().fromJson(responseString, GetAlbumResultInfo.class);
                if (result.getCode().equals("200") && result.getData() != null) {
                    albumInfos.clear();
                    albumInfos.addAll(result.getData());
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }
}
