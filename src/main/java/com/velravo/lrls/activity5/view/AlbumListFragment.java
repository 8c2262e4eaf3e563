/*
 * Shows one album category in a grid that grows page by page. The category id comes from the
 * arguments set in newInstance. Each load-more swipe raises pageNum and posts a signed request,
 * and each page that succeeds is appended to albumInfos, the list shared by the adapter and the
 * item click. Pull-to-refresh is off, so the list only grows; tapping an album opens
 * AlbumDetailActivity with its albumId.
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
import android.widget.GridView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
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
 * One album-category page of the ring compilations: the albums of the category, 12 per page through
 * load-more; an album opens its detail screen.
 */
public class AlbumListFragment extends Fragment {
    private SmartRefreshLayout album_list_fragment_refresh;
    private GridView album_list_fragment_grid;
    /**
     * Read from the "id" argument and sent as typeId.
     */
    private String mTypeId;
    private NewAlbumAdapter albumAdapter;
    /**
     * Grid positions match indices in this list, which the item click relies on.
     */
    private List<AlbumInfo> albumInfos = new ArrayList<>();
    /**
     * The page to ask for next. It is raised before each load-more request and lowered again after
     * a failure, so the same page is asked for on the next swipe.
     */
    private int pageNum = 1;
    private HttpUtils httpUtils = new HttpUtils();

    public static AlbumListFragment newInstance(String typeId) {
        AlbumListFragment fragment = new AlbumListFragment();
        Bundle args = new Bundle();
        args.putString("id", typeId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mTypeId = getArguments().getString("id");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with no parent view.
        View view = inflater.inflate(R.layout.album_list_fragment, null);
        album_list_fragment_refresh = (SmartRefreshLayout) view.findViewById(R.id.album_list_fragment_refresh);
        album_list_fragment_grid = (GridView) view.findViewById(R.id.album_list_fragment_grid);
        albumAdapter = new NewAlbumAdapter(albumInfos, getActivity());
        album_list_fragment_grid.setAdapter(albumAdapter);
        album_list_fragment_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                Intent intent = new Intent(getActivity(), AlbumDetailActivity.class);
                intent.putExtra("albumId", albumInfos.get(position).getAlbumId());
                startActivity(intent);
            }
        });
        album_list_fragment_refresh.setEnableRefresh(false);
        album_list_fragment_refresh.setEnableLoadMore(true);
        album_list_fragment_refresh.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                pageNum++;
                getAlbumList();
            }
        });
        // albumInfos lives as long as the fragment, not its view, so a recreated view reuses the
        // loaded albums and fetches the first page only when nothing has been loaded yet.
        if (albumInfos.size() == 0) {
            getAlbumList();
        }
        return view;
    }

    private void getAlbumList() {
        Map<String, String> map = new HashMap<>();
        map.put("timestamp", MyApplication.getTime() + "");
        map.put("appKey", Comment.appkey);
        // The signature covers only timestamp and appKey; userId, typeId, pageSize and pageNum are
        // added after signing.
        map.put("sign", Md5Util.sign(map, Comment.secret));
        // Requires a signed-in user.
        map.put("userId", AppManager.getAppManager().getUserInfo().getId());
        map.put("typeId", mTypeId);
        // Pages hold 12 albums, so page 3 asks for albums 25 to 36.
        map.put("pageSize", "12");
        map.put("pageNum", pageNum + "");
        RequestParams params = new RequestParams(map);
        httpUtils.setTimeOut(10000);
        httpUtils.post(getActivity(), URLUtils.getAlbumList(), params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // getActivity is null once the fragment is detached, and the toast is then
                // skipped.
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), "网络开小差了...", Toast.LENGTH_SHORT).show();
                }
                // If the request for page 3 fails, pageNum goes back to 2 and the next swipe asks
                // for page 3 again; page 1 stays 1.
                if (pageNum > 1) {
                    pageNum--;
                }
                // Ends the load-more footer after a 200 ms delay, whatever the outcome.
                album_list_fragment_refresh.finishLoadMore(200);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                GetAlbumResultInfo result = new Gson().fromJson(responseString, GetAlbumResultInfo.class);
                // A non-200 code or missing data adds nothing; pageNum keeps its raised value
                // here.
                if (result != null && "200".equals(result.getCode()) && result.getData() != null) {
                    albumInfos.addAll(result.getData());
                    // The adapter is handed the same list each time, then told to redraw.
                    albumAdapter.setData(albumInfos);
                    albumAdapter.notifyDataSetChanged();
                }
                album_list_fragment_refresh.finishLoadMore(200);
            }
        });
    }
}
