/*
 * Fetches the album categories from the server and turns each one into a tab label and an
 * AlbumListFragment page. The tab strip is a horizontal RecyclerView driven by TopTabAdapter and
 * the pages are a ViewPager; both start empty and are filled together once the response arrives.
 * mTabIndex tracks the selected tab so that swipes and tab taps stay in step: a tap moves the
 * pager, and every page change highlights and scrolls to the matching tab. A MusicFloatWindow sits
 * on the root layout, and Umeng analytics is told about pause and resume.
 */
package com.velravo.lrls.activity5;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;
import com.velravo.lrls.MyApplication;
import com.velravo.lrls.R;
import com.velravo.lrls.activity5.adapter.TopTabAdapter;
import com.velravo.lrls.activity5.view.AlbumListFragment;
import com.velravo.lrls.activity5.view.MusicFloatWindow;
import com.velravo.lrls.adapter.MyPageAdapter;
import com.velravo.lrls.interfaces.AdapterItemClickListener;
import com.velravo.lrls.model.AlbumTypeInfo;
import com.velravo.lrls.model.AlbumTypeResult;
import com.velravo.lrls.util.Comment;
import com.velravo.lrls.util.HttpUtils;
import com.velravo.lrls.util.Md5Util;
import com.velravo.lrls.util.StatusBarUtil;
import com.velravo.lrls.util.URLUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

/**
 * 铃声合集
 */
public class RingCompilationActivity extends BasicsActivity {
    private RecyclerView ring_compilation_tab;
    private LinearLayout ring_compilation_back;
    private ViewPager ring_compilation_vp;
    private MyPageAdapter myPageAdapter;
    private List<Fragment> fragmentList = new ArrayList<>();
    List<String> dataList = new ArrayList<>();
    private TopTabAdapter topTabAdapter;
    /**
     * Index of the selected tab and page. It is written on every tab tap and page change, and used
     * to ignore taps on the tab that is already selected.
     */
    private int mTabIndex;
    private RelativeLayout ring_compilation_rl;
    private MusicFloatWindow musicFloatWindow;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setColor(this, R.color.new_red);
        setContentView(R.layout.ring_compilation_activity);
        ring_compilation_tab = (RecyclerView) findViewById(R.id.ring_compilation_tab);
        ring_compilation_back = (LinearLayout) findViewById(R.id.ring_compilation_back);
        ring_compilation_vp = (ViewPager) findViewById(R.id.ring_compilation_vp);
        ring_compilation_rl = (RelativeLayout) findViewById(R.id.ring_compilation_rl);
        //创建默认的线性LayoutManager
        LinearLayoutManager ll = new LinearLayoutManager(this);
        ll.setOrientation(OrientationHelper.HORIZONTAL);
        ring_compilation_tab.setLayoutManager(ll);
        musicFloatWindow = new MusicFloatWindow(this);
        musicFloatWindow.addFloatWindow(ring_compilation_rl);

        // Both adapters are bound to lists that are still empty here; getAlbumType appends to
        // those same lists and then calls setData to refresh them.
        myPageAdapter = new MyPageAdapter(getSupportFragmentManager(), fragmentList);
        ring_compilation_vp.setAdapter(myPageAdapter);

        //创建并设置Adapter
        topTabAdapter = new TopTabAdapter(this, dataList, 10);
        ring_compilation_tab.setAdapter(topTabAdapter);
        // setListener has to follow the TopTabAdapter creation because it registers a click
        // listener on it; getAlbumType runs last and is asynchronous, so the lists stay empty
        // until its response is handled.
        setListener();
        getAlbumType();
    }

    private void setListener() {
        ring_compilation_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ring_compilation_vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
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

        // Taps with a null item are ignored, and so are taps on the current tab. Otherwise, for
        // example, tapping pos 2 while on 0 stores 2 and moves the pager, whose onPageSelected(2)
        // then calls topTabSlide(2) to highlight and scroll the strip.
        topTabAdapter.setAdapterItemClickListener(new AdapterItemClickListener() {
            @Override
            public void onItemClick(String msg, Object obj, int pos) {
                if (obj != null) {
                    if (mTabIndex != pos) {
                        mTabIndex = pos;
                        ring_compilation_vp.setCurrentItem(pos);
                    }
                }
            }
        });
    }

    /**
     * top tab滑动
     */
    private void topTabSlide(int currentIndex) {
        mTabIndex = currentIndex;
        // Tells the adapter which tab to draw as selected, then scrolls the strip so that tab is
        // on screen.
        topTabAdapter.setClickIndex(currentIndex);
        ring_compilation_tab.scrollToPosition(currentIndex);
    }

    @Override
    protected void onDestroy() {
        // Releases the float window attached in onCreate.
        super.onDestroy();
        musicFloatWindow.onDestroy();
    }


    /**
     * 获取专辑分类
     */
    private void getAlbumType() {
        // Only timestamp and appKey are in the map when Md5Util.sign runs with Comment.secret;
        // sign and the fixed channelCode are added afterwards, so channelCode is sent but is not
        // part of the signed input.
        Map map = new HashMap();
        map.put("timestamp", "" + MyApplication.getTime());
        map.put("appKey", Comment.appkey);
        String sign = Md5Util.sign(map, Comment.secret);
        map.put("sign", sign);
        map.put("channelCode", "100023");
        String url = URLUtils.getAlbumType();
        RequestParams params = new RequestParams(map);
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.setTimeOut(10000);
        httpUtils.post(this, url, params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // An empty body is ignored, and a parsed result is used only when its code is 200.
                if (!TextUtils.isEmpty(responseString)) {
                    Gson gson = new Gson();
                    AlbumTypeResult result = gson.fromJson(responseString, AlbumTypeResult.class);
                    if (result != null && result.getCode() == 200) {
                        List<AlbumTypeInfo> data = result.getData();
                        // Each label and its fragment are appended in the same step, so tab i and
                        // page i refer to the same category; the tab tap handler depends on that
                        // when it calls setCurrentItem(pos).
                        for (int i = 0; i < data.size(); i++) {
                            AlbumTypeInfo albumTypeInfo = data.get(i);
                            dataList.add(albumTypeInfo.getValue());
                            fragmentList.add(AlbumListFragment.newInstance(albumTypeInfo.getId()));
                        }
                        myPageAdapter.setData(fragmentList);
                        topTabAdapter.setData(dataList);
                    }

                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

            }
        });
    }
    /**
     * Umeng session tracking: MobclickAgent.onPause here pairs with MobclickAgent.onResume below.
     */
    @Override
    protected void onPause() {
        super.onPause();
        // 友盟统计SDK
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 友盟统计SDK
        MobclickAgent.onResume(this);
    }
}
