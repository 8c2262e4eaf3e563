/*
 * Shows a paged, vertical list of short videos for one category id inside a SmartRefreshLayout.
 * newInstance stores the id in the arguments, onCreate copies it into mTabId, and onCreateView
 * wires the refresh, load-more and item-click listeners and then fetches the first page.
 * getVideoRecommendData posts a signed request for a page. On success it replaces or appends
 * adapter data and stores the adapter's list in AppManager under the tab id. onResume puts that
 * stored list back into the adapter when it is a different list object. isLoadMore and mPageNum
 * are shared by the listeners, the request callback and finishRefresh, which closes whichever
 * indicator matches the current mode.
 */
package com.velravo.lrls.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.velravo.lrls.MyApplication;
import com.velravo.lrls.R;
import com.velravo.lrls.activity.VideoShortPlayActivity;
import com.velravo.lrls.adapter.SpaceItemDecoration;
import com.velravo.lrls.adapter.VideoListAdapter;
import com.velravo.lrls.interfaces.AdapterItemClickListener;
import com.velravo.lrls.model.ShortVideoInfo;
import com.velravo.lrls.model.ShortVideoResultInfo;
import com.velravo.lrls.util.AppManager;
import com.velravo.lrls.util.Comment;
import com.velravo.lrls.util.HttpUtils;
import com.velravo.lrls.util.Md5Util;
import com.velravo.lrls.util.URLUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

public class VideoListFragment extends Fragment {


    private SmartRefreshLayout videoListRefresh;

    private RecyclerView rvVideoList;

    private VideoListAdapter mVideoListAdapter;

    private ShortVideoResultInfo mVideoResultInfo;


    /**
     * Category id sent as typeId; while it is null or empty, getVideoRecommendData sends no
     * request.
     */
    private String mTabId;
    /**
     * True from a load-more gesture until finishRefresh; it picks the page to request, append
     * versus replace, and which indicator to close.
     */
    private boolean isLoadMore;
    /**
     * Last page number successfully loaded; it moves forward only on a non-empty load-more
     * response and is reset to 1 by a refresh.
     */
    private int mPageNum = 1;
    private int mPageSize = 10;
    private Context mContext;



    /**
     * Use this instead of the constructor so the id survives in the arguments when the fragment is
     * recreated.
     */
    public static VideoListFragment newInstance(String id) {
        VideoListFragment fragment = new VideoListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("id", id);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Without arguments mTabId stays null, and the fragment never fetches.
            mTabId = bundle.getString("id");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_video_list, null);

        videoListRefresh = (SmartRefreshLayout) view.findViewById(R.id.videoListRefresh);

        rvVideoList = (RecyclerView) view.findViewById(R.id.rvVideoList);

        // The host activity serves as the context for toasts, the layout manager and the player
        // intent.
        mContext = getActivity();


        videoListRefresh.setEnableRefresh(true);
        videoListRefresh.setEnableLoadMore(true);
        videoListRefresh.setEnableAutoLoadMore(true);
        videoListRefresh.setEnablePureScrollMode(false);
        videoListRefresh.setEnableNestedScroll(false);
        videoListRefresh.setEnableOverScrollBounce(true);
        videoListRefresh.setEnableScrollContentWhenLoaded(false);
        videoListRefresh.setEnableHeaderTranslationContent(true);
        videoListRefresh.setEnableFooterTranslationContent(true);
        videoListRefresh.setEnableLoadMoreWhenContentNotFull(false);
        videoListRefresh.setEnableFooterFollowWhenLoadFinished(false);
        videoListRefresh.setEnableOverScrollDrag(true);

        videoListRefresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // A pull-to-refresh always restarts at page 1 in replace mode.
                mPageNum = 1;
                isLoadMore = false;
                getVideoRecommendData();
            }
        });
        videoListRefresh.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // Only the flag is set here; the page number is derived from mPageNum in
                // getVideoRecommendData and advanced only after data arrives.
                isLoadMore = true;
                getVideoRecommendData();
            }
        });


        LinearLayoutManager manager = new LinearLayoutManager(mContext);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        rvVideoList.addItemDecoration(new SpaceItemDecoration(mContext, 0, 0, 0, 8));
        rvVideoList.setLayoutManager(manager);

        mVideoListAdapter = new VideoListAdapter(getActivity());
        rvVideoList.setAdapter(mVideoListAdapter);

        mVideoListAdapter.setAdapterItemClickListener(new AdapterItemClickListener() {
            @Override
            public void onItemClick(String data, Object obj, int position) {

                if (obj != null) {
                    ShortVideoInfo shortVideoInfo = (ShortVideoInfo) obj;

                    Intent intent = new Intent(mContext, VideoShortPlayActivity.class);
                    Bundle bundle = new Bundle();
                    // Passes the adapter's whole list plus the tapped position, so the player can
                    // start there and move through the rest. The cast needs the list to be
                    // Serializable, or it throws ClassCastException.
                    bundle.putSerializable("videoInfo", (Serializable) mVideoListAdapter.getmShortVideoInfos());
                    bundle.putInt("startPosition", position);
                    bundle.putString("mTabId", mTabId);
                    intent.putExtras(bundle);
                    startActivityForResult(intent,2001);
                }
            }
        });

        // Each new view starts from page 1 in replace mode.
        isLoadMore = false;
        mPageNum = 1;
        Log.e("tabid", String.valueOf(mTabId));
        getVideoRecommendData();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // An empty AppManager map means no list has been stored yet, so the current adapter data
        // stays.
        if (AppManager.getAppManager().getVideoMapSize() == 0) {
            return;
        }

        List<ShortVideoInfo> mList = AppManager.getAppManager().getVideoList(mTabId);
        if (mList != null) {
            // Reference comparison: the data is swapped only when AppManager returns a different
            // list object, not the one the adapter already shows.
            if (mVideoListAdapter.getmShortVideoInfos() != mList) {
                // false means replace rather than append.
                mVideoListAdapter.setData(mList, false);
            }
        }

    }


    /**
     * Clears isLoadMore so the next fetch defaults to replace mode, and closes the matching
     * indicator after a 200 ms delay.
     */
    private void finishRefresh() {
        if (isLoadMore) {
            isLoadMore = false;
            videoListRefresh.finishLoadMore(200);
        } else {
            videoListRefresh.finishRefresh(200);
        }
    }

    /**
     * Example: with mPageNum 3, a load-more requests page 4. A non-empty reply moves mPageNum to
     * 4. An empty reply leaves it at 3, so the next load-more asks for page 4 again.
     */
    private void getVideoRecommendData() {
        if (TextUtils.isEmpty(mTabId)) {
            return;
        }
        int pageNum;

        if (isLoadMore) {
            pageNum = mPageNum + 1;
        } else {
            pageNum = 1;
        }

        Map<String, String> stringMap = new HashMap<>();
        stringMap.put("timestamp", MyApplication.getTime() + "");
        stringMap.put("appKey", Comment.appkey);
        // The sign covers only timestamp and appKey; userId is added to the map after signing, so
        // it is sent but not signed.
        stringMap.put("sign", Md5Util.sign(stringMap, Comment.secret));
        // Precondition: AppManager must hold user info, or getId throws here.
        stringMap.put("userId", AppManager.getAppManager().getUserInfo().getId());
        String url = URLUtils.getVideoList();

        RequestParams params = new RequestParams(stringMap);
        params.put("typeId", mTabId);
        params.put("pageNum", pageNum);
        params.put("pageSize", mPageSize);
        HttpUtils utils = new HttpUtils();
        utils.setTimeOut(10000);
        utils.post(getContext(), url, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                // Any transport or HTTP failure shows a toast and still stops the spinner.
                Toast.makeText(mContext, "服务器开小差了", Toast.LENGTH_SHORT).show();
                finishRefresh();
            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                if (!TextUtils.isEmpty(s)) {
                    Gson gson = new Gson();
                    mVideoResultInfo = gson.fromJson(s, ShortVideoResultInfo.class);
                    if (mVideoResultInfo != null) {
                        // getCode must not be null; the code is compared with "200" ignoring case.
                        if (mVideoResultInfo.getCode().equalsIgnoreCase("200")) {

                            List<ShortVideoInfo> shortVideoInfoList = mVideoResultInfo.getData();
                            // A null or empty page counts as the end of the data: mPageNum stays
                            // and the "no more data" toast shows.
                            if (shortVideoInfoList != null && shortVideoInfoList.size() > 0) {

                                if (isLoadMore) {
                                    mPageNum++;
                                }
                                // The second argument is the load-more flag, so a refresh passes
                                // false and a load-more passes true.
                                mVideoListAdapter.setData(shortVideoInfoList, isLoadMore);
                                // Stores the adapter's full list after the update, which is what
                                // onResume reads back for this tab id.
                                AppManager.getAppManager().putVideoMap(mVideoListAdapter.getmShortVideoInfos(), mTabId);
                            } else {
                                Toast.makeText(mContext, "没有更多数据了", Toast.LENGTH_SHORT).show();
                            }

                        } else {
                            Toast.makeText(mContext, "没有更多数据了", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(mContext, "没有更多数据了", Toast.LENGTH_SHORT).show();
                    }

                } else {
                    Toast.makeText(mContext, "没有更多数据了", Toast.LENGTH_SHORT).show();
                }
                // Runs on every success path, the no-data ones included, so the indicator always
                // closes.
                finishRefresh();
            }
        });
    }

}
