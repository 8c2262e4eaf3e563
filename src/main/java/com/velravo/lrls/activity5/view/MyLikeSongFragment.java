/*
 * Lists the rings the current user likes, using MusicAdapter rows that play through the screen's
 * floating player. Each time the view is created, the fragment builds the adapter with the window
 * recorded by the latest getFragment call, then posts a signed my-like request with type 2. On a
 * "200" reply with data, it refills the list, hands it to the adapter, and toggles the empty-state
 * layout.
 */
package com.velravo.lrls.activity5.view;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

/**
 * The rings the user likes (my-like type 2), played and acted on through MusicAdapter in the
 * screen's floating player.
 */
public class MyLikeSongFragment extends Fragment {
    private static MyLikeSongFragment instance;
    /**
     * Static and overwritten by each getFragment call; it is read when the view is created, so the
     * adapter gets the window current at that moment.
     */
    private static MusicFloatWindow musicFloatWindow;
    private HttpUtils httpUtils = new HttpUtils();
    private List<RingInfo> ringInfos = new ArrayList<>();
    private MusicAdapter adapter;
    private LinearLayout noLinear;

    /** One shared fragment; the window is the one of the screen that asked last. */
    public static MyLikeSongFragment getFragment(MusicFloatWindow window) {
        // The window is stored even when the existing instance is returned.
        musicFloatWindow = window;
        if (instance == null) {
            instance = new MyLikeSongFragment();
        }
        return instance;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (instance == this) {
            // Only clears the static when it is still this fragment, so a newer instance survives.
            instance = null;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_like_song, null);
        ListView listView = (ListView) view.findViewById(R.id.my_like_song_list);
        noLinear = (LinearLayout) view.findViewById(R.id.no_linear);
        // The adapter is built with the same ringInfos list that the reply later refills.
        adapter = new MusicAdapter(getActivity(), ringInfos, musicFloatWindow);
        listView.setAdapter(adapter);
        // Runs on every view creation, so returning to the fragment reloads the rings.
        getMyLike();
        return view;
    }

    private void getMyLike() {
        Map<String, String> map = new HashMap<>();
        map.put("timestamp", MyApplication.getTime() + "");
        map.put("appKey", Comment.appkey);
        // Only timestamp and appKey go into the signature; userId and type are added afterwards.
        map.put("sign", Md5Util.sign(map, Comment.secret));
        map.put("userId", AppManager.getAppManager().getUserInfo().getId());
        RequestParams params = new RequestParams(map);
        // Type 2 selects liked rings from the shared my-like endpoint.
        params.put("type", 2);
        httpUtils.post(getActivity(), URLUtils.getMyLikeList(), params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                GetRingResultInfo info = new Gson().fromJson(responseString, GetRingResultInfo.class);
                // Any reply other than code "200" with data leaves the list as it was.
                if (info.getCode().equals("200") && info.getData() != null) {
                    ringInfos.clear();
                    ringInfos.addAll(info.getData());
                    // Refreshes the rows through MusicAdapter.setData rather than
                    // notifyDataSetChanged.
                    adapter.setData(ringInfos);
                    // Shows the empty-state layout when the reply held no rings.
                    noLinear.setVisibility(ringInfos.size() == 0 ? View.VISIBLE : View.GONE);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            }
        });
    }
}
