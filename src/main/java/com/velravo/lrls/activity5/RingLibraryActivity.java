/*
 * Shows a screen of music lists in a swipeable pager, with a horizontal tab strip kept in step
 * with the pages, titled from the "title_name" intent extra. That title decides where the tabs
 * come from: a fixed single tab, the title itself, or a list fetched from the server and added
 * once the response arrives. Tab clicks move the pager, and page changes move the tab highlight
 * back through topTabSlide. One MusicFloatWindow is shared by every page and released when the
 * activity is destroyed.
 */
package com.velravo.lrls.activity5;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;
import com.velravo.lrls.MyApplication;
import com.velravo.lrls.R;
import com.velravo.lrls.activity5.adapter.TopTabAdapter;
import com.velravo.lrls.activity5.view.MusicFloatWindow;
import com.velravo.lrls.activity5.view.MusicListFragment;
import com.velravo.lrls.adapter.MyPageAdapter;
import com.velravo.lrls.interfaces.AdapterItemClickListener;
import com.velravo.lrls.model.ChannelKeywordInfo;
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
 * 铃音库
 */
public class RingLibraryActivity extends BasicsActivity{

    private RecyclerView ring_library_tab;
    private LinearLayout ring_library_back;
    private ViewPager ring_library_vp;
    private RelativeLayout ring_library_rl;
    private TextView ring_library_name;
    private String title_name;

    /**
     * The same list instance is given to MyPageAdapter in onCreate and grown later by the network
     * callback, so pages added there reach the pager through setData.
     */
    private List<Fragment> fragmentList = new ArrayList<>();
    private MyPageAdapter myPageAdapter;
    private TopTabAdapter topTabAdapter;
    //滑动到哪一页
    private int mTabIndex;

    /**
     * Created once in onCreate before any fragment, because each MusicListFragment receives this
     * instance; released in onDestroy.
     */
    private MusicFloatWindow musicFloatWindow;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setColor(this, R.color.new_red);
        setContentView(R.layout.ring_library_activity);

        ring_library_tab = (RecyclerView) findViewById(R.id.ring_library_tab);
        ring_library_back = (LinearLayout) findViewById(R.id.ring_library_back);
        ring_library_vp = (ViewPager) findViewById(R.id.ring_library_vp);
        ring_library_rl = (RelativeLayout) findViewById(R.id.ring_library_rl);
        ring_library_name = (TextView) findViewById(R.id.ring_library_name);

        //顶部导航
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        ring_library_tab.setLayoutManager(linearLayoutManager);

        // A missing extra gives null here, which falls into the last branch below and becomes the
        // single tab label.
        title_name = getIntent().getStringExtra("title_name");
        ring_library_name.setText(title_name);
        List<String> indexList = new ArrayList<>();
        // For the first title constant the tabs arrive asynchronously, so indexList stays empty
        // and the pager starts with no pages. The second adds one fixed label, and any other title
        // becomes its own only tab.
        if ("\u94c3\u97f3\u5e93".equals(title_name)) {
            getByChannelCode();
        } else if ("\u5f69\u94c3\u5e93".equals(title_name)) {
            indexList.add("\u5f69\u94c3");
        } else {
            indexList.add(title_name);
        }
        // The strip is hidden only for exactly one tab. The empty list from the fetching branch
        // keeps it visible so the tabs that arrive later can be shown.
        if (indexList.size() == 1) {
            ring_library_tab.setVisibility(View.GONE);
        }
        topTabAdapter = new TopTabAdapter(this, indexList, Gravity.CENTER);
        ring_library_tab.setAdapter(topTabAdapter);
        musicFloatWindow = new MusicFloatWindow(this);
        musicFloatWindow.addFloatWindow(ring_library_rl);
        // Builds one page per label in order, so tab i and page i match; for a title "X" this
        // makes one page for "X".
        for (int i = 0; i < indexList.size(); i++) {
            fragmentList.add(MusicListFragment.newInstance(indexList.get(i), musicFloatWindow));
        }
        myPageAdapter = new MyPageAdapter(getSupportFragmentManager(), fragmentList);
        ring_library_vp.setAdapter(myPageAdapter);
        setListener();
    }

    private void setListener() {
        ring_library_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ring_library_vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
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
        // Ignores clicks with no item or on the current tab. setCurrentItem then fires
        // onPageSelected, which calls topTabSlide to move the highlight, so a click and a swipe
        // end in the same state.
        topTabAdapter.setAdapterItemClickListener(new AdapterItemClickListener() {
            @Override
            public void onItemClick(String str, Object item, int position) {

                if (item != null && mTabIndex != position) {

                    mTabIndex = position;

                    ring_library_vp.setCurrentItem(position);
                }
            }
        });
    }


    /**
     * Records the page as current, highlights the matching tab and scrolls the strip so that tab
     * stays in view.
     */
    private void topTabSlide(int position) {

        mTabIndex = position;
        topTabAdapter.setClickIndex(position);
        ring_library_tab.scrollToPosition(position);
    }

    /**
     * 铃音库获取顶部导航
     */
    private void getByChannelCode() {

        Map<String, String> params_map = new HashMap<>();
        // timestamp and appKey are the only entries when sign is called. channelCode and sign
        // itself are put afterwards, so they are not in the map passed to the signer.
        params_map.put("timestamp", MyApplication.getTime() + "");
        params_map.put("appKey", Comment.appkey);
        params_map.put("sign", Md5Util.sign(params_map, Comment.secret));
        params_map.put("channelCode", "100023");
        String url = URLUtils.getByChannelCode();
        RequestParams params = new RequestParams(params_map);
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.setTimeOut(10000);
        HttpUtils.post(this, url, params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {

                // An empty body, null data or an empty list leaves the screen as it was, as does
                // onFailure. A failed fetch therefore leaves a visible strip and a pager with no
                // pages.
                if (!TextUtils.isEmpty(responseString)) {
                    ChannelKeywordInfo channelKeywordInfo = new Gson().fromJson(responseString, ChannelKeywordInfo.class);
                    if (channelKeywordInfo != null && channelKeywordInfo.getData() != null && channelKeywordInfo.getData().size() > 0) {

                        // Tab labels and pages come from the same data list in the same order, so
                        // tab position i still matches page i.
                        topTabAdapter.setData(channelKeywordInfo.getData());

                        for (int i = 0; i < channelKeywordInfo.getData().size(); i++) {
                            // Each data entry must be a String, so any other element type throws
                            // here.
                            fragmentList.add(MusicListFragment.newInstance(channelKeywordInfo.getData().get(i), musicFloatWindow));
                        }
                        // Hands the grown fragmentList back to the pager adapter so the new pages
                        // are shown.
                        myPageAdapter.setData(fragmentList);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the float window that every page shares, after the activity's own teardown.
        musicFloatWindow.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Ends the Umeng analytics session for this screen, paired with onResume below.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starts the Umeng analytics session for this screen each time it returns to the
        // foreground.
        MobclickAgent.onResume(this);
    }
}
