/*
 * Shows a paged grid of recommended short videos for one fixed category id, in two staggered
 * columns inside a SmartRefreshLayout. Refresh and load-more work as in the list screen: a shared
 * isLoadMore flag and mPageNum choose the page, and finishRefresh closes the matching indicator.
 * Besides the adapter, the fragment keeps its own shortVideoInfos list of every loaded item. On a
 * successful refresh that list is cleared, and each non-empty page is appended to it. A tap sends
 * that list and the tapped position to the play activity. The requests carry no userId, and
 * nothing is stored in AppManager.
 */
package com.velravo.lrls.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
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
import com.velravo.lrls.adapter.VideoRecommendAdapter;
import com.velravo.lrls.interfaces.AdapterItemClickListener;
import com.velravo.lrls.model.ShortVideoInfo;
import com.velravo.lrls.model.ShortVideoResultInfo;
import com.velravo.lrls.util.Comment;
import com.velravo.lrls.util.HttpUtils;
import com.velravo.lrls.util.Md5Util;
import com.velravo.lrls.util.URLUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

public class VideoRecommendFragment extends Fragment {


    private SmartRefreshLayout videoRecommendRefresh;

    private RecyclerView rvVideoRecommend;

    private VideoRecommendAdapter mVideoRecommendAdapter;

    /**
     * Holds the most recently parsed response, overwritten on each successful reply.
     */
    private ShortVideoResultInfo mVideoResultInfo;

    /**
     * Kept as a field, but the scroll listener reads the layout manager back from the
     * RecyclerView.
     */
    private StaggeredGridLayoutManager mGridLayoutManager;

    /**
     * True from a load-more gesture until finishRefresh; it picks the page, append versus replace,
     * and which indicator to close.
     */
    private boolean isLoadMore;
    /**
     * Last page loaded; advanced only on a non-empty load-more reply and reset to 1 by refresh.
     */
    private int mPageNum = 1;
    private int mPageSize = 10;
    private Context mContext;
    /**
     * Fixed category id sent as typeId and passed to the player as mTabId; while it is non-empty,
     * every fetch goes ahead.
     */
    private String mTabId = "ff80808166c8e88a0166c90c8aa3000a";

