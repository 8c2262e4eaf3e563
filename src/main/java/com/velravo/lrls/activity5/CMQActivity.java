/*
 * Presents daily music-sign entries as swipeable pages, with a month tab strip for jumping between
 * months. onCreate fires two signed POST requests. getMusicSign fills the pager with one
 * CMQPageView per entry plus a trailing page with null data, and getMonthList fills the month
 * tabs. Selecting a page updates the month label, the highlighted tab and the arrow icons, and
 * stops any playback. Clicking a tab jumps to the first page whose date ends in that month. The
 * pager stays invisible until 500 ms after its data arrives, and the SimpleMusicPlayer thread is
 * started in onCreate and stopped in onDestroy.
 */
package com.velravo.lrls.activity5;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;
import com.velravo.lrls.MyApplication;
import com.velravo.lrls.R;
import com.velravo.lrls.activity5.adapter.MonthTabAdapter;
import com.velravo.lrls.activity5.adapter.MyPageAdapter;
import com.velravo.lrls.activity5.util.SimpleMusicPlayer;
import com.velravo.lrls.activity5.view.CMQPageView;
import com.velravo.lrls.interfaces.AdapterItemClickListener;
import com.velravo.lrls.model.MonthListInfo;
import com.velravo.lrls.model.MusicSignInfo;
import com.velravo.lrls.model.MusicSignResult;
import com.velravo.lrls.util.Comment;
import com.velravo.lrls.util.DisplayUtil;
import com.velravo.lrls.util.HttpUtils;
import com.velravo.lrls.util.Md5Util;
import com.velravo.lrls.util.StatusBarUtil;
import com.velravo.lrls.util.URLUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

public class CMQActivity extends BasicsActivity {

    private LinearLayout cmq_activity_calendar, cmq_activity_close;
    private RecyclerView cmq_activity_calendar_tab;
    private MonthTabAdapter monthTabAdapter;
    private RelativeLayout cmq_activity_calendar_tab_rl, cmq_activity_top_rl;
    private MyPageAdapter myPageAdapter;
    /**
     * Month tab labels as strings without a leading zero, for example "3", filled by getMonthList.
     */
    private List<String> dataList;
    /**
     * The pager's pages. Once loaded, it always holds one more view than musicSignInfoList because
     * of the trailing null-data page.
     */
    private List<View> data_list;
    private ViewPager cmq_activity_vp;
    private TextView cmq_activity_calendar_txt;
    private ImageView cmq_activity_left, cmq_activity_right;
    /**
     * Null until getMusicSign succeeds, then replaced as a whole by the server's list.
     */
    List<MusicSignInfo> musicSignInfoList;

    /**
     * Stays -1 until a tab click or a page change sets it. The tab listener compares against it to
     * ignore a click on the month already shown.
     */
    private int current_month = -1;
    /**
     * Position selected before the current change, used to tell a backward swipe from a forward
     * one.
     */
    private int current_page = 0;
    /**
     * Status bar height in pixels, used below as the top bar's margin.
     */
    int bh;
    private Handler handler;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setStatusBarColor(this, R.color.transparent);
        setContentView(R.layout.cmq_activity);
        handler = new Handler();
        cmq_activity_calendar_tab = (RecyclerView) findViewById(R.id.cmq_activity_calendar_tab);
        cmq_activity_close = (LinearLayout) findViewById(R.id.cmq_activity_close);
        cmq_activity_calendar = (LinearLayout) findViewById(R.id.cmq_activity_calendar);
        cmq_activity_calendar_tab_rl = (RelativeLayout) findViewById(R.id.cmq_activity_calendar_tab_rl);
        cmq_activity_calendar_txt = (TextView) findViewById(R.id.cmq_activity_calendar_txt);
        cmq_activity_top_rl = (RelativeLayout) findViewById(R.id.cmq_activity_top_rl);
        cmq_activity_vp = (ViewPager) findViewById(R.id.cmq_activity_vp);
        cmq_activity_left = (ImageView) findViewById(R.id.cmq_activity_left);
        cmq_activity_right = (ImageView) findViewById(R.id.cmq_activity_right);


