/*
 * Lists the users who liked a piece of content. onCreate reads the content id from the likeId
 * extra, attaches an empty LikeListAdapter and calls getLikeInfo. That method posts a signed
 * request for the first page and hands a non-empty result to the adapter.
 */
package com.velravo.lrls.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ListView;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.velravo.lrls.MyApplication;
import com.velravo.lrls.R;
import com.velravo.lrls.adapter.LikeListAdapter;
import com.velravo.lrls.model.GetLikeImgInfo;
import com.velravo.lrls.model.LikeImgInfo;
import com.velravo.lrls.util.Comment;
import com.velravo.lrls.util.HttpUtils;
import com.velravo.lrls.util.Md5Util;
import com.velravo.lrls.util.URLUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

public class LikeListActivity extends AppCompatActivity {

    private ListView likeListView;
    private String newsId;
    private LikeListAdapter adapter;
    private List<LikeImgInfo> likeImgInfos;
    private HttpUtils httpUtils = new HttpUtils();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_like_list);

        findViewById(R.id.like_list_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Null when the extra is absent. It is sent as contentId as it stands.
        newsId = getIntent().getStringExtra("likeId");
        likeListView = (ListView) findViewById(R.id.like_list);
        adapter = new LikeListAdapter(this);
        likeListView.setAdapter(adapter);
        getLikeInfo();
    }

    public void getLikeInfo() {
        Map params = new HashMap<>();
        params.put("timestamp", "" + MyApplication.getTime());
        params.put("appKey", Comment.appkey);
        // Signed before contentId and the paging fields are added, so only timestamp and appKey
        // are covered by the signature.
        params.put("sign", Md5Util.sign(params, Comment.secret));
        params.put("contentId", newsId);
        // Only the first page of up to 20 entries is requested, and nothing here asks for further
        // pages.
        params.put("pageNum", "1");
        params.put("pageSize", "20");

        String url = URLUtils.getLikeList();

        RequestParams requestParams = new RequestParams(params);

        httpUtils.post(LikeListActivity.this, url, requestParams, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                GetLikeImgInfo likeImgInfos = new Gson().fromJson(responseString, GetLikeImgInfo.class);
                if (likeImgInfos.getCode().equals("200")) {
                    List<LikeImgInfo> data = likeImgInfos.getData();
                    // A missing or empty list leaves the adapter untouched, so on this first load
                    // the list stays empty.
                    if (data != null && data.size() > 0) {
                        adapter.setData(data);
                    }
                }
            }

            // Failures are ignored, and the list keeps whatever it showed before.
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

            }
        });
    }
}