    /**
     * Mirrors the loaded items in fetch order so tapped positions index into it; it must stay
     * aligned with the adapter's order.
     */
    private List<ShortVideoInfo> shortVideoInfos = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_video_recommend, null);

        videoRecommendRefresh = (SmartRefreshLayout) view.findViewById(R.id.videoRecommendRefresh);

        rvVideoRecommend = (RecyclerView) view.findViewById(R.id.rvVideoRecommend);

        // The host activity serves as the context for toasts, decoration, the adapter and the
        // intent.
        mContext = getActivity();

        videoRecommendRefresh.setEnableRefresh(true);
        videoRecommendRefresh.setEnableLoadMore(true);
        videoRecommendRefresh.setEnableAutoLoadMore(true);
        videoRecommendRefresh.setEnablePureScrollMode(false);
        videoRecommendRefresh.setEnableNestedScroll(false);
        videoRecommendRefresh.setEnableOverScrollBounce(true);
        videoRecommendRefresh.setEnableScrollContentWhenLoaded(false);
        videoRecommendRefresh.setEnableHeaderTranslationContent(true);
        videoRecommendRefresh.setEnableFooterTranslationContent(true);
        videoRecommendRefresh.setEnableLoadMoreWhenContentNotFull(false);
        videoRecommendRefresh.setEnableFooterFollowWhenLoadFinished(false);
        videoRecommendRefresh.setEnableOverScrollDrag(true);

        videoRecommendRefresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Pull-to-refresh restarts at page 1 in replace mode.
                mPageNum = 1;
                isLoadMore = false;
                getVideoRecommendData();
            }
        });
        videoRecommendRefresh.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // Only the flag is set; the page number is computed from mPageNum when the request
                // is built.
                isLoadMore = true;
                getVideoRecommendData();
            }
        });

        // Two vertical spans; GAP_HANDLING_NONE stops the grid from moving items between spans to
        // fill gaps.
        mGridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        mGridLayoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);

        rvVideoRecommend.addItemDecoration(new SpaceItemDecoration(mContext, 4));

        rvVideoRecommend.setLayoutManager(mGridLayoutManager);

        mVideoRecommendAdapter = new VideoRecommendAdapter(mContext);
        rvVideoRecommend.setAdapter(mVideoRecommendAdapter);

        mVideoRecommendAdapter.setAdapterItemClickListener(new AdapterItemClickListener() {
            @Override
            public void onItemClick(String data, Object obj, int position) {

                if (obj != null) {
                    ShortVideoInfo shortVideoInfo = (ShortVideoInfo) obj;

                    Intent intent = new Intent(mContext, VideoShortPlayActivity.class);
                    Bundle bundle = new Bundle();
                    // Sends the mirror list, not a single item; the adapter position is used as an
                    // index into it, so the two lists must hold the same items in the same order.
                    // ArrayList is Serializable, so the cast holds.
                    bundle.putSerializable("videoInfo", (Serializable) shortVideoInfos);
                    bundle.putInt("startPosition", position);
                    bundle.putString("mTabId", mTabId);
                    intent.putExtras(bundle);
                    // Started without a result code, unlike the list screen.
                    startActivity(intent);
                }
            }
        });

        rvVideoRecommend.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // Checks only after scrolling has stopped, not during it.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    StaggeredGridLayoutManager gridLayoutManager = (StaggeredGridLayoutManager) recyclerView
                            .getLayoutManager();
                    //获取第一个可见view的位置
                    if (gridLayoutManager != null) {
                        // Passing null lets the manager allocate an array with one entry per span;
                        // index 0 is the first span's first visible item, and 0 there means the
                        // grid is at the top.
                        int[] firstItemPositions = gridLayoutManager.findFirstVisibleItemPositions(null);
                        if (firstItemPositions != null) {
                            if (firstItemPositions[0] == 0) {
                                VideoRecommendAdapter adapter = mVideoRecommendAdapter;
                            }
                        }
                    }

                }

            }
        });


        // First fetch as soon as the view is built, in replace mode from page 1.
        getVideoRecommendData();

        return view;
    }



    /**
     * Clears isLoadMore so later fetches default to replace, and closes the matching indicator
     * after a 200 ms delay.
     */
    private void finishRefresh() {
        if (isLoadMore) {
            isLoadMore = false;
            videoRecommendRefresh.finishLoadMore(200);
        } else {
            videoRecommendRefresh.finishRefresh(200);
        }
    }

    /**
     * Example: with mPageNum 2, a load-more asks for page 3, and only a non-empty reply moves
     * mPageNum to 3. A refresh always asks for page 1.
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
        // The sign covers timestamp and appKey only; typeId, pageNum and pageSize are added
        // afterwards and are not signed.
        stringMap.put("sign", Md5Util.sign(stringMap, Comment.secret));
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
                // A failed request shows a toast and still stops the spinner, so the gesture can
                // be repeated.
                Toast.makeText(mContext, "服务器开小差了", Toast.LENGTH_SHORT).show();
                finishRefresh();
            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                if (!TextUtils.isEmpty(s)) {
                    Gson gson = new Gson();
                    mVideoResultInfo = gson.fromJson(s, ShortVideoResultInfo.class);
                    if (mVideoResultInfo != null) {
                        // getCode must not be null; "200" is matched ignoring case.
                        if (mVideoResultInfo.getCode().equalsIgnoreCase("200")) {

                            List<ShortVideoInfo> shortVideoInfoList = mVideoResultInfo.getData();
                            // A null or empty page counts as the end of the data: nothing changes
                            // and a "no more data" toast shows.
                            if (shortVideoInfoList != null && shortVideoInfoList.size() > 0) {

                                if (isLoadMore) {
                                    mPageNum++;
                                }else {
                                    // The mirror is cleared only once a refresh has returned
                                    // items, so a failed or empty refresh keeps the old ones.
                                    shortVideoInfos.clear();
                                }
                                mVideoRecommendAdapter.setData(shortVideoInfoList, isLoadMore);
                                // Appended after the adapter update so both lists grow by the same
                                // page in the same order.
                                shortVideoInfos.addAll(shortVideoInfoList);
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
                // Runs on every success branch, including the empty and bad-code ones, so the
                // indicator never stays open.
                finishRefresh();
            }
        });
    }

}
