/*
 * Shows a horizontal tab strip above a pager of video pages, both filled from a signed POST
 * request. onCreateView wires the tab adapter and the pager, seeds the pager with one recommend
 * page, then calls getVideoTabInfo. When the response code is 200, the tab list feeds the tab
 * adapter, and setFragment adds one list page for each tab after the first. A tab click moves the
 * pager. A page change calls topTabSlide, which highlights and scrolls the strip and logs an
 * analytics event, and mTabIndex is written on both paths so they stay in step. refreshData resets
 * the pages and repeats the request.
 */
package com.velravo.lrls.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;
import com.velravo.lrls.MyApplication;
import com.velravo.lrls.R;
import com.velravo.lrls.adapter.MyPageAdapter;
import com.velravo.lrls.adapter.VideoTopTabAdapter;
import com.velravo.lrls.interfaces.AdapterItemClickListener;
import com.velravo.lrls.model.VideoTopTabInfo;
import com.velravo.lrls.model.VideoTopTabResultInfo;
import com.velravo.lrls.util.Comment;
import com.velravo.lrls.util.HttpUtils;
import com.velravo.lrls.util.Md5Util;
import com.velravo.lrls.util.URLUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

public class VideoShortFragment extends Fragment{
    private VideoTopTabResultInfo mVideoTopTabResultInfo;
    private List<VideoTopTabInfo> mVideoTopTabInfos;
    private VideoTopTabAdapter mVideoTopTabAdapter;
    private RecyclerView rvVideoTopTab;
    private Context mContext;
    /**
     * Index of the selected tab, written by both the click listener and topTabSlide; a click on
     * this same index is ignored.
     */
    private int mTabIndex = 0;
    private ViewPager videoListPager;

    /**
     * Pages backing the pager: index 0 is the recommend page, and index i for i of 1 or more is
     * the list page for tab i, so tab and page positions line up.
     */
    private List<Fragment> fragmentList = new ArrayList<>();
    private MyPageAdapter myPageAdapter;

    /**
     * Shared reference handed out by getShortVideoFragment and cleared again in onDestroy.
     */
    private static VideoShortFragment instance;

