/*
 * Shows the user's liked short videos in a three-column grid and opens the player at the tapped
 * item. onCreateView sets up the list and adapter, then posts a signed request for the liked list.
 * On a response with code "200" and data, videoInfos is refilled and handed to the adapter, and
 * the empty-state view is shown only when the list is empty. getInstace hands out one cached
 * instance, which is dropped when that instance is destroyed.
 */
package com.velravo.lrls.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.velravo.lrls.MyApplication;
import com.velravo.lrls.R;
import com.velravo.lrls.activity.VideoShortPlayActivity;
import com.velravo.lrls.adapter.VideoRecommendAdapter;
import com.velravo.lrls.interfaces.AdapterItemClickListener;
import com.velravo.lrls.model.ShortVideoInfo;
import com.velravo.lrls.model.ShortVideoResultInfo;
import com.velravo.lrls.util.AppManager;
import com.velravo.lrls.util.Comment;
import com.velravo.lrls.util.HttpUtils;
import com.velravo.lrls.util.Md5Util;
import com.velravo.lrls.util.URLUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;

/**
 * The short videos the user likes (my-like type 6, the video like type); a tap plays them from
 * the tapped one.
 */
public class MyLikeVideoFragment extends Fragment {
    /**
     * Cleared in onDestroy only when the destroyed fragment is the cached one, so an older
     * instance being destroyed cannot drop a newer cached one.
     */
    private static MyLikeVideoFragment instance;
    private HttpUtils httpUtils = new HttpUtils();
    /**
     * Refilled in place on each successful load; the player intent receives this list as it stands
     * at tap time.
     */
    private ArrayList<ShortVideoInfo> videoInfos = new ArrayList<>();
    private VideoRecommendAdapter adapter;
    private LinearLayout noLinear;

    public static MyLikeVideoFragment getInstace() {
        if (instance == null) {
            instance = new MyLikeVideoFragment();
        }
        return instance;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (instance == this) {
            instance = null;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with no parent, so layout params declared on the XML root are not applied.
        View view = inflater.inflate(R.layout.fragment_my_like_video, null);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.my_like_video_list);
        noLinear = (LinearLayout) view.findViewById(R.id.no_linear);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        adapter = new VideoRecommendAdapter(getActivity());
        adapter.setAdapterItemClickListener(new AdapterItemClickListener() {
            @Override
            public void onItemClick(String typeId, Object object, int position) {
                Intent intent = new Intent(getActivity(), VideoShortPlayActivity.class);
                // The full list is passed, not just the tapped item.
                intent.putExtra("videoInfo", videoInfos);
                intent.putExtra("startPosition", position);
                intent.putExtra("isMore", false);
                startActivity(intent);
            }
        });
        recyclerView.setAdapter(adapter);
        getMyLike();
        return view;
    }

    private void getMyLike() {
        Map<String, String> map = new HashMap<>();
        map.put("timestamp", MyApplication.getTime() + "");
        map.put("appKey", Comment.appkey);
        // The signature covers only timestamp and appKey, because it is computed before userId and
        // type are added.
        map.put("sign", Md5Util.sign(map, Comment.secret));
        map.put("userId", AppManager.getAppManager().getUserInfo().getId());
        RequestParams params = new RequestParams(map);
        params.put("type", 6);
        httpUtils.post(getActivity(), URLUtils.getMyLikeList(), params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                ShortVideoResultInfo info = new Gson().fromJson(responseString, ShortVideoResultInfo.class);
                // Any other code, or a missing data list, leaves the current list and empty-state
                // view unchanged; request failures are ignored as well.
                if (info.getCode().equals("200") && info.getData() != null) {
                    videoInfos.clear();
                    videoInfos.addAll(info.getData());
                    adapter.setData(videoInfos);
                    noLinear.setVisibility(videoInfos.size() == 0 ? View.VISIBLE : View.GONE);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            }
        });
    }
}
