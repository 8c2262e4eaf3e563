/*
 * Lists the albums the current user has liked and opens an album's detail screen when a row is
 * tapped. getFragment hands out one shared instance that onDestroy releases. onCreateView binds
 * the list and empty-state views, attaches an AlbumListAdapter and calls getMyLike, whose response
 * both fills the adapter and stores albumInfos, the list the click handler indexes by position.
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
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.velravo.lrls.MyApplication;
import com.velravo.lrls.R;
import com.velravo.lrls.activity.AlbumDetailActivity;
import com.velravo.lrls.adapter.AlbumListAdapter;
import com.velravo.lrls.model.AlbumInfo;
import com.velravo.lrls.model.GetAlbumResultInfo;
import com.velravo.lrls.model.UserInfo;
import com.velravo.lrls.util.AppManager;
import com.velravo.lrls.util.Comment;
import com.velravo.lrls.util.HttpUtils;
import com.velravo.lrls.util.Md5Util;
import com.velravo.lrls.util.URLUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

public class MyLikeAlbumFragment extends Fragment {

    private ListView listView;
    /**
     * The same list handed to the adapter, so a row position indexes the album that row shows.
     */
    private List<AlbumInfo> albumInfos;
    /**
     * Read again from AppManager each time getMyLike runs, so every request sends the
     * current user's id.
     */
    private UserInfo userInfo = AppManager.getAppManager().getUserInfo();
    private LinearLayout noLinear;
    private TextView albumText;
    private ImageView noMsgImg;
    private String TAG = MyLikeAlbumFragment.class.getSimpleName();
    public HttpUtils httpUtils = new HttpUtils();

    /**
     * Static holder behind getFragment.
     */
    private static MyLikeAlbumFragment instance;
    private AlbumListAdapter adapter;

    /**
     * Returns one shared instance, created on the first call and reused until it is destroyed.
     */
    public static MyLikeAlbumFragment getFragment() {
        if (instance == null) {
            instance = new MyLikeAlbumFragment();
        }
        return instance;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleared only when this fragment is the one held, so destroying an older instance does
        // not drop a newer one.
        if (instance == this) {
            instance = null;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_like_album, null);
        listView = (ListView) view.findViewById(R.id.my_like_album_list);
        noLinear = (LinearLayout) view.findViewById(R.id.no_linear);
        albumText = (TextView) view.findViewById(R.id.like_album_text);
        noMsgImg = (ImageView) view.findViewById(R.id.no_msg_img);

        adapter = new AlbumListAdapter(getContext());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getContext(), AlbumDetailActivity.class);
                // Reading by row position works because the adapter was given this same list in
                // getMyLike.
                intent.putExtra("albumId", albumInfos.get(position).getAlbumId());
                startActivity(intent);
            }
        });
        getMyLike();
        return view;
    }

    /**
     * Posts type 4 and the current user's id to the liked-list endpoint. The sign covers timestamp
     * and appKey only; userId and type are added after it is computed.
     */
    public void getMyLike() {

        Map<String, String> params = new HashMap<>();
        params.put("timestamp", MyApplication.getTime() + "");
        params.put("appKey", Comment.appkey);
        params.put("sign", Md5Util.sign(params, Comment.secret));
        userInfo = AppManager.getAppManager().getUserInfo();
        // A null user here would throw on getId, so a user must be stored in AppManager before
        // this runs.
        params.put("userId", userInfo.getId());
        String url = URLUtils.getMyLikeList();
        RequestParams requestParams = new RequestParams(params);
        requestParams.put("type", Integer.valueOf("4"));
        httpUtils.setTimeOut(10000);
        HttpUtils.post(getContext(), url, requestParams, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Gson gson = new Gson();
                GetAlbumResultInfo getAlbumResultInfo = gson.fromJson(responseString, GetAlbumResultInfo.class);
                if (getAlbumResultInfo.getCode().equals("200")) {

                    // Null or empty data shows the empty state, the container plus its image and
                    // text; any data hides only the container.
                    if (getAlbumResultInfo.getData() == null || getAlbumResultInfo.getData().size() == 0) {
                        noMsgImg.setVisibility(View.VISIBLE);
                        albumText.setVisibility(View.VISIBLE);
                        noLinear.setVisibility(View.VISIBLE);
                    } else {
                        noLinear.setVisibility(View.GONE);
                    }

                    // An empty non-null list still replaces the adapter data, clearing old rows;
                    // null data leaves the previous rows and albumInfos in place.
                    if (getAlbumResultInfo.getData() != null) {
                        albumInfos = getAlbumResultInfo.getData();
                        adapter.setData(albumInfos);
                    }
                }
            }

            // Failures change nothing on screen.
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

            }
        });
    }

}