    /**
     * Returns one shared instance, created on the first call and reused until it is destroyed.
     */
    public static VideoShortFragment getShortVideoFragment() {
        if (instance == null) {
            instance = new VideoShortFragment();
        }
        return instance;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View viewV = inflater.inflate(R.layout.fragment_short_video,null);

        rvVideoTopTab = (RecyclerView) viewV.findViewById(R.id.rvVideoTopTab);
        videoListPager = (ViewPager) viewV.findViewById(R.id.video_list_pager);

        // Keeps up to 8 pages on each side of the current one alive, so switching among tabs does
        // not rebuild their fragments.
        videoListPager.setOffscreenPageLimit(8);

        mContext = getActivity();
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rvVideoTopTab.setLayoutManager(layoutManager);
        mVideoTopTabAdapter = new VideoTopTabAdapter(mContext);
        rvVideoTopTab.setAdapter(mVideoTopTabAdapter);

        // Starts with only the recommend page; the other pages arrive only after the tab request
        // succeeds.
        fragmentList.clear();
        fragmentList.add(new VideoRecommendFragment());
        myPageAdapter = new MyPageAdapter(getChildFragmentManager(), fragmentList);
        videoListPager.setAdapter(myPageAdapter);

        mVideoTopTabAdapter.setAdapterItemClickListener(new AdapterItemClickListener() {

            @Override
            public void onItemClick(String id, Object object, int position) {
                if (object != null) {
                    VideoTopTabInfo mVideoTopTabInfo = (VideoTopTabInfo) object;
                    // A tab with no type id, or the tab already shown, changes nothing; otherwise
                    // the pager moves, and its onPageSelected callback does the highlighting.
                    if (mVideoTopTabInfo != null && !TextUtils.isEmpty(mVideoTopTabInfo.getTypeId()) && mTabIndex != position) {
                        mTabIndex = position;
                        videoListPager.setCurrentItem(position);
                    }
                }
            }
        });

        videoListPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                topTabSlide(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        getVideoTabInfo();

        return viewV;
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onEvent(getContext(), "30001");
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the shared reference only while it still points here, so destroying some other
        // instance leaves the current one in place.
        if (instance == this) {
            instance = null;
        }
    }

    /**
     * Puts the timestamp and app key in the map, signs them with the secret, adds the result as
     * the sign field, and posts all three to the video tab URL; the signature covers only the
     * first two because it is computed before it is added.
     */
    public void getVideoTabInfo() {
        final Map params = new HashMap<>();
        params.put("timestamp", MyApplication.getTime() + "");
        params.put("appKey", Comment.appkey);
        String token = Md5Util.sign(params, Comment.secret);
        params.put("sign", token);
        String baseUrl = URLUtils.getVideoTab();
        RequestParams myparams = new RequestParams(params);
        HttpUtils mHttpUtils = new HttpUtils();
        mHttpUtils.setTimeOut(10000);
        HttpUtils.post(getContext(),baseUrl,myparams,new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                if (!TextUtils.isEmpty(s)) {
                    mVideoTopTabResultInfo = new Gson().fromJson(s,VideoTopTabResultInfo.class);
                    // The code is compared as text, so only a code equal to "200" counts as
                    // success; any other code, or a failed request, leaves the screen as it was.
                    if(mVideoTopTabResultInfo != null && mVideoTopTabResultInfo.getCode().equalsIgnoreCase("" + 200)){
                        mVideoTopTabInfos = mVideoTopTabResultInfo.getData();
                        mVideoTopTabAdapter.setData(mVideoTopTabInfos);
                        setFragment(mVideoTopTabInfos);
                    }
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {

            }
        });
    }

    /**
     * Appends one list page for each tab from index 1 on, built from that tab's type id, then
     * hands the list to the pager adapter; with 3 tabs the pager holds the recommend page plus 2
     * list pages. An empty tab list returns before the adapter is touched.
     */
    private void setFragment(List<VideoTopTabInfo> videoTopTabs) {
        if(videoTopTabs.size()==0){
            return;
        }
        // the first tab is served by the recommend fragment already in the list
        for(int i=1;i<videoTopTabs.size();i++){
            VideoListFragment videoListFragment = VideoListFragment.newInstance(videoTopTabs.get(i).getTypeId());
            fragmentList.add(videoListFragment);
        }
        myPageAdapter.setData(fragmentList);
    }

    private void topTabSlide(int position) {
        // Does nothing until tabs have loaded; otherwise it marks the position as selected,
        // scrolls the strip so that tab shows, and logs that position's event.
        if (mVideoTopTabInfos != null && mVideoTopTabInfos.size() > 0) {
            mTabIndex = position;
            mVideoTopTabAdapter.setClickIndex(mTabIndex);
            rvVideoTopTab.scrollToPosition(mTabIndex);
            recordInfo(mTabIndex);
        }
    }

    protected void recordInfo(int position) {
        // Positions 0 to 6 each send their own event id; any higher position sends none.
        switch (position) {
            case 0:
                MobclickAgent.onEvent(getContext(), "30003");
                break;
            case 1:
                MobclickAgent.onEvent(getContext(), "30004");
                break;
            case 2:
                MobclickAgent.onEvent(getContext(), "30005");
                break;
            case 3:
                MobclickAgent.onEvent(getContext(), "30006");
                break;
            case 4:
                MobclickAgent.onEvent(getContext(), "30007");
                break;
            case 5:
                MobclickAgent.onEvent(getContext(), "30008");
                break;
            case 6:
                MobclickAgent.onEvent(getContext(), "30009");
                break;
            default:
                break;
        }
    }

    /**
     * Resets the pages to just the recommend page and requests the tabs again; the pager adapter
     * receives the new list only when setFragment runs after a successful response.
     */
    public void refreshData(){
        fragmentList.clear();
        fragmentList.add(new VideoRecommendFragment());
        getVideoTabInfo();
    }
}