        // The status bar is made transparent above, so the 50 dp top bar is pushed down by the
        // status bar height to sit below it.
        bh = StatusBarUtil.getStatusBarHeight(this);
        RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, DisplayUtil.dp2px(this, 50));
        relativeParams.topMargin = bh;
        cmq_activity_top_rl.setLayoutParams(relativeParams);

        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        cmq_activity_calendar_tab.setLayoutManager(manager);
        dataList = new ArrayList<>();
        monthTabAdapter = new MonthTabAdapter(this, dataList);
        cmq_activity_calendar_tab.setAdapter(monthTabAdapter);

        data_list = new ArrayList<>();
        myPageAdapter = new MyPageAdapter(data_list);
        cmq_activity_vp.setAdapter(myPageAdapter);

        // Keeps the pager invisible while its pages are built. runnable restores full opacity
        // after the data has loaded.
        cmq_activity_vp.setAlpha(0);

        setListener();
        // With no month, no "date" parameter is sent, and the server picks which entries to
        // return.
        getMusicSign(null);
        getMonthList();
        // Paired with stopThread in onDestroy.
        SimpleMusicPlayer.startThread();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        SimpleMusicPlayer.stop();
        SimpleMusicPlayer.stopThread();
    }

    private void setListener() {
        cmq_activity_vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Moving to a lower position reports one analytics event id, and any other move
                // reports the other.
                if (current_page > position) {
                    MobclickAgent.onEvent(CMQActivity.this, "81010");
                } else {
                    MobclickAgent.onEvent(CMQActivity.this, "81009");
                }
                current_page = position;
                // The left arrow is hidden on the first page and the right arrow on the last one,
                // which is the trailing null-data page.
                if (position == 0) {
                    cmq_activity_left.setVisibility(View.GONE);
                    cmq_activity_right.setVisibility(View.VISIBLE);
                } else if (position == data_list.size() - 1) {
                    cmq_activity_left.setVisibility(View.VISIBLE);
                    cmq_activity_right.setVisibility(View.GONE);
                } else {
                    cmq_activity_left.setVisibility(View.VISIBLE);
                    cmq_activity_right.setVisibility(View.VISIBLE);
                }

                // The trailing page's index equals musicSignInfoList.size(), so it skips this
                // block and leaves the month label as it was.
                if (musicSignInfoList != null && position < musicSignInfoList.size()) {
                    String str = musicSignInfoList.get(position).getpTime();
                    // Takes the second dash-separated field of pTime and strips one leading zero,
                    // so a middle field "03" gives "3月".
                    cmq_activity_calendar_txt.setText(str.split("-")[1].replaceFirst("^0", "") + "月");
                    try {
                        for (int i = 0; i < dataList.size(); i++) {
                            // Finds the tab whose text plus "月" equals the new label, records its
                            // month and highlights it. Any exception here is swallowed, leaving
                            // the tab as it was.
                            if ((dataList.get(i)+"月").equals("" + cmq_activity_calendar_txt.getText())) {
                                current_month = Integer.parseInt(dataList.get(i));
                                monthTabAdapter.setClickIndex(i);
                                break;
                            }
                        }
                    }catch (Exception e){
                    }

                }
                // Calls stop() on every page and then stops the shared player, so audio never
                // carries over to the newly selected page.
                if (SimpleMusicPlayer.mediaPlayer != null) {
                    for (int i = 0; i < data_list.size(); i++) {
                        ((CMQPageView) data_list.get(i)).stop();
                    }
                    SimpleMusicPlayer.stop();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        monthTabAdapter.setAdapterItemClickListener(new AdapterItemClickListener() {
            @Override
            public void onItemClick(String tag, Object obj, int pos) {
                // obj is the clicked tab's month text. When it equals the current month as a
                // string, the click does nothing.
                if (!("" + current_month).equals(obj)) {
                    current_month = Integer.parseInt(obj + "");
                    cmq_activity_calendar_txt.setText(obj + "月");
                    // two-digit month suffix used to match the page's date
                    if (current_month >= 10) {
                        obj = "" + current_month;
                    } else {
                        obj = "0" + current_month;
                    }
                    for (int i = 0; musicSignInfoList != null && i < musicSignInfoList.size(); i++) {
                        // The first entry, by index, whose pTime ends with the padded month is
                        // shown and the tab strip is hidden. If no entry matches, the label and
                        // current_month still change but the page stays put.
                        if (musicSignInfoList.get(i).getpTime().endsWith(obj + "")) {
                            cmq_activity_vp.setCurrentItem(i);
                            cmq_activity_calendar_tab_rl.setVisibility(View.GONE);
                            break;
                        }
                    }
                }
            }
        });
        cmq_activity_calendar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(CMQActivity.this, "81004");
                // Toggles the month tab strip between shown and gone.
                if (cmq_activity_calendar_tab_rl.isShown()) {
                    cmq_activity_calendar_tab_rl.setVisibility(View.GONE);
                } else {
                    cmq_activity_calendar_tab_rl.setVisibility(View.VISIBLE);
                }

            }
        });
        cmq_activity_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Shared by both requests.
     */
    private HttpUtils httpUtils = new HttpUtils();

    private void getMonthList() {
        try {
            Map<String, String> params = new HashMap<String, String>();
            params.put("timestamp", "" + MyApplication.getTime());
            params.put("appKey", Comment.appkey);
            // The signature covers the map as it stands at this point, that is the timestamp and
            // appKey only. Moving a later put above this line would change the sign value sent.
            params.put("sign", Md5Util.sign(params, Comment.secret));
            params.put("channelCode", "100023");
            com.loopj.android.http.RequestParams p = new RequestParams(params);
            String url = URLUtils.getMonthList();
            httpUtils.post(this, url, p, new TextHttpResponseHandler() {
                @Override
                public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                    Toast.makeText(CMQActivity.this, "网络开小差了...", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess(int i, Header[] headers, String s) {
                    MonthListInfo monthListInfo = new Gson().fromJson(s, MonthListInfo.class);
                    List<String> list = monthListInfo.getData();
                    if (list != null && list.size() > 0) {
                        for (int i1 = 0; i1 < list.size(); i1++) {
                            // Keeps the second dash-separated field without its leading zero, so
                            // "05" becomes "5". Entries are appended without clearing, and this
                            // runs once per onCreate.
                            String str = list.get(i1).split("-")[1].replaceFirst("^0", "");
                            dataList.add(str);
                        }
                        monthTabAdapter.notifyDataSetChanged();
                        // The label starts on the last month in the server's list.
                        cmq_activity_calendar_txt.setText(dataList.get(dataList.size() - 1) + "月");
                    }
                }
            });
        } catch (Exception e) {
        }
    }


    private void getMusicSign(final String month) {
        try {
            Map<String, String> params = new HashMap<String, String>();
            params.put("timestamp", "" + MyApplication.getTime());
            params.put("appKey", Comment.appkey);
            params.put("sign", Md5Util.sign(params, Comment.secret));
            params.put("channelCode", "100023");
            // Asks for page 1 with up to 30 entries, so at most 30 pages are built.
            params.put("pageSize", "30");
            params.put("pageNum", "1");
            if (month != null) {
                params.put("date", month);
            }
            com.loopj.android.http.RequestParams p = new RequestParams(params);
            String url = URLUtils.getMusicSign();
            httpUtils.post(this, url, p, new TextHttpResponseHandler() {
                @Override
                public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                    Toast.makeText(CMQActivity.this, "网络开小差了...", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess(int i, Header[] headers, String s) {
                    MusicSignResult musicSignResult = new Gson().fromJson(s, MusicSignResult.class);
                    // Any code other than 200 leaves the pager unchanged and shows no message.
                    if (musicSignResult.getCode() == 200) {
                        musicSignInfoList = musicSignResult.getData();
                        if (musicSignInfoList != null) {
                            // Clears the old pages before rebuilding them from the new list.
                            data_list.removeAll(data_list);
                            for (int i1 = 0; i1 < musicSignInfoList.size(); i1++) {
                                data_list.add(new CMQPageView(CMQActivity.this, musicSignInfoList.get(i1)));
                            }
                            // Appends the trailing page built with null data after the real
                            // entries.
                            data_list.add(new CMQPageView(CMQActivity.this, null));
                            myPageAdapter.notifyDataSetChanged();
                            // Opens on the last real entry. The pager is revealed 500 ms later
                            // through runnable.
                            cmq_activity_vp.setCurrentItem(musicSignInfoList.size() - 1);
                            handler.postDelayed(runnable, 500);
                        }
                    }
                }
            });
        } catch (Exception e) {
        }
    }

    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            cmq_activity_vp.setAlpha(1);
        }
    };


    @Override
    protected void onResume() {
        super.onResume();
        // Starts and, in onPause, ends the analytics session for this screen.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

}
