/*
 * Lists the albums the current user likes and opens an album's detail page when a row is tapped.
 * Each time the view is created, the fragment posts a signed my-like request with type 4. On a
 * "200" reply with data, it replaces the contents of the list the adapter was built over, notifies
 * the adapter, and shows the empty-state layout when nothing came back. getFragment returns one
 * static instance until that instance is destroyed.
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
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.velravo.lrls.MyApplication;
import com.velravo.lrls.R;
import com.velravo.lrls.activity5.AlbumDetailActivity;
import com.velravo.lrls.adapter.NewAlbumAdapter;
import com.velravo.lrls.model.AlbumInfo;
import com.velravo.lrls.model.GetAlbumResultInfo;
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
 * The albums the user likes (my-like type 4); a tap opens the album.
 */
public class MyLikeAlbumFragment extends Fragment {
    /**
     * Shared instance handed out by getFragment; onDestroy clears it.
     */
    private static MyLikeAlbumFragment instance;
    private HttpUtils httpUtils = new HttpUtils();
    /**
     * The adapter is built over this same list object, so the reply updates it in place (clear,
     * then addAll) before notifying.
     */
    private List<AlbumInfo> albumInfos = new ArrayList<>();
    private NewAlbumAdapter adapter;
    private LinearLayout noLinear;

    public static MyLikeAlbumFragment getFragment() {
        if (instance == null) {
            instance = new MyLikeAlbumFragment();
        }
        return instance;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the static only if it still refers to this fragment, so destroying an older
        // fragment does not drop a newer one.
        if (instance == this) {
            instance = null;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is inflated with a null parent, so the container's layout params are not
        // applied to the root.
        View view = inflater.inflate(R.layout.fragment_my_like_album, null);
        ListView listView = (ListView) view.findViewById(R.id.my_like_album_list);
        noLinear = (LinearLayout) view.findViewById(R.id.no_linear);
        adapter = new NewAlbumAdapter(albumInfos, getActivity());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), AlbumDetailActivity.class);
                // The row position indexes albumInfos directly, because the adapter shows that
                // same list in order.
                intent.putExtra("albumId", albumInfos.get(position).getAlbumId());
                startActivity(intent);
            }
        });
        // The request runs on every view creation, so coming back to the fragment reloads the
        // likes.
        getMyLike();
        return view;
    }

    private void getMyLike() {
        Map<String, String> map = new HashMap<>();
        map.put("timestamp", MyApplication.getTime() + "");
        map.put("appKey", Comment.appkey);
        // The signature covers only timestamp and appKey; userId and type are added after signing.
        map.put("sign", Md5Util.sign(map, Comment.secret));
        map.put("userId", AppManager.getAppManager().getUserInfo().getId());
        RequestParams params = new RequestParams(map);
        // Type 4 selects liked albums from the shared my-like endpoint.
        params.put("type", 4);
        httpUtils.post(getActivity(), URLUtils.getMyLikeList(), params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                GetAlbumResultInfo info = new Gson().fromJson(responseString, GetAlbumResultInfo.class);
                // Only a "200" code with non-null data updates the list; any other reply keeps the
                // current rows.
                if (info.getCode().equals("200") && info.getData() != null) {
                    albumInfos.clear();
                    albumInfos.addAll(info.getData());
                    adapter.notifyDataSetChanged();
                    // The empty-state layout shows only when the reply held zero albums, for
                    // example an empty data array.
                    noLinear.setVisibility(albumInfos.size() == 0 ? View.VISIBLE : View.GONE);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            }
        });
    }
}
